package org.talmevan.animatedframes;

/**
 * Estado compartido que rastrea qué canal (mod o plugin) está activo
 * y en qué estado se encuentra la conexión.
 */
public class Serverconnectionstate {

    public enum Channel {
        /** Ninguna conexión detectada */
        NONE,
        /** Mod del servidor detectado */
        MOD,
        /** Plugin del servidor detectado */
        PLUGIN
    }

    public enum Status {
        /** Estado inicial */
        UNKNOWN,
        /** Intentando detectar al servidor */
        CHECKING,
        /** Conexión establecida (mod o plugin) */
        CONNECTED,
        /** Conexión fallida o timeout */
        DISCONNECTED,
        /** Modo standalone, sin canal activo */
        STANDALONE
    }

    // -----------------------------------------------------------------------
    // Estado
    // -----------------------------------------------------------------------

    private static volatile Channel activeChannel = Channel.NONE;
    /**
     * Every field is volatile because the setters and getters may run on different threads. The
     * setters are synchronized, so a check and its writes can't interleave with another setter,
     * but a reader can still see channel and status from different updates.
     */
    private static volatile Status status = Status.UNKNOWN;

    /** true si se detectó el mod del servidor */
    private static volatile boolean modServerDetected = false;

    /** true si se detectó el plugin */
    private static volatile boolean pluginDetected = false;

    /** Milisegundos cuando empezó el último check */
    private static volatile long lastPingMs = -1;

    /** Latencia en milisegundos del último handshake con el plugin */
    private static volatile long lastPingLatencyMs = -1;

    /** Timestamp del último check exitoso */
    private static volatile long lastSuccessfulCheck = -1;

    // -----------------------------------------------------------------------
    // Setters
    // -----------------------------------------------------------------------

    /** Marca el mod del servidor como detectado y activa su canal */
    public static synchronized void markModServerDetected() {
        // A detected mod always takes over the channel and sets CONNECTED, whichever state came
        // before.
        modServerDetected = true;
        activeChannel     = Channel.MOD;
        status            = Status.CONNECTED;
        lastSuccessfulCheck = System.currentTimeMillis();
    }

    /** Marca el plugin como detectado */
    public static synchronized void markPluginDetected() {
        // Unlike the handshake method, this does not change status. A plugin detected this way
        // leaves isConnected() false until some other path sets CONNECTED.
        pluginDetected = true;
        // Solo cambiar el canal si no hay mod (el mod tiene prioridad)
        if (activeChannel != Channel.MOD) {
            activeChannel = Channel.PLUGIN;
        }
    }

    /**
     * Registra un handshake completo con el plugin y su latencia;
     * el mod mantiene la prioridad sobre el canal.
     */
    public static synchronized void markPluginHandshakeComplete(long latencyMs) {
        pluginDetected = true;
        lastPingLatencyMs = latencyMs;
        lastSuccessfulCheck = System.currentTimeMillis();
        // While the mod owns the channel, the latency and timestamp are still recorded, but
        // channel and status are left unchanged.
        if (activeChannel != Channel.MOD) {
            activeChannel = Channel.PLUGIN;
            status = Status.CONNECTED;
        }
    }

    /** Inicia un intento de check */
    public static synchronized void markCheckingPlugin() {
        status = Status.CHECKING;
        // lastPingMs must be set for isTimedOut to work. It stays at -1 until the first check, and
        // the lastPingMs > 0 test rejects that value.
        lastPingMs = System.currentTimeMillis();
    }

    /** Marca como desconectado si el check seguía pendiente */
    public static synchronized void markTimeout() {
        // The guard means a timeout can never override a state reached in the meantime, such as
        // CONNECTED or STANDALONE.
        if (status == Status.CHECKING) {
            status = Status.DISCONNECTED;
            Animatedframes.LOGGER.warn("[ConnectionState] Timeout sin respuesta del plugin");
        }
    }

    /** Pasa a modo standalone, sin canal activo */
    public static synchronized void markStandalone() {
        // The detection flags are kept. Only channel and status change, so isModServerDetected()
        // can still return true in standalone mode.
        activeChannel = Channel.NONE;
        status        = Status.STANDALONE;
    }

    /** Resetea todo el estado */
    public static synchronized void reset() {
        activeChannel       = Channel.NONE;
        status              = Status.UNKNOWN;
        modServerDetected   = false;
        pluginDetected      = false;
        lastPingMs          = -1;
        lastPingLatencyMs   = -1;
        lastSuccessfulCheck = -1;
    }

    // -----------------------------------------------------------------------
    // Getters
    // -----------------------------------------------------------------------

    public static Channel getActiveChannel() {
        return activeChannel;
    }

    public static Status getStatus() {
        return status;
    }

    public static boolean isModServerDetected() {
        return modServerDetected;
    }

    public static boolean isPluginDetected() {
        return pluginDetected;
    }

    public static long getLastPingLatencyMs() {
        return lastPingLatencyMs;
    }

    public static long getLastSuccessfulCheckMs() {
        return lastSuccessfulCheck;
    }

    /** true si hay algún canal activo (mod o plugin) */
    public static boolean isConnected() {
        // Both conditions are required. A plugin that was marked detected but never completed a
        // handshake can have the PLUGIN channel without CONNECTED status.
        return status == Status.CONNECTED && activeChannel != Channel.NONE;
    }

    /** true si el timeout expiró mientras se esperaba respuesta */
    public static boolean isTimedOut(long timeoutMs) {
        // Only reports time passed. The caller must then call markTimeout to actually change the
        // status. For example, a check started 6000 ms ago with a 5000 ms timeout returns true.
        return status == Status.CHECKING
                && lastPingMs > 0
                && (System.currentTimeMillis() - lastPingMs) > timeoutMs;
    }
}
