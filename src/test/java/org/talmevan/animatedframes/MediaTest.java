/*
 * Drives /mediac show with pictures, GIFs and videos in a 427x240 window and checks where the
 * overlay draws each texture. It also checks time limits, stop, leaving the world and how bad file
 * names are reported. Work goes through ticks, and loading runs on another thread, so the tests
 * either tick until a texture line appears or tick a fixed count. Each "[screen] texture" line is
 * read as the id of the texture drawn, then its place, size and uv range.
 */
package org.talmevan.animatedframes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

/** Job 4 (/mediac show de imágenes, GIFs y videos en el overlay), job 6 con algo en pantalla y job 16. */
class MediaTest extends GameTest {

    @Test
    void pictureIsDrawnAtItsPositionAndScaleWhateverTheNameCaseAndANewShowReplacesIt() throws Exception {
        start();
        picture("banner.png", 100, 60);
        // Time 0 means no limit, and with no volume given the default of 80% is reported.
        game.type("/mediac show banner.png 0 topleft 0.5");
        assertEquals(List.of("Playing 'banner.png' (infinite, topleft, scale 0.50, vol 80%)"), chat());
        // The picture loads on another thread, so ticks run until its first texture line appears.
        List<String> first = ticksUntil("[screen] texture ");
        assertEquals(1, first.size());
        // Scale 0.5 turns 100x60 into 50x30, drawn at the top-left corner with the whole texture.
        assertTrue(first.get(0).endsWith(" at 0,0 size 50x30 uv 0,0-1,1"), first.get(0));
        String texture = first.get(0).split(" ")[0];

        // Position names are accepted in mixed case with an underscore.
        game.type("/mediac show banner.png 0 Bottom_Right 1");
        game.ticks(2);
        // A single line reusing the same texture means the new show replaced the old one;
        // 427-100=327 and 240-60=180 put it in the bottom-right corner.
        assertEquals(List.of(texture + " at 327,180 size 100x60 uv 0,0-1,1"), screen());
    }

    @Test
    void gifFramesFollowTheirDelaysAndLoop() throws Exception {
        start();
        // Three frames lasting 100, 500 and 100 ms.
        gif("anim.gif", 100, 500, 100);
        game.type("/mediac show anim.gif");
        List<String> shown = new ArrayList<>();
        List<Integer> ticksShown = new ArrayList<>();
        List<String> lines = ticksUntil("[screen] texture ");
        // Each texture line starts a new entry for the frame being shown, and each tick adds one
        // to the count of the latest entry, so ticksShown holds how long each frame stayed up.
        for (int tick = 0; tick < 40; tick++) {
            for (String line : lines) {
                shown.add(line.split(" ")[0]);
                ticksShown.add(0);
            }
            if (!ticksShown.isEmpty()) ticksShown.set(ticksShown.size() - 1, ticksShown.get(ticksShown.size() - 1) + 1);
            game.tick();
            lines = screen();
        }
        assertTrue(shown.size() >= 5, shown.toString());
        assertEquals(3, shown.stream().distinct().count());
        assertEquals(shown.get(0), shown.get(3), "loops back to the first frame");
        assertEquals(shown.get(1), shown.get(4));
        // Entry 1 is the 500 ms frame and entry 3 is the first 100 ms frame shown again after the
        // loop.
        assertTrue(ticksShown.get(1) > 2 * ticksShown.get(3), "500 ms frame outlasts the 100 ms one: " + ticksShown);
    }

    @Test
    void videoCoversTheWindowFullscreenFitsInABannerAndEndsWithItsLength() throws Exception {
        start();
        // Ten frames at 10 per second give a one-second clip.
        video("clip.mp4", 320, 240, 10);
        game.type("/mediac show clip.mp4 0 fullscreen");
        game.ticks(6);
        List<String> full = screen();
        // 4:3 en una ventana de 427x240: se ve el 75 % central de la altura
        assertEquals(1, full.size());
        assertTrue(full.get(0).endsWith(" at 0,0 size 427x240 uv 0,0.125-1,0.875"), full.get(0));

        game.type("/mediac show clip.mp4 0 center 0.5");
        game.ticks(6);
        List<String> banner = screen();
        // Scale 0.5 gives 160x120, centred at (427-160)/2=133 after truncation and (240-120)/2=60,
        // with no cropping.
        assertTrue(banner.get(banner.size() - 1).endsWith(" at 133,60 size 160x120 uv 0,0-1,1"), banner.toString());

        // With the 12 ticks already run, this passes the one-second length, so the video ends and
        // the overlay clears.
        game.ticks(20);
        assertEquals(List.of("cleared"), lines("[screen] ").subList(0, 1));
        assertNull(MediaVideoDisplay.getCurrent());

        video("square.mp4", 240, 240, 10);
        game.type("/mediac show square.mp4 0 center");
        game.ticks(6);
        List<String> square = screen();
        // A square video at scale 1 fits the 240 height, which gives x=(427-240)/2=93 and no
        // cropping.
        assertTrue(square.size() == 1 && square.get(0).endsWith(" at 93,0 size 240x240 uv 0,0-1,1"), square.toString());
    }

