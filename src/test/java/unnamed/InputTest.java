/*
 * Unit tests of InputHandler's static key and touch state. They call its event methods and update
 * directly, in the order the game loop's passes would.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Key and touch state as the passes of the loop see it. */
public class InputTest {
    @Test
    public void aKeyEventWaitsForTheNextPassAndAKeyIsHeldUntilLetGo() {
        // Key code -3 counts as held at once but only becomes a press on the next update. One more
        // update ends the press, while the key stays held until keyRelease.
        InputHandler.keyPress(-3);
        assertTrue(InputHandler.isLeftHeld());
        assertFalse("not this pass", InputHandler.keyPending);
        InputHandler.update();
        assertTrue(InputHandler.keyPending && InputHandler.isLeftPressed());
        assertFalse(InputHandler.isRightPressed() || InputHandler.isLeftSoftPressed());
        InputHandler.update();
        assertFalse(InputHandler.keyPending || InputHandler.isLeftPressed());
        assertTrue(InputHandler.isLeftHeld());
        InputHandler.keyRelease(-3);
        assertFalse(InputHandler.isLeftHeld());
    }

    @Test
    public void aTapLastsOnePassAndKeysAHeldTouchPressesGoWithIt() {
        // A touch shows as touched, pointerDown and held after update; after clearTouch and
        // another update only held is left.
        InputHandler.press(20, 100);
        InputHandler.update();
        assertTrue(InputHandler.touched && InputHandler.pointerDown && InputHandler.held);
        InputHandler.clearTouch();
        InputHandler.update();
        assertFalse(InputHandler.touched);
        assertTrue(InputHandler.held);
        // Letting go of the touch also lets go of a left key held at that moment.
        InputHandler.keyPress(-3);
        InputHandler.release(20, 100);
        assertFalse(InputHandler.held || InputHandler.isLeftHeld());

        // consumeTouch sets touchX to -1, which falls outside the full-screen region. The region's
        // far edge is left out, so 319, 239 is inside and x 320 is not.
        InputHandler.consumeTouch();
        assertEquals(-1, InputHandler.touchX);
        assertFalse(InputHandler.inRegion(InputHandler.touchX, InputHandler.touchY, new int[] {0, 0, 320, 240}));
        assertTrue(InputHandler.inRegion(319, 239, new int[] {0, 0, 320, 240}));
        assertFalse(InputHandler.inRegion(320, 100, new int[] {0, 0, 320, 240}));
    }
}
