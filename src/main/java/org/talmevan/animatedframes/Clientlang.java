/*
 * Holds every user-facing client and server message as an English and a Spanish template, chosen
 * per call by a language code. Each constant stores both texts. get and format use the language
 * held by Animatedframes. The overloads taking a lang argument use the code they are given, so a
 * message can be built for some other language. Templates with % placeholders go through
 * String.format, so callers must pass arguments matching those specifiers in order and type.
 */
package org.talmevan.animatedframes;

public enum Clientlang {

    /**
     * The § codes at the start of many texts are part of the string and are passed through
     * unchanged by get and format.
     */
    LANG_USAGE("§cUsage: /mediac lang <en|es>", "§cUso: /mediac lang <en|es>"),
    LANG_INVALID("§cInvalid language. Available: en, es", "§cIdioma invalido. Disponibles: en, es"),
    /**
     * The %s receives the new language code, for example LANG_CHANGED.format("es") fills it with
     * "es".
     */
    LANG_CHANGED("§aLanguage changed to: %s", "§aIdioma cambiado a: %s"),

    SHOW_PLAYING("Playing '%s' (infinite, center, scale 1.0)", "Reproduciendo '%s' (infinito, center, escala 1.0)"),
    /**
     * The four placeholders are file, time, position and scale, all taken as %s, so numbers can be
     * passed already formatted.
     */
    SHOW_PLAYING_FULL("Playing '%s' (%s, %s, scale %s)", "Reproduciendo '%s' (%s, %s, escala %s)"),
    /**
     * %d needs an integer volume, and %% prints a literal percent sign. For example,
     * format("intro.gif", "10s", "center", "1.5", 80) gives "Playing 'intro.gif' (10s, center,
     * scale 1.5, vol 80%)".
     */
    SHOW_PLAYING_FULL_VOL("Playing '%s' (%s, %s, scale %s, vol %d%%)", "Reproduciendo '%s' (%s, %s, escala %s, vol %d%%)"),
    SHOW_PLAYING_FULLSCREEN_VOL("Playing '%s' (%s, fullscreen, vol %d%%)", "Reproduciendo '%s' (%s, fullscreen, vol %d%%)"),
    /**
     * Text for the time argument of the SHOW_PLAYING templates when no duration is given.
     */
    SHOW_TIME_INFINITE("infinite", "infinito"),

    STOP_STOPPED("Playback stopped", "Reproduccion detenida"),
    STOP_NONE("No active playback", "No hay reproduccion activa"),

    LIST_NOT_FOUND("Media folder not found: %s", "Carpeta de media no encontrada: %s"),
    LIST_ERROR("Failed to list media files", "Error al listar archivos de media"),
    LIST_EMPTY("No media files found", "No se encontraron archivos de media"),
    /**
     * %d takes the number of files found, for example 3 gives "Available media files (3):".
     */
    LIST_HEADER("Available media files (%d):", "Archivos de media disponibles (%d):"),

    /**
     * The header texts contain \n, so one message spans three lines of chat.
     */
    HELP_CLIENT_HEADER(
        "§8§m────────────────────────\n§bAnimatedFrames — Client Commands\n§8§m────────────────────────",
        "§8§m────────────────────────\n§bAnimatedFrames — Comandos de Cliente\n§8§m────────────────────────"),
    HELP_SHOW_CMD("§f/mediac show < file> [time] [position] [scale] [volume]", "§f/mediac show <archivo> [tiempo] [posicion] [escala] [volumen]"),
    HELP_SHOW_DESC("§7  Play a media file. Fullscreen: /mediac show < file> [time] fullscreen [volume]\n§7  Other positions require scale before volume. Default vol: 80.",
        "§7  Reproduce un archivo. Fullscreen: /mediac show <archivo> [tiempo] fullscreen [volumen]\n§7  Otras posiciones requieren escala antes del volumen. Vol por defecto: 80."),
    HELP_LIST_CMD("§f/mediac list", "§f/mediac list"),
    HELP_LIST_DESC("§7  List available media files", "§7  Lista los archivos de media disponibles"),
    HELP_STOP_CMD("§f/mediac stop", "§f/mediac stop"),
    HELP_STOP_DESC("§7  Stop current playback", "§7  Detiene la reproduccion actual"),
    HELP_LANG_CMD("§f/mediac lang <en|es>", "§f/mediac lang <en|es>"),
    HELP_LANG_DESC("§7  Change language", "§7  Cambia el idioma"),
    HELP_POSITIONS("§8Positions:", "§8Posiciones:"),
    /**
     * The position names here are the same in both languages, because they are typed as command
     * arguments.
     */
    HELP_POSITIONS_LIST("§7center, topleft, topright, bottomleft, bottomright,\n§7topcenter, bottomcenter, leftcenter, rightcenter, §afullscreen", "§7center, topleft, topright, bottomleft, bottomright,\n§7topcenter, bottomcenter, leftcenter, rightcenter, §afullscreen"),
    HELP_SERVER_NOTE("§8For server commands use §b/medias help §8if you are OP.", "§8Para comandos de servidor usa §b/medias help §8si eres OP."),

