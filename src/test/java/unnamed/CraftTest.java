/*
 * Unit tests of Engine and Board that run without the emulator. Each test steps them by hand with
 * update in milliseconds and reads the outcome through hasCollision, getStatus, getCounters and
 * the level and ending accessors. The obstacle helper writes straight into Board's private
 * obstacles array by reflection, so a test can put an obstacle exactly where it needs one.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** The rules of the craft and the tunnel that play rests on. */
public class CraftTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts from this engine and
     * board with no state left over from another test.
     */
    private final Engine engine = new Engine(320, 240, 2500, 1);
    private final Board board = new Board(320, 240, 5, 1800, 4500, 3000, 2000, 10, 1);

    {
        // The board is tied to the engine before any test runs, so the board's hit checks follow
        // the engine's position and counters, as the tests below rely on.
        board.setEngine(engine);
    }

    @Test
    public void anObstacleHitsOnlyWhereTheCraftIsAndOnlyOnce() {
        // An obstacle at x 0.5, close in front, while the craft is still where it started: one
        // step of the board must report no hit.
        obstacle(0.5F, 0, 0.001F);
        board.update(20);
        assertFalse("beside the craft", board.hasCollision());
        // Steering right for 350 ms brings the craft over to the obstacle's side, so the same
        // obstacle now hits.
        engine.startRight();
        engine.update(350);
        obstacle(0.5F, 0, 0.001F);
        board.update(20);
        assertTrue(board.hasCollision());
        // After onHit the pending collision is gone, so a hit is reported once, not on every step.
        board.onHit();
        assertFalse(board.hasCollision());
        // Placed again after the hit, the obstacle is carried past the craft by two 20 ms steps
        // and reports no new collision.
        obstacle(0.5F, 0, 0.001F);
        board.update(20);
        board.update(20);
        assertFalse("passed", board.hasCollision());
    }

    @Test
    public void aHitDownsAndSlowsTheCraftWhichComesBackProtectedLongerWithShield() {
        // A hit downs the craft and drops its speed, status index 2, below 0.8.
        engine.onHit();
        assertTrue(engine.isDown());
        assertTrue(engine.getStatus()[2] < 0.8F);
        // After revive the craft is neither down nor active: 2499 ms of updates are not enough to
        // make it active, 2501 ms are, and it is still slow.
        engine.revive();
        assertFalse(engine.isDown() || engine.isActive());
        engine.update(2499);
        assertFalse(engine.isActive());
        engine.update(2);
        assertTrue(engine.isActive());
        assertTrue("still slow", engine.getStatus()[2] < 0.8F);

        // Two more of the first counter, the shield in the test's name, lengthen that wait by 1000
        // ms: 3499 ms are not enough, 3501 ms are.
        engine.addCounters(2, 0, 0);
        engine.onHit();
        engine.revive();
        engine.update(3499);
        assertFalse(engine.isActive());
        engine.update(2);
        assertTrue(engine.isActive());
    }

    @Test
    public void upgradesStopAtTenAndSpeedSteersFaster() {
        Engine fast = new Engine(320, 240, 2500, 1);
        // Adding 0, 4 and 20 gives {1, 5, 10}: the first two counters start at 1, the third at 0,
        // and 0 + 20 stops at ten.
        fast.addCounters(0, 4, 20);
        assertArrayEquals(new int[] {1, 5, 10}, fast.getCounters());
        // Both craft steer left for 200 ms; the one with the raised second counter ends further
        // left, at a smaller x.
        fast.startLeft();
        engine.startLeft();
        fast.update(200);
        engine.update(200);
        assertTrue(fast.getStatus()[0] < engine.getStatus()[0]);
    }

    @Test
    public void ammoClearsWhatWouldHitWhileTheLevelsShotsLast() {
        // One of the third counter gives the craft shots; an obstacle dead ahead at depth 0.2 is
        // stepped up to 100 times and must be shot down before it hits.
        engine.addCounters(0, 0, 1);
        obstacle(0, 0, 0.2F);
        board.update(20);
        for (int i = 0; i < 100 && !board.hasCollision(); ++i) {
            board.update(20);
        }
        assertFalse("shot down", board.hasCollision());
        // A second obstacle does hit within 100 steps, because the level's shots are used up.
        obstacle(0, 0, 0.2F);
        for (int i = 0; i < 100 && !board.hasCollision(); ++i) {
            board.update(20);
        }
        assertTrue("no shot left", board.hasCollision());
    }

    @Test
    public void pastTheLastLevelTheEndingRunsThenTheSquareCoversTheScreen() {
        // A board that starts at level 9: the first nextLevel goes to level 10 with a new colour,
        // and the second goes past the last level to level 0 with a negative phase, the ending.
        Board last = new Board(320, 240, 5, 1800, 4500, 3000, 2000, 10, 9);
        last.setEngine(engine);
        int color = last.getColor();
        last.nextLevel();
        assertEquals(10, last.getLevel());
        assertTrue(last.getColor() != color);
        last.nextLevel();
        assertEquals(0, last.getLevel());
        assertTrue(last.getPhase() < 0);
        // The ending completes after exactly 3000 ms: 2999 ms are not enough and one more is.
        last.update(2999);
        assertFalse(last.isCompleted());
        last.update(1);
        assertTrue(last.isCompleted());
        // Then the square grows. After 1000 ms it is 160, half the 320 width. After another 3000
        // ms it is 320, not 640, so it stops at the screen's width.
        last.update(1000);
        assertEquals(160, last.getResult().getSize());
        last.update(3000);
        assertEquals(320, last.getResult().getSize());
    }

    @Test
    public void bannerColoursTurnOnTheHueWheel() {
        // scaleAngle turns 2π radians into 360 degrees.
        assertEquals(360, MathUtil.scaleAngle(6.2831855F), 0.01F);
        // Hue 30 at full saturation and value is orange 0xFF8000, and toHsv gives back about {30,
        // 1, 1}; hue 210 also comes back within 0.5.
        int orange = Engine.fromHsv(30, 1, 1);
        assertEquals(0xFF8000, orange);
        assertArrayEquals(new float[] {30, 1, 1}, Engine.toHsv(orange), 0.5F);
        assertArrayEquals(new float[] {210, 1, 1}, Engine.toHsv(Engine.fromHsv(210, 1, 1)), 0.5F);
        // Blending black and white at 0.5 gives 0x7F7F7F, one below 0x808080 in each channel, and
        // the added 0x010101 makes up that one.
        assertEquals(0x808080, Engine.blend(0, 0xFFFFFF, 0.5F) + 0x010101);
    }

    /** Puts an obstacle in the first slot. */
    private void obstacle(float x, float y, float z) {
        // Only slot 0 is replaced. A missing field or a refused access becomes an AssertionError,
        // so the test fails rather than going on with no obstacle.
        try {
            Field slots = Board.class.getDeclaredField("obstacles");
            slots.setAccessible(true);
            ((float[][]) slots.get(board))[0] = new float[] {x, y, z};
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
