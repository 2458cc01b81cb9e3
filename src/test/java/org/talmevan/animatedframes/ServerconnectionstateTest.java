/*
 * Drives Serverconnectionstate directly through its mark methods and reads back the channel,
 * status, detection flags and latency. Each test starts from reset because the state is static and
 * shared.
 */
package org.talmevan.animatedframes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.talmevan.animatedframes.Serverconnectionstate.Channel;
import org.talmevan.animatedframes.Serverconnectionstate.Status;

class ServerconnectionstateTest {

    @Test
    void modKeepsTheChannelOverThePlugin() {
        Serverconnectionstate.reset();
        // Detecting the plugin selects its channel but does not count as connected until the
        // handshake completes.
        Serverconnectionstate.markPluginDetected();
        assertEquals(Channel.PLUGIN, Serverconnectionstate.getActiveChannel());
        assertFalse(Serverconnectionstate.isConnected(), "detected is not yet connected");

        // Once the mod server is detected, the later plugin handshake records its latency but
        // leaves the channel on MOD.
        Serverconnectionstate.markModServerDetected();
        Serverconnectionstate.markPluginHandshakeComplete(42);
        assertEquals(Channel.MOD, Serverconnectionstate.getActiveChannel());
        assertEquals(42, Serverconnectionstate.getLastPingLatencyMs());
        assertTrue(Serverconnectionstate.isConnected());
    }

    @Test
    void timeoutOnlyEndsAPendingCheck() {
        Serverconnectionstate.reset();
        // Without a pending check, nothing times out, even with a limit of -1 that any elapsed
        // time exceeds.
        assertFalse(Serverconnectionstate.isTimedOut(-1), "no check started");
        Serverconnectionstate.markCheckingPlugin();
        assertFalse(Serverconnectionstate.isTimedOut(5000));
        assertTrue(Serverconnectionstate.isTimedOut(-1));
        // A timeout during a check marks the server disconnected.
        Serverconnectionstate.markTimeout();
        assertEquals(Status.DISCONNECTED, Serverconnectionstate.getStatus());

        // A detected mod server is not marked disconnected by a timeout.
        Serverconnectionstate.markModServerDetected();
        Serverconnectionstate.markTimeout();
        assertEquals(Status.CONNECTED, Serverconnectionstate.getStatus());
    }

    @Test
    void resetForgetsEverything() {
        // No reset comes first, so this also proves that reset clears state set earlier.
        Serverconnectionstate.markModServerDetected();
        Serverconnectionstate.markPluginHandshakeComplete(7);
        Serverconnectionstate.reset();
        assertEquals(Channel.NONE, Serverconnectionstate.getActiveChannel());
        assertEquals(Status.UNKNOWN, Serverconnectionstate.getStatus());
        assertFalse(Serverconnectionstate.isModServerDetected() || Serverconnectionstate.isPluginDetected());
        assertEquals(-1, Serverconnectionstate.getLastPingLatencyMs());
    }
}
