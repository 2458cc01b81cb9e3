/* Stand-in for Forge's overlay registration event (Forge can't be had here). */
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    /** En el orden de dibujo: el último queda encima. */
    public final List<IGuiOverlay> overlays = new ArrayList<>();

    /**
     * Forge keys overlays by this id; here it is ignored.
     */
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        overlays.add(overlay);
    }
}
