/*
 * Emulator tests of play, run in a_ to f_ order through one game. They cover the play menu and its
 * new-game question, loading with preset values, steering by key and touch, the shop, swapped
 * controls, and the pause menu with music and restart. Each test starts where the previous one
 * left the game. Static GameCanvas values are set between steps to reach a case quickly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    @Test
    public void a_playMenuOffersContinueAndAsksBeforeANewGame() {
        Phone.startToMenu();
        // both tips taken already: nothing stops the craft in these tests
        GameCanvas.tipsSeen = true;
        // The play menu, state 6, offers two items with id 5 first. The second opens the question
        // of state 13, and its first row goes back to the play menu.
        Phone.choose(0);
        Phone.waitForState(6, 1000);
        assertEquals(2, MenuController.itemCount);
        assertEquals(5, MenuController.itemIds[0]);
        Phone.choose(1);
        Phone.waitForState(13, 1000);
        Phone.choose(0);
        Phone.waitForState(6, 1000);
    }

    @Test
    public void b_loadingStartsWithTheValuesAsTheyStand() {
        // lives enough that no run of hits ends these tests
        GameCanvas.livesLeft = 9;
        // just below level 1's charge of 3000, as percent
        GameCanvas.scoreValue = 1100;
        // The test polls loadProgress without pausing for as long as state 15 lasts, collecting
        // each value the bar passes: at least eight distinct values, 9 among them.
        Phone.canvas.keyPressed(Phone.FIRE);
        Phone.waitForState(15, 1000);
        java.util.Set<Integer> steps = new java.util.TreeSet<>();
        while (GameCanvas.gameState == 15) {
            steps.add(GameResources.loadProgress);
        }
        Phone.waitForState(7, 1000);
        assertTrue("the bar filled step by step: " + steps, steps.size() >= 8 && steps.contains(9));
        // The preset 9 lives carry into play. From 1100 a little play passes level 1's charge, so
        // level 2 follows with 3 coins, a score above 1110 and its banner set.
        assertEquals(9, PlayerStats.getLives());
        Phone.waitFor("level 2", 3000, () -> GameCanvas.playerLevel == 2);
        assertEquals(3, GameCanvas.coins);
        assertTrue(GameCanvas.scoreValue > 1110);
        assertTrue("level 2's banner", (Boolean) Phone.field(PlayerStats.class, "banner"));
    }

    @Test
    public void c_keysAndAHeldTouchSteer() {
        // Holding right for 500 ms moves x up by more than 0.2. A touch held at 20, 100, near the
        // left edge, holds left only, and letting go releases it, having moved x down by more than
        // 0.2.
        float x = Phone.craft()[0];
        Phone.hold(Phone.RIGHT, 500);
        assertTrue(Phone.craft()[0] > x + 0.2F);
        x = Phone.craft()[0];
        Phone.canvas.pointerPressed(20, 100);
        Phone.pause(600);
        assertTrue(InputHandler.isLeftHeld());
        assertFalse(InputHandler.isUpHeld() || InputHandler.isDownHeld());
        Phone.canvas.pointerReleased(20, 100);
        assertFalse("let go with the touch", InputHandler.isLeftHeld());
        assertTrue(Phone.craft()[0] < x - 0.2F);
    }

    @Test
    public void d_theShopBuysRefundsAndApplies() {
        // The left soft key opens the shop, state 18, with 3 coins. Right spends a coin and left
        // gives it back, so right, left, right, right ends with 1 coin.
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitForState(18, 1000);
        Phone.key(Phone.RIGHT);
        assertEquals(2, GameCanvas.coins);
        Phone.key(Phone.LEFT);
        assertEquals(3, GameCanvas.coins);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        assertEquals(1, GameCanvas.coins);
        // The shop's left soft key asks in state 19, whose second row returns to play with shield
        // level 2 and the 1 coin left as points.
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitForState(19, 1000);
        Phone.choose(1);
        Phone.waitForState(7, 1000);
        Phone.waitFor("shield 2", 1000, () -> GameCanvas.shieldLevel == 2);
        assertEquals(1, PlayerStats.getPoints());

        // Another right spends the last coin, but leaving with the right soft key refunds it and
        // applies nothing: 1 coin, and shield still 2.
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitForState(18, 1000);
        Phone.key(Phone.RIGHT);
        assertEquals(0, GameCanvas.coins);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForState(7, 1000);
        assertEquals("back refunds", 1, GameCanvas.coins);
        assertEquals(2, GameCanvas.shieldLevel);
    }

    @Test
    public void e_swappedControlsSteerRightWithTheLeftKey() {
        // From pause, state 9, the fourth row asks in state 14, whose second row goes to the main
        // menu. Then options, controls and the swapped row, back out, and into play again.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForState(9, 1000);
        Phone.choose(3);
        Phone.waitForState(14, 1000);
        Phone.choose(1);
        Phone.waitForState(2, 1000);
        Phone.choose(1);
        Phone.waitForState(3, 1000);
        Phone.choose(2);
        Phone.waitForState(21, 1000);
        Phone.choose(1);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForState(3, 1000);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForState(2, 1000);
        Phone.play();
        float x = Phone.craft()[0];
        // With swapped controls, holding left moves x up by more than 0.2, as holding right did
        // before.
        Phone.hold(Phone.LEFT, 500);
        assertTrue(Phone.craft()[0] > x + 0.2F);
    }

    @Test
    public void f_pauseRecordsMusicRestartsInPlaceAndResumes() {
        Phone.canvas.hideNotify();
        assertEquals("the loop's own pass opens the pause menu", 7, GameCanvas.gameState);
        Phone.waitForState(9, 1000);
        // While paused the charge holds its value over 300 ms.
        int score = GameCanvas.scoreValue;
        Phone.pause(300);
        assertEquals("paused", score, PlayerStats.getChargePercent());
        // Choosing track 2 from the pause menu records trackIndex 2 with the loop on, but channel
        // 1 keeps the same player object while paused.
        Player music = SoundManager.players[1];
        Phone.choose(2);
        Phone.waitForState(11, 1000);
        Phone.choose(2);
        Phone.waitForState(9, 1000);
        assertEquals(2, MusicPlayer.trackIndex);
        assertTrue(MusicPlayer.loopTrack);
        assertSame("only recorded", music, SoundManager.players[1]);

        // Row 1 of pause asks in state 20, whose row 1 restarts: 3 lives, level 1, 0 points, and
        // the shield back to 0.
        Phone.choose(1);
        Phone.waitForState(20, 1000);
        Phone.choose(1);
        Phone.waitForState(7, 1000);
        assertEquals(3, PlayerStats.getLives());
        assertEquals(1, PlayerStats.getLevel());
        assertEquals(0, PlayerStats.getPoints());
        Phone.waitFor("shield back to 0", 1000, () -> GameCanvas.shieldLevel == 0);

        // The right soft key pauses play; the pause menu's first row resumes it, and the charge
        // climbs above 0 again.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForState(9, 1000);
        Phone.choose(0);
        Phone.waitForState(7, 1000);
        Phone.waitFor("play going on", 1000, () -> PlayerStats.getChargePercent() > 0);
    }
}
