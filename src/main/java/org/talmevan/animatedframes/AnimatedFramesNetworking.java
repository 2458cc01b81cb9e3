package org.talmevan.animatedframes;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Centraliza todas las operaciones de red del mod.
 * El envío real de paquetes se delega en el {@link PacketSender} de la plataforma.
 */
public class AnimatedFramesNetworking {

    // ── Canales de red ────────────────────────────────────────────────────────
    public static final ResourceLocation OPEN_DISPLAY_PACKET      =
            new ResourceLocation(Animatedframes.MOD_ID, "open_display");
    public static final ResourceLocation CLOSE_DISPLAY_PACKET     =
            new ResourceLocation(Animatedframes.MOD_ID, "close_display");
    public static final ResourceLocation CHECK_RESULT_PACKET      =
            new ResourceLocation(Animatedframes.MOD_ID, "check_result");
    public static final ResourceLocation CLIENT_HELLO_PACKET      =
            new ResourceLocation(Animatedframes.MOD_ID, "client_hello");
    public static final ResourceLocation CLIENT_HELLO_ACK_PACKET  =
            new ResourceLocation(Animatedframes.MOD_ID, "client_hello_ack");
    public static final ResourceLocation SET_LANG_PACKET          =
            new ResourceLocation(Animatedframes.MOD_ID, "set_lang");

    // ── Estado interno ────────────────────────────────────────────────────────
    /** UUIDs de jugadores que tienen el mod instalado. */
    private static final Set<UUID>           modClients  =
            Collections.newSetFromMap(new ConcurrentHashMap<>());
    /** Idioma de cada jugador (para mensajes personalizados desde el servidor). */
    private static final Map<UUID, String>   playerLangs = new ConcurrentHashMap<>();
    /** Sender de la plataforma — inyectado con {@link #setPlatformSender(PacketSender)}. */
    private static PacketSender platformSender = null;

    /** Interfaz que cada plataforma implementa para poder enviar paquetes. */
    public interface PacketSender {
        void sendOpenDisplay(ServerPlayer player, String fileName, float timeSeconds, String position, float scale, int volume);
        void sendCloseDisplay(ServerPlayer player);
        void sendCheckResult(ServerPlayer player, boolean hasMod, String message);
        void sendClientHelloAck(ServerPlayer player);
        void sendSetLang(String lang);
    }

    // ── Inicialización ────────────────────────────────────────────────────────

    /**
     * Punto de entrada llamado desde {@link Animatedframes#init()}. No registra nada.
     */
    public static void init() {}

    // ── Handlers de paquetes de entrada ──────────────────────────────────────

    /**
     * Maneja un paquete OPEN_DISPLAY recibido por el cliente.
     * Despacha al hilo principal via el callback del loader, luego abre la pantalla.
     *
     * @param buf      El buffer del paquete sin leer
     * @param onClient Callback que ejecuta el runnable en el hilo principal de Minecraft
     */
    public static void handleOpenDisplay(FriendlyByteBuf buf, Consumer<Runnable> onClient) {
        // Read order must match the sender's write order exactly: file name, time, position,
        // scale, then the optional volume.
        String fileName   = buf.m_130277_();
        float  timeSecs   = buf.readFloat();
        String position   = buf.m_130277_();
        float  scale      = buf.readFloat();
        // Older senders may omit the trailing volume int; if no bytes remain the volume defaults
        // to 80, matching the server-side overload without a volume.
        int    volumePct  = buf.readableBytes() > 0 ? buf.readInt() : 80;

        // Only the reads happen on the network thread; display and state changes run through
        // onClient so they happen on the main game thread.
        onClient.accept(() -> {
            Serverconnectionstate.markModServerDetected();
            MediaDisplay.openDisplay(fileName, timeSecs, position, scale, volumePct);
        });
    }

