/*
 * Checks how Clientlang picks between its English and Spanish texts and that the two texts of each
 * constant keep the same format placeholders.
 */
package org.talmevan.animatedframes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class ClientlangTest {

    @Test
    void onlyEsInAnyCaseSelectsSpanish() {
        assertEquals("infinito", Clientlang.SHOW_TIME_INFINITE.get("ES"));
        assertEquals("infinite", Clientlang.SHOW_TIME_INFINITE.get("fr"));
        // A null code falls back to English, just like any code other than es.
        assertEquals("infinite", Clientlang.SHOW_TIME_INFINITE.get((String) null));
        Animatedframes.setLang("es");
        assertEquals("§aIdioma cambiado a: es", Clientlang.LANG_CHANGED.format("es"));
        Animatedframes.setLang("en");
    }

    @Test
    void bothTextsOfEachConstantTakeTheSamePlaceholders() {
        for (Clientlang text : Clientlang.values()) {
            assertEquals(placeholders(text.get("en")), placeholders(text.get("es")), text.name());
        }
    }

    private static List<String> placeholders(String text) {
        List<String> found = new ArrayList<>();
        // Collects %s, %d and %% in order, so a translation that reorders or drops an argument
        // fails the comparison.
        Matcher m = Pattern.compile("%[sd%]").matcher(text);
        while (m.find()) found.add(m.group());
        return found;
    }
}
