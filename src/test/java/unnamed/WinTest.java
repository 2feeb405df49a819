/*
 * Emulator tests of winning, in a_ then b_ order in one game. Play is started at level 10 just
 * below its charge, so the ending begins soon.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WinTest {
    @Test
    public void a_pastLevelTenTheSquareOpensOnTheWinThenTheMenu() {
        Phone.startToMenu();
        GameCanvas.tipsSeen = true;
        // 27700 is just under 27750, so a short stretch of play ends level 10, and the level drops
        // to 0 in phase 5, the ending.
        GameCanvas.playerLevel = 10;
        // level 10 needs a charge of 75000: 27750 as percent
        GameCanvas.scoreValue = 27700;
        Phone.play();
        Phone.waitFor("the ending", 5000, () -> PlayerStats.getLevel() == 0 && PlayerStats.state == 5);
        // canAdvance stays false until the ending is over. By then the square has reached 320, the
        // screen's width, and the game returns to the main menu, where only a new game is offered.
        assertFalse(PlayerStats.canAdvance());
        Phone.waitFor("the end of the ending", 15000, PlayerStats::canAdvance);
        assertEquals("the square covers the screen", 320, Phone.field(PlayerStats.class, "squareSize"));
        Phone.waitForState(2, 4000);
        Phone.choose(0);
        Phone.waitForState(6, 1000);
        assertEquals(1, MenuController.itemCount);
    }

    @Test
    public void b_aRestartDuringTheEndingClosesItsSquare() {
        Phone.key(Phone.FIRE);
        Phone.waitForState(15, 1000);
        // New game has put the values back; loading takes them three passes on
        GameCanvas.playerLevel = 10;
        GameCanvas.scoreValue = 27700;
        Phone.waitForState(7, 2000);
        // Once the square has started to grow, pausing and restarting from the pause menu must
        // bring back level 1 with no square left.
        Phone.waitFor("the square opening", 10000, () -> (Integer) Phone.field(PlayerStats.class, "squareSize") > 0);
        Phone.canvas.hideNotify();
        Phone.waitForState(9, 1000);
        Phone.choose(1);
        Phone.waitForState(20, 1000);
        Phone.choose(1);
        Phone.waitForState(7, 1000);
        Phone.pause(300);
        assertEquals(1, PlayerStats.getLevel());
        assertEquals("no square over the new game", 0, Phone.field(PlayerStats.class, "squareSize"));
    }
}
