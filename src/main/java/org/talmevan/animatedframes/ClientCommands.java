package org.talmevan.animatedframes;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ClientCommands {

    // ── Registro de comandos en el dispatcher de Brigadier ──────────────────

    /**
     * Genera el árbol de comandos cliente de AnimatedFrames.
     *
     * Estructura:
     *   /mediac
     *     ├─ list                              → lista todos los archivos disponibles
     *     ├─ stop                              → cierra la pantalla activa
     *     ├─ lang                              → muestra el uso del comando
     *     │     └─ <language>                  → cambia el idioma
     *     └─ show <file>                       → muestra centrado, escala 1.0, sin límite de tiempo
     *           └─ <time>                      → muestra centrado, escala 1.0, con duración
     *                 ├─ fullscreen            → muestra en pantalla completa
     *                 │     └─ <volume>        → pantalla completa con volumen 0-100
     *                 └─ <position>            → muestra en posición con escala 1.0
     *                       └─ <scale>         → control completo posición + escala
     *                             └─ <volume>  → además volumen 0-100
     */
    public static <S> void register(CommandDispatcher<S> dispatcher) {
        dispatcher.register(
                LiteralArgumentBuilder.<S>literal("mediac")
                        .then(LiteralArgumentBuilder.<S>literal("list")
                                .executes(getListCommand()))
                        .then(LiteralArgumentBuilder.<S>literal("stop")
                                .executes(getStopCommand()))
                        .then(LiteralArgumentBuilder.<S>literal("lang")
                                .executes(getLangUsageCommand())
                                .then(RequiredArgumentBuilder.<S, String>argument(
                                        "language", StringArgumentType.word())
                                        .suggests(getLangSuggestionProvider())
                                        .executes(getLangCommand())
                                )
                        )
                        .then(buildShowCommand())
        );
    }

    // ── Construcción del subárbol /mediac show ───────────────────────────────

    /**
     * Construye el subárbol completo de /mediac show con todos sus
     * niveles de argumentos opcionales.
     */
    private static <S> LiteralArgumentBuilder<S> buildShowCommand() {
        return LiteralArgumentBuilder.<S>literal("show")

                .then(RequiredArgumentBuilder.<S, String>argument(
                                "file", StringArgumentType.word())
                        .suggests(getFileSuggestionProvider())

                        .executes(getShowMinimal())

                        .then(RequiredArgumentBuilder.<S, Float>argument(
                                        "time", FloatArgumentType.floatArg(0))
                                .executes(getShowWithTime())

                                .then(LiteralArgumentBuilder.<S>literal("fullscreen")
                                        .executes(ctx -> {
                                            String file = StringArgumentType.getString(ctx, "file");
                                            float  time = FloatArgumentType.getFloat(ctx, "time");
                                            // Fullscreen ignores scale and always passes 1.0.
                                            MediaDisplay.openDisplay(file, time, "fullscreen", 1.0f, 80);
                                            sendMsg(buildPlayingMessage(file, time, "fullscreen", 1.0f, 80));
                                            return 1;
                                        })
                                        .then(RequiredArgumentBuilder.<S, Integer>argument(
                                                        "volume", IntegerArgumentType.integer(0, 100))
                                                .executes(ctx -> {
                                                    String file   = StringArgumentType.getString(ctx, "file");
                                                    float  time   = FloatArgumentType.getFloat(ctx, "time");
                                                    int    volume = IntegerArgumentType.getInteger(ctx, "volume");
                                                    MediaDisplay.openDisplay(file, time, "fullscreen", 1.0f, volume);
                                                    sendMsg(buildPlayingMessage(file, time, "fullscreen", 1.0f, volume));
                                                    return 1;
                                                })
                                        )
                                )
                                .then(RequiredArgumentBuilder.<S, String>argument(
                                                "position", StringArgumentType.word())
                                        .suggests(getPositionSuggestionProvider())
                                        .executes(getShowWithPos())

                                        .then(RequiredArgumentBuilder.<S, Float>argument(
                                                        "scale", FloatArgumentType.floatArg(0.05f, 10.0f))
                                                .executes(getShowFull())

                                                .then(RequiredArgumentBuilder.<S, Integer>argument(
                                                                "volume", IntegerArgumentType.integer(0, 100))
                                                        .executes(getShowFullVol())
                                                )
                                        )
                                )
                        )
                );
    }

    // ── Handlers de ejecución del subcomando /mediac show ────────────────────

    /** Muestra el archivo centrado a escala 1.0 con tiempo infinito (time = 0). */
    private static <S> Command<S> getShowMinimal() {
        return ctx -> {
            String file = StringArgumentType.getString(ctx, "file");
            // A time of 0 means no time limit, which timeStr shows as the infinite label.
            MediaDisplay.openDisplay(file, 0.0f, "center", 1.0f, 80);
            sendMsg(Component.m_237113_(
                    Clientlang.SHOW_PLAYING.format(file)));
            return 1;
        };
    }

    /** Muestra el archivo centrado con duración limitada. */
    private static <S> Command<S> getShowWithTime() {
        return ctx -> {
            String file = StringArgumentType.getString(ctx, "file");
            float  time = FloatArgumentType.getFloat(ctx, "time");
            MediaDisplay.openDisplay(file, time, "center", 1.0f, 80);
            sendMsg(buildPlayingMessage(file, time, "center", 1.0f, 80));
            return 1;
        };
    }

    /** Muestra el archivo con posición personalizada y escala 1.0. */
    private static <S> Command<S> getShowWithPos() {
        return ctx -> {
            String file     = StringArgumentType.getString(ctx, "file");
            float  time     = FloatArgumentType.getFloat(ctx, "time");
            String position = StringArgumentType.getString(ctx, "position");
            MediaDisplay.openDisplay(file, time, position, 1.0f, 80);
            sendMsg(buildPlayingMessage(file, time, position, 1.0f, 80));
            return 1;
        };
    }

    /** Muestra el archivo con posición y escala personalizadas. */
    private static <S> Command<S> getShowFull() {
        return ctx -> {
            String file     = StringArgumentType.getString(ctx, "file");
            float  time     = FloatArgumentType.getFloat(ctx, "time");
            String position = StringArgumentType.getString(ctx, "position");
            float  scale    = FloatArgumentType.getFloat(ctx, "scale");
            MediaDisplay.openDisplay(file, time, position, scale, 80);
            sendMsg(buildPlayingMessage(file, time, position, scale, 80));
            return 1;
        };
    }

    /** Muestra el archivo con posición, escala y volumen personalizados (MP4 con audio). */
    private static <S> Command<S> getShowFullVol() {
        return ctx -> {
            String file     = StringArgumentType.getString(ctx, "file");
            float  time     = FloatArgumentType.getFloat(ctx, "time");
            String position = StringArgumentType.getString(ctx, "position");
            float  scale    = FloatArgumentType.getFloat(ctx, "scale");
            int    volume   = IntegerArgumentType.getInteger(ctx, "volume");
            MediaDisplay.openDisplay(file, time, position, scale, volume);
            sendMsg(buildPlayingMessage(file, time, position, scale, volume));
            return 1;
        };
    }

    /** Construye el mensaje de confirmación de reproducción adaptado al volumen y tiempo. */
    private static Component buildPlayingMessage(String file, float time, String position, float scale, int volume) {
        // The comparison ignores case, so "FULLSCREEN" still gets the fullscreen message even
        // though the display was given the raw position string.
        if ("fullscreen".equalsIgnoreCase(position)) {
            return Component.m_237113_(
                    Clientlang.SHOW_PLAYING_FULLSCREEN_VOL.format(
                            file, timeStr(time), volume));
        }
        return Component.m_237113_(
                Clientlang.SHOW_PLAYING_FULL_VOL.format(
                        file, timeStr(time), position, scaleStr(scale), volume));
    }

    /** Helper: formatea el tiempo para mostrar. 0 = infinito. */
    private static String timeStr(float time) {
        // For example, 2.5 becomes "2.5s"; String.format uses the default locale, so some locales
        // show "2,5s".
        return time == 0.0f ? Clientlang.SHOW_TIME_INFINITE.get() : String.format("%.1fs", time);
    }

    /** Helper: formatea la escala para mostrar. */
    private static String scaleStr(float scale) {
        // For example, 1.5 becomes "1.50".
        return String.format("%.2f", scale);
    }

    // ── Handlers del subcomando /mediac list ─────────────────────────────────

    /**
     * Ejecuta /mediac list: lee todos los archivos válidos en la carpeta de medios
     * y los envía al chat en líneas de como máximo unos 190 caracteres.
     */
    private static <S> Command<S> getListCommand() {
        return ctx -> {
            Path dir = Animatedframes.getImagesDirectory();

            // A missing folder is reported as success (return 1) with a red message; only a read
            // error returns 0.
            if (!Files.exists(dir) || !Files.isDirectory(dir)) {
                sendMsg(Component.m_237113_(
                        Clientlang.LIST_NOT_FOUND.format(dir.toString()))
                        .m_130940_(ChatFormatting.RED));
                return 1;
            }

            List<String> files = new ArrayList<>();
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
                for (Path path : stream) {
                    String name = path.getFileName().toString();
                    if (isValidMediaFile(name)) files.add(name);
                }
            } catch (Exception e) {
                Animatedframes.LOGGER.error("Error listing media files", e);
                sendMsg(Component.m_237113_(Clientlang.LIST_ERROR.get())
                        .m_130940_(ChatFormatting.RED));
                return 0;
            }

            // Sorting gives stable alphabetical output, since directory stream order is not
            // defined.
            Collections.sort(files);

            if (files.isEmpty()) {
                sendMsg(Component.m_237113_(Clientlang.LIST_EMPTY.get())
                        .m_130940_(ChatFormatting.YELLOW));
                return 1;
            }

            sendMsg(Component.m_237113_(
                    Clientlang.LIST_HEADER.format(files.size())));

            // Agrupa los nombres entre comillas separados por " | ",
            // enviando la línea actual cuando superaría los 190 caracteres
            StringBuilder linea = new StringBuilder();

            for (String f : files) {
                String entry = "'" + f + "'";
                // The separator is appended before the length check, so a flushed line can end
                // with a trailing " | ".
                if (linea.length() > 0) {
                    linea.append(" | ");
                }
                // For example, with 185 characters plus the separator and a 10-character entry,
                // the total 198 exceeds 190, so the line is sent and the entry starts a new one. A
                // single entry longer than 190 is still sent whole.
                if (linea.length() + entry.length() > 190) {
                    sendMsg(Component.m_237113_("  " + linea)
                            .m_130940_(ChatFormatting.GRAY));
                    linea = new StringBuilder();
                }
                linea.append(entry);
            }

            // Sends the last partial line; this is always non-empty here because the list was
            // checked for emptiness.
            if (linea.length() > 0) {
                sendMsg(Component.m_237113_("  " + linea)
                        .m_130940_(ChatFormatting.GRAY));
            }

            return 1;
        };
    }

    // ── Handlers del subcomando /mediac stop ─────────────────────────────────

    /**
     * Ejecuta /mediac stop: cierra la pantalla activa si existe.
     */
    private static <S> Command<S> getStopCommand() {
        return ctx -> {
            MediaDisplay current = MediaDisplay.getCurrent();
            MediaVideoDisplay currentVid = MediaVideoDisplay.getCurrent();
            // Only one display is stopped per call, and the image display is checked first.
            if (current != null) {
                current.close();
                sendMsg(Component.m_237113_(Clientlang.STOP_STOPPED.get())
                        .m_130940_(ChatFormatting.YELLOW));
            } else if (currentVid != null) {
                currentVid.stop();
                sendMsg(Component.m_237113_(Clientlang.STOP_STOPPED.get())
                        .m_130940_(ChatFormatting.YELLOW));
            } else {
                sendMsg(Component.m_237113_(Clientlang.STOP_NONE.get())
                        .m_130940_(ChatFormatting.GRAY));
            }
            return 1;
        };
    }

    // ── Handler del subcomando /mediac lang ─────────────────────────────────

    /** Ejecuta /mediac lang: muestra el uso correcto del comando con los idiomas disponibles. */
    private static <S> Command<S> getLangUsageCommand() {
        return ctx -> {
            sendMsg(Component.m_237113_(Clientlang.LANG_USAGE.get()));
            return 1;
        };
    }

    /**
     * Ejecuta /mediac lang <idioma>: valida el idioma, lo guarda
     * y lo envía al servidor.
     */
    private static <S> Command<S> getLangCommand() {
        return ctx -> {
            // Lowercased before validation, the same as the server does in handleSetLang.
            String newLang = StringArgumentType.getString(ctx, "language").toLowerCase();

            if (!Clientconfig.isValidLang(newLang)) {
                sendMsg(Component.m_237113_(Clientlang.LANG_INVALID.get())
                        .m_130940_(ChatFormatting.RED));
                return 0;
            }

            // Saved locally first; the server notification is skipped silently when no platform
            // sender exists.
            Clientconfig.setLang(newLang);
            AnimatedFramesNetworking.sendSetLang(newLang);    // notifica al servidor

            sendMsg(Component.m_237113_(
                    Clientlang.LANG_CHANGED.format(newLang)));
            return 1;
        };
    }

    /** Proveedor de sugerencias para el argumento de idioma — solo muestra idiomas válidos. */
    private static <S> SuggestionProvider<S> getLangSuggestionProvider() {
        return (ctx, builder) -> {
            Clientconfig.VALID_LANGS.forEach(builder::suggest);
            return builder.buildFuture();
        };
    }

    // ── Proveedores de sugerencias (autocompletado en el chat) ───────────────

    /**
     * Sugiere los nombres de archivo disponibles mientras el usuario escribe.
     * Lee la carpeta en tiempo real para siempre mostrar archivos actualizados.
     */
    private static <S> SuggestionProvider<S> getFileSuggestionProvider() {
        return (ctx, builder) -> {
            Path dir = Animatedframes.getImagesDirectory();
            // Returns no suggestions when the folder is missing, so autocomplete never reports an
            // error.
            if (!Files.isDirectory(dir)) return builder.buildFuture();
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
                for (Path path : stream) {
                    String name = path.getFileName().toString();
                    if (isValidMediaFile(name)) builder.suggest(name);
                }
            } catch (Exception e) {
                Animatedframes.LOGGER.error("File suggestion error", e);
            }
            return builder.buildFuture();
        };
    }

    /**
     * Sugiere los nombres de posición válidos cuando el usuario llega
     * a ese argumento en el comando show.
     */
    private static <S> SuggestionProvider<S> getPositionSuggestionProvider() {
        return (ctx, builder) -> {
            for (String pos : List.of(
                    "center", "topleft", "topright",
                    "bottomleft", "bottomright",
                    "topcenter", "bottomcenter",
                    "leftcenter", "rightcenter")) {
                builder.suggest(pos);
            }
            return builder.buildFuture();
        };
    }


    /** Comprueba si el nombre de archivo tiene una extensión multimedia reconocida. */
    private static boolean isValidMediaFile(String fileName) {
        String lower = fileName.toLowerCase();
        // Matching uses the lowercased name, so "CLIP.MP4" is accepted; the name must end with the
        // extension, so "a.gif.txt" is rejected.
        return lower.matches(".*\\.(png|jpg|jpeg|gif|mp4)$");
    }

    /** Atajo para enviar un mensaje al chat del jugador local. */
    private static void sendMsg(Component msg) {
        // The local player is null while not in a world, so messages are dropped instead of
        // failing.
        if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.m_213846_(msg);
        }
    }
}
