/*
 * Drives the whole game from one canvas. A worker thread runs run(), which on each pass reads
 * input for the current gameState, switches screens through changeState, advances timers for the
 * state, then requests a repaint and waits out the rest of frameDelayMs. paint draws every state
 * into a fixed 320 by 240 back buffer and copies it to the display, rotated when the canvas is not
 * 320 wide. changeState loads resources, computes a shared layout the first time, then calls
 * initState for the menu contents and updateSoftKeys for the soft keys, and publishes the new
 * state last. The handle* helpers raise input flags during a pass and run() clears them
 * afterwards, while the shared labels array carries both menu rows and screen text.
 */
package unnamed;

import com.kitmaker.tunel3d.main.Tunnel3DMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * run() must be started on its own thread because it loops until quitRequested. The platform
 * callbacks at the end of the class mostly forward input to InputHandler or set flags, and the
 * loop acts on those flags.
 */
public final class GameCanvas extends Canvas implements Runnable{
    /**
     * Number of frameDelayMs intervals the last pass covered, from 1 to 5. run() computes it after
     * each repaint and moves nextFrameTime forward by that many intervals.
     */
    public static int frameSteps;
    /**
     * Reference time for the pacing in run(). It moves forward by frameSteps * frameDelayMs per
     * pass, so it trails the clock rather than being reset to it. paint also uses it as the clock
     * for the left soft key bob.
     */
    public static long nextFrameTime;
    /**
     * Shared text slots. Slots 0 to 4 hold menu rows. Slot 5 holds headers, the coin line and the
     * HUD lives count. Slot 6 holds help, description and score text. Slots 7 to 10 hold messages
     * and info lines. Each screen overwrites what it needs when it is entered or drawn.
     */
    public static GameConfig[] labels;
    /**
     * Screen code read by both switches in run() and by paint. changeState holds it at 22, a code
     * that no switch handles, while it rebuilds the next screen. A paint that lands during that
     * time therefore draws only the background of the buffer and the soft keys.
     */
    public static byte gameState;
    /**
     * Copy of the last state handed to initState. It is recorded even for codes that initState
     * ignores.
     */
    public static int stateCode;
    /**
     * All drawing happens here at 320 by 240 and is copied out at the end of paint, so every
     * coordinate in this class assumes that size.
     */
    private static Image backBuffer;
    private static int frameCount = 0;
    private static long lastTime;
    /**
     * Image code of the left soft key. A value of 0 hides it and also makes run() ignore the left
     * soft key. Values 1 to 5 and 7 pick an image through imageForKey. updateSoftKeys sets it on
     * each state change.
     */
    private static byte leftSoftKey = 0;
    /**
     * Right soft key image code, with the same meaning as leftSoftKey. The win overlay in state 7
     * clears both codes.
     */
    private static byte rightSoftKey = 0;
    /**
     * Set once the in-game soft key centres have been computed after the splash, so that work runs
     * only once.
     */
    private static boolean softKeysPlaced = false;
    private static int titleX;
    /**
     * Vertical centre of both soft key images during play, derived from the tallest of three soft
     * key images.
     */
    private static int softKeyCenterY;
    /**
     * Horizontal centre of the left soft key during play. The right key is mirrored at 320 minus
     * this value.
     */
    private static int softKeyCenterX;
    /**
     * Regions hold x at [0], then top, width and height at InputHandler.indexTop, indexWidth and
     * indexHeight, as changeState and initState fill them.
     */
    private static int[] leftRowBounds = {0, 0, 0, 0};
    private static int[] rightRowBounds = {0, 0, 0, 0};
    private static int[] selectorBounds = {0, 0, 0, 0};
    private static int[] leftSoftKeyRegion = {0, 0, 0, 0};
    private static int[] rightSoftKeyRegion = {0, 0, 0, 0};
    /**
     * Language id shown by the picker (state 10) while the player browses. On the first-run picker
     * it becomes GameResources.currentId as soon as it changes; from the options menu it only does
     * so on confirm. drawMenuItems passes it to each row label, and the upgrade screen uses it to
     * choose the row text offset.
     */
    private static byte currentItem = 0;
    private static int pendingCount = 0;
    /**
     * Index into GameResources.order of the language the picker shows. It wraps at
     * GameResources.count in both directions.
     */
    private static int menuCursor = 0;
    /**
     * Screen that dialogs and sub-menus go back to. In the picker it also records how the picker
     * was reached: 0 means the first-run picker after the splash, and 3 means the options menu.
     */
    private static byte returnState = 0;
    /**
     * Screen the first-run picker opens after confirm. The splash step sets it to 11.
     */
    private static byte pendingState = 0;
    /**
     * Arrow sprite size times 1.5, set by the one-time layout. It spaces the scroll arrows away
     * from the list and is also handed to MenuController as the header size.
     */
    private static int arrowBoxWidth = 0;
    private static int arrowBoxHeight = 0;
    /**
     * Guards the one-time layout in changeState. The layout reads image sizes, so it runs on the
     * first change after the splash has loaded resources and never again.
     */
    private static boolean layoutDone = false;
    /**
     * Row height from the one-time layout. State 18 enlarges MenuController.rowHeight, and every
     * exit from state 18 puts this value back.
     */
    private static int baseRowHeight = 0;
    /**
     * Half the large font height. The help screen uses it to pad its text box above and below.
     */
    private static int halfTextHeight;
    /**
     * Top of the main menu list: the title background height plus the banner shadow height plus 3
     * px.
     */
    private static int titleBottomY;
    /**
     * Top edge of the header panel on menu screens: half the background height minus the top image
     * height. Each such list starts below the header label.
     */
    private static int menuTopY;
    private static int reservedOffsetX = 0;
    private static int reservedOffsetY = 0;
    /**
     * y of the ground strip. It equals backgroundImage's height, so the strip starts right under
     * that image.
     */
    private static int bgOffsetY;
    /**
     * Last bob offset of the left soft key, stored as a side effect of paint.
     */
    private static float swayAmount;
    /**
     * Largest rise of the bob in pixels: a quarter of the soft key region height.
     */
    private static float swayHeight;
    /**
     * Set once all 12 steps have been entered on state 5, after which paint shows the credit
     * names. A left soft press clears it together with stepIndex.
     */
    private static boolean creditsShown = false;
    /**
     * Step codes for the state-5 sequence: 0 up, 1 down, 2 left, 3 right. Each step comes from a
     * direction key, or from touching the top, bottom, left or right band of the screen. All 12
     * steps must be entered in order.
     */
    private static int[] stepPattern = {0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3};
    /**
     * How many steps of stepPattern have been matched so far, from 0 to 12.
     */
    private static int stepIndex;
    /**
     * Vertical middle of the panel drawPanel drew last. paint centres the header label on it.
     */
    private static int centerY;
    /**
     * Wrap width for menu header text: the screen width minus 6 px minus two bottomImage widths.
     */
    private static int panelTextWidth = 0;
    /**
     * Set by the pause menu and by the music menu's off choice. While it is set, showNotify leaves
     * the music paused.
     */
    public static boolean paused = false;
    /**
     * Bounds that turn a held touch in state 7 into direction key presses. x below 106 or above
     * 213 steers sideways. y below minY or above maxY steers vertically, with the y limits at one
     * third and two thirds of the height above the soft keys.
     */
    private static int minX;
    private static int maxX;
    private static int minY;
    private static int maxY;
    /**
     * Raised when a game is won. From then on drawBackground adds cornerImage on every screen
     * except play, and no code here clears it.
     */
    public static boolean gameWon;
    /**
     * Box for the upgrade description in state 18: x 3, top below the coin line, width 314, and
     * height down to the soft keys. changeState fills it.
     */
    private static int[] descriptionRegion = {0, 0, 0, 0};
    /**
     * Time of the last help text draw in state 4, so each draw can pass TextRenderer the time
     * elapsed since the one before.
     */
    private static long lastDrawTime = System.currentTimeMillis();
    /**
     * Row that setDescription described last. The state 18 paint refreshes the text when
     * MenuController.selectedIndex no longer matches.
     */
    private static int lastSelectedIndex = 0;
    /**
     * True when the three upgrade rows do not fit above the soft keys. State 18 then shows one row
     * at a time with up and down arrows.
     */
    public static boolean verticalLayout = false;
    /**
     * Chosen in state 21: true when the entry with id 50 was confirmed. initState(21) uses it to
     * open on that row.
     */
    public static boolean swappedControls;
    public static boolean tipsSeen;
    public static boolean extraOption = false;
    private static boolean spareFlag = false;
    /**
     * Milliseconds counted on the splash. Each pass adds frameDelayMs whatever frameSteps is, and
     * the splash ends at 3000.
     */
    private static int elapsedTime = 0;
    /**
     * Target length of one pass in ms. The pacing, the splash count and the end-of-game timers all
     * step by this value.
     */
    private static int frameDelayMs = 50;
    /**
     * confirmPressed, leftSoftPressed and rightSoftPressed are raised by the input handlers during
     * a pass and cleared after the state switch.
     */
    private static boolean confirmPressed = false;
    private static boolean leftSoftPressed;
    private static boolean rightSoftPressed;
    /**
     * Offset from a row's top to its text: half the space the small font leaves in the row, set by
     * the one-time layout.
     */
    private static int itemTextY;
    /**
     * Tops of the five info lines in state 5. changeState spaces them two large-font heights apart
     * and centres the block between the header and the soft keys.
     */
    private static int itemY1;
    private static int itemY2;
    private static int itemY3;
    private static int itemY4;
    private static int itemY5;
    /**
     * Number of info lines the state 5 layout centres.
     */
    private static int rowCount = 5;
    /**
     * Ends the run loop after the current pass. The exit dialog sets it, and paint stops drawing
     * once it is set.
     */
    private static boolean quitRequested = false;
    /**
     * Starts true and is cleared by the first confirm in the music menu. The right soft key check
     * there also requires it to be false.
     */
    private static boolean confirmPending = true;
    /**
     * End-of-game overlay flags for state 7. Each is raised once, so the 2000 ms timer starts only
     * once per game. resetGame clears both.
     */
    private static boolean winShown = false;
    private static boolean gameOverShown = false;
    /**
     * Countdown in ms for the end-of-game overlay. It drops by frameDelayMs each pass.
     */
    private static int timerMs = 0;
    /**
     * Player values copied from PlayerStats on every pass of state 7 and handed back through
     * PlayerStats.start while loading. resetGame restores their starting values.
     */
    public static int playerLevel = 1;
    public static int livesLeft = 3;
    public static int coins;
    public static int shieldLevel;
    public static int speedLevel;
    public static int ammoLevel;
    public static int scoreValue;
    /**
     * Base width of menu rows in pixels. The one-time layout gives it to MenuController, and the
     * picker paint uses it to place its arrows.
     */
    private static int menuRowWidth = 120;
    /**
     * Upgrade level of each of the three stats shown in state 18, starting at 1. A level plus its
     * bonus is capped at 10, one bar segment per point.
     */
    private static int[] statLevels = {1, 1, 1};
    /**
     * Points added to each stat in state 18 but not yet confirmed. Each point cost one coin and is
     * refunded if the player cancels.
     */
    private static int[] statBonus = {0, 0, 0};
    /**
     * x and y filled by InputHandler.readPointer in state 5. Both start at -1.
     */
    private static int[] touchPoint = {-1, -1};
    /** Set by hideNotify on the event thread; the loop opens the pause menu on its own. */
    private static volatile boolean hideRequested = false;

    /**
     * Sets up full-screen mode, the back buffer, the language order, the label slots and the
     * music. run() must start only after this, because it uses labels and GameResources.order.
     */
    public GameCanvas() {
        this.setFullScreenMode(true);
        // Fixed size. paint rotates this buffer when the display differs in width, but never
        // scales it.
        backBuffer = Image.createImage(320, 240);
        // totalCount is GameResources.count plus one for each optional entry that GameConfig
        // enables.
        int totalCount = GameResources.count;
        if (GameConfig.hasExtraA) {
            totalCount++;
        }

        if (GameConfig.hasExtraB) {
            totalCount++;
        }

        if (GameConfig.hasExtraC) {
            totalCount++;
        }

        // three fixed entries followed by the optional ones
        GameResources.order = new int[totalCount + 1];
        GameResources.order[0] = 0;
        GameResources.order[1] = 1;
        GameResources.order[2] = 2;
        // Worked example: if count starts at 2 and only hasExtraB is set, totalCount is 3, order
        // gets 4 slots, count rises to 3, the extra is written at order[3] as 4, and count ends at
        // 4, equal to order.length.
        ++GameResources.count;
        if (GameConfig.hasExtraA) {
            GameResources.order[GameResources.count++] = 3;
        }

        if (GameConfig.hasExtraB) {
            GameResources.order[GameResources.count++] = 4;
        }

        if (GameConfig.hasExtraC) {
            GameResources.order[GameResources.count++] = 5;
        }

        // Menu row i is drawn from labels[i], and the picker measures labels[0..order.length-1],
        // so order must stay within 13 entries. labels[5] to [10] also serve as headers and free
        // text, so a list with more than five visible rows would share labels with them.
        labels = new GameConfig[13];

        for(int i = 0; i < labels.length; ++i) {
            labels[i] = new GameConfig();
        }

        // Track 0 is started with loopTrack raised, and the flag is then dropped. initState(11)
        // therefore opens the music menu on row 0 until a track is chosen there.
        MusicPlayer.init();
        MusicPlayer.loopTrack = true;
        MusicPlayer.play((byte)0, true);
        MusicPlayer.loopTrack = false;
    }

