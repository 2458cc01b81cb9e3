/* Stand-in for Minecraft's namespaced id (the game can't be had here), e.g. "animatedframes:hello". */
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
