/*
 * Bridges the common mod code to Forge's networking and event buses. The constructor sets the
 * config directory, runs common init, builds eight event channels and installs a packet sender; on
 * the client it also adds the overlay, tick, command and login/logout listeners and the listeners
 * for server-to-client channels, while a dedicated server gets command registration and a
 * player-leave hook. Incoming payloads are read on the network thread and the resulting work is
 * queued for the main thread. The ticksSinceJoin counter links login, client tick and logout:
 * login starts it, the twentieth tick sends the hello and plugin ping, and logout cancels it.
 */
package org.talmevan.animatedframes.forge;

import io.netty.buffer.Unpooled;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.event.EventNetworkChannel;

import org.talmevan.animatedframes.AnimatedFramesNetworking;
import org.talmevan.animatedframes.Animatedframes;
import org.talmevan.animatedframes.ClientCommands;
import org.talmevan.animatedframes.Clientconfig;
import org.talmevan.animatedframes.MediaDisplay;
import org.talmevan.animatedframes.MediaVideoDisplay;
import org.talmevan.animatedframes.PluginChannelHandler;
import org.talmevan.animatedframes.ServerCommands;
import org.talmevan.animatedframes.Serverconnectionstate;

@Mod("animatedframes")
public class AnimatedframesForge {

    /**
     * Each channel field stays null until registerChannels assigns it, so any listener
     * registration, such as registerClientListeners, must run after that call.
     */
    private static EventNetworkChannel HELLO_CHANNEL;
    private static EventNetworkChannel SET_LANG_CHANNEL;
    private static EventNetworkChannel OPEN_DISPLAY_CHANNEL;
    private static EventNetworkChannel CLOSE_DISPLAY_CHANNEL;
    private static EventNetworkChannel CHECK_RESULT_CHANNEL;
    private static EventNetworkChannel HELLO_ACK_CHANNEL;
    private static EventNetworkChannel PLUGIN_DISPLAY_CHANNEL;
    private static EventNetworkChannel PLUGIN_TEST_CHANNEL;
    /**
     * The same id is listened on by handleHelloServer and written to by sendClientHello, so both
     * directions of the handshake share one channel.
     */
    static final ResourceLocation RL_HELLO = new ResourceLocation("animatedframes", "hello");

    public AnimatedframesForge() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        Animatedframes.setConfigDir(FMLPaths.CONFIGDIR.get());
        Animatedframes.init();
        
        // Channels are built before the client-only block below because registerClientListeners,
        // called at its end, attaches listeners to these static fields.
        registerChannels();
        AnimatedFramesNetworking.setPlatformSender(new ForgePacketSender());

