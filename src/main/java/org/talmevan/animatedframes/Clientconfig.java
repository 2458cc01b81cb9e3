/*
 * Keeps the client's language choice in a one-line text file and pushes it into Animatedframes.
 * init must run before save or setLang, because both write to the path init sets. load applies
 * every lang= line whose value is in VALID_LANGS, so the last valid one wins.
 */
package org.talmevan.animatedframes;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class Clientconfig {

    public static final List<String> VALID_LANGS = List.of("en", "es");

    private static Path configFile;

    public static void init(Path configDir) {
        configFile = configDir.resolve("animatedframes").resolve("client.cfg");
        load();
    }

    private static void load() {
        try {
            if (Files.exists(configFile)) {
                List<String> lines = Files.readAllLines(configFile);
                for (String line : lines) {
                    line = line.trim();
                    if (line.startsWith("lang=")) {
                        // Everything after the five characters of "lang=" is trimmed and
                        // lower-cased, so "lang= ES " becomes "es"; an unknown value leaves the
                        // current language unchanged.
                        String value = line.substring(5).trim().toLowerCase();
                        if (VALID_LANGS.contains(value)) {
                            Animatedframes.setLang(value);
                        }
                    }
                }
            }
        } catch (IOException e) {
            Animatedframes.LOGGER.warn("[ClientConfig] Could not load config, using defaults: {}", e.getMessage());
        }
    }

    public static void save() {
        try {
            Files.createDirectories(configFile.getParent());
            // The file is rewritten whole and holds only the current language line.
            Files.writeString(configFile, "lang=" + Animatedframes.getLang() + "\n");
        } catch (IOException e) {
            Animatedframes.LOGGER.error("[ClientConfig] Could not save config: {}", e.getMessage());
        }
    }

    public static void setLang(String newLang) {
        Animatedframes.setLang(newLang.toLowerCase());
        save();
    }

    public static boolean isValidLang(String value) {
        return VALID_LANGS.contains(value.toLowerCase());
    }
}
