/*
 * Emulator tests of the main menu's screens, run in a_ to e_ order through one game started in the
 * first: controls, help, about with its hidden credits, taps on rows and soft keys, and exit. Each
 * test drives the phone with Phone's keys, taps and choose, waits for the state it expects and
 * reads static fields of the menu and canvas.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.kitmaker.tunel3d.main.Tunnel3DMidlet;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @Test
    public void a_controlsMarkTheChoice() {
        // Main menu, state 2, to options, state 3, to controls, state 21. There scrollIndex marks
        // the scheme in force, 0 normal and 1 swapped, and it follows each row chosen.
        Phone.startToMenu();
        Phone.choose(1);
        Phone.waitForState(3, 1000);
        Phone.choose(2);
        Phone.waitForState(21, 1000);
        assertEquals(0, MenuController.scrollIndex);
        Phone.choose(1);
        Phone.waitFor("swapped", 1000, () -> GameCanvas.swappedControls);
        assertEquals(1, MenuController.scrollIndex);
        Phone.choose(0);
        Phone.waitFor("normal", 1000, () -> !GameCanvas.swappedControls);
        assertEquals(0, MenuController.scrollIndex);
        // The right soft key goes back one screen at a time, first to options and then to the main
        // menu.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForState(3, 1000);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForState(2, 1000);
    }

    @Test
    public void b_helpShowsTheTouchTextInItsBox() {
        Phone.choose(2);
        Phone.waitForState(4, 1000);
        // The help text is laid out again in a new GameConfig at 260 by 100 with the large font.
        // Canvas label 6 must be the same height and no wider than 260.
        GameConfig expected = new GameConfig();
        expected.setLabel(GameResources.texts[26], GameResources.largeFont, 260, 100, 0);
        assertEquals(260, TextRenderer.textWidth);
        assertEquals(expected.getLabelHeight(GameResources.largeFont, 0), GameCanvas.labels[6].getLabelHeight(GameResources.largeFont, 0));
        assertTrue(GameCanvas.labels[6].measureLabel(GameResources.largeFont, 0) <= 260);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitForState(2, 1000);
    }

    @Test
    public void c_aboutShowsTheVersionAndTheSequenceTheCredits() {
        Phone.choose(3);
        Phone.waitForState(5, 1000);
        // About, state 5, shows the version from the descriptor that Phone.start loads from
        // target/tunnel.jad.
        assertEquals("1.0.0", TextLoader.appVersion);
        // Up, down, left, right three times over, twelve keys in all: each of the checks before a
        // key finds the credits still hidden, and only the twelfth key shows them.
        int[] keys = {Phone.UP, Phone.DOWN, Phone.LEFT, Phone.RIGHT};
        for (int i = 0; i < 12; ++i) {
            assertFalse(credits());
            Phone.key(keys[i % 4]);
        }
        Phone.waitFor("the credits", 1000, MenuTest::credits);
        // Leaving about hides the credits again, so the touch run starts from nothing.
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitForState(2, 1000);
        assertFalse(credits());

        Phone.choose(3);
        Phone.waitForState(5, 1000);
        // The same sequence by touch: taps in the top, bottom, left and right bands of the 320 by
        // 240 screen stand for up, down, left and right.
        int[][] bands = {{160, 40}, {160, 200}, {50, 120}, {270, 120}};
        for (int i = 0; i < 12; ++i) {
            Phone.tap(bands[i % 4][0], bands[i % 4][1]);
        }
        Phone.waitFor("the credits", 1000, MenuTest::credits);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitForState(2, 1000);
    }

    @Test
    public void d_aTapOnARowTakesItAndTheSoftKeyRegionsAct() {
        // The second row's y is topY plus one rowHeight plus listOffset, and the extra 5 lands
        // inside it. The tap takes that row, options, at once.
        int rowY = MenuController.topY + MenuController.rowHeight + MenuController.listOffset;
        Phone.tap(160, rowY + 5);
        Phone.waitForState(3, 1000);
        // A tap at 300, 225, in the bottom right corner, goes back as the right soft key does.
        Phone.tap(300, 225);
        Phone.waitForState(2, 1000);
    }

    @Test
    public void e_exitAsksThenEndsTheMidlet() {
        // From the main menu the right soft key asks in state 17. The first row returns to the
        // menu and the second ends the MIDlet.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForState(17, 1000);
        Phone.choose(0);
        Phone.waitForState(2, 1000);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForState(17, 1000);
        Phone.choose(1);
        Phone.waitFor("the MIDlet destroyed", 3000, () -> MIDletBridge.getCurrentMIDlet() != Tunnel3DMidlet.ms_vMIDlet);
        // Ending the MIDlet has emptied both sound channels and cleared resourcesReady.
        assertNull(SoundManager.players[1]);
        assertNull(SoundManager.players[2]);
        assertFalse(GameResources.resourcesReady);
    }

    /**
     * creditsShown is private to GameCanvas, so it is read by reflection.
     */
    private static boolean credits() {
        return (Boolean) Phone.field(GameCanvas.class, "creditsShown");
    }
}
