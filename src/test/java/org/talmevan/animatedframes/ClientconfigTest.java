/*
 * Checks that Clientconfig.init reads client.cfg under the given folder into the language of
 * Animatedframes, and that Clientconfig.setLang writes a value that a later init reads back.
 */
package org.talmevan.animatedframes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientconfigTest {
    @TempDir Path configDir;

    @Test
    void lastValidLangLineWinsWhileInvalidLinesAndMissingFileKeepTheLanguage() throws Exception {
        Animatedframes.setLang("es");
        Clientconfig.init(configDir);
        assertEquals("es", Animatedframes.getLang(), "sin client.cfg");

        Path file = Files.createDirectories(configDir.resolve("animatedframes")).resolve("client.cfg");
        // The spaces and upper case in " EN " are accepted and lang=fr is skipped, so en, the last
        // valid line, wins over the es before it.
        Files.writeString(file, "lang=es\n  lang= EN \nlang=fr\n");
        Clientconfig.init(configDir);
        assertEquals("en", Animatedframes.getLang());

        // A file whose only line is invalid leaves the language from the previous init in place.
        Files.writeString(file, "lang=fr\n");
        Clientconfig.init(configDir);
        assertEquals("en", Animatedframes.getLang());
    }

    @Test
    void savedLanguageIsReadBack() {
        Clientconfig.init(configDir);
        // Upper-case input is saved as "es", which the next init applies over the "en" set just
        // before.
        Clientconfig.setLang("ES");
        Animatedframes.setLang("en");
        Clientconfig.init(configDir);
        assertEquals("es", Animatedframes.getLang());
    }
}
