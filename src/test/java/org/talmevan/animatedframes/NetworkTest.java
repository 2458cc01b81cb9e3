/*
 * Checks the client's custom-payload traffic. Part of it is the server commands answering in the
 * language the client reports. The rest is the plugin's display and test channels. A listener
 * registered on the server side collects what the client sends, and raw packets delivered to the
 * client stand in for messages from the plugin.
 */
package org.talmevan.animatedframes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkRegistry;

import org.junit.jupiter.api.Test;
import org.talmevan.animatedframes.Serverconnectionstate.Status;

/** Job 7 en el servidor, y los canales del plugin: job 14 (display) y job 15 (test). */
class NetworkTest extends GameTest {

    @Test
    void serverRepliesFollowTheLanguageFromTheJoinOnAndFromMediacLang() throws Exception {
        // The language is saved before start, so the client reports Spanish when it joins.
        savedLang("es");
        start();
        hello();
        game.type("/medias status");
        assertEquals("Jugadores online: 1", chat().get(0));

        // The tick sends the new language to the server, and a later unsupported code still leaves
        // the replies in English.
        game.type("/mediac lang en");
        game.tick();
        AnimatedFramesNetworking.sendSetLang("fr");
        game.tick();
        game.type("/medias status");
        assertEquals("Players online: 1", chat().get(1));
    }

    @Test
    void displayChannelPlaysStopsAndAnswersThePlugin() throws Exception {
        start();
        video("plugin.mp4", 64, 48, 50);
        List<FriendlyByteBuf> answers = serverReceives(PluginChannelHandler.DISPLAY_CHANNEL);

        ByteBuf request = playRequest("plugin.mp4");
        // A volume byte at the end of the request sets the volume to 30.
        request.writeByte(30); // VarInt
        sendToClient(PluginChannelHandler.DISPLAY_CHANNEL, request);
        game.tick();
        assertEquals(List.of("MEDIA_STARTED", "plugin.mp4"), read(answers));
        assertEquals(30, volume());

        // Without the trailing volume the request plays at the default of 80.
        sendToClient(PluginChannelHandler.DISPLAY_CHANNEL, playRequest("plugin.mp4"));
        game.tick();
        assertEquals(List.of("MEDIA_STARTED", "plugin.mp4"), read(answers));
        assertEquals(80, volume());

        sendToClient(PluginChannelHandler.DISPLAY_CHANNEL, strings("STOP"));
        game.tick();
        assertNull(MediaVideoDisplay.getCurrent());
        assertEquals(List.of("MEDIA_STOPPED"), read(answers));
        assertTrue(chat().contains("Playback stopped by the server"));

        // A request cut off after the name, followed by a name holding a NUL, together give only
        // one answer.
        ByteBuf cut = strings("plugin.mp4");
        cut.writeShort(0);
        sendToClient(PluginChannelHandler.DISPLAY_CHANNEL, cut);
        sendToClient(PluginChannelHandler.DISPLAY_CHANNEL, playRequest("bad\0name.png"));
        game.tick();
        assertNull(MediaVideoDisplay.getCurrent());
        assertEquals("ERROR", read(answers).get(0), "only the unreadable name is answered");
        assertTrue(answers.isEmpty());
    }