    HELP_SERVER_HEADER(
        "§8§m────────────────────────\n§bAnimatedFrames — Server Commands\n§8§m────────────────────────",
        "§8§m────────────────────────\n§bAnimatedFrames — Comandos de Servidor\n§8§m────────────────────────"),
    SERVER_SHOW_CMD("§f/medias show <player|@a> < file> [time] [position] [scale] [volume]", "§f/medias show <jugador|@a> <archivo> [tiempo] [posicion] [escala] [volumen]"),
    SERVER_SHOW_DESC("§7  Play media on a player's screen. Fullscreen: show <player> < file> [time] fullscreen [volume]\n§7  Other positions require scale before volume. Default vol: 80.",
        "§7  Reproduce media en la pantalla del jugador. Fullscreen: show <jugador> <archivo> [tiempo] fullscreen [volumen]\n§7  Otras posiciones requieren escala antes del volumen. Vol por defecto: 80."),
    SERVER_STOP_CMD("§f/medias stop <player|@a>", "§f/medias stop <jugador|@a>"),
    SERVER_STOP_DESC("§7  Stop playback on a player's screen", "§7  Detiene la reproduccion en la pantalla del jugador"),
    SERVER_STATUS_CMD("§f/medias status", "§f/medias status"),
    SERVER_STATUS_DESC("§7  Show how many players have the mod", "§7  Muestra cuantos jugadores tienen el mod"),
    SERVER_POSITIONS("§8Positions: center, topleft, topright, bottomleft, bottomright,\n§8topcenter, bottomcenter, leftcenter, rightcenter, §afullscreen", "§8Posiciones: center, topleft, topright, bottomleft, bottomright,\n§8topcenter, bottomcenter, leftcenter, rightcenter, §afullscreen"),

    /**
     * These status lines each take one integer count through %d.
     */
    SERVER_STATUS_ONLINE("§fPlayers online: §e%d", "§fJugadores online: §e%d"),
    SERVER_STATUS_WITH_MOD("§fWith mod: §a%d", "§fCon mod: §a%d"),
    SERVER_STATUS_WITHOUT_MOD("§fWithout mod: §7%d", "§fSin mod: §7%d"),
    SERVER_STATUS_HINT("§8Use §b/medias status §8to see how many players have the mod", "§8Usa §b/medias status §8para ver cuantos jugadores tienen el mod"),

    SERVER_SHOW_NO_MOD("§c✗ %s does not have the client mod", "§c✗ %s no tiene el mod cliente"),
    /**
     * The arguments run file, details, then target. The details slot is a single %s, so a caller
     * builds it as one string.
     */
    SERVER_SHOW_SUCCESS("§a✓ Playing '%s' (%s) on %s", "§a✓ Reproduciendo '%s' (%s) en %s"),
    SERVER_SHOW_SUCCESS_VOL("§a✓ Playing '%s' (%s, %s, scale %s, vol %d%%) on %s", "§a✓ Reproduciendo '%s' (%s, %s, escala %s, vol %d%%) en %s"),
    /**
     * The argument order is file, time, volume as an integer, then target.
     */
    SERVER_SHOW_SUCCESS_FULLSCREEN_VOL("§a✓ Playing '%s' (%s, fullscreen, vol %d%%) on %s", "§a✓ Reproduciendo '%s' (%s, fullscreen, vol %d%%) en %s"),
    SERVER_STOP_SUCCESS("§a✓ Playback stopped on %s", "§a✓ Reproduccion detenida en %s"),
    SERVER_SHOW_TIME_INFINITE("infinite", "infinito"),
    SERVER_ERROR("§cError: %s", "§cError: %s"),

    PLUGIN_PLAYBACK_STOPPED("Playback stopped by the server", "Reproduccion detenida por el servidor"),
    PLUGIN_CONNECTED("Bukkit plugin connected!", "Plugin Bukkit conectado!"),
    PLUGIN_RESPONDED("Plugin responded (latency: %dms)", "Plugin respondio (latencia: %dms)"),

    /**
     * The first %s is the missing file name and the second is the folder it should be placed in.
     */
    FILE_NOT_FOUND("§c[AnimatedFrames] File not found: §e'%s'\n§7Place it in: §f%s",
        "§c[AnimatedFrames] Archivo no encontrado: §e'%s'\n§7Colócalo en: §f%s"),
    FILE_LOAD_ERROR("§c[AnimatedFrames] Failed to load '%s'. The file may be corrupt or unsupported.",
        "§c[AnimatedFrames] No se pudo cargar '%s'. El archivo puede estar corrupto o no ser compatible.");

    /**
     * Both texts are fixed when the constant is created and never change.
     */
    private final String en;
    private final String es;

    Clientlang(String en, String es) {
        this.en = en;
        this.es = es;
    }

    /**
     * The language is read from Animatedframes on every call, so a language change takes effect
     * for the next message without rebuilding anything.
     */
    public String get() { return resolve(Animatedframes.getLang()); }
    /**
     * Formats the current-language template, so the arguments must match its placeholders or
     * String.format throws.
     */
    public String format(Object... args) { return String.format(get(), args); }
    public String get(String lang) { return resolve(lang); }
    public String get(String lang, Object... args) { return String.format(resolve(lang), args); }
    /**
     * Only a case-insensitive "es" selects Spanish. Every other code, including null, falls back
     * to English, because equalsIgnoreCase is called on the literal.
     */
    private String resolve(String lang) { return "es".equalsIgnoreCase(lang) ? es : en; }
}
