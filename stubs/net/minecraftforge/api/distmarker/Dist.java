/* Stand-in for Forge's side marker (Forge can't be had here). */
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