    @Test
    void testChannelAnswersPingsAndTellsTheLatencyOfItsOwn() {
        start();
        List<FriendlyByteBuf> sent = serverReceives(PluginChannelHandler.TEST_CHANNEL);
        // Two pings each get a PONG with their timestamp, but MOD_LOADED is sent only once, ahead
        // of them.
        for (int i = 0; i < 2; i++) {
            ByteBuf ping = strings("PING");
            ping.writeLong(1234L);
            sendToClient(PluginChannelHandler.TEST_CHANNEL, ping);
        }
        game.tick();
        assertEquals(List.of("MOD_LOADED", "1.0"), read(sent));
        for (int i = 0; i < 2; i++) {
            FriendlyByteBuf pong = sent.remove(0);
            assertEquals("PONG", pong.m_130277_());
            assertEquals(1234L, pong.readLong());
        }
        assertTrue(sent.isEmpty(), "MOD_LOADED once");
        assertTrue(chat().contains("Bukkit plugin connected!"));

        game.ticks(20); // el saludo: el cliente también hace PING al plugin
        FriendlyByteBuf ping = sent.remove(0);
        assertEquals("PING", ping.m_130277_());
        ByteBuf pong = strings("PONG");
        // Sending back the client's own timestamp lets it work out the latency it reports in chat.
        pong.writeLong(ping.readLong());
        sendToClient(PluginChannelHandler.TEST_CHANNEL, pong);
        game.tick();
        assertTrue(chat().stream().anyMatch(l -> l.matches("Plugin responded \\(latency: \\d+ms\\)")));
    }

    @Test
    void unansweredPingTimesOutButAnAcknowledgedModServerStaysConnected() {
        start();
        hello();
        // Once the mod server is acknowledged, 100 ticks with no plugin reply leave the status
        // CONNECTED.
        game.ticks(100);
        assertEquals(Status.CONNECTED, Serverconnectionstate.getStatus());

        PluginChannelHandler.sendPingToPlugin();
        // An explicit ping is still CHECKING after 80 ticks and DISCONNECTED by 104, so the
        // timeout falls between those two points.
        game.ticks(80);
        assertEquals(Status.CHECKING, Serverconnectionstate.getStatus());
        game.ticks(24);
        assertEquals(Status.DISCONNECTED, Serverconnectionstate.getStatus());
    }

    /** Lo que el cliente envía a ese canal del servidor, donde escucharía el plugin. */
    private static List<FriendlyByteBuf> serverReceives(ResourceLocation channel) {
        List<FriendlyByteBuf> received = new CopyOnWriteArrayList<>();
        // The channel is built while the environment reports a dedicated server, so the listener
        // sits on the server side. The environment is then set back to client for the rest of the
        // game.
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        NetworkRegistry.ChannelBuilder.named(channel).eventNetworkChannel().addListener(e -> received.add(e.getPayload()));
        FMLEnvironment.dist = Dist.CLIENT;
        return received;
    }

    /** Las cadenas del primer mensaje recibido, que se quita de la lista. */
    private static List<String> read(List<FriendlyByteBuf> received) {
        // Removing the message lets successive reads take answers in arrival order. It reads
        // strings until the buffer is empty, so it suits only messages made of strings alone;
        // pongs are read field by field instead.
        FriendlyByteBuf message = received.remove(0);
        List<String> strings = new ArrayList<>();
        while (message.isReadable()) strings.add(message.m_130277_());
        return strings;
    }

    private void sendToClient(ResourceLocation channel, ByteBuf data) {
        // Wraps the bytes in a custom payload packet for that channel and delivers it to the
        // client as if the server sent it.
        game.player.f_8906_.m_9829_(new ClientboundCustomPayloadPacket(channel, new FriendlyByteBuf(data)));
    }

    private static ByteBuf strings(String... values) {
        // Returns the raw buffer so callers can append further fields after the strings.
        ByteBuf data = Unpooled.buffer();
        FriendlyByteBuf buf = new FriendlyByteBuf(data);
        for (String value : values) buf.m_130070_(value);
        return data;
    }

    /** Archivo, segundos, posición y escala, sin volumen. */
    private static ByteBuf playRequest(String file) {
        ByteBuf data = strings(file);
        FriendlyByteBuf buf = new FriendlyByteBuf(data);
        // No limit on time, centred, at scale 1.
        buf.writeFloat(0f);
        buf.m_130070_("center");
        buf.writeFloat(1f);
        return data;
    }

    private static int volume() throws Exception {
        // Reads the private volume field of the current video display by reflection; with nothing
        // playing, getInt on a null instance throws.
        Field volume = MediaVideoDisplay.class.getDeclaredField("volume");
        volume.setAccessible(true);
        return volume.getInt(MediaVideoDisplay.getCurrent());
    }
}
