package org.talmevan.animatedframes;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Animatedframes {

    // ── Constantes del mod ──────────────────────────────────────────────────
    public static final String MOD_ID    = "animatedframes";
    public static final Logger LOGGER    = LoggerFactory.getLogger(MOD_ID);

    // ── Directorio de configuración (animatedframes/media/ dentro) ──────────
    private static Path configDir;

    /**
     * Establece el directorio raíz de configuración desde la plataforma.
     * Debe llamarse antes de {@link #clientInit()}, pasando la ruta a la carpeta config/ del juego.
     *
     * @param configDir Directorio raíz de configuración.
     */
    public static void setConfigDir(Path configDir) {
        Animatedframes.configDir = configDir;
    }

    // ── Idioma en memoria ───────────────────────────────────────────────────
    /** Idioma activo, por defecto "en". */
    private static String lang = "en";

    /** @return El idioma activo en memoria, sin leer desde disco. */
    public static String getLang() { return lang; }

    /** Actualiza el idioma en memoria, en minúsculas. */
    public static void setLang(String l) { lang = l.toLowerCase(); }

    // ── Códigos ANSI para los banners de consola ────────────────────────────
    // Se usan en la consola del juego para dar estilo visual a los mensajes de inicio/cierre
    private static final String RESET   = "\u001B[0m";
    private static final String PINK    = "\u001B[35m";
    private static final String GRAY    = "\u001B[37m";
    private static final String GREEN   = "\u001B[32m";
    private static final String RED     = "\u001B[31m";
    private static final String GOLD    = "\u001B[33m";
    private static final String WHITE   = "\u001B[97m";
    private static final String DGRAY   = "\u001B[90m";

    // ── Inicialización común (cargada en ambos lados) ────────────────────────

    /**
     * Inicializa la parte del mod compartida entre cliente y servidor.
     */
    public static void init() {
        AnimatedFramesNetworking.init();
    }

    // ── Inicialización exclusiva del cliente ─────────────────────────────────

    /**
     * Inicializa el lado cliente del mod.
     * Crea las carpetas necesarias, inicializa la caché de medios y el handler de plugin.
     * Requiere que {@link #setConfigDir(Path)} haya sido llamado antes.
     */
    public static void clientInit() {
        // Clientconfig is initialised first, then the media folder is created, and only then is
        // the cache pointed at it.
        Clientconfig.init(configDir);
        try {
            Path imagesDir = getImagesDirectory();
            // createDirectories does nothing if the folder already exists; on failure startup
            // continues and only the error is logged.
            Files.createDirectories(imagesDir);
        } catch (IOException e) {
            LOGGER.error("[AnimatedFrames] No se pudo crear la carpeta de media", e);
        }

        // getImagesDirectory throws IllegalStateException if setConfigDir was not called earlier.
        MediaCache.init(getImagesDirectory());
        PluginChannelHandler.init();

        printStartBanner("CLIENT");

        // Each init call registers a new shutdown hook, so calling clientInit or serverInit twice
        // prints the banner and shuts down the threads twice.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            printShutdownBanner("CLIENT");
            ThreadsUtils.shutdown();
        }, "AnimatedFrames-Shutdown"));
    }

    // ── Inicialización exclusiva del servidor ────────────────────────────────

    /**
     * Inicializa el lado servidor.
     * En este lado solo se necesita mostrar el banner de estado.
     */
    public static void serverInit() {
        printStartBanner("SERVER");

        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            printShutdownBanner("SERVER");
            ThreadsUtils.shutdown();
        }, "AnimatedFrames-Shutdown"));
    }

    // ── Banners de consola ───────────────────────────────────────────────────

    /**
     * Imprime el banner de inicio con información coloreada del mod.
     *
     * @param side "CLIENT" o "SERVER"
     */
    private static void printStartBanner(String side) {
        LOGGER.info(PINK + "     _____  " + RESET);
        LOGGER.info(PINK + "    / ____| " + RESET);
        LOGGER.info(PINK + "   | (___   " + RESET);
        LOGGER.info(PINK + "    \\___ \\  " + RESET);
        LOGGER.info(PINK + "    ____) | " + RESET);
        LOGGER.info(PINK + "   |_____/  " + RESET);
        LOGGER.info("");
        LOGGER.info(GRAY + " AnimatedFrames " + GREEN + "[Enabled ✓]" + RESET);
        LOGGER.info("");
        // The "Connected" line appears only for the SERVER side.
        if ("SERVER".equals(side)) {
            LOGGER.info(WHITE + " Connected: " + GOLD + "Mod" + RESET);
            LOGGER.info("");
        }
        LOGGER.info(WHITE + " For: " + GOLD + "Public" + RESET);
        LOGGER.info(DGRAY + "      v1.6.1" + RESET);
        LOGGER.info("");
        LOGGER.info(WHITE + " by " + PINK + "x.com/example_user" + RESET);
        LOGGER.info("");
    }

    /**
     * Imprime el banner de cierre con información coloreada del mod.
     *
     * @param side "CLIENT" o "SERVER"
     */
    private static void printShutdownBanner(String side) {
        LOGGER.info(PINK + "     _____  " + RESET);
        LOGGER.info(PINK + "    / ____| " + RESET);
        LOGGER.info(PINK + "   | (___   " + RESET);
        LOGGER.info(PINK + "    \\___ \\  " + RESET);
        LOGGER.info(PINK + "    ____) | " + RESET);
        LOGGER.info(PINK + "   |_____/  " + RESET);
        LOGGER.info("");
        LOGGER.info(GRAY + " AnimatedFrames " + RED + "[Disabled ✗]" + RESET);
        LOGGER.info("");
        if ("SERVER".equals(side)) {
            LOGGER.info(WHITE + " Connected: " + RED + "Offline" + RESET);
            LOGGER.info("");
        }
        LOGGER.info(WHITE + " For: " + GOLD + "Public" + RESET);
        LOGGER.info(DGRAY + "      v1.6.1" + RESET);
        LOGGER.info("");
        LOGGER.info(WHITE + " by " + PINK + "x.com/example_user" + RESET);
        LOGGER.info("");
    }

    // ── Carpeta de imágenes ──────────────────────────────────────────────────

    /**
     * Retorna la ruta a la carpeta donde se almacenan los GIFs e imágenes.
     * Se resuelve dinámicamente según el directorio config configurado por la plataforma.
     *
     * @return [configDir]/animatedframes/media/
     */
    public static Path getImagesDirectory() {
        if (configDir == null) {
            throw new IllegalStateException("[AnimatedFrames] configDir no fue inicializado. " +
                "Llama a Animatedframes.setConfigDir() antes de clientInit() o serverInit().");
        }
        // For example, a config directory "config" gives "config/animatedframes/media".
        return configDir.resolve("animatedframes").resolve("media");
    }
}
