/*
 * End-to-end runs in the emulated phone of what hits do to the lives. The first test starts a game
 * with two lives and follows the first hit and its tip. The second carries on in the same game
 * until the last life is lost and a new game is started. NAME_ASCENDING keeps the a_, b_ order
 * that this shared game needs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndTest {
    @Test
    public void a_aHitCostsALifeAndSlowsTheCraftThenTheTipZoomsInAndOut() {
        Phone.startToMenu();
        // Two lives, so that the run of hits in the second test ends the game soon.
        GameCanvas.livesLeft = 2;
        Phone.play();
        Phone.waitFor("a hit", 120000, () -> PlayerStats.getLives() == 1);
        assertTrue("slowed", Phone.craft()[2] < 0.8F);
        // After the hit the first tip opens in state 3 and shows its text in state 1. It stays
        // there until the left soft key, then goes through state 4 and back to play in state 0.
        Phone.waitFor("the first tip", 10000, () -> PlayerStats.state == 3);
        Phone.waitFor("its text", 4000, () -> PlayerStats.state == 1);
        Phone.pause(1500);
        assertEquals("it waits for the soft key", 1, PlayerStats.state);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor("the zoom out", 1000, () -> PlayerStats.state == 4);
        Phone.waitFor("play again", 3000, () -> PlayerStats.state == 0);
        // firstTipDone is private, so it is read by reflection to check that the tip counts as
        // taken.
        assertTrue((Boolean) Phone.field(PlayerStats.class, "firstTipDone"));
    }

    @Test
    public void b_theLastLifeEndsTheGameAndThePlayMenuOffersOnlyANewGame() {
        Phone.waitFor("the last hit", 120000, () -> {
            // the second tip opens at the first level's coins and waits for its soft key
            if (PlayerStats.state == 2) {
                Phone.key(Phone.LEFT_SOFT);
            }
            return PlayerStats.getLives() == 0;
        });
        // After the last life it takes more than 1.5 s to reach the main menu, state 2, and
        // livesLeft shows 0.
        long over = System.currentTimeMillis();
        Phone.waitForState(2, 4000);
        assertTrue(System.currentTimeMillis() - over > 1500);
        assertEquals(0, GameCanvas.livesLeft);
        // With no lives left the play menu has one item, id 6. Taking it goes through loading,
        // state 15, into play, state 7, with three lives again.
        Phone.choose(0);
        Phone.waitForState(6, 1000);
        assertEquals(1, MenuController.itemCount);
        assertEquals(6, MenuController.selectedId);
        Phone.key(Phone.FIRE);
        Phone.waitForState(15, 1000);
        Phone.waitForState(7, 2000);
        assertEquals(3, PlayerStats.getLives());
    }
}
