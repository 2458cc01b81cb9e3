/*
 * Registers the "medias" command tree, whose show, stop, status and help branches send media
 * display or close requests to chosen players and report back to whoever ran the command. Every
 * show variant reads its arguments from the parse context, fills the omitted ones with fixed
 * defaults and hands them to sendToTargets. sendToTargets only sends to players whose client has
 * the mod, and a success message follows only when at least one player was reached. Message text
 * comes from Clientlang in the caller's language, which langFor resolves per call. Any exception
 * caught in a handler goes to sendError, which logs it and returns 0 instead of 1.
 */
package org.talmevan.animatedframes;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerCommands {

    // ========================================================================
    // REGISTRO PRINCIPAL
    // ========================================================================

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires predicate sits on the root node, so its m_6761_(2) check guards all four
        // subcommands together; each builder method returns one independent branch.
        dispatcher.register(
                Commands.m_82127_("medias")
                        .requires(source -> source.m_6761_(2))
                        .then(buildShowCommand())
                        .then(buildStopCommand())
                        .then(buildStatusCommand())
                        .then(buildHelpCommand())
        );
    }

    // ========================================================================
    // HELPER DE IDIOMA
    // ========================================================================

    private static String langFor(CommandContext<CommandSourceStack> ctx) {
        // Any exception while getting the player or looking up its language falls back to "en", so
        // every handler, including sendError, always has a language to pass to Clientlang.
        try {
            ServerPlayer sp = ctx.getSource().m_81375_();
            return AnimatedFramesNetworking.getLangForPlayer(sp);
        } catch (Exception e) { return "en"; }
    }

    // ========================================================================
    // SHOW
    // /medias show [players] [file] [time] [fullscreen] [volume]  → fullscreen
    // /medias show [players] [file] [time] [position] [scale] [volume] → banner
    // ========================================================================

    private static LiteralArgumentBuilder<CommandSourceStack> buildShowCommand() {
        // The branch grows one optional argument at a time: players and file alone, then time, and
        // then either the literal fullscreen with an optional volume or a position with optional
        // scale and volume. Omitted values default to position "center", scale 1.0, volume 80 and
        // time 0. The argument types reject out-of-range input during parsing, so handlers never
        // see time below 0, scale outside 0.05 to 10.0, or volume outside 0 to 100.
        return Commands.m_82127_("show")
                .then(Commands.m_82129_("players", EntityArgument.m_91470_())
                        .then(Commands.m_82129_("file", StringArgumentType.word())
                                .suggests(getFileSuggestionProvider())

                                // Sin opciones → center, volumen 80, sin time
                                .executes(showMinimal())

                                // + time → center
                                .then(Commands.m_82129_("time", FloatArgumentType.floatArg(0f))
                                        .executes(showWithTime())

                                        // Opción A: fullscreen [volume]
                                        .then(Commands.m_82127_("fullscreen")
                                                .executes(ctx -> {
                                                    // Fullscreen passes the string "fullscreen" as the
                                                    // position and a fixed scale of 1.0, with the
                                                    // default volume of 80 since no volume was typed.
                                                    String lang = langFor(ctx);
                                                    Collection<ServerPlayer> players = EntityArgument.m_91477_(ctx, "players");
                                                    String file = StringArgumentType.getString(ctx, "file");
                                                    float time = FloatArgumentType.getFloat(ctx, "time");
                                                    int sent = sendToTargets(ctx, players, lang, file, time, "fullscreen", 1.0f, 80);
                                                    // With zero reachable players there is no success
                                                    // line; the only feedback is the per-player message
                                                    // from sendToTargets.
                                                    if (sent > 0) {
                                                        ctx.getSource().m_288197_(() ->
                                                                Component.m_237113_(buildSuccessMessage(lang, file, time, "fullscreen", 1.0f, 80, sent)), true);
                                                    }
                                                    // Returns 1 even when nobody was reached, so the
                                                    // command result does not reflect how many players
                                                    // got the display.
                                                    return 1;
                                                })
                                                .then(Commands.m_82129_("volume", IntegerArgumentType.integer(0, 100))
                                                        .executes(ctx -> {
                                                            String lang = langFor(ctx);
                                                            Collection<ServerPlayer> players = EntityArgument.m_91477_(ctx, "players");
                                                            String file = StringArgumentType.getString(ctx, "file");
                                                            float time = FloatArgumentType.getFloat(ctx, "time");
                                                            int volume = IntegerArgumentType.getInteger(ctx, "volume");
                                                            // Same as the bare fullscreen case, but the volume
                                                            // comes from the argument, already limited to 0 to
                                                            // 100 by its type.
                                                            int sent = sendToTargets(ctx, players, lang, file, time, "fullscreen", 1.0f, volume);
                                                            if (sent > 0) {
                                                                ctx.getSource().m_288197_(() ->
                                                                        Component.m_237113_(buildSuccessMessage(lang, file, time, "fullscreen", 1.0f, volume, sent)), true);
                                                            }
                                                            return 1;
                                                        })
                                                )
                                        )

                                        // Opción B: banner (position [scale] [volume])
                                        .then(Commands.m_82129_("position", StringArgumentType.word())
                                                .suggests(getPositionSuggestionProvider())
                                                .executes(showWithPos())

                                                .then(Commands.m_82129_("scale", FloatArgumentType.floatArg(0.05f, 10.0f))
                                                        .executes(showFull())
                                                        .then(Commands.m_82129_("volume", IntegerArgumentType.integer(0, 100))
                                                                .executes(showFullVol())
                                                        )
                                                )
                                        )
                                )
                        )
                );
    }

    /**
     * Handles players plus file only; time is passed as 0f, which serverTimeStr shows as the
     * infinite label in the success message.
     */
    private static Command<CommandSourceStack> showMinimal() {
        return ctx -> {
            try {
                String lang = langFor(ctx);
                Collection<ServerPlayer> players = EntityArgument.m_91477_(ctx, "players");
                String file = StringArgumentType.getString(ctx, "file");
                int sent = sendToTargets(ctx, players, lang, file, 0f, "center", 1.0f, 80);
                if (sent > 0) {
                    ctx.getSource().m_288197_(() ->
                            Component.m_237113_(buildSuccessMessage(lang, file, 0f, "center", 1.0f, 80, sent)), true);
                }
                return 1;
            } catch (Exception e) { return sendError(ctx, e); }
        };
    }

    /**
     * Like showMinimal but with the typed time, still at position center, scale 1.0 and volume 80.
     */
    private static Command<CommandSourceStack> showWithTime() {
        return ctx -> {
            try {
                String lang = langFor(ctx);
                Collection<ServerPlayer> players = EntityArgument.m_91477_(ctx, "players");
                String file = StringArgumentType.getString(ctx, "file");
                float time = FloatArgumentType.getFloat(ctx, "time");
                int sent = sendToTargets(ctx, players, lang, file, time, "center", 1.0f, 80);
                if (sent > 0) {
                    ctx.getSource().m_288197_(() ->
                            Component.m_237113_(buildSuccessMessage(lang, file, time, "center", 1.0f, 80, sent)), true);
                }
                return 1;
            } catch (Exception e) { return sendError(ctx, e); }
        };
    }

    /**
     * The position word is forwarded as typed; the suggestion list only helps completion and
     * nothing here rejects other values.
     */
    private static Command<CommandSourceStack> showWithPos() {
        return ctx -> {
            try {
                String lang = langFor(ctx);
                Collection<ServerPlayer> players = EntityArgument.m_91477_(ctx, "players");
                String file = StringArgumentType.getString(ctx, "file");
                float time = FloatArgumentType.getFloat(ctx, "time");
                String position = StringArgumentType.getString(ctx, "position");
                int sent = sendToTargets(ctx, players, lang, file, time, position, 1.0f, 80);
                if (sent > 0) {
                    ctx.getSource().m_288197_(() ->
                            Component.m_237113_(buildSuccessMessage(lang, file, time, position, 1.0f, 80, sent)), true);
                }
                return 1;
            } catch (Exception e) { return sendError(ctx, e); }
        };
    }

    /**
     * Adds the typed scale while keeping the default volume of 80.
     */
    private static Command<CommandSourceStack> showFull() {
        return ctx -> {
            try {
                String lang = langFor(ctx);
                Collection<ServerPlayer> players = EntityArgument.m_91477_(ctx, "players");
                String file = StringArgumentType.getString(ctx, "file");
                float time = FloatArgumentType.getFloat(ctx, "time");
                String position = StringArgumentType.getString(ctx, "position");
                float scale = FloatArgumentType.getFloat(ctx, "scale");
                int sent = sendToTargets(ctx, players, lang, file, time, position, scale, 80);
                if (sent > 0) {
                    ctx.getSource().m_288197_(() ->
                            Component.m_237113_(buildSuccessMessage(lang, file, time, position, scale, 80, sent)), true);
                }
                return 1;
            } catch (Exception e) { return sendError(ctx, e); }
        };
    }

    /**
     * The fullest form: every value comes from the arguments, with no defaults left.
     */
    private static Command<CommandSourceStack> showFullVol() {
        return ctx -> {
            try {
                String lang = langFor(ctx);
                Collection<ServerPlayer> players = EntityArgument.m_91477_(ctx, "players");
                String file = StringArgumentType.getString(ctx, "file");
                float time = FloatArgumentType.getFloat(ctx, "time");
                String position = StringArgumentType.getString(ctx, "position");
                float scale = FloatArgumentType.getFloat(ctx, "scale");
                int volume = IntegerArgumentType.getInteger(ctx, "volume");
                int sent = sendToTargets(ctx, players, lang, file, time, position, scale, volume);
                if (sent > 0) {
                    ctx.getSource().m_288197_(() ->
                            Component.m_237113_(buildSuccessMessage(lang, file, time, position, scale, volume, sent)), true);
                }
                return 1;
            } catch (Exception e) { return sendError(ctx, e); }
        };
    }

    // ========================================================================
    // HELPERS DE ENVÍO
    // ========================================================================

    private static int sendToTargets(CommandContext<CommandSourceStack> ctx, Collection<ServerPlayer> targets,
                                     String lang, String file, float time, String position, float scale, int volume) {
        // Counts only players that doesPlayerHaveModClient accepts; each other target gets its own
        // failure line naming that player. An empty target collection returns 0 without sending
        // anything.
        int successful = 0;
        for (ServerPlayer target : targets) {
            if (AnimatedFramesNetworking.doesPlayerHaveModClient(target)) {
                AnimatedFramesNetworking.sendOpenDisplay(target, file, time, position, scale, volume);
                successful++;
            } else {
                // Reported through m_81352_, one message per skipped player, with the name taken
                // from m_7755_().getString().
                ctx.getSource().m_81352_(Component.m_237113_(
                        Clientlang.SERVER_SHOW_NO_MOD.get(lang, target.m_7755_().getString())));
            }
        }
        return successful;
    }

    private static String buildSuccessMessage(String lang, String file, float time,
                                              String position, float scale, int volume, int sent) {
        // With sent = 3 this gives "3 player(s)"; the English suffix is added here regardless of
        // lang.
        String p = sent + " player(s)";
        String t = serverTimeStr(time, lang);
        // The comparison ignores case, so any casing of fullscreen picks the template that leaves
        // out position and scale.
        if ("fullscreen".equalsIgnoreCase(position)) {
            return Clientlang.SERVER_SHOW_SUCCESS_FULLSCREEN_VOL.get(lang, file, t, volume, p);
        }
        // Scale is formatted to two decimals, so 0.5 becomes "0.50"; String.format uses the
        // default locale, so the decimal separator follows it.
        return Clientlang.SERVER_SHOW_SUCCESS_VOL.get(lang, file, t, position,
                String.format("%.2f", scale), volume, p);
    }

    // ========================================================================
    // STOP
    // ========================================================================

    private static LiteralArgumentBuilder<CommandSourceStack> buildStopCommand() {
        return Commands.m_82127_("stop")
                .then(Commands.m_82129_("players", EntityArgument.m_91470_())
                        .executes(ctx -> {
                            try {
                                String lang = langFor(ctx);
                                Collection<ServerPlayer> targets = EntityArgument.m_91477_(ctx, "players");
                                // Unlike show, players without the mod are skipped silently here,
                                // with no per-player message.
                                int sent = 0;
                                for (ServerPlayer target : targets) {
                                    if (AnimatedFramesNetworking.doesPlayerHaveModClient(target)) {
                                        AnimatedFramesNetworking.sendCloseDisplay(target);
                                        sent++;
                                    }
                                }
                                // The lambda below can only capture an effectively final variable,
                                // and sent changes inside the loop, so its final count is copied
                                // first.
                                int finalSent = sent;
                                // The success line is always sent, even when finalSent is 0, as in
                                // "0 player(s)".
                                ctx.getSource().m_288197_(() ->
                                        Component.m_237113_(Clientlang.SERVER_STOP_SUCCESS.get(lang, finalSent + " player(s)")), true);
                                return 1;
                            } catch (Exception e) { return sendError(ctx, e); }
                        })
                );
    }

    // ========================================================================
    // STATUS
    // ========================================================================

    private static LiteralArgumentBuilder<CommandSourceStack> buildStatusCommand() {
        return Commands.m_82127_("status")
                .executes(ctx -> {
                    try {
                        String lang = langFor(ctx);
                        MinecraftServer server = ctx.getSource().m_81377_();
                        // The total comes from the server's player list while withMod comes from
                        // the networking side, so noMod is their difference; with 5 online and 3
                        // with the mod it shows 2.
                        int total = server.m_6846_().m_11309_();
                        int withMod = AnimatedFramesNetworking.getModClientCount();
                        int noMod = total - withMod;

                        // The four lines are joined with newlines into one message rather than
                        // sent as separate messages.
                        ctx.getSource().m_288197_(() ->
                                Component.m_237113_(
                                        Clientlang.SERVER_STATUS_ONLINE.get(lang, total) + "\n" +
                                                Clientlang.SERVER_STATUS_WITH_MOD.get(lang, withMod) + "\n" +
                                                Clientlang.SERVER_STATUS_WITHOUT_MOD.get(lang, noMod) + "\n" +
                                                Clientlang.SERVER_STATUS_HINT.get(lang)), false);
                        return 1;
                    } catch (Exception e) { return sendError(ctx, e); }
                });
    }

    // ========================================================================
    // HELP
    // ========================================================================

    private static LiteralArgumentBuilder<CommandSourceStack> buildHelpCommand() {
        return Commands.m_82127_("help")
                .executes(ctx -> {
                    // No try block surrounds this handler, and langFor already absorbs its own
                    // lookup failures, so it never reaches sendError.
                    String lang = langFor(ctx);
                    String helpText =
                            Clientlang.HELP_SERVER_HEADER.get(lang) + "\n" +
                                    Clientlang.SERVER_SHOW_CMD.get(lang) + "\n" + Clientlang.SERVER_SHOW_DESC.get(lang) + "\n" +
                                    Clientlang.SERVER_STOP_CMD.get(lang) + "\n" + Clientlang.SERVER_STOP_DESC.get(lang) + "\n" +
                                    Clientlang.SERVER_STATUS_CMD.get(lang) + "\n" + Clientlang.SERVER_STATUS_DESC.get(lang) + "\n" +
                                    Clientlang.SERVER_POSITIONS.get(lang);

                    ctx.getSource().m_288197_(() -> Component.m_237113_(helpText), false);
                    return 1;
                });
    }

    // ========================================================================
    // SUGERENCIAS
    // ========================================================================

    private static SuggestionProvider<CommandSourceStack> getFileSuggestionProvider() {
        return (ctx, builder) -> {
            Path imagesDir = Animatedframes.getImagesDirectory();
            // When the images directory is missing or not a directory, no files are suggested and
            // an empty suggestion set is returned.
            if (Files.isDirectory(imagesDir)) {
                // Lists only the direct entries of the directory, not its subdirectories; the
                // try-with-resources closes the stream even when listing fails.
                try (DirectoryStream<Path> stream = Files.newDirectoryStream(imagesDir)) {
                    for (Path path : stream) {
                        String filename = path.getFileName().toString();
                        // Only the lowercase copy is matched, so "Intro.MP4" passes and is
                        // suggested with its original casing; names ending in other extensions are
                        // left out.
                        if (filename.toLowerCase().matches(".*\\.(png|jpg|jpeg|gif|mp4)$")) {
                            builder.suggest(filename);
                        }
                    }
                } catch (Exception e) { Animatedframes.LOGGER.error("File suggestion error", e); }
            }
            // Returns whatever suggestions were collected, possibly none.
            return builder.buildFuture();
        };
    }

    private static SuggestionProvider<CommandSourceStack> getPositionSuggestionProvider() {
        return (ctx, builder) -> {
            // Nine fixed names are offered for the position argument.
            for (String pos : List.of("center", "topleft", "topright", "bottomleft",
                    "bottomright", "topcenter", "bottomcenter", "leftcenter", "rightcenter")) {
                builder.suggest(pos);
            }
            return builder.buildFuture();
        };
    }

    // ========================================================================
    // ERROR
    // ========================================================================

    private static int sendError(CommandContext<CommandSourceStack> ctx, Exception e) {
        // The full stack trace goes only to the log; the player sees just the exception message.
        Animatedframes.LOGGER.error("[ServerCommands] Error", e);
        String lang = langFor(ctx);
        // The message is colored red through m_130940_ and sent through m_81352_, the same call
        // used for the per-player failures.
        ctx.getSource().m_81352_(
                Component.m_237113_(Clientlang.SERVER_ERROR.get(lang, e.getMessage()))
                        .m_130940_(ChatFormatting.RED));
        // Returning 0 sets these failures apart from the 1 that successful handlers return.
        return 0;
    }

    private static String serverTimeStr(float time, String lang) {
        // A time of exactly 0 selects the infinite label; any other value is printed with an "s"
        // suffix, so 5.5 becomes "5.5s".
        return time == 0f ? Clientlang.SERVER_SHOW_TIME_INFINITE.get(lang) : time + "s";
    }
}
