/* Stand-in for Forge's paths (Forge can't be had here): config/ in the game directory, the working directory unless the example sets another. */
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public static Path gameDir = Path.of("").toAbsolutePath();

    public Path get() {
        return gameDir.resolve("config");
    }
}
