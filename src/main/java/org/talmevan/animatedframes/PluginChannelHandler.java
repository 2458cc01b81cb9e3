/*
 * Decodes byte payloads from the server plugin on two channels and answers on the same channels.
 * The display channel carries either STOP, which stops any image or video display, or a playback
 * request that is decoded and then opened through Minecraft's execute. The test channel carries
 * the PING/PONG handshake, whose result is recorded in Serverconnectionstate. Each outgoing
 * message is built in a FriendlyByteBuf, copied to a byte array and handed to the PayloadSender
 * set through setPayloadSender, so nothing is sent until one is registered. modLoadedSent lets
 * MOD_LOADED go out at most once until resetHandshake() clears it.
 */
package org.talmevan.animatedframes;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Maneja la comunicación con el plugin de AnimatedFrames usando Custom Payloads.
 * Canales: "animatedframes:display" (reproducción de media) y "animatedframes:test" (handshake).
 * Este handler deserializa los payloads y los procesa.
 */
public class PluginChannelHandler {
    
    public static final ResourceLocation DISPLAY_CHANNEL = new ResourceLocation("animatedframes", "display");
    public static final ResourceLocation TEST_CHANNEL = new ResourceLocation("animatedframes", "test");
    
    // Timeout para esperar respuesta del plugin (5s)
    private static final long PING_TIMEOUT_MS = 5000;
    /**
     * Volatile flag that sendModLoadedConfirmation() reads and sets and resetHandshake() clears.
     */
    private static volatile boolean modLoadedSent = false;
    /**
     * Null until setPayloadSender() is called; while null, sendPingToPlugin() returns false and
     * sendPayload() logs the problem and drops the data.
     */
    private static PayloadSender payloadSender = null;
    private static boolean initialized = false;
    
    /**
     * Inicializa el handler.
     */
    public static void init() {
        // Only flips the flag, so any later call returns at once.
        if (initialized) return;
        initialized = true;
    }
    
    /**
     * Resetea el estado para un nuevo handshake.
     */
    public static void resetHandshake() {
        modLoadedSent = false;
    }
    
    /**
     * Envía un PING al plugin para saber si se encuentra en el servidor.
     */
    public static boolean sendPingToPlugin() {
        if (payloadSender == null) {
            Animatedframes.LOGGER.warn("[PluginChannel] No hay PayloadSender");
            return false;
        }
        
        try {
            // Writes the string "PING" and then the current time as a long. The plugin echoes this
            // time in its PONG, and handleTestData uses it to compute round-trip latency.
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            buf.m_130070_("PING");
            buf.writeLong(System.currentTimeMillis());
            
            // Copies all readable bytes out and so drains the buffer; every outgoing message uses
            // the same pattern.
            byte[] data = new byte[buf.readableBytes()];
            buf.readBytes(data);
            
            // The checking state is set before the send. A true result only means the payload
            // reached sendPayload, not that any reply arrived.
            Serverconnectionstate.markCheckingPlugin();
            sendPayload(TEST_CHANNEL, data);
            return true;
            
        } catch (Exception e) {
            Animatedframes.LOGGER.error("[PluginChannel] Error enviando PING", e);
            return false;
        }
    }
    
    
    public static void checkTimeout() {
        // Checks only when called, so a timeout past the 5000 ms limit is noticed only on a call
        // made after that point.
        if (Serverconnectionstate.isTimedOut(PING_TIMEOUT_MS)) {
            Serverconnectionstate.markTimeout();
        }
    }
    
    // ═══════════════════════════════════════════════════════════
    //  Manejar comandos desde el plugin
    // ═══════════════════════════════════════════════════════════
    
