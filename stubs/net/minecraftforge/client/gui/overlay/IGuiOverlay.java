/* Stand-in for Forge's HUD overlay (Forge can't be had here): drawn once a frame. */
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface IGuiOverlay {
    void render(Object gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight);
}