        // The nested supplier runs only on the client dist, so the client-only calls inside are
        // never reached on a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            Animatedframes.clientInit();
            modBus.addListener(this::registerGuiOverlays);
            MinecraftForge.EVENT_BUS.addListener(this::onClientTick);
            MinecraftForge.EVENT_BUS.addListener(this::registerClientCommands);
            MinecraftForge.EVENT_BUS.addListener(this::onPlayerLogin);
            MinecraftForge.EVENT_BUS.addListener(this::onPlayerLogout);
            // Plugin data is wrapped as-is into a serverbound custom payload on the given channel;
            // when m_91403_() returns null the bytes are dropped with no error or retry.
            PluginChannelHandler.setPayloadSender((channel, data) -> {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.m_91403_() != null) {
                    FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(data));
                    mc.m_91403_().m_104955_(new ServerboundCustomPayloadPacket(channel, buf));
                }
            });
            registerClientListeners();
        });

        // This checks for a dedicated server only, so a client that hosts its own world never runs
        // initDedicatedServer and gets neither serverInit, the server commands nor the leave hook
        // from this class.
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) {
            initDedicatedServer();
        }
    }

    /**
     * Runs once from the constructor on a dedicated server; the commands listener fires later when
     * Forge posts RegisterCommandsEvent.
     */
    private void initDedicatedServer() {
        Animatedframes.serverInit();
        MinecraftForge.EVENT_BUS.addListener(this::registerServerCommands);
        MinecraftForge.EVENT_BUS.addListener(this::onPlayerLeave);
        Animatedframes.LOGGER.info("[AnimatedFrames] Servidor dedicado inicializado correctamente.");
    }

    // ── Registro de canales ───────────────────────────────────────────────────

    private void registerChannels() {
        HELLO_CHANNEL            = buildEventChannel(RL_HELLO);
        SET_LANG_CHANNEL         = buildEventChannel(AnimatedFramesNetworking.SET_LANG_PACKET);
        OPEN_DISPLAY_CHANNEL     = buildEventChannel(AnimatedFramesNetworking.OPEN_DISPLAY_PACKET);
        CLOSE_DISPLAY_CHANNEL    = buildEventChannel(AnimatedFramesNetworking.CLOSE_DISPLAY_PACKET);
        CHECK_RESULT_CHANNEL     = buildEventChannel(AnimatedFramesNetworking.CHECK_RESULT_PACKET);
        HELLO_ACK_CHANNEL        = buildEventChannel(AnimatedFramesNetworking.CLIENT_HELLO_ACK_PACKET);
        PLUGIN_DISPLAY_CHANNEL   = buildPluginEventChannel(PluginChannelHandler.DISPLAY_CHANNEL);
        PLUGIN_TEST_CHANNEL      = buildPluginEventChannel(PluginChannelHandler.TEST_CHANNEL);

        // These two server listeners are attached on every dist; each handler returns early unless
        // the packet travels client to server, so on the client they do nothing.
        HELLO_CHANNEL.addListener(this::handleHelloServer);
        SET_LANG_CHANNEL.addListener(this::handleSetLangServer);
    }

    /**
     * Every version predicate returns true, so a peer reporting any version string, or lacking the
     * channel, is not refused during negotiation; "1" is only what this side reports.
     */
    private static EventNetworkChannel buildEventChannel(ResourceLocation id) {
        return NetworkRegistry.ChannelBuilder.named(id)
                .networkProtocolVersion(() -> "1")
                .clientAcceptedVersions(ver -> true)
                .serverAcceptedVersions(ver -> true)
                .eventNetworkChannel();
    }

    /**
     * Same as buildEventChannel except the reported version is Forge's ACCEPTVANILLA marker rather
     * than "1"; used for the two plugin channel ids.
     */
    private static EventNetworkChannel buildPluginEventChannel(ResourceLocation id) {
        return NetworkRegistry.ChannelBuilder.named(id)
                .networkProtocolVersion(() -> NetworkRegistry.ACCEPTVANILLA)
                .clientAcceptedVersions(ver -> true)
                .serverAcceptedVersions(ver -> true)
                .eventNetworkChannel();
    }

    // ── Handlers de red — lado servidor ──────────────────────────────────────

    private void handleHelloServer(NetworkEvent event) {
        // Packets in the wrong direction return without marking the packet handled.
        if (event.getSource().get().getDirection() != NetworkDirection.PLAY_TO_SERVER) return;
        ServerPlayer player = event.getSource().get().getSender();
        // The packet is still marked handled when dropped, matching every other exit of this
        // method.
        if (player == null) { event.getSource().get().setPacketHandled(true); return; }

        FriendlyByteBuf buf = event.getPayload();
        // An empty or missing payload ends the handshake here without any read, which avoids an
        // exception on the first read.
        if (buf == null || buf.readableBytes() == 0) {
            event.getSource().get().setPacketHandled(true);
            return;
        }
        try {
            // The first value is capped at 32 and selects the branch. Example: the client writes
            // "HELLO" then "1.0", so ver is "1.0"; a packet holding only "HELLO" gives ver
            // "unknown". Any other first value is ignored.
            String type = buf.m_130136_(32);
            if ("HELLO".equals(type)) {
                String ver = buf.isReadable() ? buf.m_130136_(32) : "unknown";
                // The player and version are captured on the network thread; the server-side
                // handling, the ack reply and the log line run later on the main thread in that
                // order.
                event.getSource().get().enqueueWork(() -> {
                    AnimatedFramesNetworking.handleClientHelloServer(player, ver);
                    AnimatedFramesNetworking.sendClientHelloAck(player);
                    Animatedframes.LOGGER.info("[AnimatedFrames] CLIENT_HELLO de {} v{}", player.m_7755_().getString(), ver);
                });
            } else if ("LANG".equals(type) && buf.isReadable()) {
                // Capped at 8 and lowercased before validation, so "ES_ES" is checked as "es_es";
                // an invalid value is dropped silently.
                String lang = buf.m_130136_(8).toLowerCase();
                if (Clientconfig.isValidLang(lang)) {
                    event.getSource().get().enqueueWork(() -> {
                        // A new buffer holding only the language is built because handleSetLang
                        // takes a buffer; this gives it the same single-value payload that
                        // handleSetLangServer passes on.
                        FriendlyByteBuf lb = new FriendlyByteBuf(Unpooled.buffer());
                        lb.m_130070_(lang);
                        AnimatedFramesNetworking.handleSetLang(player, lb);
                    });
                }
            }
        } catch (Exception e) {
            // Malformed input, such as a value over its cap, is logged with only the message, and
            // the packet is still marked handled below.
            Animatedframes.LOGGER.error("[AnimatedFrames] Error en HELLO_CHANNEL: {}", e.getMessage());
        }
        event.getSource().get().setPacketHandled(true);
    }

    /**
     * Same as the LANG branch of handleHelloServer, but the whole payload is the language value
     * with no leading type tag.
     */
    private void handleSetLangServer(NetworkEvent event) {
        if (event.getSource().get().getDirection() != NetworkDirection.PLAY_TO_SERVER) return;
        ServerPlayer player = event.getSource().get().getSender();
        FriendlyByteBuf buf = event.getPayload();
        if (player == null || buf == null || !buf.isReadable()) {
            event.getSource().get().setPacketHandled(true);
            return;
        }
        try {
            String lang = buf.m_130136_(8).toLowerCase();
            if (Clientconfig.isValidLang(lang)) {
                event.getSource().get().enqueueWork(() -> {
                    FriendlyByteBuf lb = new FriendlyByteBuf(Unpooled.buffer());
                    lb.m_130070_(lang);
                    AnimatedFramesNetworking.handleSetLang(player, lb);
                });
            }
        } catch (Exception e) {
            Animatedframes.LOGGER.error("[AnimatedFrames] Error en SET_LANG_CHANNEL: {}", e.getMessage());
        }
        event.getSource().get().setPacketHandled(true);
    }

    // ── Handlers de red — lado cliente ───────────────────────────────────────

    private void registerClientListeners() {
        // Registered only on the client; these are the channels the server uses to talk to the
        // client.
        OPEN_DISPLAY_CHANNEL.addListener(this::handleOpenDisplay);
        CLOSE_DISPLAY_CHANNEL.addListener(this::handleCloseDisplay);
        CHECK_RESULT_CHANNEL.addListener(this::handleCheckResult);
        HELLO_ACK_CHANNEL.addListener(this::handleHelloAck);
        PLUGIN_DISPLAY_CHANNEL.addListener(this::handlePluginDisplay);
        PLUGIN_TEST_CHANNEL.addListener(this::handlePluginTest);
    }

    private void handleOpenDisplay(NetworkEvent event) {
        // Fields must be read in the exact order sendOpenDisplay writes them: name, duration,
        // position, scale, then volume.
        if (event.getSource().get().getDirection() != NetworkDirection.PLAY_TO_CLIENT) return;
        FriendlyByteBuf buf = event.getPayload();
        if (buf == null) { event.getSource().get().setPacketHandled(true); return; }

        // All reads happen here on the network thread, so the queued task uses only the captured
        // values and never touches the buffer.
        String fileName = buf.m_130277_();
        float duration  = buf.readFloat();
        String position = buf.m_130277_();
        float scale     = buf.readFloat();
        // Volume is optional: a payload that ends after scale leaves under 4 readable bytes and
        // the display opens at volume 80.
        int volume      = buf.readableBytes() >= 4 ? buf.readInt() : 80;

        event.getSource().get().enqueueWork(() -> {
            // Receiving an open-display packet also counts as proof that the mod is on the server,
            // even if no hello ack arrived.
            Serverconnectionstate.markModServerDetected();
            MediaDisplay.openDisplay(fileName, duration, position, scale, volume);
        });
        event.getSource().get().setPacketHandled(true);
    }

    private void handleCloseDisplay(NetworkEvent event) {
        if (event.getSource().get().getDirection() != NetworkDirection.PLAY_TO_CLIENT) return;
        // Both the image display and the video display are stopped, since the server sends one
        // close packet for either kind.
        event.getSource().get().enqueueWork(() -> {
            MediaDisplay current = MediaDisplay.getCurrent();
            if (current != null) current.close();
            MediaVideoDisplay videoDisplay = MediaVideoDisplay.getCurrent();
            if (videoDisplay != null) videoDisplay.stop();
        });
        event.getSource().get().setPacketHandled(true);
    }

    private void handleCheckResult(NetworkEvent event) {
        if (event.getSource().get().getDirection() != NetworkDirection.PLAY_TO_CLIENT) return;
        FriendlyByteBuf buf = event.getPayload();
        if (buf == null) { event.getSource().get().setPacketHandled(true); return; }

        // The hasMod flag is read only to advance the buffer.
        buf.readBoolean();
        // Only "MOD" and "PLUGIN" change state; "NONE", which the sender writes for a null
        // channel, and any other value leave it as is.
        String ch       = buf.m_130277_();
        event.getSource().get().enqueueWork(() -> {
            if ("MOD".equals(ch))         Serverconnectionstate.markModServerDetected();
            else if ("PLUGIN".equals(ch)) Serverconnectionstate.markPluginDetected();
        });
        event.getSource().get().setPacketHandled(true);
    }

    private void handleHelloAck(NetworkEvent event) {
        if (event.getSource().get().getDirection() != NetworkDirection.PLAY_TO_CLIENT) return;
        FriendlyByteBuf buf = event.getPayload();
        if (buf != null && buf.isReadable()) {
            // The version the server sends in the ack is read and discarded; the ack marks the
            // server as modded whatever it holds, even when empty.
            buf.m_130277_();
        }
        event.getSource().get().enqueueWork(Serverconnectionstate::markModServerDetected);
        event.getSource().get().setPacketHandled(true);
    }

    private void handlePluginDisplay(NetworkEvent event) {
        if (event.getSource().get().getDirection() != NetworkDirection.PLAY_TO_CLIENT) return;
        FriendlyByteBuf buf = event.getPayload();
        if (buf == null) { event.getSource().get().setPacketHandled(true); return; }

        // The remaining bytes are copied into an array here so the queued task never reads the
        // buffer after this handler returns.
        byte[] data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        event.getSource().get().enqueueWork(() -> PluginChannelHandler.handleDisplayData(data));
        event.getSource().get().setPacketHandled(true);
    }

    private void handlePluginTest(NetworkEvent event) {
        if (event.getSource().get().getDirection() != NetworkDirection.PLAY_TO_CLIENT) return;
        FriendlyByteBuf buf = event.getPayload();
        if (buf == null) { event.getSource().get().setPacketHandled(true); return; }

        byte[] data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        event.getSource().get().enqueueWork(() -> PluginChannelHandler.handleTestData(data));
        event.getSource().get().setPacketHandled(true);
    }

    // ── GUI overlay ───────────────────────────────────────────────────────────

    private void registerGuiOverlays(RegisterGuiOverlaysEvent event) {
        // Runs on each overlay render above all other layers; the image display draws first and
        // any video display draws after it, on top.
        event.registerAboveAll("media_display", (gui, graphics, partialTick, w, h) -> {
            MediaDisplay current = MediaDisplay.getCurrent();
            if (current != null) current.render(graphics, partialTick);
            MediaVideoDisplay currentV = MediaVideoDisplay.getCurrent();
            if (currentV != null) currentV.render(graphics, partialTick);
        });
    }

    private void registerClientCommands(RegisterClientCommandsEvent event) {
        ClientCommands.register(event.getDispatcher());
    }

    // ── Client tick ───────────────────────────────────────────────────────────

    private volatile int ticksSinceJoin = -1;
    /**
     * ticksSinceJoin is -1 while idle and counts up from 0 after login; at 20 ticks a second, this
     * delay sends the hello one second after joining.
     */
    private static final int HELLO_DELAY_TICKS = 20;

    private void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so the counter advances once per client tick rather than
        // twice.
        if (event.phase != TickEvent.Phase.END) return;

        // Trace: onPlayerLogin sets 0, each END tick adds one, and on the tick it reaches 20 the
        // hello and plugin ping go out and the counter returns to -1, so they fire once per login.
        if (ticksSinceJoin >= 0) {
            ticksSinceJoin++;
            if (ticksSinceJoin == HELLO_DELAY_TICKS) {
                sendClientHello();
                PluginChannelHandler.sendPingToPlugin();
                ticksSinceJoin = -1;
            }
        }

        // The active image display is ticked and the plugin timeout checked on every tick, whether
        // or not a join is being counted.
        MediaDisplay current = MediaDisplay.getCurrent();
        if (current != null) current.tick();

        PluginChannelHandler.checkTimeout();
    }

    /**
     * Any failure is logged and swallowed; since onClientTick resets the counter right after this
     * call, a hello that fails or finds m_91403_() null is not retried for that session.
     */
    private void sendClientHello() {
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.m_91403_() == null) return;
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            // Written as the type tag "HELLO" then the version, matching the two reads in
            // handleHelloServer.
            buf.m_130070_("HELLO");
            buf.m_130070_("1.0");
            mc.m_91403_().m_104955_(new ServerboundCustomPayloadPacket(RL_HELLO, buf));
            // The saved language follows on the same channel as "LANG" then the language, as
            // handleHelloServer reads it.
            FriendlyByteBuf langBuf = new FriendlyByteBuf(Unpooled.buffer());
            langBuf.m_130070_("LANG");
            langBuf.m_130070_(Animatedframes.getLang());
            mc.m_91403_().m_104955_(new ServerboundCustomPayloadPacket(RL_HELLO, langBuf));
            Animatedframes.LOGGER.debug("[AnimatedFrames] CLIENT_HELLO enviado al servidor");
        } catch (Exception e) {
            Animatedframes.LOGGER.error("[AnimatedFrames] Error enviando CLIENT_HELLO: {}", e.getMessage());
        }
    }

    /**
     * The connection state is cleared before the counter starts, so results from an earlier server
     * cannot survive into the new session.
     */
    private void onPlayerLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        Serverconnectionstate.reset();
        ticksSinceJoin = 0;
    }

    private void onPlayerLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Media stops first, then the plugin handshake and connection state are cleared, and the
        // counter is set to -1 so a pending hello is not sent after leaving.
        stopAllMedia();
        PluginChannelHandler.resetHandshake();
        Serverconnectionstate.reset();
        ticksSinceJoin = -1;
    }

    private static void stopAllMedia() {
        // Each stop has its own try, so an exception closing the image display still lets the
        // video stop.
        try { MediaDisplay display = MediaDisplay.getCurrent(); if (display != null) display.close(); } catch (Exception ignored) {}
        try { MediaVideoDisplay video = MediaVideoDisplay.getCurrent(); if (video != null) video.stop(); } catch (Exception ignored) {}
    }

    private void registerServerCommands(RegisterCommandsEvent event) {
        ServerCommands.register(event.getDispatcher());
        Animatedframes.LOGGER.info("[AnimatedFrames] Comandos /medias registrados.");
    }

    /**
     * Only ServerPlayer entities are passed on; any other player type is ignored.
     */
    private void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            AnimatedFramesNetworking.onPlayerLeave(player);
        }
    }

    // ── Forge packet sender ───────────────────────────────────────────────────

    private static class ForgePacketSender implements AnimatedFramesNetworking.PacketSender {

        /**
         * Each packet gets a fresh buffer that the writer fills before it is sent as a clientbound
         * custom payload through player.f_8906_.
         */
        private void send(ServerPlayer player, ResourceLocation channel,
                          Consumer<FriendlyByteBuf> writer) {
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            writer.accept(buf);
            player.f_8906_.m_9829_(new ClientboundCustomPayloadPacket(channel, buf));
        }

        /**
         * Nulls are replaced so the client can always read every field: an empty name, position
         * "center"; volume is always written, so the client never falls back to 80 for these
         * packets.
         */
        @Override
        public void sendOpenDisplay(ServerPlayer player, String fileName, float duration,
                                   String position, float scale, int volume) {
            send(player, AnimatedFramesNetworking.OPEN_DISPLAY_PACKET, buf -> {
                buf.m_130070_(fileName != null ? fileName : "");
                buf.writeFloat(duration);
                buf.m_130070_(position != null ? position : "center");
                buf.writeFloat(scale);
                buf.writeInt(volume);
            });
        }

        @Override public void sendCloseDisplay(ServerPlayer player) {
            // The payload is empty; handleCloseDisplay reads nothing from it.
            send(player, AnimatedFramesNetworking.CLOSE_DISPLAY_PACKET, buf -> {});
        }

        /**
         * A null channel becomes "NONE", which handleCheckResult treats as neither mod nor plugin.
         */
        @Override public void sendCheckResult(ServerPlayer player, boolean hasMod, String channel) {
            send(player, AnimatedFramesNetworking.CHECK_RESULT_PACKET, buf -> {
                buf.writeBoolean(hasMod);
                buf.m_130070_(channel != null ? channel : "NONE");
            });
        }

        @Override public void sendClientHelloAck(ServerPlayer player) {
            // The client reads this "1.0" only to discard it; receiving the packet is what
            // matters.
            send(player, AnimatedFramesNetworking.CLIENT_HELLO_ACK_PACKET, buf -> buf.m_130070_("1.0"));
        }

        /**
         * Sent on SET_LANG as a single string, the form handleSetLangServer reads. Outside a world
         * there is no connection and nothing is sent.
         */
        @Override public void sendSetLang(String lang) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.m_91403_() == null) return;
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            buf.m_130070_(lang);
            mc.m_91403_().m_104955_(new ServerboundCustomPayloadPacket(AnimatedFramesNetworking.SET_LANG_PACKET, buf));
        }
    }
}