    /**
     * Maneja un paquete CLOSE_DISPLAY recibido por el cliente.
     * Cierra tanto la imagen como el video activo si los hay.
     */
    public static void handleCloseDisplay(Consumer<Runnable> onClient) {
        onClient.accept(() -> {
            MediaDisplay imgDisplay = MediaDisplay.getCurrent();
            if (imgDisplay != null) imgDisplay.close();

            MediaVideoDisplay vidDisplay = MediaVideoDisplay.getCurrent();
            if (vidDisplay != null) vidDisplay.stop();
        });
    }

    /**
     * Maneja un paquete CHECK_RESULT recibido por el cliente.
     * Marca el tipo de servidor detectado según el canal del mensaje.
     */
    public static void handleCheckResult(FriendlyByteBuf buf, Consumer<Runnable> onClient) {
        // The boolean must still be consumed so the following string is read from the right
        // offset.
        buf.readBoolean(); // hasMod: se lee pero no se usa
        String  message = buf.m_130277_();

        onClient.accept(() -> {
            // Any message other than "MOD" or "PLUGIN" leaves the connection state untouched.
            if ("MOD".equals(message)) {
                Serverconnectionstate.markModServerDetected();
            } else if ("PLUGIN".equals(message)) {
                Serverconnectionstate.markPluginDetected();
            }
        });
    }

    /**
     * Maneja un CLIENT_HELLO_ACK recibido por el cliente (respuesta del servidor).
     * Marca el tipo de conexión; el texto del paquete se lee y se descarta.
     */
    public static void handleClientHelloAck(FriendlyByteBuf buf, Consumer<Runnable> onClient) {
        // The string is read only to drain the buffer; its content has no effect.
        buf.m_130277_();

        onClient.accept(() -> {
            Serverconnectionstate.markModServerDetected();
        });
    }

    // ── Handlers de paquetes de entrada — lado servidor ───────────────────────

    /**
     * Maneja un CLIENT_HELLO recibido por el servidor con la versión ya leída.
     * Registra al jugador como cliente con el mod instalado.
     */
    public static void handleClientHelloServer(ServerPlayer player, String modVersion) {
        modClients.add(player.m_20148_());
        Animatedframes.LOGGER.debug("[Networking] CLIENT_HELLO de {} (v{})", player.m_7755_().getString(), modVersion);
    }

    /**
     * Maneja un CLIENT_HELLO recibido por el servidor desde un buffer.
     * Lee la versión del buffer y delega en el handler tipado.
     */
    public static void handleClientHelloServer(ServerPlayer player, FriendlyByteBuf buf) {
        String modVersion = buf.m_130277_();
        handleClientHelloServer(player, modVersion);
    }

    /**
     * Maneja un SET_LANG recibido por el servidor.
     * Valida y guarda el idioma del jugador. Si no es válido, lo ignora silenciosamente.
     */
    public static void handleSetLang(ServerPlayer player, FriendlyByteBuf buf) {
        // The language is lowercased before validation, so "EN" and "en" are treated the same;
        // invalid values leave any earlier stored language in place.
        String lang = buf.m_130277_().toLowerCase();
        if (!Clientconfig.isValidLang(lang)) return;
        playerLangs.put(player.m_20148_(), lang);
    }

    // ── API pública: envío de paquetes ────────────────────────────────────────

    /**
     * Retorna el idioma registrado para un jugador (por defecto: "en").
     */
    public static String getLangForPlayer(ServerPlayer player) {
        // Players who never sent a valid SET_LANG, or whose entry was removed on leave, get "en".
        return playerLangs.getOrDefault(player.m_20148_(), "en");
    }

    /**
     * Envía el idioma elegido por el usuario al servidor.
     * Se llama cuando el usuario cambia el idioma con /mediac lang <lang>.
     */
    public static void sendSetLang(String lang) {
        // Unlike the other senders, a missing platform sender is ignored silently here because
        // this is called from a client command.
        if (platformSender == null) return;
        try {
            platformSender.sendSetLang(lang);
        } catch (Exception e) {
            Animatedframes.LOGGER.error("[Networking] Error enviando SET_LANG: {}", e.getMessage());
        }
    }

