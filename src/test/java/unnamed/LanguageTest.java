/*
 * Emulator tests of choosing the language, run in a_, b_ order in one game. At the first-run
 * screen, state 10, each step applies the next of three languages to GameResources.texts at once
 * and wraps round. Selecting goes on to the music question, state 11. From options, a step only
 * previews the language, and the right soft key keeps the one in force.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LanguageTest {
    @Test
    public void a_firstRunStepsWrapAndApplyAtOnce() {
        Phone.start();
        Phone.waitForState(10, 8000);
        // Right from English, id 0, gives Spanish, id 1; two more steps pass French, id 2, and
        // wrap to English, so there are three languages.
        Phone.key(Phone.RIGHT);
        Phone.waitFor("Spanish", 1000, () -> GameResources.currentId == 1);
        assertEquals("Jugar", GameResources.texts[0]);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        Phone.waitFor("the wrap to English", 1000, () -> GameResources.currentId == 0);
        // the left third of the row's line steps back, wrapping too
        Phone.tap(20, MenuController.topY + 2);
        // Stepping back from id 0 wraps round to id 2, French.
        Phone.waitFor("the wrap back to French", 1000, () -> GameResources.currentId == 2);
        // the middle selects
        Phone.tap(160, MenuController.topY + 2);
        // French is applied on selecting, so the music question already reads in French, and after
        // fire so does the main menu's first item.
        Phone.waitForState(11, 1000);
        assertEquals("Musique ?", GameResources.texts[20]);
        Phone.key(Phone.FIRE);
        Phone.waitForState(2, 1000);
        assertEquals("Jouer", GameResources.texts[MenuController.itemIds[0]]);
    }

    @Test
    public void b_fromOptionsAStepOnlyPreviewsAndBackRestores() {
        // Options, state 3, then its second row opens the language screen.
        Phone.choose(1);
        Phone.waitForState(3, 1000);
        Phone.choose(1);
        Phone.waitForState(10, 1000);
        // A right step here leaves currentId at 2 and the texts in French, and going back with the
        // right soft key keeps French.
        Phone.key(Phone.RIGHT);
        Phone.pause(200);
        assertEquals(2, GameResources.currentId);
        assertEquals("Langue", GameResources.texts[21]);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForState(3, 1000);
        assertEquals(2, GameResources.currentId);

        Phone.choose(1);
        Phone.waitForState(10, 1000);
        // A tap at x 310, the right third, then fire applies English, and the screen is still
        // state 10 afterwards.
        Phone.tap(310, MenuController.topY + 2);
        Phone.key(Phone.FIRE);
        Phone.waitFor("English applied", 1000, () -> GameResources.currentId == 0);
        assertEquals("Language", GameResources.texts[21]);
        assertEquals(10, GameCanvas.gameState);
    }
}
