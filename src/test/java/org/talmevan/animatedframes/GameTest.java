package org.talmevan.animatedframes;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import example.Game;

/** Arranca una partida del ejemplo en una carpeta temporal y lee lo que imprime. */
abstract class GameTest {
    /**
     * These keep the real streams so leave() can restore them after capture.
     */
    private static final PrintStream OUT = System.out;
    private static final PrintStream ERR = System.err;

    @TempDir Path gameDir;
    Game game;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    Game start() {
        // The language is static and would otherwise carry over from an earlier test.
        Animatedframes.setLang("en"); // como un proceso nuevo
        // Out and err share one auto-flushing buffer, so log lines and chat lines are read
        // together.
        PrintStream capture = new PrintStream(printed, true, StandardCharsets.UTF_8);
        System.setOut(capture);
        System.setErr(capture);
        game = new Game(gameDir);
        return game;
    }

    @AfterEach
    void leave() {
        // game is null when a test never called start().
        if (game != null) game.leave();
        System.setOut(OUT);
        System.setErr(ERR);
    }

    /** Las líneas impresas desde la última llamada que empiezan así, sin ese comienzo. */
    List<String> lines(String prefix) {
        String text;
        // ByteArrayOutputStream locks on itself, so holding that lock makes the read and the reset
        // one step. A line printed by the loading thread then lands wholly before or after it.
        synchronized (printed) {
            text = printed.toString(StandardCharsets.UTF_8);
            // Each call sees only what was printed since the previous one.
            printed.reset();
        }
        return Arrays.stream(text.split("\n")).filter(l -> l.startsWith(prefix)).map(l -> l.substring(prefix.length())).toList();
    }

    /** Tickea hasta que se impriman líneas con ese comienzo, como mucho diez segundos: la media se carga en otro hilo. */
    List<String> ticksUntil(String prefix) {
        List<String> got = lines(prefix);
        // 200 ticks at 20 per second is the ten seconds.
        for (int tick = 0; tick < 200 && got.isEmpty(); tick++) {
            game.tick();
            got = lines(prefix);
        }
        return got;
    }

    List<String> chat() {
        return lines("[chat] ");
    }

    Path media(String name) {
        return gameDir.resolve("config/animatedframes/media").resolve(name);
    }

    /** El idioma que client.cfg tiene guardado antes de arrancar. */
    void savedLang(String lang) throws Exception {
        Files.createDirectories(gameDir.resolve("config/animatedframes"));
        Files.writeString(gameDir.resolve("config/animatedframes/client.cfg"), "lang=" + lang + "\n");
    }

    /** Una imagen de ese tamaño en la carpeta de media. */
    void picture(String name, int width, int height) throws Exception {
        Files.createDirectories(media(name).getParent());
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", media(name).toFile());
    }

    /** Un MP4 de ese tamaño a 10 cuadros por segundo. */
    void video(String name, int width, int height, int frames) throws Exception {
        // At 10 frames per second, 10 frames last one second.
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(media(name).toFile(), 10);
        for (int i = 0; i < frames; i++) encoder.encodeNativeFrame(Picture.create(width, height, ColorSpace.RGB));
        encoder.finish();
    }

    /** Espera el saludo: el cliente lo envía en el tick 20 y el servidor responde en el siguiente. */
    void hello() {
        game.ticks(21);
    }
}
