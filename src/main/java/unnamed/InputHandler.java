package unnamed;

/**
 * Keys and touch, as the canvas's event handlers hand them in. Key codes: -1 up, -2 down, -3 left,
 * -4 right, -5 fire, -6 left soft, -7 right soft. A key press or a tap that comes in during a pass
 * is handed to the next one, so none is lost between a state's checks and the end of the pass.
 */
public final class InputHandler {
    /** Regions are {x, top, width, height}: these index the last three. */
    public static final int indexTop = 1;
    public static final int indexWidth = 2;
    public static final int indexHeight = 3;
    /** A key event waits this pass; isXPressed tells which. Whoever acts on it clears it. */
    public static boolean keyPending;
    /** A tap this pass; held while the pointer stays down. pointerDown is the tap, kept even once handled. */
    public static boolean touched;
    public static boolean held;
    public static boolean pointerDown;
    public static boolean pointerMoved;
    public static boolean pointerReleasedFlag;
    public static int touchX = -1;
    public static int touchY = -1;
    public static boolean touchMode;
    private static int key;
    private static int nextKey;
    private static boolean tapped;
    /** Held keys, by minus their code. */
    private static boolean[] keysDown = new boolean[8];

    public static void keyPress(int code) {
        if (code < 0 && code > -8) {
            keysDown[-code] = true;
        }
        nextKey = code;
    }

    public static void keyRelease(int code) {
        if (code < 0 && code > -8) {
            keysDown[-code] = false;
        }
    }

    public static void press(int x, int y) {
        touchX = x;
        touchY = y;
        held = true;
        tapped = true;
    }

    public static void drag(int x, int y) {
        touchX = x;
        touchY = y;
        pointerMoved = true;
    }

    public static void release(int x, int y) {
        touchX = x;
        touchY = y;
        held = false;
        pointerReleasedFlag = true;
        clearDrag();
    }

    /** Ends a pass: what came in during it waits for the next. */
    public static void update() {
        key = nextKey;
        nextKey = 0;
        keyPending = key != 0;
        touched = pointerDown = tapped;
        tapped = false;
    }

    public static void dispose() {
        key = nextKey = 0;
        keyPending = tapped = held = false;
        clearTouch();
        keysDown = new boolean[8];
    }

    /** Clears this pass's touch events. */
    public static void clearTouch() {
        touched = pointerDown = pointerMoved = pointerReleasedFlag = false;
    }

    /** The tap is used up: its point no longer hits anything either. */
    public static void consumeTouch() {
        clearTouch();
        touchX = touchY = -1;
    }

    /** Lets go of the direction keys a held touch steers with (state 7 presses them again while it is held). */
    public static void clearDrag() {
        pointerMoved = false;
        for (int i = 1; i <= 4; ++i) {
            keysDown[i] = false;
        }
    }

    public static void readPointer(int[] point) {
        point[0] = touchX;
        point[1] = touchY;
    }

    public static boolean inRegion(int x, int y, int[] region) {
        return x >= region[0] && x < region[0] + region[indexWidth] && y >= region[indexTop] && y < region[indexTop] + region[indexHeight];
    }

    public static boolean isUpPressed() {
        return key == -1;
    }

    public static boolean isDownPressed() {
        return key == -2;
    }

    public static boolean isLeftPressed() {
        return key == -3;
    }

    public static boolean isRightPressed() {
        return key == -4;
    }

    public static boolean isFirePressed() {
        return key == -5;
    }

    public static boolean isLeftSoftPressed() {
        return key == -6;
    }

    public static boolean isRightSoftPressed() {
        return key == -7;
    }

    public static boolean isUpHeld() {
        return keysDown[1];
    }

    public static boolean isDownHeld() {
        return keysDown[2];
    }

    public static boolean isLeftHeld() {
        return keysDown[3];
    }

    public static boolean isRightHeld() {
        return keysDown[4];
    }
}