    /**
     * Maneja datos del canal "display": "STOP" o una petición de reproducción
     * (archivo, duración, posición, escala y volumen opcional).
     */
    public static void handleDisplayData(byte[] data) {
        try {
            if (data.length == 0) {
                return;
            }

            // Any non-empty payload counts as a sign of the plugin, even one that fails to decode
            // below.
            Serverconnectionstate.markPluginDetected();

            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(data));
            // Expected layout is a file name string, a float for seconds, a position string, a
            // float for scale, and then an optional trailing int volume that defaults to 80 when
            // no bytes remain. A payload that runs out before either float is ignored with no
            // reply.
            String fileName = buf.m_130277_();

            // Comando STOP
            if ("STOP".equals(fileName)) {
                // Each display kind that is active gets stopped and answered with its own
                // MEDIA_STOPPED and chat message. With both active the plugin gets two replies,
                // and with neither it gets none.
                Minecraft.m_91087_().execute(() -> {
                    MediaDisplay currentMedia = MediaDisplay.getCurrent();
                    if (currentMedia != null) {
                        currentMedia.close();
                        // Notificar al plugin que se detuvo la reproducción
                        sendMediaResponse("MEDIA_STOPPED");
                        if (Minecraft.m_91087_().f_91074_ != null) {
                            Minecraft.m_91087_().f_91074_.m_213846_(Component.m_237113_(Clientlang.PLUGIN_PLAYBACK_STOPPED.get()));
                        }
                    }
                    MediaVideoDisplay videoDisplay = MediaVideoDisplay.getCurrent();
                    if (videoDisplay != null) {
                        videoDisplay.stop();
                        sendMediaResponse("MEDIA_STOPPED");
                        if (Minecraft.m_91087_().f_91074_ != null) {
                            Minecraft.m_91087_().f_91074_.m_213846_(Component.m_237113_(Clientlang.PLUGIN_PLAYBACK_STOPPED.get()));
                        }
                    }
                });
                return;
            }
            
            if (buf.readableBytes() < 4) {
                return;
            }
            float seconds = buf.readFloat();
            
            String position = buf.m_130277_();
            
            if (buf.readableBytes() < 4) {
                return;
            }
            float scale = buf.readFloat();
            
            int volume = 80; // Volumen por defecto
            if (buf.readableBytes() > 0) {
                volume = buf.m_130242_();
            }

            // volume is reassigned above, so the lambda captures this final copy.
            final int finalVolume = volume;

            // Opening the display and sending the MEDIA_STARTED or ERROR reply both happen inside
            // the executed task, so the reply reflects what openDisplay did. Failures while
            // decoding above are only logged.
            Minecraft.m_91087_().execute(() -> {
                try {
                    MediaDisplay.openDisplay(fileName, seconds, position, scale, finalVolume);
                    // Confirmar al plugin que iniciamos la reproducción
                    sendMediaResponse("MEDIA_STARTED", fileName);
                } catch (Exception e) {
                    Animatedframes.LOGGER.error("[PluginChannel] Error abriendo display", e);
                    sendMediaResponse("ERROR", "Failed: " + e.getMessage()); // Enviamos ERROR al plugin para notificar fallo
                }
            });
            
        } catch (Exception e) {
            Animatedframes.LOGGER.error("[PluginChannel] Error procesando DISPLAY data", e);
        }
    }
    
    /**
     * Maneja datos del canal "test" ("PING" y "PONG").
     */
    public static void handleTestData(byte[] data) {
        try {
            if (data.length == 0) {
                return;
            }
            
            Serverconnectionstate.markPluginDetected();
            
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(data));
            

            if (buf.readableBytes() == 0) {
                return;
            }
            
            String command = buf.m_130277_();

            // Arrow cases do not fall through. A PING or PONG with fewer than 8 bytes left for its
            // timestamp is silently ignored.
            switch (command) {
                // PING del plugin: confirmar mod cargado y responder PONG
                case "PING" -> {
                    if (buf.readableBytes() >= 8) {
                        long timestamp = buf.readLong();

                        Minecraft.m_91087_().execute(() -> {
                            // MOD_LOADED is handed to the sender before the PONG; later PINGs skip
                            // it until resetHandshake() runs.
                            sendModLoadedConfirmation();
                            FriendlyByteBuf response = new FriendlyByteBuf(Unpooled.buffer());
                            response.m_130070_("PONG");
                            // Echoes the plugin's timestamp unchanged so the plugin can measure
                            // its own round trip.
                            response.writeLong(timestamp);

                            byte[] responseData = new byte[response.readableBytes()];
                            response.readBytes(responseData);
                            sendPayload(TEST_CHANNEL, responseData);

                            // Here the timestamp came from the plugin, so this latency compares
                            // local time with the time the plugin wrote.
                            long latency = System.currentTimeMillis() - timestamp;
                            Serverconnectionstate.markPluginHandshakeComplete(latency);

                            if (Minecraft.m_91087_().f_91074_ != null) {
                                Minecraft.m_91087_().f_91074_.m_213846_(Component.m_237113_(Clientlang.PLUGIN_CONNECTED.get()));
                            }
                        });
                    }
                }
                // PONG recibido - Handshake completo
                case "PONG" -> {
                    if (buf.readableBytes() >= 8) {
                        long timestamp = buf.readLong();
                        // This timestamp was written by sendPingToPlugin(), so latency is a round
                        // trip on the local clock. It is computed before execute, so time spent
                        // waiting in that queue is not counted.
                        long latency = System.currentTimeMillis() - timestamp;

                        Minecraft.m_91087_().execute(() -> {
                            Serverconnectionstate.markPluginHandshakeComplete(latency);

                            if (Minecraft.m_91087_().f_91074_ != null) {
                                Minecraft.m_91087_().f_91074_.m_213846_(Component.m_237113_(Clientlang.PLUGIN_RESPONDED.format(latency)));
                            }
                        });
                    }
                }
                default ->
                        Animatedframes.LOGGER.warn("[PluginChannel] Comando desconocido: '{}'", command);
            }
            
        } catch (Exception e) {
            Animatedframes.LOGGER.error("[PluginChannel] Error procesando TEST data", e);
        }
    }
    

    private static void sendModLoadedConfirmation() {
        if (modLoadedSent) return;
        
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130070_("MOD_LOADED");
        buf.m_130070_("1.0");
        
        byte[] data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        sendPayload(TEST_CHANNEL, data);
        
        // Set after the send attempt whether or not a sender was present, so later PINGs do not
        // send it again.
        modLoadedSent = true;
    }
    
    /**
     * Informa al plugin del estado de la reproducción.
     */
    private static void sendMediaResponse(String status) {
        sendMediaResponse(status, "");
    }
    
    private static void sendMediaResponse(String status, String extra) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130070_(status);
        // An empty extra writes only the status string, so sendMediaResponse("MEDIA_STARTED", "")
        // produces the same bytes as the one-argument form.
        if (!extra.isEmpty()) {
            buf.m_130070_(extra);
        }
        byte[] data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        sendPayload(DISPLAY_CHANNEL, data);
    }
    
    // ═══════════════════════════════════════════════════════════
    //  Manejar el enviar custom payloads
    // ═══════════════════════════════════════════════════════════
    
    /**
     * Interface funcional para enviar payloads.
     */
    @FunctionalInterface
    public interface PayloadSender {
        /**
         * Receives the channel and the raw bytes; how they reach the server depends on the
         * implementation passed to setPayloadSender.
         */
        void send(ResourceLocation channel, byte[] data);
    }
    
    /**
     * Establece el sender de payloads.
     */
    public static void setPayloadSender(PayloadSender sender) {
        // Replaces any earlier sender; passing null makes sendPayload log and drop the data again.
        payloadSender = sender;
    }
    
    /**
     * Envía datos a través del canal especificado.
     */
    private static void sendPayload(ResourceLocation channel, byte[] data) {
        if (payloadSender != null) {
            payloadSender.send(channel, data);
        } else {
            Animatedframes.LOGGER.error("[PluginChannel] PayloadSender no disponible");
        }
    }
}
