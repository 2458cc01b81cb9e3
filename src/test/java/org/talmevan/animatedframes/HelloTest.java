/*
 * Covers the client-server hello and the server-to-client packets, first by sending them through
 * the game and then by calling the networking handlers directly on hand-built buffers.
 * Serverconnectionstate holds the state each step checks.
 */
package org.talmevan.animatedframes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;
import org.talmevan.animatedframes.Serverconnectionstate.Channel;
import org.talmevan.animatedframes.Serverconnectionstate.Status;

/** Job 3 (el saludo entre cliente y servidor) y job 13 (los paquetes del servidor al cliente). */
class HelloTest extends GameTest {

    @Test
    void helloAfterTwentyTicksIsAcknowledgedAndLeavingClearsIt() {
        start();
        // The client sends its hello on tick 20 and the server answers on the next tick, so the
        // player is not yet known to have the mod here.
        game.ticks(20);
        assertFalse(AnimatedFramesNetworking.doesPlayerHaveModClient(game.player));
        game.tick();
        assertTrue(AnimatedFramesNetworking.doesPlayerHaveModClient(game.player));
        assertEquals(Channel.MOD, Serverconnectionstate.getActiveChannel());
        assertEquals(Status.CONNECTED, Serverconnectionstate.getStatus());

        // Leaving clears both the server's record of the player and the client's connection
        // status.
        game.leave();
        assertFalse(AnimatedFramesNetworking.doesPlayerHaveModClient(game.player));
        assertEquals(Status.UNKNOWN, Serverconnectionstate.getStatus());
    }

    @Test
    void serverPacketsReachTheClientThroughTheForgeChannels() throws Exception {
        start();
        picture("pic.png", 4, 4);
        AnimatedFramesNetworking.sendCheckResult(game.player, true, "PLUGIN");
        AnimatedFramesNetworking.sendOpenDisplay(game.player, "pic.png", 0f, "center", 1f);
        // Received packets only queue their work; nothing opens until the client ticks.
        assertNull(MediaDisplay.getCurrent(), "work waits for the client's tick");
        game.tick();
        assertEquals(Channel.MOD, Serverconnectionstate.getActiveChannel(), "OPEN_DISPLAY marks the mod server");
        assertTrue(Serverconnectionstate.isPluginDetected());
        assertEquals("pic.png", MediaDisplay.getCurrent().getFileName());

        AnimatedFramesNetworking.sendCloseDisplay(game.player);
        game.tick();
        assertNull(MediaDisplay.getCurrent());

        // After the reset, the bare acknowledgement is what brings the status back to CONNECTED.
        Serverconnectionstate.reset();
        AnimatedFramesNetworking.sendClientHelloAck(game.player);
        game.tick();
        assertEquals(Status.CONNECTED, Serverconnectionstate.getStatus());
    }

    @Test
    void networkingHandlersReadTheSameForms() throws Exception {
        start();
        picture("pic.png", 4, 4);
        FriendlyByteBuf open = buffer();
        open.m_130070_("pic.png");
        open.writeFloat(0f);
        open.m_130070_("center");
        open.writeFloat(1f);
        // The buffer holds the fields in the order the sender writes them: file name, seconds,
        // position, scale. Passing Runnable::run as the executor makes the handler's work run at
        // once instead of on a tick.
        AnimatedFramesNetworking.handleOpenDisplay(open, Runnable::run);
        assertEquals("pic.png", MediaDisplay.getCurrent().getFileName());
        AnimatedFramesNetworking.handleCloseDisplay(Runnable::run);
        assertNull(MediaDisplay.getCurrent());

        Serverconnectionstate.reset();
        FriendlyByteBuf check = buffer();
        check.writeBoolean(true);
        check.m_130070_("PLUGIN");
        // A check result that reports the plugin puts the channel on PLUGIN, and the
        // acknowledgement that follows moves it to MOD.
        AnimatedFramesNetworking.handleCheckResult(check, Runnable::run);
        assertEquals(Channel.PLUGIN, Serverconnectionstate.getActiveChannel());
        FriendlyByteBuf ack = buffer();
        ack.m_130070_("1.0");
        AnimatedFramesNetworking.handleClientHelloAck(ack, Runnable::run);
        assertEquals(Channel.MOD, Serverconnectionstate.getActiveChannel());
    }

    /**
     * A heap buffer that grows as fields are written.
     */
    static FriendlyByteBuf buffer() {
        return new FriendlyByteBuf(Unpooled.buffer());
    }
}