    /**
     * One pass per frame: input for the current state, the hide check, clearing of input flags,
     * timed work for the state, the music tick, a repaint and the pacing wait. Before the loop it
     * loads texts, starts sound channels 1 and 2, loads state 0 resources and shows the splash.
     * After quit it releases everything and tells the MIDlet it is destroyed.
     */
    public final void run() {
        TextLoader.load();
        gameState = 0;
        SoundManager.play(1);
        SoundManager.play(2);
        GameResources.load(0);

        while(!quitRequested) {
            // An exception ends only the current pass. It is printed, and the rest of that pass,
            // including the repaint and the pacing wait, is skipped before the loop starts over.
            try {
                // Input switch. Each case reads the inputs its screen uses and may call
                // changeState. States 0, 8, 15 and 22 take no input here.
                switch(gameState) {
                    case 2:
                        handleMenuKeys();
                        handleMenuTouch();
                        handleSoftKeys();
                        handleSoftKeyTouch();
                        // && binds tighter than ||. confirmPressed (fire key or a tap on a row)
                        // always counts. The soft key counts only while a leftSoftKey image is
                        // assigned.
                        if (confirmPressed || leftSoftPressed && leftSoftKey != 0) {
                            MusicPlayer.play((byte)0);
                            // Ids come from initState(2). Id 0 opens state 6, id 1 opens the
                            // options menu (state 3) after saving the current language in
                            // currentItem, id 2 opens state 4 and id 3 opens state 5. Each sets
                            // returnState to 2 first.
                            switch(MenuController.selectedId) {
                                case 0:
                                    returnState = 2;
                                    changeState((byte)6);
                                    break;
                                case 1:
                                    currentItem = GameResources.currentId;
                                    returnState = 2;
                                    changeState((byte)3);
                                    break;
                                case 2:
                                    returnState = 2;
                                    changeState((byte)4);
                                    break;
                                case 3:
                                    returnState = 2;
                                    changeState((byte)5);
                                    break;
                                default:
                                    break;
                            }
                        }

                        // Here the right soft key shows image 4 (see updateSoftKeys) and opens the
                        // exit dialog, state 17, which comes back to this menu on cancel.
                        if (rightSoftPressed && rightSoftKey != 0) {
                            MusicPlayer.play((byte)1);
                            returnState = 2;
                            changeState((byte)17);
                        }
                        break;
                    case 3:
                        handleMenuKeys();
                        handleMenuTouch();
                        handleSoftKeys();
                        handleSoftKeyTouch();
                        if (confirmPressed || leftSoftPressed && leftSoftKey != 0) {
                            MusicPlayer.play((byte)0);
                            // Ids from initState(3): 7 opens the music menu, 8 the language picker
                            // and 48 the controls menu.
                            switch(MenuController.selectedId) {
                                case 7:
                                    returnState = 3;
                                    changeState((byte)11);
                                    break;
                                case 8:
                                    // returnState is set before changeState(10) because
                                    // updateSoftKeys(10) reads it to show the back key.
                                    // currentItem can be set afterwards because nothing in that
                                    // change reads it.
                                    returnState = 3;
                                    changeState((byte)10);
                                    currentItem = GameResources.currentId;
                                    break;
                                case 48:
                                    returnState = 3;
                                    changeState((byte)21);
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (rightSoftPressed && rightSoftKey != 0) {
                            MusicPlayer.play((byte)1);
                            changeState((byte)2);
                        }
                        break;
                    // Help screen. Only the left soft key, image 1, acts, and it returns to the
                    // main menu.
                    case 4:
                        handleSoftKeys();
                        handleSoftKeyTouch();
                        if (leftSoftPressed && leftSoftKey != 0) {
                            MusicPlayer.play((byte)1);
                            changeState((byte)2);
                        }
                        break;
                    case 5:
                        // entering the direction sequence here reveals the credits
                        if (!creditsShown) {
                            // Touch bands on the 320 by 240 buffer, with exclusive limits. Up is x
                            // 80 to 240 with y under 80. Down uses the same x with y over 160.
                            // Left is x under 106 with y 60 to 180, and right is x over 214 with
                            // the same y. A tap at (160, 30) counts as an up step when up is
                            // expected.
                            InputHandler.readPointer(touchPoint);
                            // A touch is tested first. Key input is read only while no pointer is
                            // down.
                            if (InputHandler.pointerDown) {
                                // Every branch reads stepPattern[stepIndex] before its length
                                // check. The read stays in range only because creditsShown is set
                                // as soon as stepIndex reaches 12, and that stops this block from
                                // running. A touch or key that does not match the expected step is
                                // ignored; it does not restart the sequence.
                                if (touchPoint[0] > 80 && touchPoint[0] < 240 && touchPoint[1] > 0 && touchPoint[1] < 80 && stepPattern[stepIndex] == 0) {
                                    if (stepIndex < stepPattern.length) {
                                        ++stepIndex;
                                    }
                                } else if (touchPoint[0] > 80 && touchPoint[0] < 240 && touchPoint[1] > 160 && touchPoint[1] < 240 && stepPattern[stepIndex] == 1) {
                                    if (stepIndex < stepPattern.length) {
                                        ++stepIndex;
                                    }
                                } else if (touchPoint[0] > 0 && touchPoint[0] < 106 && touchPoint[1] > 60 && touchPoint[1] < 180 && stepPattern[stepIndex] == 2) {
                                    if (stepIndex < stepPattern.length) {
                                        ++stepIndex;
                                    }
                                } else if (touchPoint[0] > 214 && touchPoint[0] < 320 && touchPoint[1] > 60 && touchPoint[1] < 180 && stepPattern[stepIndex] == 3 && stepIndex < stepPattern.length) {
                                    ++stepIndex;
                                }
                            } else if (InputHandler.keyPending && InputHandler.isUpPressed() && stepPattern[stepIndex] == 0) {
                                if (stepIndex < stepPattern.length) {
                                    ++stepIndex;
                                }
                            } else if (InputHandler.keyPending && InputHandler.isDownPressed() && stepPattern[stepIndex] == 1) {
                                if (stepIndex < stepPattern.length) {
                                    ++stepIndex;
                                }
                            } else if (InputHandler.keyPending && InputHandler.isLeftPressed() && stepPattern[stepIndex] == 2) {
                                if (stepIndex < stepPattern.length) {
                                    ++stepIndex;
                                }
                            } else if (InputHandler.keyPending && InputHandler.isRightPressed() && stepPattern[stepIndex] == 3 && stepIndex < stepPattern.length) {
                                ++stepIndex;
                            }

                            if (stepIndex == stepPattern.length) {
                                creditsShown = true;
                            }
                        }

                        // Any left soft press clears the sequence, so a later visit starts at step
                        // 0 with the info lines showing again.
                        handleSoftKeys();
                        handleSoftKeyTouch();
                        if (leftSoftPressed) {
                            creditsShown = false;
                            stepIndex = 0;
                        }

                        if (leftSoftPressed && leftSoftKey != 0) {
                            MusicPlayer.play((byte)1);
                            changeState((byte)2);
                        }
                        break;
                    // New game menu. With no lives left it offers only id 6, which resets the game
                    // and goes straight to loading (state 15). Otherwise id 5 continues into
                    // loading, and id 6 asks for confirmation in state 13 first.
                    case 6:
                        handleMenuKeys();
                        handleMenuTouch();
                        handleSoftKeys();
                        handleSoftKeyTouch();
                        if (confirmPressed || leftSoftPressed && leftSoftKey != 0) {
                            MusicPlayer.play((byte)0);
                            if (livesLeft == 0) {
                                switch(MenuController.selectedId) {
                                    case 6:
                                        returnState = 6;
                                        resetGame();
                                        PlayerStats.stop();
                                        changeState((byte)15);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                switch(MenuController.selectedId) {
                                    case 5:
                                        returnState = 6;
                                        changeState((byte)15);
                                        break;
                                    case 6:
                                        returnState = 6;
                                        changeState((byte)13);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                        if (rightSoftPressed && rightSoftKey != 0) {
                            returnState = 6;
                            MusicPlayer.play((byte)1);
                            changeState((byte)2);
                        }
                        break;
                    // Play screen. A tap only clears the drag state, while a touch held across
                    // passes is turned into direction key presses on every pass.
                    case 7:
                        handleSoftKeys();
                        handleSoftKeyTouch();
                        if (InputHandler.touchMode) {
                            if (InputHandler.touched) {
                                InputHandler.clearDrag();
                            } else if (InputHandler.held) {
                                InputHandler.clearDrag();
                                // a held touch outside the soft keys steers like the direction keys
                                if (InputHandler.held && !InputHandler.inRegion(InputHandler.touchX, InputHandler.touchY, leftSoftKeyRegion) && !InputHandler.inRegion(InputHandler.touchX, InputHandler.touchY, rightSoftKeyRegion)) {
                                    // Example with a soft key region top of 199: minY is 66 and
                                    // maxY is 132, so a hold at (50, 40) sends both -3 and -1 in
                                    // the same pass. A hold inside the middle third of both axes
                                    // sends nothing.
                                    if (InputHandler.touchX < minX) {
                                        InputHandler.keyPress(-3);
                                    } else if (InputHandler.touchX > maxX) {
                                        InputHandler.keyPress(-4);
                                    }

                                    if (InputHandler.touchY < minY) {
                                        InputHandler.keyPress(-1);
                                    } else if (InputHandler.touchY > maxY) {
                                        InputHandler.keyPress(-2);
                                    }
                                }
                            }
                        }

                        // mode 0 is the only mode in which the soft keys open other screens. Modes
                        // 1 and 2 only raise PlayerStats.advance.
                        if (leftSoftPressed && leftSoftKey != 0) {
                            switch(PlayerStats.state) {
                                case 0:
                                    MusicPlayer.play((byte)0);
                                    // Opening the upgrade screen (state 18) pauses PlayerStats
                                    // without pausing the music or setting paused.
                                    PlayerStats.pause();
                                    changeState((byte)18);
                                    break;
                                case 1:
                                case 2:
                                    PlayerStats.advance = true;
                                    break;
                                default:
                                    break;
                            }
                        }

                        // In mode 0 the right soft key shows image 5 and opens the pause menu. It
                        // stops the game and the music and sets paused.
                        if (rightSoftPressed && rightSoftKey != 0) {
                            switch(PlayerStats.state) {
                                case 0:
                                    MusicPlayer.play((byte)0);
                                    PlayerStats.pause();
                                    paused = true;
                                    MusicPlayer.pause();
                                    changeState((byte)9);
                                    break;
                                default:
                                    break;
                            }
                        }

                        // PlayerStats reads its own input after the soft keys. handleSoftKeys has
                        // already cleared keyPending if the pending key was a soft key.
                        PlayerStats.handleInput();
                        break;
                    // Pause menu. Id 5 resumes play. Id 6 asks to restart (state 20), id 7 opens
                    // the music menu and id 15 asks to quit to the main menu (state 14). Each
                    // choice other than resume sets returnState to 9 so that those screens come
                    // back here.
                    case 9:
                        handleMenuKeys();
                        handleMenuTouch();
                        handleSoftKeys();
                        handleSoftKeyTouch();
                        if (!confirmPressed && (!leftSoftPressed || leftSoftKey == 0)) {
                            break;
                        }
                        MusicPlayer.play((byte)0);
                        switch(MenuController.selectedId) {
                            case 5:
                                paused = false;
                                MusicPlayer.resume();
                                changeState((byte)7);
                                PlayerStats.resume();
                                break;
                            case 6:
                                returnState = 9;
                                changeState((byte)20);
                                break;
                            case 7:
                                returnState = 9;
                                changeState((byte)11);
                                break;
                            case 15:
                                returnState = 9;
                                changeState((byte)14);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 10: {
                        boolean confirm = false;
                        boolean stepForward = false;
                        boolean stepBack = false;
                        // While no language is chosen, label 0 is rebuilt on every pass from
                        // currentItem. Its text is the entry at index 27 plus the language id.
                        if (GameResources.currentId == -1) {
                            labels[0].setLabel(GameResources.texts[27 + currentItem], GameResources.smallFont, 320, GameResources.smallFont.getHeight(), currentItem);
                        }

                        // The left key steps the list backwards and the right key forwards; the
                        // one-row list itself does not move.
                        if (InputHandler.keyPending && InputHandler.isLeftPressed()) {
                            MenuController.moveNext();
                            InputHandler.keyPending = false;
                            stepBack = true;
                        } else if (InputHandler.keyPending && InputHandler.isRightPressed()) {
                            MenuController.movePrevious();
                            InputHandler.keyPending = false;
                            stepForward = true;
                        } else if (InputHandler.keyPending && InputHandler.isFirePressed()) {
                            confirm = true;
                            InputHandler.keyPending = false;
                        }

                        // Taps left or right of the row step the list the same way as the keys,
                        // and a tap on the row itself confirms. The bounds come from
                        // initState(10).
                        if (InputHandler.touched && InputHandler.inRegion(InputHandler.touchX, InputHandler.touchY, leftRowBounds)) {
                            stepBack = true;
                        }

                        if (InputHandler.touched && InputHandler.inRegion(InputHandler.touchX, InputHandler.touchY, rightRowBounds)) {
                            stepForward = true;
                        }

                        if (InputHandler.touched && InputHandler.inRegion(InputHandler.touchX, InputHandler.touchY, selectorBounds)) {
                            confirm = true;
                        }

                        if (MenuController.hitTest(InputHandler.touchX, InputHandler.touchY)) {
                            handleSoftKeys();
                        }

                        handleSoftKeys();
                        handleSoftKeyTouch();
                        // Example: with count 4 and menuCursor 3, the cursor wraps to 0 and
                        // currentItem becomes order[0].
                        if (stepForward) {
                            InputHandler.consumeTouch();
                            menuCursor = (menuCursor + 1) % GameResources.count;
                            currentItem = (byte)GameResources.order[menuCursor];
                            // Outside the options path, which here means the first-run picker, the
                            // new language takes effect at once: currentId changes, resources are
                            // refreshed and the screen is rebuilt in that language. From options
                            // only the label changes until confirm.
                            if (returnState != 3) {
                                GameResources.currentId = currentItem;
                                GameResources.refresh(0);
                                initState(gameState);
                            }

                            labels[0].setLabel(GameResources.texts[27 + currentItem], GameResources.smallFont, 320, GameResources.smallFont.getHeight(), currentItem);
                        }

                        if (stepBack) {
                            InputHandler.consumeTouch();
                            // Stepping back from 0 wraps to the last entry, GameResources.count -
                            // 1.
                            --menuCursor;
                            if (menuCursor < 0) {
                                menuCursor = GameResources.count - 1;
                            }

                            currentItem = (byte)GameResources.order[menuCursor];
                            if (returnState != 3) {
                                GameResources.currentId = currentItem;
                                GameResources.refresh(0);
                                initState(gameState);
                            }

                            labels[0].setLabel(GameResources.texts[27 + currentItem], GameResources.smallFont, 320, GameResources.smallFont.getHeight(), currentItem);
                        }

                        if (confirm || leftSoftPressed && leftSoftKey != 0) {
                            MusicPlayer.play((byte)0);
                            // The first-run picker commits the language and moves on to
                            // pendingState, leaving the main menu as the way back. From options,
                            // confirm commits and rebuilds the picker in the new language, and the
                            // player stays on this screen.
                            if (returnState == 0) {
                                returnState = 2;
                                GameResources.currentId = currentItem;
                                changeState(pendingState);
                                InputHandler.consumeTouch();
                            } else {
                                GameResources.currentId = currentItem;
                                GameResources.refresh(0);
                                initState(gameState);
                                labels[0].setLabel(GameResources.texts[27 + currentItem], GameResources.smallFont, 320, GameResources.smallFont.getHeight(), currentItem);
                                InputHandler.consumeTouch();
                            }
                        }

                        // Back is offered only from options, as image 2. The first-run picker has
                        // no right key.
                        if (rightSoftPressed && rightSoftKey != 0 && returnState == 3) {
                            // the cursor goes back too, so later steps start from that item
                            pointPickerAtLanguage();
                            MusicPlayer.play((byte)1);
                            changeState(returnState);
                        }
                        break;
                    }
                    case 11:
                        handleMenuKeys();
                        handleMenuTouch();
                        handleSoftKeys();
                        handleSoftKeyTouch();
                        if (confirmPressed || leftSoftPressed && leftSoftKey != 0) {
                            // Ids match the rows set by initState(11). Id 17 on row 0 turns the
                            // music off. Ids 47, 46 and 45 on rows 1 to 3 set trackIndex to 1, 2
                            // and 3, so trackIndex equals the row, and initState uses it to reopen
                            // on that row.
                            switch(MenuController.selectedId) {
                                case 17:
                                    MusicPlayer.loopTrack = false;
                                    MusicPlayer.pause();
                                    paused = true;
                                    break;
                                case 45:
                                    MusicPlayer.trackIndex = 3;
                                    MusicPlayer.loopTrack = true;
                                    paused = false;
                                    // From the pause menu (returnState 9) the new track is only
                                    // recorded. The music stays paused there and is not restarted.
                                    if (returnState != 9) {
                                        MusicPlayer.stop();
                                        MusicPlayer.play((byte)0, true, 0);
                                    }
                                    break;
                                case 46:
                                    MusicPlayer.trackIndex = 2;
                                    MusicPlayer.loopTrack = true;
                                    paused = false;
                                    if (returnState != 9) {
                                        MusicPlayer.stop();
                                        MusicPlayer.play((byte)0, true, 0);
                                    }
                                    break;
                                case 47:
                                    MusicPlayer.trackIndex = 1;
                                    MusicPlayer.loopTrack = true;
                                    paused = false;
                                    if (returnState != 9) {
                                        MusicPlayer.stop();
                                        MusicPlayer.play((byte)0, true, 0);
                                    }
                                    break;
                                default:
                                    break;
                            }

                            // Any confirm, even on a row with no case, leaves this menu for
                            // returnState.
                            confirmPending = false;
                            changeState(returnState);
                        }

                        if (rightSoftPressed && !confirmPending && rightSoftKey != 0) {
                            MusicPlayer.play((byte)1);
                            changeState(returnState);
                        }
                        break;
                    // Yes/no dialogs. Id 17 goes back. Id 18 in state 13, reached from the new
                    // game menu, resets the game and loads it. Id 18 in state 20, reached from the
                    // pause menu, resets the game and resumes play directly without loading.
                    case 13:
                    case 20:
                        handleMenuKeys();
                        handleMenuTouch();
                        handleSoftKeys();
                        handleSoftKeyTouch();
                        if (confirmPressed || leftSoftPressed && leftSoftKey != 0) {
                            MusicPlayer.play((byte)0);
                            switch(MenuController.selectedId) {
                                case 17:
                                    changeState(returnState);
                                    break;
                                case 18:
                                    if (gameState == 13) {
                                        resetGame();
                                        paused = false;
                                        PlayerStats.stop();
                                        changeState((byte)15);
                                    } else if (gameState == 20) {
                                        resetGame();
                                        PlayerStats.resume();
                                        paused = false;
                                        MusicPlayer.resume();
                                        changeState((byte)7);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (rightSoftPressed && rightSoftKey != 0) {
                            MusicPlayer.play((byte)1);
                            changeState(returnState);
                        }
                        break;
                    // Quit-to-menu dialog from the pause menu. Confirming releases and reloads
                    // resources, unpauses the music when it came from the pause menu, and plays
                    // track 0 before the main menu opens.
                    case 14:
                        handleMenuKeys();
                        handleMenuTouch();
                        handleSoftKeys();
                        handleSoftKeyTouch();
                        if (confirmPressed || leftSoftPressed && leftSoftKey != 0) {
                            MusicPlayer.play((byte)0);
                            switch(MenuController.selectedId) {
                                case 17:
                                    changeState(returnState);
                                    break;
                                case 18:
                                    GameResources.release();
                                    GameResources.load(gameState);
                                    if (returnState == 9) {
                                        paused = false;
                                        MusicPlayer.resume();
                                    }

                                    MusicPlayer.play((byte)0);
                                    changeState((byte)2);
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (rightSoftPressed && rightSoftKey != 0) {
                            MusicPlayer.play((byte)1);
                            changeState(returnState);
                        }
                        break;
                    // Exit dialog from the main menu. Confirming pauses the music and ends the
                    // loop once this pass is done.
                    case 17:
                        handleMenuKeys();
                        handleMenuTouch();
                        handleSoftKeys();
                        handleSoftKeyTouch();
                        if (confirmPressed || leftSoftPressed && leftSoftKey != 0) {
                            MusicPlayer.play((byte)0);
                            switch(MenuController.selectedId) {
                                case 17:
                                    changeState((byte)2);
                                    break;
                                case 18:
                                    MusicPlayer.pause();
                                    quitRequested = true;
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (rightSoftPressed && rightSoftKey != 0) {
                            MusicPlayer.play((byte)1);
                            changeState((byte)2);
                        }
                        break;
                    case 18: {
                        boolean lowerStat = false;
                        boolean raiseStat = false;
                        handleMenuKeys();
                        if (!verticalLayout) {
                            handleMenuTouch();
                        } else if (InputHandler.touchMode && (InputHandler.pointerMoved || InputHandler.pointerReleasedFlag || InputHandler.touched)) {
                            // Example with a 16 by 16 arrow: a touch counts only with x from 149
                            // to 171, and it is near the up arrow when y is under 20. The down
                            // arrow's centre adds the border, twice the spacing and a bar height
                            // below the first arrow.
                            boolean inRange = Math.abs(160 - InputHandler.touchX) < GameResources.arrowSprite.getWidth() * 3 / 4;
                            boolean nearUpArrow = inRange && Math.abs((GameResources.arrowSprite.getHeight() >> 1) - InputHandler.touchY) < GameResources.arrowSprite.getHeight() * 3 / 4;
                            int downArrowY = GameResources.arrowSprite.getHeight() * 3 / 2 + GameResources.borderTop.getHeight() + (GameConfig.spacingFor(GameResources.currentId) << 1) + GameResources.barImages[0].getHeight();
                            boolean nearDownArrow = inRange && Math.abs(downArrowY - InputHandler.touchY) < GameResources.arrowSprite.getHeight() * 3 / 4;
                            if (inRange && InputHandler.touched) {
                                if (nearUpArrow) {
                                    MenuController.movePrevious();
                                } else if (nearDownArrow) {
                                    MenuController.moveNext();
                                }

                                // clearTouch resets the pointer state, and touched is raised again
                                // so the stat checks below still see this tap.
                                InputHandler.clearTouch();
                                InputHandler.touched = true;
                            }
                        }

                        handleSoftKeys();
                        handleSoftKeyTouch();
                        // Right and left change points on the focused stat. Up and down, read by
                        // handleMenuKeys above, change the focused row.
                        if (InputHandler.keyPending && InputHandler.isRightPressed()) {
                            raiseStat = true;
                            InputHandler.keyPending = false;
                        }

                        if (InputHandler.keyPending && InputHandler.isLeftPressed()) {
                            lowerStat = true;
                            InputHandler.keyPending = false;
                        }

                        if (InputHandler.touched && InputHandler.touchY >= MenuController.topY && InputHandler.touchY <= MenuController.bottomY) {
                            // The shift binds after the additions. With a 200 px bar and a 20 px
                            // cursor, taps left of x 70 lower the stat and taps right of x 250
                            // raise it, within the list's y range.
                            if (InputHandler.touchX < 320 - GameResources.barImages[0].getWidth() + GameResources.cursorSprite.getWidth() >> 1) {
                                lowerStat = true;
                                InputHandler.touched = false;
                            } else if (InputHandler.touchX > 320 + GameResources.barImages[0].getWidth() - GameResources.cursorSprite.getWidth() >> 1) {
                                raiseStat = true;
                                InputHandler.touched = false;
                            }
                        }

                        // Raising needs a coin and a level plus bonus under 10. Example: level 4
                        // with bonus 5 gives 9, so one more point is allowed, and the next raise,
                        // at 10, is refused.
                        if (raiseStat && coins > 0 && statBonus[MenuController.selectedIndex] + statLevels[MenuController.selectedIndex] < 10) {
                            ++statBonus[MenuController.selectedIndex];
                            --coins;
                        }

                        if (lowerStat && statBonus[MenuController.selectedIndex] > 0) {
                            --statBonus[MenuController.selectedIndex];
                            ++coins;
                        }

                        // The row height and gap are restored with the same formula as the
                        // one-time layout before leaving, because initState(18) had enlarged them.
                        if (leftSoftPressed && leftSoftKey != 0) {
                            MusicPlayer.play((byte)0);
                            MenuController.rowHeight = baseRowHeight;
                            if (InputHandler.touchMode) {
                                MenuController.listOffset = MenuController.rowHeight >> 1;
                            } else {
                                MenuController.listOffset = MenuController.rowHeight >> 2;
                            }

                            changeState((byte)19);
                        }

                        // Cancel refunds every unconfirmed point and returns to play.
                        if (rightSoftPressed && rightSoftKey != 0) {
                            MusicPlayer.play((byte)1);
                            MenuController.rowHeight = baseRowHeight;
                            if (InputHandler.touchMode) {
                                MenuController.listOffset = MenuController.rowHeight >> 1;
                            } else {
                                MenuController.listOffset = MenuController.rowHeight >> 2;
                            }

                            for(int i = 0; i < 3; ++i) {
                                coins += statBonus[i];
                                statBonus[i] = 0;
                            }

                            changeState((byte)7);
                            paused = false;
                            PlayerStats.resume();
                        }
                        break;
                    }
                    case 19:
                        handleMenuKeys();
                        handleMenuTouch();
                        handleSoftKeys();
                        handleSoftKeyTouch();
                        if (confirmPressed || leftSoftPressed && leftSoftKey != 0) {
                            MusicPlayer.play((byte)0);
                            switch(MenuController.selectedId) {
                                case 17:
                                    changeState((byte)18);
                                    break;
                                case 18:
                                    // Confirming adds each bonus to its level and passes all three
                                    // to PlayerStats.spend. coins was already lowered here, and
                                    // state 7 reloads it from PlayerStats.getPoints on every pass.
                                    // Going back to state 18 instead keeps the bonuses.
                                    for(int i = 0; i < 3; ++i) {
                                        statLevels[i] += statBonus[i];
                                    }

                                    PlayerStats.spend(statBonus[0], statBonus[1], statBonus[2]);
                                    statBonus[0] = 0;
                                    statBonus[1] = 0;
                                    statBonus[2] = 0;
                                    changeState((byte)7);
                                    paused = false;
                                    PlayerStats.resume();
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (rightSoftPressed && rightSoftKey != 0) {
                            MusicPlayer.play((byte)1);
                            changeState((byte)18);
                        }
                        break;
                    // Controls menu. A confirm applies the choice at once and keeps the menu open,
                    // and the marker row (scrollIndex) follows the choice.
                    case 21:
                        handleMenuKeys();
                        handleMenuTouch();
                        handleSoftKeys();
                        handleSoftKeyTouch();
                        if (confirmPressed || leftSoftPressed && leftSoftKey != 0) {
                            MusicPlayer.play((byte)0);
                            swappedControls = MenuController.selectedId == 50;
                            MenuController.scrollIndex = MenuController.selectedIndex = swappedControls ? 1 : 0;
                        }

                        if (rightSoftPressed && rightSoftKey != 0) {
                            MusicPlayer.play((byte)1);
                            changeState((byte)3);
                        }
                        break;
                    default:
                        break;
                }

                // Only this thread changes state, so a hide waits for the pass to end.
                if (hideRequested) {
                    hideRequested = false;
                    // Only play turns into the pause menu. paused stays false here, but showNotify
                    // still skips resuming the music because gameState is then 9.
                    if (gameState == 7) {
                        changeState((byte)9);
                        GameResources.refresh(0);
                    }
                }

                // The touch state and the three press flags are cleared at the end of every pass,
                // so a press no case used does not carry into the next pass or screen.
                InputHandler.clearTouch();
                confirmPressed = false;
                leftSoftPressed = false;
                rightSoftPressed = false;
                // Timed work, after input: the splash countdown, play updates and loading steps.
                switch(gameState) {
                    case 0:
                        // 3000 ms at 50 ms per pass is 60 passes, however long each pass actually
                        // takes.
                        elapsedTime += frameDelayMs;
                        if (elapsedTime >= 3000) {
                            pendingState = 11;
                            // -1 means no language has been chosen yet. Assets are then prepared
                            // before the picker opens.
                            if (GameResources.currentId == -1) {
                                GameResources.ensureAssets();
                                GameResources.prepare();
                            }

                            pointPickerAtLanguage();

                            GameResources.refresh(0);
                            // Without a language the first-run picker opens with returnState 0.
                            // Otherwise the music menu opens directly, with the main menu as its
                            // way back.
                            if (GameResources.currentId == -1) {
                                returnState = 0;
                                changeState((byte)10);
                            } else {
                                returnState = 2;
                                changeState(pendingState);
                            }

                            // Only once resources are ready. The in-game soft key centre is
                            // computed from the larger of three soft key images.
                            if (!softKeysPlaced && GameResources.resourcesReady) {
                                int width = Math.max(Math.max(GameResources.keyImage1.getWidth(), GameResources.keyImage5.getWidth()), GameResources.keyImage3.getWidth());
                                int height = Math.max(Math.max(GameResources.keyImage1.getHeight(), GameResources.keyImage5.getHeight()), GameResources.keyImage3.getHeight());
                                titleX = (GameResources.keyImage1.getWidth() >> 1) + 5;
                                // With the tallest soft key image 36 high and the widest 40 wide,
                                // softKeyCenterY is 216 and softKeyCenterX is 30. paint() draws
                                // the left soft image centred there during state 7, and the right
                                // one mirrored at 320 - 30.
                                softKeyCenterY = 240 - (height << 3) / 12;
                                softKeyCenterX = width * 9 / 12;
                                softKeysPlaced = true;
                            }
                        }
                        break;
                    case 7:
                        // The HUD and the later menus read these copies rather than PlayerStats
                        // itself, apart from the lives count that paint draws.
                        PlayerStats.update();
                        coins = PlayerStats.getPoints();
                        livesLeft = PlayerStats.getLives();
                        scoreValue = PlayerStats.getChargePercent();
                        playerLevel = PlayerStats.getLevel();
                        shieldLevel = PlayerStats.getCounterA();
                        speedLevel = PlayerStats.getCounterB();
                        ammoLevel = PlayerStats.getCounterC();
                        // First pass after a loss: show the overlay and start a 2000 ms timer. The
                        // break skips the countdown on this pass.
                        if (PlayerStats.canAdvance() && !gameOverShown && livesLeft == 0) {
                            gameOverShown = true;
                            timerMs = 2000;
                            break;
                        }

                        // The countdown runs for 41 passes at 50 ms, because after 40 steps
                        // timerMs is exactly 0, which is not below 0. The main menu follows.
                        if (PlayerStats.canAdvance() && livesLeft == 0) {
                            timerMs -= frameDelayMs;
                            if (timerMs < 0) {
                                changeState((byte)2);
                            }
                            break;
                        }

                        // First pass after a win: hide both soft keys, set the win texts in labels
                        // 7 and 8 and start the same 2000 ms timer.
                        if (PlayerStats.canAdvance() && livesLeft > 0 && !winShown) {
                            winShown = true;
                            gameWon = true;
                            timerMs = 2000;
                            leftSoftKey = 0;
                            rightSoftKey = 0;
                            labels[7].setLabel(GameResources.texts[42], GameResources.smallFont, 320, GameResources.smallFont.getHeight(), GameResources.currentId);
                            labels[8].setLabel(GameResources.texts[43], GameResources.largeFont, 320, GameResources.largeFont.getHeight(), GameResources.currentId);
                            labels[8].setFont(GameResources.largeFont);
                            break;
                        }

                        // When the win countdown ends, livesLeft becomes 0, so the new game menu
                        // then offers only a fresh start.
                        if (PlayerStats.canAdvance() && livesLeft > 0 && (timerMs -= frameDelayMs) < 0) {
                            livesLeft = 0;
                            changeState((byte)2);
                        }
                        break;
                    // tickLoading advances one step per pass. The pass in which loadProgress
                    // reaches 10 switches to play and resumes PlayerStats if it is active, so
                    // loading lasts 10 passes.
                    case 15:
                        tickLoading();
                        if (GameResources.loadProgress == GameResources.loadTarget) {
                            if (PlayerStats.isActive()) {
                                PlayerStats.resume();
                            }

                            changeState((byte)7);
                        }
                        break;
                    default:
                        break;
                }

                // repaint only queues a paint. paint runs later on the platform's thread and reads
                // the same static state.
                MusicPlayer.tick();
                this.repaint();
                InputHandler.update();
                ++frameCount;
                // count how many frame steps elapsed, capped at 5
                lastTime = System.currentTimeMillis();
                // Example: with nextFrameTime 1000 and the clock at 1130, frameSteps is 2 and
                // nextFrameTime becomes 1100. At 1600 the count of 12 is capped to 5, so
                // nextFrameTime reaches only 1250 and later passes skip the wait until it catches
                // up.
                frameSteps = (int)((lastTime - nextFrameTime) / frameDelayMs);
                if (frameSteps > 5) {
                    frameSteps = 5;
                }

                // At 1020 the count is 0. The thread then yields until 1050 and counts a single
                // step.
                if (frameSteps == 0) {
                    frameSteps = 1;

                    while(System.currentTimeMillis() - nextFrameTime < frameDelayMs) {
                        Thread.yield();
                    }
                }

                nextFrameTime += frameSteps * frameDelayMs;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Cleanup after the loop, ending with the MIDlet's notifyDestroyed.
        GameResources.release();
        GameResources.unloadAll();
        SoundManager.stop(2);
        SoundManager.stop(1);
        InputHandler.dispose();
        System.gc();
        Tunnel3DMidlet.ms_vMIDlet.notifyDestroyed();
    }

    /**
     * Draws the current state into backBuffer, then both soft key images, then copies the buffer
     * to the screen. Before resources are ready only the splash is drawn. An exception is printed
     * and that frame is dropped.
     */
    public final void paint(Graphics g) {
        try {
            if (quitRequested) {
                return;
            }

            // When neither condition holds, nothing at all is drawn to g, not even the previous
            // buffer.
            if (GameResources.resourcesReady || gameState == 0) {
                Graphics graphics = backBuffer.getGraphics();
                switch(gameState) {
                    case 0:
                        // State 0 resources are loaded on every splash frame. Then splashImage is
                        // centred on white.
                        GameResources.load(gameState);
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(0, 0, 320, 240);
                        graphics.drawImage(GameResources.splashImage, 160, 120, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 2:
                        drawBackground(graphics, true, true);
                        drawMenuItems(graphics);
                        break;
                    case 3:
                    // Menu screens share one layout: the background without the banner, the list
                    // rows, then the header panel with its label.
                    case 6:
                    case 9:
                    case 11:
                    case 13:
                    case 14:
                    case 17:
                    case 19:
                    case 20:
                    case 21:
                        drawBackground(graphics, false, false);
                        drawMenuItems(graphics);
                        drawPanel(graphics, labels[5]);
                        // drawPanel sets centerY as a side effect, so it must run before
                        // labels[5] is centred on it.
                        labels[5].paint(graphics, GameResources.smallFont, 160, centerY - (labels[5].getLabelHeight(GameResources.smallFont, GameResources.currentId) >> 1), (byte)1, GameResources.currentId);
                        break;
                    case 10:
                        drawBackground(graphics, false, false);
                        drawMenuItems(graphics);
                        GameResources.cursorSprite.setFrame(0);
                        // Frames 0 and 1 of the cursor sprite sit left and right of the single
                        // picker row, kept at least 16 px inside each edge. The second one reuses
                        // the first one's y.
                        GameResources.cursorSprite.setPosition(Math.max(16, 160 - (menuRowWidth << 1) / 3 - 17 - (GameResources.selectorLeft.getWidth() << 1) - GameResources.cursorSprite.getWidth()), MenuController.topY + (MenuController.rowHeight >> 1) - (GameResources.cursorSprite.getHeight() >> 1));
                        GameResources.cursorSprite.paint(graphics);
                        GameResources.cursorSprite.setFrame(1);
                        GameResources.cursorSprite.setPosition(Math.min(304 - GameResources.cursorSprite.getWidth(), 160 + (menuRowWidth << 1) / 3 + (GameResources.selectorRight.getWidth() << 1) + 17), GameResources.cursorSprite.getY());
                        GameResources.cursorSprite.paint(graphics);
                        drawPanel(graphics, labels[5]);
                        labels[5].paint(graphics, GameResources.smallFont, 160, centerY - (labels[5].getLabelHeight(GameResources.smallFont, GameResources.currentId) >> 1), (byte)1, GameResources.currentId);
                        break;
                    case 4: {
                        drawBackground(graphics, false, false);
                        // Help text box: it starts below the title line plus a large-font height,
                        // and it ends a large-font height above the soft keys' top.
                        int textTop = 9 + GameResources.borderTop.getHeight() + GameResources.smallFont.getHeight() + (halfTextHeight << 1);
                        int textCenterY = textTop + (rightSoftKeyRegion[InputHandler.indexTop] - 6 - GameResources.borderTop.getHeight() - (halfTextHeight << 1) - textTop >> 1);
                        drawFrame(graphics, 20, 3 + GameResources.borderTop.getHeight(), 280, rightSoftKeyRegion[InputHandler.indexTop] - 3 - GameResources.borderTop.getHeight());
                        labels[5].paint(graphics, GameResources.smallFont, 160, 3 + GameResources.borderTop.getHeight() + (GameResources.smallFont.getHeight() >> 1), (byte)1, GameResources.currentId);
                        long animTime = System.currentTimeMillis() - lastDrawTime;
                        // The time since the last draw is capped at 300 ms before it is passed to
                        // TextRenderer.
                        TextRenderer.draw(graphics, GameResources.largeFont, 160, textCenterY - (Math.min(TextRenderer.textWidth, TextRenderer.textHeight) >> 1), (byte)1, GameResources.currentId, labels[6], Math.min(animTime, 300L));
                        lastDrawTime = System.currentTimeMillis();
                        break;
                    }
                    case 5: {
                        drawBackground(graphics, false, false);
                        int textTop = 9 + GameResources.borderTop.getHeight() + GameResources.smallFont.getHeight();
                        int textCenterY = textTop + (rightSoftKeyRegion[InputHandler.indexTop] - 6 - GameResources.borderTop.getHeight() - textTop >> 1);
                        drawFrame(graphics, 20, 3 + GameResources.borderTop.getHeight(), 280, rightSoftKeyRegion[InputHandler.indexTop] - 3 - GameResources.borderTop.getHeight());
                        // Until the sequence is complete, the header and the five info lines are
                        // drawn at the positions changeState computed.
                        if (!creditsShown) {
                            labels[5].paint(graphics, GameResources.smallFont, 160, 3 + GameResources.borderTop.getHeight() + (GameResources.smallFont.getHeight() >> 1), (byte)1, GameResources.currentId);
                            labels[6].paint(graphics, GameResources.largeFont, 160, itemY1, (byte)1, 1);
                            labels[7].paint(graphics, GameResources.largeFont, 160, itemY2, (byte)1, 1);
                            labels[8].paint(graphics, GameResources.largeFont, 160, itemY3, (byte)1, 1);
                            labels[9].paint(graphics, GameResources.largeFont, 160, itemY4, (byte)1, 1);
                            labels[10].paint(graphics, GameResources.largeFont, 160, itemY5, (byte)1, 1);
                            break;
                        }

                        // After completion, labels 5 and 7 to 10 are overwritten every frame with
                        // a fixed heading and four names, placed 24 px apart around the box
                        // centre. The next changeState(5) sets the info texts back.
                        labels[5].setLabel("Created by:", GameResources.smallFont, 320, GameResources.smallFont.getHeight(), GameResources.currentId);
                        labels[7].setLabel("Ana Torres", GameResources.largeFont, 320, GameResources.largeFont.getHeight(), GameResources.currentId);
                        labels[8].setLabel("Luis Moreno", GameResources.largeFont, 320, GameResources.largeFont.getHeight(), GameResources.currentId);
                        labels[9].setLabel("Pablo Ruiz", GameResources.largeFont, 320, GameResources.largeFont.getHeight(), GameResources.currentId);
                        labels[10].setLabel("Clara Vidal", GameResources.largeFont, 320, GameResources.largeFont.getHeight(), GameResources.currentId);
                        labels[5].paint(graphics, GameResources.smallFont, 160, 3 + GameResources.borderTop.getHeight() + (GameResources.smallFont.getHeight() >> 1), (byte)1, GameResources.currentId);
                        labels[7].paint(graphics, GameResources.largeFont, 160, textCenterY - 24 - (GameResources.largeFont.getHeight() >> 1), (byte)1, GameResources.currentId);
                        labels[8].paint(graphics, GameResources.largeFont, 160, textCenterY - (GameResources.largeFont.getHeight() >> 1), (byte)1, GameResources.currentId);
                        labels[9].paint(graphics, GameResources.largeFont, 160, textCenterY + 24 - (GameResources.largeFont.getHeight() >> 1), (byte)1, GameResources.currentId);
                        labels[10].paint(graphics, GameResources.largeFont, 160, textCenterY + 48 - (GameResources.largeFont.getHeight() >> 1), (byte)1, GameResources.currentId);
                        break;
                    }
                    case 7:
                    case 8:
                        PlayerStats.render(graphics);
                        graphics.drawImage(GameResources.livesIcon, 3, 3, Graphics.LEFT | Graphics.TOP);
                        // The lives and score labels are rebuilt every frame. Lives is read from
                        // PlayerStats directly, while the score comes from scoreValue, which run()
                        // copies.
                        labels[5].setLabel(String.valueOf(PlayerStats.getLives()), GameResources.smallFont, 320, GameResources.smallFont.getHeight(), GameResources.currentId);
                        labels[5].paint(graphics, GameResources.smallFont, 6 + GameResources.livesIcon.getWidth(), 3 + (GameResources.livesIcon.getHeight() >> 1) - GameResources.smallFont.getHeight(), (byte)0, GameResources.currentId);
                        labels[6].setLabel(String.valueOf(scoreValue), GameResources.smallFont, 320, GameResources.smallFont.getHeight(), GameResources.currentId);
                        labels[6].paint(graphics, GameResources.smallFont, 317, 3, (byte)2, GameResources.currentId);
                        // A loss shows labels[7] at the screen middle. A win shows labels 7 and 8
                        // one above and one below the middle.
                        if (gameOverShown) {
                            labels[7].paint(graphics, GameResources.smallFont, 160, 120, (byte)1, GameResources.currentId);
                        } else if (winShown) {
                            labels[7].paint(graphics, GameResources.smallFont, 160, 120 - GameResources.smallFont.getHeight(), (byte)1, GameResources.currentId);
                            labels[8].paint(graphics, GameResources.largeFont, 160, 120 + GameResources.largeFont.getHeight(), (byte)1, GameResources.currentId);
                        }
                        break;
                    case 18: {
                        drawBackground(graphics, false, false);
                        // The list is pushed down by the header height plus one gap whenever a
                        // scroll arrow shows.
                        int menuOffset = !MenuController.showUp && !MenuController.showDown ? 0 : MenuController.headerHeight + MenuController.listOffset;
                        float phase = System.currentTimeMillis() % 600L / 600.0F;
                        // phase covers one 600 ms cycle, so wobble swings from 7 through 0 to -7
                        // px and moves the focused row's end cap.
                        int wobble = (int)(Math.cos(phase * 6.2831855F) * 7.0);
                        int frameHeight = GameResources.barImages[0].getHeight() + 2;
                        int frameX = (320 - GameResources.barImages[0].getWidth() >> 1) - 1;
                        if (!verticalLayout) {
                            for(int i = 0; i < MenuController.visibleCount; ++i) {
                                int optionY = MenuController.topY + menuOffset + (MenuController.rowHeight + MenuController.listOffset) * i;
                                if (i == MenuController.focusRow) {
                                    graphics.drawImage(GameResources.selectorLeft, 160 - (MenuController.rowWidth >> 1) - 7 - wobble, optionY, Graphics.RIGHT | Graphics.TOP);
                                    drawTiledBar(graphics, GameResources.borderTop, 160 - (MenuController.rowWidth >> 1) - wobble - 7, optionY, Graphics.LEFT | Graphics.TOP);
                                } else {
                                    graphics.drawImage(GameResources.buttonLeft, 160 - (MenuController.rowWidth >> 1), optionY, Graphics.RIGHT | Graphics.TOP);
                                    drawTiledBar(graphics, GameResources.buttonAlt, 160 - (MenuController.rowWidth >> 1), optionY, Graphics.LEFT | Graphics.TOP);
                                }

                                // Row text sits at the row top unless currentItem is 0, 1 or 2, in
                                // which case it is lowered by itemTextY.
                                labels[i].paint(graphics, GameResources.smallFont, 160, optionY + (currentItem != 0 && currentItem != 1 && currentItem != 2 ? 0 : itemTextY), (byte)1, GameResources.currentId);
                                // Each bar has 10 segments. Example: a 200 px bar gives 20 px per
                                // point, so level 3 with bonus 2 fills 100 px, and frameX is 59.
                                int levelWidth = GameResources.barImages[i].getWidth() / 10 * statLevels[i];
                                int filledWidth = levelWidth + GameResources.barImages[i].getWidth() / 10 * statBonus[i];
                                int barY = optionY + baseRowHeight;
                                // The clip shows only the filled part of the bar image, and the
                                // full clip is restored right after.
                                graphics.setClip(frameX + 1, barY + 1, filledWidth, GameResources.barImages[i].getHeight());
                                graphics.drawImage(GameResources.barImages[i], frameX + 1, barY + 1, 0);
                                graphics.setClip(0, 0, 320, 240);
                                graphics.setColor(255, 255, 255);
                                // White frame: left edge at frameX, a line at the fill end, a
                                // right edge past the full bar width, and top and bottom lines. In
                                // the example these sit at x 59, 160 and 260.
                                graphics.fillRect(frameX, barY, 1, frameHeight);
                                graphics.fillRect(frameX + 1 + filledWidth, barY, 1, frameHeight);
                                graphics.fillRect(frameX + 1 + GameResources.barImages[0].getWidth(), barY, 1, frameHeight);
                                graphics.fillRect(frameX + 1, barY, GameResources.barImages[0].getWidth(), 1);
                                graphics.fillRect(frameX + 1, barY + 1 + GameResources.barImages[i].getHeight(), GameResources.barImages[0].getWidth(), 1);
                                // A grey line marks where the confirmed level ends and the
                                // unconfirmed bonus begins, at x 120 in the example.
                                if (statBonus[i] > 0) {
                                    graphics.setColor(128, 128, 128);
                                    graphics.fillRect(frameX + 1 + levelWidth, barY + 1, 1, GameResources.barImages[0].getHeight());
                                }

                                int arrowY = barY + 1 + (GameResources.barImages[i].getHeight() >> 1);
                                GameResources.cursorSprite.setFrame(0);
                                // Left and right arrows are centred halfway between each screen
                                // edge and the bar frame, at x 29 and 291 in the example.
                                GameResources.cursorSprite.setRefPixelPosition(frameX >> 1, arrowY);
                                GameResources.cursorSprite.paint(graphics);
                                GameResources.cursorSprite.setFrame(1);
                                GameResources.cursorSprite.setRefPixelPosition(320 - (frameX >> 1), arrowY);
                                GameResources.cursorSprite.paint(graphics);
                            }
                        } else {
                            GameResources.arrowSprite.setFrame(0);
                            GameResources.arrowSprite.setRefPixelPosition(160 - (GameResources.arrowSprite.getWidth() >> 1), 0);
                            if (MenuController.selectedIndex != 0 && System.currentTimeMillis() % 1000L > 500L) {
                                GameResources.arrowSprite.paint(graphics);
                            }

                            GameResources.arrowSprite.setFrame(0);
                            GameResources.arrowSprite.setRefPixelPosition(160 - (GameResources.arrowSprite.getWidth() >> 1), 0);
                            if (MenuController.selectedIndex != 0 && System.currentTimeMillis() % 1000L > 500L) {
                                GameResources.arrowSprite.paint(graphics);
                            }

                            // Single-row layout: the row sits just below the up arrow, and its bar
                            // sits one border and one and a half small-font heights below the row
                            // top.
                            int optionY = GameResources.arrowSprite.getHeight() + 1;
                            graphics.drawImage(GameResources.selectorLeft, 160 - (MenuController.rowWidth >> 1) - 7 - wobble, optionY, Graphics.RIGHT | Graphics.TOP);
                            drawTiledBar(graphics, GameResources.borderTop, 160 - (MenuController.rowWidth >> 1) - wobble - 7, optionY, Graphics.LEFT | Graphics.TOP);
                            labels[MenuController.selectedIndex].paint(graphics, GameResources.smallFont, 160, optionY + GameResources.borderTop.getHeight() + (labels[MenuController.selectedIndex].getLabelHeight(GameResources.smallFont, GameResources.currentId) >> 3), (byte)1, GameResources.currentId);
                            int levelWidth = GameResources.barImages[MenuController.selectedIndex].getWidth() / 10 * statLevels[MenuController.selectedIndex];
                            int filledWidth = levelWidth + GameResources.barImages[MenuController.selectedIndex].getWidth() / 10 * statBonus[MenuController.selectedIndex];
                            int barY = optionY + (GameResources.borderTop.getHeight() + (GameResources.smallFont.getHeight() * 3 >> 1));
                            graphics.setClip(frameX + 1, barY + 1, filledWidth, GameResources.barImages[MenuController.selectedIndex].getHeight());
                            graphics.drawImage(GameResources.barImages[MenuController.selectedIndex], frameX + 1, barY + 1, 0);
                            graphics.setClip(0, 0, 320, 240);
                            graphics.setColor(255, 255, 255);
                            graphics.fillRect(frameX, barY, 1, frameHeight);
                            graphics.fillRect(frameX + 1 + filledWidth, barY, 1, frameHeight);
                            graphics.fillRect(frameX + 1 + GameResources.barImages[0].getWidth(), barY, 1, frameHeight);
                            graphics.fillRect(frameX + 1, barY, GameResources.barImages[0].getWidth(), 1);
                            graphics.fillRect(frameX + 1, barY + 1 + GameResources.barImages[0].getHeight(), GameResources.barImages[0].getWidth(), 1);
                            if (statBonus[MenuController.selectedIndex] > 0) {
                                graphics.setColor(128, 128, 128);
                                graphics.fillRect(frameX + 1 + levelWidth, barY + 1, 1, GameResources.barImages[0].getHeight());
                            }

                            int arrowY = barY + 1 + (GameResources.barImages[0].getHeight() >> 1);
                            GameResources.cursorSprite.setFrame(0);
                            GameResources.cursorSprite.setRefPixelPosition(frameX >> 1, arrowY);
                            GameResources.cursorSprite.paint(graphics);
                            GameResources.cursorSprite.setFrame(1);
                            GameResources.cursorSprite.setRefPixelPosition(320 - (frameX >> 1), arrowY);
                            GameResources.cursorSprite.paint(graphics);
                            int downArrowY = barY + (GameResources.barImages[0].getHeight() + (GameResources.barImages[0].getHeight() >> 1));
                            // The down arrow blinks every second and is hidden on the last row.
                            if (System.currentTimeMillis() % 1000L > 500L) {
                                GameResources.arrowSprite.setFrame(1);
                                GameResources.arrowSprite.setRefPixelPosition(160 - (GameResources.arrowSprite.getWidth() >> 1), downArrowY);
                                if (MenuController.selectedIndex < MenuController.itemCount - 1) {
                                    GameResources.arrowSprite.paint(graphics);
                                }
                            }
                        }

                        // The coin line goes below all rows in the list layout, and a quarter row
                        // below the single row in the one-row layout.
                        int coinsY;
                        if (!verticalLayout) {
                            coinsY = MenuController.topY + (MenuController.rowHeight + MenuController.listOffset) * MenuController.visibleCount;
                        } else {
                            coinsY = MenuController.topY + (MenuController.rowHeight + MenuController.listOffset) + (MenuController.rowHeight >> 2);
                        }

                        // The coin line is rebuilt every frame, so it follows coins as points are
                        // spent or refunded.
                        labels[5].setLabel(GameResources.texts[39] + " " + coins, GameResources.largeFont, 320, 240, GameResources.currentId);
                        labels[5].paint(graphics, GameResources.largeFont, 160, coinsY, (byte)1, GameResources.currentId);
                        // The description is rewrapped only when the focused row changes.
                        if (lastSelectedIndex != MenuController.selectedIndex) {
                            setDescription();
                            lastSelectedIndex = MenuController.selectedIndex;
                        }

                        // Half of frameDelayMs, 25 ms, is passed as the time step here.
                        TextRenderer.draw(graphics, GameResources.largeFont, 160, descriptionRegion[InputHandler.indexTop], (byte)1, GameResources.currentId, labels[6], frameDelayMs >> 1);
                        break;
                    }
                    case 15:
                        graphics.setColor(128, 128, 128);
                        graphics.fillRect(0, 0, 320, 240);
                        labels[5].paint(graphics, GameResources.smallFont, 160, 120 - (GameResources.smallFont.getHeight() >> 1), (byte)1, GameResources.currentId);
                        // Example: with loadProgress 4, the green fill is 4 * 160 / 10 = 64 px of
                        // the 160 px bar at x 80, y 150.
                        ProgressBar.fillWidth = GameResources.loadProgress * ProgressBar.barWidth / ProgressBar.maxValue;
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(ProgressBar.originX, ProgressBar.originY, ProgressBar.barWidth, ProgressBar.barHeight);
                        graphics.setColor(0, 255, 0);
                        graphics.fillRect(ProgressBar.originX, ProgressBar.originY, ProgressBar.fillWidth, ProgressBar.barHeight);
                        graphics.setColor(255, 255, 255);
                        // Four white strips, borderWidth thick, frame the bar on every side.
                        graphics.fillRect(ProgressBar.originX - ProgressBar.borderWidth, ProgressBar.originY - ProgressBar.borderWidth, ProgressBar.borderWidth, ProgressBar.barHeight + (ProgressBar.borderWidth << 1));
                        graphics.fillRect(ProgressBar.originX + ProgressBar.barWidth, ProgressBar.originY - ProgressBar.borderWidth, ProgressBar.borderWidth, ProgressBar.barHeight + (ProgressBar.borderWidth << 1));
                        graphics.fillRect(ProgressBar.originX, ProgressBar.originY - ProgressBar.borderWidth, ProgressBar.barWidth, ProgressBar.borderWidth);
                        graphics.fillRect(ProgressBar.originX, ProgressBar.originY + ProgressBar.barHeight, ProgressBar.barWidth, ProgressBar.borderWidth);
                        break;
                    default:
                        break;
                }

                // Soft key images are drawn last, on top of every state.
                if (leftSoftKey != 0) {
                    Image leftSoftImage = imageForKey(leftSoftKey);
                    int bobOffset = 0;
                    if (leftSoftImage != null && gameState == 7 && coins > 0) {
                        // (sin - 1) / 2 ranges from -1 to 0, so the image only rises. With a soft
                        // key region 40 high, swayHeight is 10 and the offset swings between -10
                        // and 0 px. It is timed from nextFrameTime and runs only while coins > 0.
                        bobOffset = (int)(swayAmount = (float)(Math.sin(6.2831855F * (nextFrameTime % 600L / 600.0F)) - 1.0) / 2.0F * swayHeight);
                    }

                    if (leftSoftImage != null) {
                        if (gameState == 7 && PlayerStats.state == 0) {
                            // Outside state 7 mode 0, the left soft image sits in the bottom-left
                            // corner, anchored BOTTOM|LEFT.
                            graphics.drawImage(leftSoftImage, softKeyCenterX - (leftSoftImage.getWidth() >> 1), softKeyCenterY - (leftSoftImage.getHeight() >> 1) + bobOffset, 0);
                        } else {
                            graphics.drawImage(leftSoftImage, 5, 235, Graphics.LEFT | Graphics.BOTTOM);
                        }
                    }
                }

                Image rightSoftImage;
                if (rightSoftKey != 0 && (rightSoftImage = imageForKey(rightSoftKey)) != null) {
                    if (gameState == 7 || gameState == 8) {
                        // During states 7 and 8 the right soft image is centred at the mirrored
                        // in-game position and does not bob.
                        graphics.drawImage(rightSoftImage, 320 - softKeyCenterX - (rightSoftImage.getWidth() >> 1), softKeyCenterY - (rightSoftImage.getHeight() >> 1), 0);
                    } else {
                        graphics.drawImage(rightSoftImage, 315, 235, Graphics.RIGHT | Graphics.BOTTOM);
                    }
                }

                // When the canvas is not 320 wide, the buffer is drawn rotated.
                if (this.getWidth() != 320) {
                    // TRANS_ROT270 turns the 320 by 240 buffer into a 240 by 320 image placed at
                    // the top-left.
                    g.drawRegion(backBuffer, 0, 0, 320, 240, Sprite.TRANS_ROT270, 0, 0, 0);
                } else {
                    g.drawRegion(backBuffer, 0, 0, 320, 240, Sprite.TRANS_NONE, 0, 0, 0);
                }
            }
        } catch (Exception e) {
            System.out.print(e);
        }

    }

    /**
     * Draws one of two backgrounds, then the ground strip directly below backgroundImage's height.
     * The banner shadow is optional, and cornerImage is drawn whenever gameWon is set outside state
     * 7.
     */
    private static void drawBackground(Graphics graphics, boolean menuBg, boolean bannerOverlay) {
        // Most states call this first, so the full clip set here covers the rest of the frame
        // until a later call narrows it.
        graphics.setClip(0, 0, 320, 240);
        if (menuBg) {
            graphics.drawImage(GameResources.backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        } else {
            graphics.drawImage(GameResources.backgroundAlt, 0, 0, Graphics.LEFT | Graphics.TOP);
        }

        graphics.drawImage(GameResources.groundImage, 0, bgOffsetY, Graphics.LEFT | Graphics.TOP);
        if (bannerOverlay) {
            graphics.drawImage(GameResources.bannerShadow, 160, GameResources.backgroundImage.getHeight(), Graphics.HCENTER | Graphics.TOP);
        }

        if (gameWon && gameState != 7) {
            graphics.drawImage(GameResources.cornerImage, 320, 240, Graphics.RIGHT | Graphics.BOTTOM);
        }

    }

    /**
     * Draws only backgroundAlt and the ground strip, and does not reset the clip.
     */
    public static void drawStaticBackground(Graphics g, boolean withBase, boolean withBanner) {
        g.drawImage(GameResources.backgroundAlt, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(GameResources.groundImage, 0, bgOffsetY, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Puts menuCursor and currentItem on the language in force. When currentId is not in order,
     * both keep their previous values.
     */
    private static void pointPickerAtLanguage() {
        for(int i = 0; i < GameResources.count; ++i) {
            if (GameResources.order[i] == GameResources.currentId) {
                menuCursor = i;
                currentItem = GameResources.currentId;
                break;
            }
        }
    }

    /**
     * Wraps the description of the focused upgrade row, text 36 plus selectedIndex (36 to 38), to
     * descriptionRegion's width and height into labels[6]. The state 18 paint draws it at the
     * region's top.
     */
    private static void setDescription() {
        TextRenderer.setText(GameResources.texts[36 + MenuController.selectedIndex], GameResources.largeFont, descriptionRegion[InputHandler.indexWidth], descriptionRegion[InputHandler.indexHeight], GameResources.currentId, labels[6]);
    }

    /**
     * Draws the visible rows from the top down at topY + menuOffset + i * (rowHeight +
     * listOffset). The focused row gets wobbling selector caps, and the other rows get button caps
     * 7 px out. The scroll marker and the blinking arrows are drawn last.
     */
    private static void drawMenuItems(Graphics graphics) {
        int menuOffset = !MenuController.showUp && !MenuController.showDown ? 0 : MenuController.headerHeight + MenuController.listOffset;
        float phase = System.currentTimeMillis() % 600L / 600.0F;
        int wobble = (int)(Math.cos(phase * 6.2831855F) * 7.0);

        for(int i = 0; i < MenuController.visibleCount; ++i) {
            if (i == MenuController.focusRow) {
                // Each row is made of a top bar, tiled from the left cap toward the right edge,
                // and a bottom bar, tiled from the right cap toward the left edge.
                graphics.drawImage(GameResources.selectorLeft, 160 - (MenuController.rowWidth >> 1) - wobble - 3, MenuController.topY + menuOffset + (MenuController.rowHeight + MenuController.listOffset) * i, Graphics.RIGHT | Graphics.TOP);
                drawTiledBar(graphics, GameResources.borderTop, 160 - (MenuController.rowWidth >> 1) - wobble - 3, MenuController.topY + menuOffset + (MenuController.rowHeight + MenuController.listOffset) * i, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(GameResources.selectorRight, 160 + (MenuController.rowWidth >> 1) + wobble + 3, MenuController.topY + menuOffset + (MenuController.rowHeight + MenuController.listOffset) * i + MenuController.rowHeight, Graphics.LEFT | Graphics.BOTTOM);
                drawTiledBar(graphics, GameResources.borderTop, 160 + (MenuController.rowWidth >> 1) + wobble + 3, MenuController.topY + menuOffset + (MenuController.rowHeight + MenuController.listOffset) * i + MenuController.rowHeight, Graphics.RIGHT | Graphics.BOTTOM);
            } else {
                graphics.drawImage(GameResources.buttonLeft, 160 - (MenuController.rowWidth >> 1) - 7, MenuController.topY + menuOffset + (MenuController.rowHeight + MenuController.listOffset) * i, Graphics.RIGHT | Graphics.TOP);
                drawTiledBar(graphics, GameResources.buttonAlt, 160 - (MenuController.rowWidth >> 1) - 7, MenuController.topY + menuOffset + (MenuController.rowHeight + MenuController.listOffset) * i, Graphics.LEFT | Graphics.TOP);
                graphics.drawImage(GameResources.buttonRight, 160 + (MenuController.rowWidth >> 1) + 7, MenuController.topY + menuOffset + (MenuController.rowHeight + MenuController.listOffset) * i + MenuController.rowHeight, Graphics.LEFT | Graphics.BOTTOM);
                drawTiledBar(graphics, GameResources.buttonAlt, 160 + (MenuController.rowWidth >> 1) + 7, MenuController.topY + menuOffset + (MenuController.rowHeight + MenuController.listOffset) * i + MenuController.rowHeight, Graphics.RIGHT | Graphics.BOTTOM);
            }

            // Row text uses slot i with currentItem as the id, so the picker draws its row in the
            // language being browsed.
            labels[i].paint(graphics, GameResources.smallFont, 160, MenuController.topY + menuOffset + (MenuController.listOffset + MenuController.rowHeight) * i + itemTextY, (byte)1, currentItem);
            // The marker row gets frame 1 of the cursor sprite 28 px left of the row and frame 0
            // 28 px right of it, both vertically centred.
            if (i == MenuController.scrollIndex) {
                GameResources.cursorSprite.setFrame(1);
                GameResources.cursorSprite.setPosition(160 - (MenuController.rowWidth >> 1) - GameResources.cursorSprite.getWidth() - 28, MenuController.topY + menuOffset + (MenuController.listOffset + MenuController.rowHeight) * i + (MenuController.rowHeight >> 1) - (GameResources.cursorSprite.getHeight() >> 1));
                GameResources.cursorSprite.paint(graphics);
                GameResources.cursorSprite.setFrame(0);
                GameResources.cursorSprite.setPosition(160 + (MenuController.rowWidth >> 1) + 28, MenuController.topY + menuOffset + (MenuController.listOffset + MenuController.rowHeight) * i + (MenuController.rowHeight >> 1) - (GameResources.cursorSprite.getHeight() >> 1));
                GameResources.cursorSprite.paint(graphics);
            }
        }

        // Scroll arrows blink, visible for 250 ms of every 500 ms, centred above and below the
        // list.
        if (MenuController.showUp && System.currentTimeMillis() % 500L < 250L) {
            GameResources.arrowSprite.setFrame(0);
            GameResources.arrowSprite.setPosition(160 - (arrowBoxWidth >> 1), MenuController.topY);
            GameResources.arrowSprite.paint(graphics);
        }

        if (MenuController.showDown && System.currentTimeMillis() % 500L < 250L) {
            GameResources.arrowSprite.setFrame(1);
            GameResources.arrowSprite.setPosition(160 - (arrowBoxWidth >> 1), MenuController.topY + arrowBoxHeight + MenuController.listOffset + (MenuController.rowHeight + MenuController.listOffset) * MenuController.visibleCount);
            GameResources.arrowSprite.paint(graphics);
        }

    }

    /**
     * Tiles img from x toward the screen edge the anchor faces. Example with a 16 px tile: LEFT at
     * x 93 gives 227 / 16 + 1 = 15 tiles, reaching 333. RIGHT at x 227 gives 15 tiles, the last
     * one ending at x 3 and so reaching past 0.
     */
    private static void drawTiledBar(Graphics g, Image img, int x, int y, int anchor) {
        int endX = (anchor & Graphics.LEFT) == Graphics.LEFT ? 320 - x : x + 1;
        int count = endX / img.getWidth() + 1;
        for(int i = 0; i < count; ++i) {
            int xOffset = i * img.getWidth();
            if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
                xOffset = -xOffset;
            }

            g.drawImage(img, x + xOffset, y, anchor);
        }

    }

    /**
     * Panel width is 1.4 times the label width, capped at 304. Its height is the label height plus
     * two thirds of twice the spacing, but at least bottomImage's height. Example: a 150 px label
     * gives a 210 px panel from x 55.
     */
    private static void drawPanel(Graphics g, GameConfig sprite) {
        int panelWidth = Math.min(304, sprite.measureLabel(GameResources.smallFont, GameResources.currentId) * 14 / 10);
        int measured = sprite.getLabelHeight(GameResources.smallFont, GameResources.currentId);
        int spacing = GameConfig.spacingFor(GameResources.currentId);
        int panelHeight = Math.max(measured + (spacing << 1) / 3, GameResources.bottomImage.getHeight());
        drawFrame(g, 160 - (panelWidth >> 1), menuTopY, panelWidth, panelHeight);
        centerY = menuTopY + (panelHeight >> 1);
    }

    /**
     * Codes 1 to 5 and 7 map to soft key images. Any other code gives null, and paint then draws
     * no image.
     */
    private static Image imageForKey(byte key) {
        Image image = null;
        switch(key) {
            case 1:
                image = GameResources.keyImage1;
                break;
            case 2:
                image = GameResources.keyImage2;
                break;
            case 3:
                image = GameResources.keyImage3;
                break;
            case 4:
                image = GameResources.keyImage4;
                break;
            case 5:
                image = GameResources.keyImage5;
                break;
            case 7:
                image = GameResources.keyImage7;
                break;
            default:
                break;
        }

        return image;
    }

    /**
     * Advances loading one step per pass. Step 3 saves the current values through
     * PlayerStats.start, and a failure there is swallowed so loading still completes. The
     * run loop leaves the state once loadProgress reaches loadTarget.
     */
    private static void tickLoading() {
        if (GameResources.loadProgress == GameResources.loadTarget) {
            changeState((byte)7);
        } else {
            // Steps 0 to 2 only sleep 1 ms and steps 4 to 9 do nothing, so the bar fills over 10
            // passes, with the player values handed over at step 3.
            switch(GameResources.loadProgress) {
                case 0:
                    try {
                        Thread.sleep(1L);
                    } catch (Exception e) {
                    }
                    break;
                case 1:
                    try {
                        Thread.sleep(1L);
                    } catch (Exception e) {
                    }
                    break;
                case 2:
                    try {
                        Thread.sleep(1L);
                    } catch (Exception e) {
                    }
                    break;
                case 3:
                    try {
                        PlayerStats.start(playerLevel, livesLeft, coins, shieldLevel, speedLevel, ammoLevel, scoreValue);
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }

            ++GameResources.loadProgress;
        }

    }

    /**
     * Switches screens. gameState is held at 22 while the old resources are released and the new
     * ones loaded. The one-time layout runs next if it has not yet, then initState, updateSoftKeys
     * and the screen's own label setup, and the new state is stored last.
     */
    static void changeState(byte newState) {
        gameState = 22;
        GameResources.release();
        GameResources.load(newState);
        if (!layoutDone) {
            // Example: a 12 px top image and a minSpacing of 8 give rows of max(24, 16) = 24 px.
            // With a 14 px small font, itemTextY is 5, and the gap is 12 px with touch or 6 px
            // without.
            MenuController.rowHeight = baseRowHeight = Math.max(GameResources.topImage.getHeight() << 1, GameConfig.minSpacing << 1);
            MenuController.rowWidth = menuRowWidth;
            itemTextY = MenuController.rowHeight - GameResources.smallFont.getHeight() >> 1;
            if (InputHandler.touchMode) {
                MenuController.listOffset = MenuController.rowHeight >> 1;
            } else {
                MenuController.listOffset = MenuController.rowHeight >> 2;
            }

            arrowBoxHeight = (int)(GameResources.arrowSprite.getHeight() * 3.0F / 2.0F);
            arrowBoxWidth = (int)(GameResources.arrowSprite.getWidth() * 3.0F / 2.0F);
            MenuController.headerHeight = arrowBoxHeight;
            MenuController.headerWidth = arrowBoxWidth;
            layoutDone = true;
            leftSoftKeyRegion[0] = 0;
            // Example with a 40 by 36 keyImage1: the left region is x 0, y 199, 42 wide and 41
            // high, and the right region starts at x 278. swayHeight is then 10, minY 66 and maxY
            // 132.
            leftSoftKeyRegion[InputHandler.indexTop] = 235 - GameResources.keyImage1.getHeight();
            leftSoftKeyRegion[InputHandler.indexWidth] = GameResources.keyImage1.getWidth() + 2;
            leftSoftKeyRegion[InputHandler.indexHeight] = GameResources.keyImage1.getHeight() + 5;
            rightSoftKeyRegion[0] = 318 - GameResources.keyImage1.getWidth();
            rightSoftKeyRegion[InputHandler.indexTop] = 235 - GameResources.keyImage1.getHeight();
            rightSoftKeyRegion[InputHandler.indexWidth] = GameResources.keyImage1.getWidth() + 2;
            rightSoftKeyRegion[InputHandler.indexHeight] = GameResources.keyImage1.getHeight() + 5;
            halfTextHeight = GameResources.largeFont.getHeight() >> 1;
            // Loading bar: 160 by 15 at (80, 150), centred across the 320 px buffer, with a 1 px
            // border.
            ProgressBar.originX = 80;
            ProgressBar.originY = 150;
            ProgressBar.barWidth = 160;
            ProgressBar.barHeight = 15;
            ProgressBar.borderWidth = 1;
            titleBottomY = GameResources.backgroundImage.getHeight() + GameResources.bannerShadow.getHeight() + 3;
            // Example: a 100 px background with a 12 px top image puts menuTopY at 38.
            menuTopY = (GameResources.backgroundImage.getHeight() >> 1) - GameResources.topImage.getHeight();
            bgOffsetY = GameResources.backgroundImage.getHeight();
            swayAmount = 0.0F;
            swayHeight = leftSoftKeyRegion[InputHandler.indexHeight] >> 2;
            minX = 106;
            maxX = 213;
            minY = leftSoftKeyRegion[InputHandler.indexTop] / 3;
            maxY = (leftSoftKeyRegion[InputHandler.indexTop] << 1) / 3;
            panelTextWidth = 314 - (GameResources.bottomImage.getWidth() << 1);
        }

        // initState must come before updateSoftKeys. Case 18 below reads MenuController.topY and
        // visibleCount, which initState has just set.
        initState(newState);
        updateSoftKeys(newState);
        switch(newState) {
            case 4: {
                int textTop = 9 + GameResources.borderTop.getHeight() + GameResources.smallFont.getHeight() + (halfTextHeight << 1);
                int textBottom = rightSoftKeyRegion[InputHandler.indexTop] - 6 - GameResources.borderTop.getHeight() - (halfTextHeight << 1);
                labels[5].setLabel(GameResources.texts[2], GameResources.smallFont, 320, GameResources.smallFont.getHeight(), GameResources.currentId);
                // Touch devices get text 26 and key devices text 9, wrapped to 260 px and to the
                // height between the title and the soft keys.
                TextRenderer.setText(GameResources.texts[InputHandler.touchMode ? 26 : 9], GameResources.largeFont, 260, textBottom - textTop, GameResources.currentId, labels[6]);
                break;
            }
            case 5: {
                labels[5].setLabel(GameResources.texts[3], GameResources.smallFont, 320, GameResources.smallFont.getHeight(), GameResources.currentId);
                labels[5].setFont(GameResources.smallFont);
                labels[5].labelWidth = labels[5].measureLabel(GameResources.smallFont, GameResources.currentId);
                labels[6].setLabel(GameResources.texts[10], GameResources.largeFont, 320, GameResources.largeFont.getHeight(), 1);
                labels[7].setLabel(GameResources.texts[11] + TextLoader.appVersion, GameResources.largeFont, 320, GameResources.largeFont.getHeight(), 1);
                labels[8].setLabel(GameResources.texts[12], GameResources.largeFont, 320, GameResources.largeFont.getHeight(), 1);
                labels[9].setLabel(GameResources.texts[13], GameResources.largeFont, 320, GameResources.largeFont.getHeight(), 1);
                labels[10].setLabel(GameResources.texts[14], GameResources.largeFont, 320, GameResources.largeFont.getHeight(), 1);
                // Example: with a 12 px large font, textTop 60 and a 36 px soft key, the 108 px
                // block starts at 60 + (237 - 36 - 60 - 108) / 2 = 76, and the lines fall at 76,
                // 100, 124, 148 and 172.
                int textTop = menuTopY + labels[5].labelTop;
                itemY1 = textTop + (237 - GameResources.keyImage1.getHeight() - textTop - ((rowCount << 1) - 1) * GameResources.largeFont.getHeight() >> 1);
                itemY2 = itemY1 + (GameResources.largeFont.getHeight() << 1);
                itemY3 = itemY2 + (GameResources.largeFont.getHeight() << 1);
                itemY4 = itemY3 + (GameResources.largeFont.getHeight() << 1);
                itemY5 = itemY4 + (GameResources.largeFont.getHeight() << 1);
                break;
            }
            case 7:
                // HUD labels start at 0, and labels[7] is loaded with the loss message ahead of
                // time.
                labels[5].setLabel(String.valueOf(0), GameResources.smallFont, 320, GameResources.smallFont.getHeight(), GameResources.currentId);
                labels[6].setLabel(String.valueOf(0), GameResources.smallFont, 320, GameResources.smallFont.getHeight(), GameResources.currentId);
                labels[7].setLabel(GameResources.texts[23], GameResources.smallFont, 320, GameResources.smallFont.getHeight(), GameResources.currentId);
                break;
            case 15:
                labels[5].setLabel(GameResources.texts[22], GameResources.smallFont, 320, GameResources.smallFont.getHeight(), GameResources.currentId);
                GameResources.loadProgress = 0;
                break;
            case 18: {
                // The upgrade rows are texts 33 to 35 in slots 0 to 2, each sized up to the full
                // screen.
                labels[0].setLabel(GameResources.texts[33], GameResources.largeFont, 320, 240, GameResources.currentId);
                labels[1].setLabel(GameResources.texts[34], GameResources.largeFont, 320, 240, GameResources.currentId);
                labels[2].setLabel(GameResources.texts[35], GameResources.largeFont, 320, 240, GameResources.currentId);
                labels[7].setLabel(GameResources.texts[36], GameResources.largeFont, 320, 240, GameResources.currentId);
                int startY;
                if (!verticalLayout) {
                    startY = MenuController.topY + (MenuController.rowHeight + MenuController.listOffset) * MenuController.visibleCount;
                } else {
                    startY = MenuController.topY + (MenuController.rowHeight + MenuController.listOffset);
                }

                labels[5].setLabel(GameResources.texts[39] + ": " + coins, GameResources.largeFont, 320, 240, GameResources.currentId);
                // The description starts two spacings below the coin line and stops 3 px above the
                // soft keys.
                int trayTop = startY + (GameConfig.spacingFor(GameResources.currentId) << 1);
                int trayBottom = rightSoftKeyRegion[InputHandler.indexTop] - 3;
                // descriptionRegion is filled as a region for the upgrade's description: x 3,
                // width 314, from trayTop down to just above the soft keys.
                descriptionRegion[0] = 3;
                descriptionRegion[InputHandler.indexTop] = trayTop;
                descriptionRegion[InputHandler.indexWidth] = 314;
                descriptionRegion[InputHandler.indexHeight] = trayBottom - trayTop;
                setDescription();
                lastSelectedIndex = 0;
                break;
            }
            default:
                break;
        }

        // Stored last, so the run loop and paint see the new state only after its layout and
        // labels are ready.
        gameState = newState;
    }

    /**
     * Sets which soft keys are shown for a state. Cases that break, rather than return, fall
     * through to rightSoftKey = 2 at the end.
     */
    public static void updateSoftKeys(int state) {
        switch(state) {
            case 2:
                // On the main menu a touch device hides the left key, because a tap on a row
                // already confirms it.
                if (InputHandler.touchMode) {
                    leftSoftKey = 0;
                    rightSoftKey = 4;
                    return;
                }

                leftSoftKey = 1;
                rightSoftKey = 4;
                return;
            case 3:
            case 6:
                if (InputHandler.touchMode) {
                    leftSoftKey = 0;
                    break;
                }

                leftSoftKey = 1;
                break;
            case 4:
            case 5:
                leftSoftKey = 1;
                rightSoftKey = 0;
                return;
            case 7:
                // Play uses PlayerStats.state as its mode. Mode 0 shows keys 7 and 5 until
                // PlayerStats.canAdvance, and both are hidden after that.
                switch(PlayerStats.state) {
                    case 0:
                        if (!PlayerStats.canAdvance()) {
                            leftSoftKey = 7;
                            rightSoftKey = 5;
                            return;
                        }

                        rightSoftKey = 0;
                        leftSoftKey = 0;
                        return;
                    case 1:
                    case 2:
                        leftSoftKey = 1;
                        rightSoftKey = 0;
                        // This break leaves only the mode switch. The return after it keeps
                        // rightSoftKey at 0.
                        break;
                    case 3:
                    case 4:
                    case 5:
                        rightSoftKey = 0;
                        leftSoftKey = 0;
                        return;
                    default:
                        break;
                }
                return;
            case 9:
            case 11:
            case 13:
            case 14:
            case 17:
            case 19:
                if (InputHandler.touchMode) {
                    leftSoftKey = 0;
                } else {
                    leftSoftKey = 1;
                }

                rightSoftKey = 0;
                return;
            case 10:
                leftSoftKey = 1;
                // The picker shows back, image 2, only when opened from the options menu.
                rightSoftKey = returnState == 3 ? (byte)2 : (byte)0;
                return;
            case 15:
                leftSoftKey = 0;
                rightSoftKey = 0;
                return;
            case 18:
                // The confirm key shows only while there are coins to spend or points to undo.
                // Back is always shown.
                if (coins <= 0 && statBonus[0] <= 0 && statBonus[1] <= 0 && statBonus[2] <= 0) {
                    leftSoftKey = 0;
                } else {
                    leftSoftKey = 1;
                }

                rightSoftKey = 2;
                return;
            case 21:
                if (InputHandler.touchMode) {
                    leftSoftKey = 0;
                    break;
                }

                leftSoftKey = 1;
                break;
            default:
                return;
        }

        rightSoftKey = 2;
    }

    /**
     * Fills MenuController with the ids, the focus and the position for a state, plus the header
     * text in labels[5] for dialog states. Every state except 10 then shares the layout calls at
     * the end. States 15 and codes without a case return early and skip them.
     */
    private static void initState(int state) {
        stateCode = state;
        switch(state) {
            case 2:
                // Main menu ids 0 to 3, placed between the title banner and the soft keys.
                MenuController.itemCount = 4;
                MenuController.selectedIndex = 0;
                MenuController.itemIds[0] = 0;
                MenuController.itemIds[1] = 1;
                MenuController.itemIds[2] = 2;
                MenuController.itemIds[3] = 3;
                MenuController.selectedId = MenuController.itemIds[MenuController.selectedIndex];
                MenuController.setPosition(titleBottomY, 234 - GameResources.keyImage1.getHeight());
                break;
            case 3: {
                MenuController.itemCount = 3;
                MenuController.itemIds[0] = 7;
                MenuController.itemIds[1] = 8;
                MenuController.itemIds[2] = 48;
                MenuController.selectedIndex = 0;
                MenuController.selectedId = MenuController.itemIds[MenuController.selectedIndex];
                MenuController.layout();
                labels[5].setLabel(GameResources.texts[1], GameResources.smallFont, panelTextWidth, GameResources.smallFont.getHeight(), GameResources.currentId);
                labels[5].setFont(GameResources.smallFont);
                labels[5].labelWidth = labels[5].measureLabel(GameResources.smallFont, GameResources.currentId);
                int listTop = menuTopY + labels[5].getLabelHeight(GameResources.smallFont, GameResources.currentId) + GameResources.smallFont.getHeight();
                MenuController.setPosition(listTop, 234 - GameResources.keyImage1.getHeight());
                break;
            }
            case 6:
                // With no lives left only id 6 is listed, which matches the shorter branch in
                // run() for this state.
                if (livesLeft == 0) {
                    MenuController.itemCount = 1;
                    MenuController.itemIds[0] = 6;
                } else {
                    MenuController.itemCount = 2;
                    MenuController.itemIds[0] = 5;
                    MenuController.itemIds[1] = 6;
                }

                MenuController.selectedIndex = 0;
                MenuController.selectedId = MenuController.itemIds[MenuController.selectedIndex];
                labels[5].setLabel(GameResources.texts[0], GameResources.smallFont, panelTextWidth, GameResources.smallFont.getHeight(), GameResources.currentId);
                labels[5].setFont(GameResources.smallFont);
                labels[5].labelWidth = labels[5].measureLabel(GameResources.smallFont, GameResources.currentId);
                MenuController.setPosition(menuTopY + labels[5].getLabelHeight(GameResources.smallFont, GameResources.currentId) + GameResources.smallFont.getHeight(), 234 - GameResources.keyImage1.getHeight());
                MenuController.layout();
                break;
            case 9:
                MenuController.itemCount = 4;
                MenuController.itemIds[0] = 5;
                MenuController.itemIds[1] = 6;
                MenuController.itemIds[2] = 7;
                MenuController.itemIds[3] = 15;
                MenuController.selectedIndex = 0;
                MenuController.selectedId = MenuController.itemIds[MenuController.selectedIndex];
                MenuController.layout();
                labels[5].setLabel(GameResources.texts[41], GameResources.smallFont, panelTextWidth, GameResources.smallFont.getHeight(), GameResources.currentId);
                labels[5].setFont(GameResources.smallFont);
                labels[5].labelWidth = labels[5].measureLabel(GameResources.smallFont, GameResources.currentId);
                MenuController.setPosition(menuTopY + labels[5].getLabelHeight(GameResources.smallFont, GameResources.currentId) + GameResources.smallFont.getHeight(), 234 - GameResources.keyImage1.getHeight());
                break;
            case 10: {
                int widestItem = 0;
                // The full language list is laid out once only so that every entry can be
                // measured.
                MenuController.visibleCount = MenuController.itemCount = GameResources.order.length;

                for(int i = 0; i < MenuController.itemCount; ++i) {
                    MenuController.itemIds[i] = 27 + GameResources.order[i];
                }

                MenuController.layout();

                // the single visible row is as wide as the widest entry
                for(int i = 0; i < MenuController.itemCount; ++i) {
                    int measured = labels[i].measureLabel(GameResources.smallFont, GameResources.order[i]);
                    if (measured > widestItem) {
                        widestItem = measured;
                    }
                }

                // The row then shrinks to a single visible row, as wide as the widest language
                // name, that shows the current language.
                MenuController.rowWidth = widestItem;
                MenuController.itemCount = 1;
                MenuController.visibleCount = 1;
                MenuController.selectedIndex = 0;
                MenuController.firstVisible = 0;
                MenuController.itemIds[0] = 27 + GameResources.currentId;
                MenuController.selectedId = MenuController.itemIds[MenuController.selectedIndex];
                MenuController.layout();
                labels[5].setLabel(GameResources.texts[21], GameResources.smallFont, 314 - (GameResources.selectorLeft.getWidth() << 1), GameResources.smallFont.getHeight(), GameResources.currentId);
                labels[5].setFont(GameResources.smallFont);
                labels[5].labelWidth = labels[5].measureLabel(GameResources.smallFont, GameResources.currentId);
                MenuController.setPosition(menuTopY + labels[5].getLabelHeight(GameResources.smallFont, GameResources.currentId) + GameResources.smallFont.getHeight(), 234 - GameResources.keyImage1.getHeight());
                // Example with a 100 px row: the left tap zone is x 0 to 110, the row is x 110 to
                // 210 and the right zone is x 210 to 320, all at the row's top and height.
                leftRowBounds[0] = 0;
                leftRowBounds[InputHandler.indexTop] = MenuController.topY;
                leftRowBounds[InputHandler.indexWidth] = 320 - MenuController.rowWidth >> 1;
                leftRowBounds[InputHandler.indexHeight] = MenuController.rowHeight;
                rightRowBounds[0] = 160 + (MenuController.rowWidth >> 1);
                rightRowBounds[InputHandler.indexTop] = MenuController.topY;
                rightRowBounds[InputHandler.indexWidth] = 320 - MenuController.rowWidth >> 1;
                rightRowBounds[InputHandler.indexHeight] = MenuController.rowHeight;
                selectorBounds[0] = 320 - MenuController.rowWidth >> 1;
                selectorBounds[InputHandler.indexTop] = MenuController.topY;
                selectorBounds[InputHandler.indexWidth] = MenuController.rowWidth;
                selectorBounds[InputHandler.indexHeight] = MenuController.rowHeight;
                break;
            }
            case 11:
                MenuController.itemCount = 4;
                MenuController.itemIds[0] = 17;
                MenuController.itemIds[1] = 47;
                MenuController.itemIds[2] = 46;
                MenuController.itemIds[3] = 45;
                // With music on, the menu opens on the row of the current track, since trackIndex
                // equals that row's index.
                if (!MusicPlayer.loopTrack) {
                    MenuController.selectedIndex = 0;
                } else {
                    MenuController.selectedIndex = MusicPlayer.trackIndex;
                }

                MenuController.selectedId = MenuController.itemIds[MenuController.selectedIndex];
                labels[5].setLabel(GameResources.texts[20], GameResources.smallFont, panelTextWidth, GameResources.smallFont.getHeight(), GameResources.currentId);
                labels[5].setFont(GameResources.smallFont);
                labels[5].labelWidth = labels[5].measureLabel(GameResources.smallFont, GameResources.currentId);
                MenuController.setPosition(menuTopY + labels[5].getLabelHeight(GameResources.smallFont, GameResources.currentId) + GameResources.smallFont.getHeight(), 234 - GameResources.keyImage1.getHeight());
                break;
            case 13:
            case 20:
                MenuController.itemCount = 2;
                MenuController.selectedIndex = 0;
                MenuController.itemIds[0] = 17;
                MenuController.itemIds[1] = 18;
                MenuController.selectedId = MenuController.itemIds[MenuController.selectedIndex];
                labels[5].setLabel(GameResources.texts[40], GameResources.smallFont, panelTextWidth, GameResources.smallFont.getHeight(), GameResources.currentId);
                labels[5].setFont(GameResources.smallFont);
                labels[5].labelWidth = labels[5].measureLabel(GameResources.smallFont, GameResources.currentId);
                MenuController.setPosition(menuTopY + labels[5].getLabelHeight(GameResources.smallFont, GameResources.currentId) + GameResources.smallFont.getHeight(), 234 - GameResources.keyImage1.getHeight());
                break;
            case 14:
                MenuController.itemCount = 2;
                MenuController.selectedIndex = 0;
                MenuController.itemIds[0] = 17;
                MenuController.itemIds[1] = 18;
                MenuController.selectedId = MenuController.itemIds[MenuController.selectedIndex];
                labels[5].setLabel(GameResources.texts[40], GameResources.smallFont, panelTextWidth, GameResources.smallFont.getHeight(), GameResources.currentId);
                labels[5].setFont(GameResources.smallFont);
                labels[5].labelWidth = labels[5].measureLabel(GameResources.smallFont, GameResources.currentId);
                MenuController.setPosition(menuTopY + labels[5].getLabelHeight(GameResources.smallFont, GameResources.currentId) + GameResources.smallFont.getHeight(), 234 - GameResources.keyImage1.getHeight());
                break;
            // Loading uses 10 steps, and the bar's maximum matches, so it fills completely on the
            // last step.
            case 15:
                GameResources.loadProgress = 0;
                GameResources.loadTarget = 10;
                ProgressBar.maxValue = 10;
                return;
            case 17:
                MenuController.itemCount = 2;
                MenuController.selectedIndex = 0;
                MenuController.itemIds[0] = 17;
                MenuController.itemIds[1] = 18;
                MenuController.selectedId = MenuController.itemIds[MenuController.selectedIndex];
                labels[5].setLabel(GameResources.texts[25], GameResources.smallFont, panelTextWidth, GameResources.smallFont.getHeight(), GameResources.currentId);
                labels[5].setFont(GameResources.smallFont);
                labels[5].labelWidth = labels[5].measureLabel(GameResources.smallFont, GameResources.currentId);
                MenuController.setPosition(menuTopY + labels[5].getLabelHeight(GameResources.smallFont, GameResources.currentId) + GameResources.smallFont.getHeight(), 234 - GameResources.keyImage1.getHeight());
                break;
            case 18: {
                MenuController.itemCount = 3;
                MenuController.selectedIndex = 0;
                MenuController.itemIds[0] = 33;
                MenuController.itemIds[1] = 34;
                MenuController.itemIds[2] = 35;
                MenuController.selectedId = MenuController.itemIds[MenuController.selectedIndex];
                // This adds to the current rowHeight instead of replacing it. Every exit from
                // state 18 first puts rowHeight back to baseRowHeight, so repeated visits do not
                // keep enlarging the rows.
                MenuController.rowHeight = GameResources.borderTop.getHeight() + MenuController.rowHeight + GameResources.barImages[0].getHeight() + 2;
                MenuController.listOffset = GameConfig.spacingFor(GameResources.currentId);
                int totalHeight = (MenuController.itemCount - 1) * (MenuController.rowHeight + MenuController.listOffset) + MenuController.rowHeight + GameConfig.spacingFor(GameResources.currentId) * 6;
                // show one row at a time when the full list would not fit
                verticalLayout = totalHeight - (softKeyCenterY - (GameResources.keyImage1.getHeight() >> 1)) >= 0;
                // Upgrade levels start at the player's counters plus 1, so a counter of 0 shows
                // one segment.
                statLevels[0] = shieldLevel + 1;
                statLevels[1] = speedLevel + 1;
                statLevels[2] = ammoLevel + 1;
                if (!verticalLayout) {
                    MenuController.setPosition(15, 240);
                    break;
                }

                MenuController.setPosition(15, 240);
                MenuController.visibleCount = 1;
                break;
            }
            case 19:
                MenuController.itemCount = 2;
                MenuController.selectedIndex = 0;
                MenuController.itemIds[0] = 17;
                MenuController.itemIds[1] = 18;
                MenuController.selectedId = MenuController.itemIds[MenuController.selectedIndex];
                labels[5].setLabel(GameResources.texts[40], GameResources.smallFont, panelTextWidth, GameResources.smallFont.getHeight(), GameResources.currentId);
                labels[5].setFont(GameResources.smallFont);
                labels[5].labelWidth = labels[5].measureLabel(GameResources.smallFont, GameResources.currentId);
                MenuController.setPosition(menuTopY + labels[5].getLabelHeight(GameResources.smallFont, GameResources.currentId) + GameResources.smallFont.getHeight(), 234 - GameResources.keyImage1.getHeight());
                break;
            case 21:
                MenuController.itemCount = 2;
                MenuController.itemIds[0] = 49;
                MenuController.itemIds[1] = 50;
                MenuController.selectedIndex = swappedControls ? 1 : 0;
                MenuController.selectedId = MenuController.itemIds[MenuController.selectedIndex];
                labels[5].setLabel(GameResources.texts[48], GameResources.smallFont, panelTextWidth, GameResources.smallFont.getHeight(), GameResources.currentId);
                labels[5].setFont(GameResources.smallFont);
                labels[5].labelWidth = labels[5].measureLabel(GameResources.smallFont, GameResources.currentId);
                MenuController.setPosition(menuTopY + labels[5].getLabelHeight(GameResources.smallFont, GameResources.currentId) + GameResources.smallFont.getHeight(), 234 - GameResources.keyImage1.getHeight());
                MenuController.scrollIndex = MenuController.selectedIndex;
                break;
            default:
                return;
        }

        // Common tail for the list states. MenuController recomputes its layout and sizes the row
        // labels in the current language.
        if (state != 10) {
            MenuController.layout();
            MenuController.layoutItems(labels, GameResources.smallFont, GameResources.currentId);
        }

    }

    /**
     * Draws a framed black box from tiles. The box is filled in three bands, the top and bottom
     * borders are tiled between the corners under a clip, the side borders are tiled in the same
     * way, and frames 0 to 3 of cornerSprite are stamped at the top-left, top-right, bottom-left
     * and bottom-right. The clip is left covering the whole buffer.
     */
    public static void drawFrame(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
        g.setColor(0, 0, 0);
        // Three black bands: a strip between the top corners, the middle between the side borders,
        // and a strip between the bottom corners.
        g.fillRect(x + GameResources.cornerSprite.getWidth(), y + GameResources.borderTop.getHeight(), width - (GameResources.cornerSprite.getWidth() << 1), GameResources.cornerSprite.getHeight() - GameResources.borderTop.getHeight());
        g.fillRect(x + GameResources.borderSide.getWidth(), y + GameResources.cornerSprite.getHeight(), width - (GameResources.borderSide.getWidth() << 1), height - (GameResources.cornerSprite.getHeight() << 1));
        g.fillRect(x + GameResources.cornerSprite.getWidth(), y + height - GameResources.cornerSprite.getHeight(), width - (GameResources.cornerSprite.getWidth() << 1), GameResources.cornerSprite.getHeight() - GameResources.borderTop.getHeight());
        int startX = x + GameResources.cornerSprite.getWidth();
        int endX = x + width - GameResources.cornerSprite.getWidth();
        // The clip stops the last top and bottom tiles from running over the right corners.
        g.setClip(x + GameResources.cornerSprite.getWidth(), 0, endX - startX, 240);

        for(int tileX = startX; tileX < endX; tileX += GameResources.borderTop.getWidth()) {
            g.drawImage(GameResources.borderTop, tileX, y, 0);
            g.drawImage(GameResources.borderTop, tileX, y + height - GameResources.borderTop.getHeight(), 0);
        }

        int startY = y + GameResources.cornerSprite.getHeight();
        int endY = y + height - GameResources.cornerSprite.getHeight();
        // The clip likewise stops the last side tiles from running over the bottom corners.
        g.setClip(0, y + GameResources.cornerSprite.getHeight(), 320, endY - startY);

        for(int tileY = startY; tileY < endY; tileY += GameResources.borderSide.getHeight()) {
            g.drawImage(GameResources.borderSide, x, tileY, 0);
            g.drawImage(GameResources.borderSide, x + width - GameResources.borderSide.getWidth(), tileY, 0);
        }

        g.setClip(0, 0, 320, 240);
        GameResources.cornerSprite.setFrame(0);
        GameResources.cornerSprite.setPosition(x, y);
        GameResources.cornerSprite.paint(g);
        GameResources.cornerSprite.setFrame(1);
        GameResources.cornerSprite.setPosition(x + width - GameResources.cornerSprite.getWidth(), y);
        GameResources.cornerSprite.paint(g);
        GameResources.cornerSprite.setFrame(2);
        GameResources.cornerSprite.setPosition(x, y + height - GameResources.cornerSprite.getHeight());
        GameResources.cornerSprite.paint(g);
        GameResources.cornerSprite.setFrame(3);
        GameResources.cornerSprite.setPosition(x + width - GameResources.cornerSprite.getWidth(), y + height - GameResources.cornerSprite.getHeight());
        GameResources.cornerSprite.paint(g);
    }

    private static void handleMenuKeys() {
        // The down key moves to the next row and the up key to the previous. Each call returns
        // after one action, so a single key event moves the cursor one row at most.
        if (InputHandler.keyPending && InputHandler.isDownPressed()) {
            MenuController.moveNext();
            InputHandler.keyPending = false;
            return;
        }

        if (InputHandler.keyPending && InputHandler.isUpPressed()) {
            MenuController.movePrevious();
            InputHandler.keyPending = false;
            return;
        }

        if (InputHandler.keyPending && InputHandler.isFirePressed()) {
            confirmPressed = true;
            InputHandler.keyPending = false;
        }

    }

    private static void handleSoftKeys() {
        if (InputHandler.keyPending && InputHandler.isLeftSoftPressed()) {
            // run() checks leftSoftPressed together with leftSoftKey. That key's image is drawn
            // at the bottom-left corner and its touch region starts at x 0.
            leftSoftPressed = true;
            InputHandler.keyPending = false;
            return;
        }

        if (InputHandler.keyPending && InputHandler.isRightSoftPressed()) {
            // run() pairs rightSoftPressed with rightSoftKey. That key is drawn at the
            // bottom-right corner.
            rightSoftPressed = true;
            InputHandler.keyPending = false;
        }

    }

    /**
     * A tap in a soft key region counts as that key. The left key is tested first, so a single tap
     * raises at most one of the two flags.
     */
    private static void handleSoftKeyTouch() {
        if (InputHandler.touchMode && InputHandler.touched) {
            if (InputHandler.inRegion(InputHandler.touchX, InputHandler.touchY, leftSoftKeyRegion)) {
                leftSoftPressed = true;
                InputHandler.touched = false;
                return;
            }

            if (InputHandler.inRegion(InputHandler.touchX, InputHandler.touchY, rightSoftKeyRegion)) {
                rightSoftPressed = true;
                InputHandler.touched = false;
            }
        }

    }

    /**
     * MenuController.hitTest runs on every move, release and tap. Only a tap inside the list
     * raises confirmPressed, and touched is raised again after clearTouch so the soft key check
     * can still see it.
     */
    private static void handleMenuTouch() {
        if (InputHandler.touchMode && (InputHandler.pointerMoved || InputHandler.pointerReleasedFlag || InputHandler.touched)) {
            boolean inside = MenuController.hitTest(InputHandler.touchX, InputHandler.touchY);
            if (inside && InputHandler.touched) {
                confirmPressed = true;
                InputHandler.clearTouch();
                InputHandler.touched = true;
            }
        }

    }

    protected final void keyPressed(int keyCode) {
        InputHandler.keyPress(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        InputHandler.keyRelease(keyCode);
    }

    /**
     * Repeats are ignored, so holding a key gives one press per keyPressed event.
     */
    protected final void keyRepeated(int keyCode) {
    }

    protected final void pointerDragged(int x, int y) {
        InputHandler.drag(x, y);
    }

    protected final void pointerPressed(int x, int y) {
        InputHandler.press(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        InputHandler.release(x, y);
    }

    /**
     * Music resumes when the display returns, unless the game was paused by choice or the pause
     * menu is open.
     */
    public final void showNotify() {
        if (!paused && gameState != 9) {
            paused = false;
            MusicPlayer.resume();
        }

    }

    /**
     * The music stops at once. The switch to the pause menu waits for the run loop, which checks
     * hideRequested once per pass.
     */
    public final void hideNotify() {
        MusicPlayer.pause();
        hideRequested = true;
    }

    /**
     * Restores the starting player values, clears the upgrade points and the end-of-game overlay
     * flags, and restarts PlayerStats with 3, the same count livesLeft gets.
     */
    private static void resetGame() {
        playerLevel = 1;
        livesLeft = 3;
        coins = 0;
        shieldLevel = 0;
        speedLevel = 0;
        ammoLevel = 0;
        scoreValue = 0;

        for(int i = 0; i < 3; ++i) {
            statBonus[i] = 0;
            statLevels[i] = 1;
            coins = 0;
        }

        gameOverShown = false;
        winShown = false;
        PlayerStats.restart(3);
    }
}
