/*
 * Stand-in for the Minecraft client (the game can't be had here): the local player and the
 * connection while in a world, the window, and the client thread's queued work.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.thread.BlockableEventLoop;

import org.spongepowered.asm.mixin.Mixins;

public class Minecraft extends BlockableEventLoop {
    private static Minecraft instance;

    /** El jugador local; null fuera de un mundo. */
    public LocalPlayer f_91074_;
    /** La conexión con el servidor; null fuera de un mundo. */
    public ClientPacketListener connection;
    private final Window window = new Window();

    public Minecraft() {
        instance = this;
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** getConnection */
    public ClientPacketListener m_91403_() {
        return connection;
    }

    /** clearLevel: al salir de un mundo; antes corren los @Inject en HEAD de los mixins. */
    public void m_91320_(Screen screen) {
        Mixins.callHead(this, "m_91320_", screen);
        // Only these two fields are reset here. The game's clearLevel also drops the loaded level.
        f_91074_ = null;
        connection = null;
    }
}