    @Test
    void timeLimitClosesAPicture() throws Exception {
        start();
        picture("timed.png", 10, 10);
        // One second; the picture is still there after 5 ticks and gone after 23.
        game.type("/mediac show timed.png 1");
        game.ticks(5);
        assertNotNull(MediaDisplay.getCurrent());
        game.ticks(18);
        assertNull(MediaDisplay.getCurrent());
        assertTrue(lines("[screen] ").contains("cleared"));
    }

    @Test
    void missingOrOutsideFilesAndUnreadableOnesTellThePlayer() throws Exception {
        start();
        String folder = media("").toString();
        // Missing names and names that lead out of the media folder both get the same not-found
        // message and the folder to use.
        for (String name : List.of("none.png", "../client.cfg", "none.mp4", "../x.mp4")) {
            game.type("/mediac show " + name);
            List<String> said = chat();
            assertEquals("[AnimatedFrames] File not found: '" + name + "'", said.get(0));
            assertEquals("Place it in: " + folder, said.get(1));
        }
        assertNull(MediaDisplay.getCurrent());
        assertNull(MediaVideoDisplay.getCurrent());

        Files.writeString(media("bad.png"), "not a picture");
        game.type("/mediac show bad.png");
        // The first chat read discards what was printed straight away; the load failure is
        // reported later from the loading thread.
        chat();
        assertEquals(List.of("[AnimatedFrames] Failed to load 'bad.png'. The file may be corrupt or unsupported."), ticksUntil("[chat] "));
        assertNull(MediaDisplay.getCurrent());
    }

    @Test
    void stopEndsAPictureThenAVideo() throws Exception {
        start();
        picture("stopped.png", 10, 10);
        video("stopped.mp4", 64, 48, 50);
        game.type("/mediac show stopped.png");
        game.type("/mediac stop");
        assertNull(MediaDisplay.getCurrent());
        game.type("/mediac show stopped.mp4");
        assertNotNull(MediaVideoDisplay.getCurrent());
        game.type("/mediac stop");
        assertNull(MediaVideoDisplay.getCurrent());
        List<String> said = chat();
        // Each show prints its own line first, so the stop messages sit at indices 1 and 3.
        assertEquals(List.of("Playback stopped", "Playback stopped"), List.of(said.get(1), said.get(3)));
    }

    @Test
    void leavingTheWorldStopsWhatShows() throws Exception {
        start();
        picture("left.png", 10, 10);
        video("left.mp4", 64, 48, 50);
        game.type("/mediac show left.png");
        game.client.m_91320_(new Screen()); // solo el mixin cierra aquí la imagen
        assertNull(MediaDisplay.getCurrent());

        game.type("/mediac show left.mp4");
        // Logging out stops the video and resets the connection status as well.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertNull(MediaVideoDisplay.getCurrent());
        assertEquals(Serverconnectionstate.Status.UNKNOWN, Serverconnectionstate.getStatus());
    }

    private List<String> screen() {
        return lines("[screen] texture ");
    }

    /** Un GIF de 40x30 con un cuadro por cada retardo, en ms. */
    private void gif(String name, int... delaysMs) throws Exception {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(media(name).toFile())) {
            writer.setOutput(out);
            // A sequence is written with no stream metadata, and each frame carries its own delay.
            writer.prepareWriteSequence(null);
            for (int delay : delaysMs) {
                BufferedImage frame = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
                IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(frame), null);
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree("javax_imageio_gif_image_1.0");
                ((IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0))
                        .setAttribute("delayTime", String.valueOf(delay / 10));
                meta.setFromTree("javax_imageio_gif_image_1.0", root);
                writer.writeToSequence(new IIOImage(frame, null, meta), null);
            }
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
    }
}