    /**
     * Envía un OPEN_DISPLAY completo con control de volumen al cliente del jugador.
     * Lanza excepción si no hay sender de plataforma configurado.
     */
    public static void sendOpenDisplay(ServerPlayer player, String fileName, float timeSeconds, String position, float scale, int volumePercent) {
        // Throws IllegalStateException when no sender was injected; send failures are logged and
        // then rethrown so the caller sees them.
        requireSender();
        try {
            platformSender.sendOpenDisplay(player, fileName, timeSeconds, position, scale, volumePercent);
        } catch (Exception e) {
            Animatedframes.LOGGER.error("[Networking] Error enviando OPEN_DISPLAY: {}", e.getMessage());
            throw e;
        }
    }

    /** Sobrecarga sin volumen — usa 80% por defecto. */
    public static void sendOpenDisplay(ServerPlayer player, String fileName, float timeSeconds, String position, float scale) {
        sendOpenDisplay(player, fileName, timeSeconds, position, scale, 80);
    }

    /**
     * Envía un CLOSE_DISPLAY al cliente del jugador para cerrar cualquier pantalla activa.
     */
    public static void sendCloseDisplay(ServerPlayer player) {
        requireSender();
        try {
            platformSender.sendCloseDisplay(player);
        } catch (Exception e) {
            Animatedframes.LOGGER.error("[Networking] Error enviando CLOSE_DISPLAY: {}", e.getMessage());
            throw e;
        }
    }

    /**
     * Envía el resultado de la verificación de compatibilidad al cliente.
     */
    public static void sendCheckResult(ServerPlayer player, boolean hasMod, String message) {
        // Send failures here are logged and swallowed, while a missing sender still throws.
        requireSender();
        try {
            platformSender.sendCheckResult(player, hasMod, message);
        } catch (Exception e) {
            Animatedframes.LOGGER.error("[Networking] Error enviando CHECK_RESULT: {}", e.getMessage());
        }
    }

    /**
     * Envía el CLIENT_HELLO_ACK al cliente para confirmar que el mod está activo.
     */
    public static void sendClientHelloAck(ServerPlayer player) {
        // As with CHECK_RESULT, only a missing sender propagates; send errors are just logged.
        requireSender();
        try {
            platformSender.sendClientHelloAck(player);
        } catch (Exception e) {
            Animatedframes.LOGGER.error("[Networking] Error enviando CLIENT_HELLO_ACK: {}", e.getMessage());
        }
    }

    /**
     * Verifica si un jugador tiene el mod cliente instalado.
     */
    public static boolean doesPlayerHaveModClient(ServerPlayer player) {
        return modClients.contains(player.m_20148_());
    }

    /**
     * Limpia los datos de un jugador al desconectarse.
     */
    public static void onPlayerLeave(ServerPlayer player) {
        // Both maps are keyed by UUID, so leaving must clear both or a rejoining player would keep
        // the stale mod flag and language.
        modClients.remove(player.m_20148_());
        playerLangs.remove(player.m_20148_());
    }

    /**
     * Retorna la cantidad de clientes con el mod actualmente conectados.
     */
    public static int getModClientCount() {
        return modClients.size();
    }

    // ── Registro del sender de plataforma ────────────────────────────────────

    /**
     * Inyecta la implementación de {@link PacketSender} de la plataforma activa.
     */
    public static void setPlatformSender(PacketSender sender) {
        platformSender = sender;
    }

    /**
     * Guard used by the server-side senders; sendSetLang checks null itself instead.
     */
    private static void requireSender() {
        if (platformSender == null) {
            throw new IllegalStateException("[Networking] Platform sender no configurado");
        }
    }
}
