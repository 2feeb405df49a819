/*
 * Emulator test of the first run. The splash, state 0, lasts between 2.5 and 6 s, then the
 * language screen, state 10, opens with no language, id -1. Fire picks English, id 0, and opens
 * the music question, state 11. Fire again reaches the main menu with four items, ids 0 to 3, the
 * first reading Play.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashThenLanguageThenMusicThenMenu() {
        Phone.start();
        long started = System.currentTimeMillis();
        assertEquals(0, GameCanvas.gameState);
        Phone.waitForState(10, 8000);
        long splash = System.currentTimeMillis() - started;
        assertTrue("splash lasted " + splash + " ms", splash > 2500 && splash < 6000);
        assertEquals(-1, GameResources.currentId);

        Phone.key(Phone.FIRE);
        Phone.waitForState(11, 2000);
        assertEquals(0, GameResources.currentId);
        Phone.key(Phone.FIRE);
        Phone.waitForState(2, 2000);
        assertEquals(4, MenuController.itemCount);
        assertArrayEquals(new int[] {0, 1, 2, 3}, java.util.Arrays.copyOf(MenuController.itemIds, 4));
        assertEquals("Play", GameResources.texts[MenuController.itemIds[0]]);
    }
}
