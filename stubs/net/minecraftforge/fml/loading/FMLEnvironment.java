/* Stand-in for Forge's environment (Forge can't be had here): the side being started, set by the example. */
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
