/*
 * Checks the start-up of the example game: the banners it logs, the media folder it creates, the
 * saved language taking effect, and which command tree holds /medias.
 */
package org.talmevan.animatedframes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 1 y 2: el arranque del cliente y del servidor dedicado. */
class StartTest extends GameTest {

    @Test
    void clientStartLogsBannerMakesFoldersAndAppliesSavedLanguage() throws Exception {
        savedLang("es");
        start();
        // The example game runs the server and the client in one process, so both banners appear
        // in the same output.
        assertTrue(lines("").stream().filter(l -> l.contains("AnimatedFrames") && l.contains("[Enabled ✓]")).count() == 2,
                "server and client banners");
        assertTrue(Files.isDirectory(media("")));
        game.type("/mediac stop");
        // The Spanish reply shows that the language saved before start was applied.
        assertEquals(List.of("No hay reproduccion activa"), chat());
    }

    @Test
    void dedicatedServerLogsItsBannerAndRegistersMedias() {
        start();
        List<String> log = lines("");
        assertTrue(log.stream().anyMatch(l -> l.contains("Connected: ") && l.contains("Mod")));
        assertTrue(log.stream().anyMatch(l -> l.endsWith("[AnimatedFrames] Comandos /medias registrados.")));
        // /medias is registered only with the server's commands and not with the client's.
        assertTrue(game.serverCommands.hasCommand("medias"));
        assertFalse(game.clientCommands.hasCommand("medias"));
    }
}
