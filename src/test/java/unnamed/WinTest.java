package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class WinTest {
    @Test
    public void pastLevelTenTheSquareOpensOnTheWinThenTheMenu() {
        Phone.startToMenu();
        GameCanvas.soundOn = true;
        GameCanvas.playerLevel = 10;
        // level 10 needs a charge of 75000: 27750 as percent
        GameCanvas.scoreValue = 27700;
        Phone.play();
        Phone.waitFor("the ending", 5000, () -> PlayerStats.getLevel() == 0 && PlayerStats.state == 5);
        assertFalse(PlayerStats.canAdvance());
        Phone.waitFor("the end of the ending", 15000, PlayerStats::canAdvance);
        assertEquals("the square covers the screen", 320, Phone.field(PlayerStats.class, "barSize"));
        Phone.waitForState(2, 4000);
        Phone.choose(0);
        Phone.waitForState(6, 1000);
        assertEquals(1, MenuController.itemCount);
    }
}
