/*
 * Checks the client-side /mediac list, stop and lang commands and tab completion by typing into
 * the example game and reading the chat or suggestion lines printed since the previous read.
 */
package org.talmevan.animatedframes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 5 a 8: /mediac list, stop, lang y las sugerencias. */
class ClientCommandsTest extends GameTest {

    @Test
    void listIsSortedWrappedAndSaysWhenEmptyOrMissing() throws Exception {
        start();
        game.type("/mediac list");
        // The media folder exists right after start but holds nothing, which gives the empty
        // message rather than the missing-folder one.
        assertEquals(List.of("No media files found"), chat());

        List<String> names = new ArrayList<>();
        // Files are created from 12 down to 1 while each quoted name is inserted at the front, so
        // names ends as clip_01 to clip_12; the listing must be sorted, not in creation order, and
        // the upper-case .GIF must still count.
        for (int i = 12; i > 0; i--) {
            String name = String.format("clip_%02d_with_a_long_name.GIF", i);
            Files.createFile(media(name));
            names.add(0, "'" + name + "'");
        }
        // A .txt file is not media, so the header still says 12.
        Files.createFile(media("notes.txt"));
        game.type("/mediac list");
        List<String> said = chat();
        assertEquals("Available media files (12):", said.get(0));
        List<String> listed = new ArrayList<>();
        for (String line : said.subList(1, said.size())) {
            assertTrue(line.length() <= 2 + 190 + 3, line);
            // Trimming and splitting on a bar with an optional following space accepts a separator
            // left at the end of a wrapped line.
            listed.addAll(List.of(line.trim().split(" \\| ?")));
        }
        assertTrue(said.size() > 2, "wrapped");
        assertEquals(names, listed);

        for (String name : names) Files.delete(media(name.replace("'", "")));
        Files.delete(media("notes.txt"));
        // Resolving the empty name gives the folder itself, so this removes the folder; the
        // expected message drops any trailing slash from that path.
        Files.delete(media(""));
        game.type("/mediac list");
        assertEquals(List.of("Media folder not found: " + media("").toString().replaceAll("/$", "")), chat());
    }

    @Test
    void stopWithNothingPlaying() {
        start();
        game.type("/mediac stop");
        assertEquals(List.of("No active playback"), chat());
    }

    @Test
    void langShowsUsageRefusesWrongValueAndSavesRightOne() throws Exception {
        start();
        game.type("/mediac lang");
        game.type("/mediac lang fr");
        game.type("/mediac lang ES");
        game.type("/mediac stop");
        assertEquals(List.of("Usage: /mediac lang <en|es>", "Invalid language. Available: en, es",
                "Idioma cambiado a: es", "No hay reproduccion activa"), chat());
        assertEquals("lang=es\n", Files.readString(gameDir.resolve("config/animatedframes/client.cfg")));
    }

    @Test
    void completesFileNamesPositionsAndLanguages() throws Exception {
        start();
        picture("cat.png", 2, 2);
        picture("dog.png", 2, 2);
        Files.createFile(media("cat.txt"));
        // A trailing tab asks for suggestions: "c" matches cat.png but not cat.txt, and "top"
        // after a time of 5 lists the three top positions.
        game.type("/mediac show c\t");
        game.type("/mediac show cat.png 5 top\t");
        game.type("/mediac lang \t");
        assertEquals(List.of("cat.png", "topcenter topleft topright", "en es"), lines("[suggestions] "));
    }
}
