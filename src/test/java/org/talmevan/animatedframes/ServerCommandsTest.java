/*
 * Runs the /medias show, stop, status and help server commands with a second player, Alex, who
 * joins without the mod. Each test waits for the hello so that the main player counts as having
 * the mod.
 */
package org.talmevan.animatedframes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 9 a 12: /medias show, stop, status y help. */
class ServerCommandsTest extends GameTest {

    @Test
    void showOpensOnPlayersWithTheModAndNamesThoseWithout() throws Exception {
        start();
        picture("pic.png", 8, 8);
        game.join("Alex", null);
        hello();
        // Arguments: every player, file, 5 seconds, top-left, scale 2 and volume 30. Alex is named
        // as lacking the mod, and only one player gets the display.
        game.type("/medias show @a pic.png 5 topleft 2 30");
        assertEquals(List.of("✗ Alex does not have the client mod",
                "✓ Playing 'pic.png' (5.0s, topleft, scale 2.00, vol 30%) on 1 player(s)"), chat());
        game.tick();
        assertEquals("pic.png", MediaDisplay.getCurrent().getFileName());

        game.type("/medias show Nobody pic.png");
        // An unknown target gives the selector's error, and no display is opened.
        assertEquals(List.of("Error: No player was found"), chat());
    }

    @Test
    void stopClosesOnPlayersWithTheMod() throws Exception {
        start();
        picture("pic.png", 8, 8);
        game.join("Alex", null);
        hello();
        game.type("/medias show Player pic.png");
        game.tick();
        game.type("/medias stop @a");
        game.tick();
        assertNull(MediaDisplay.getCurrent());
        // Index 0 holds the show command's reply.
        assertEquals("✓ Playback stopped on 1 player(s)", chat().get(1));
    }

    @Test
    void statusCountsPlayersWithAndWithoutTheMod() {
        start();
        game.join("Alex", null);
        hello();
        game.type("/medias status");
        assertEquals(List.of("Players online: 2", "With mod: 1", "Without mod: 1",
                "Use /medias status to see how many players have the mod"), chat());
    }

    @Test
    void helpNeedsPermissionLevelTwo() {
        start();
        game.type("/medias help");
        List<String> help = chat();
        assertEquals("AnimatedFrames — Server Commands", help.get(1));
        assertEquals("/medias status", help.get(8));

        // At level 1, neither /medias help nor /medias status is recognised as a command at all.
        game.permissionLevel = 1;
        game.type("/medias help");
        game.type("/medias status");
        assertEquals(List.of("Unknown or incomplete command", "Unknown or incomplete command"), chat());
    }
}
