package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Fonts, art and texts. Art is loaded on the first paint of the splash and kept, except the
 * splash itself, which no other state draws. Texts are those of currentId, one resource a
 * language, line N holding text id N.
 */
public final class GameResources {
    /** 2 before GameCanvas counts the three fixed languages; then the end of order's filled part. */
    public static int count = 2;
    public static int[] order;
    /** -1 while no language has been chosen: the picker opens after the splash. */
    public static byte currentId = -1;
    public static String[] texts;
    public static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static boolean resourcesReady;
    public static int loadProgress;
    public static int loadTarget;
    public static Image splashImage, backgroundImage, backgroundAlt, groundImage, bannerShadow, cornerImage,
            topImage, bottomImage, borderTop, borderSide, buttonLeft, buttonRight, buttonAlt, selectorLeft,
            selectorRight, keyImage1, keyImage2, keyImage3, keyImage4, keyImage5, keyImage7, livesIcon, winImage,
            tileImage;
    public static Image[] barImages = new Image[3];
    /** Frames: cursor 0 left, 1 right arrow; arrow 0 up, 1 down; corner 0 to 3 as drawFrame paints them. */
    public static Sprite cursorSprite, arrowSprite, cornerSprite;

    public static void load(int state) {
        if (state == 0 && splashImage == null) {
            splashImage = image("splash");
        }

        if (!resourcesReady) {
            backgroundImage = image("background");
            backgroundAlt = image("background_alt");
            groundImage = image("ground");
            bannerShadow = image("banner_shadow");
            cornerImage = image("corner");
            topImage = image("top");
            bottomImage = image("bottom");
            borderTop = image("border_top");
            borderSide = image("border_side");
            buttonLeft = image("button_left");
            buttonRight = image("button_right");
            buttonAlt = image("button_alt");
            selectorLeft = image("selector_left");
            selectorRight = image("selector_right");
            keyImage1 = image("key1");
            keyImage2 = image("key2");
            keyImage3 = image("key3");
            keyImage4 = image("key4");
            keyImage5 = image("key5");
            keyImage7 = image("key7");
            livesIcon = image("lives");
            for (int i = 0; i < 3; ++i) {
                barImages[i] = image("bar" + i);
            }
            cursorSprite = new Sprite(image("cursor"), 10, 10);
            arrowSprite = new Sprite(image("arrow"), 10, 10);
            cornerSprite = new Sprite(image("frame_corner"), 6, 6);
            resourcesReady = true;
        }

        // only play draws these
        if ((state == 7 || state == 8) && winImage == null) {
            winImage = image("win");
            tileImage = image("tile");
        }
    }

    /** Drops the splash, the only art that one state alone draws and that is never drawn again. */
    public static void release() {
        splashImage = null;
    }

    public static void unloadAll() {
        release();
        backgroundImage = backgroundAlt = groundImage = bannerShadow = cornerImage = topImage = bottomImage = null;
        borderTop = borderSide = buttonLeft = buttonRight = buttonAlt = selectorLeft = selectorRight = null;
        keyImage1 = keyImage2 = keyImage3 = keyImage4 = keyImage5 = keyImage7 = livesIcon = winImage = tileImage = null;
        barImages = new Image[3];
        cursorSprite = arrowSprite = cornerSprite = null;
        resourcesReady = false;
    }

    /**
     * Reads the texts of currentId, or of language 0 while none is chosen. A language has one text
     * set, so part is always 0.
     */
    public static void refresh(int part) {
        Vector lines = new Vector();
        try {
            Reader reader = new InputStreamReader(GameResources.class.getResourceAsStream("/lang" + Math.max(0, currentId) + ".txt"), "UTF-8");
            StringBuffer line = new StringBuffer();
            for (int c = reader.read(); c != -1; c = reader.read()) {
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            lines.addElement(line.toString());
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        texts = new String[lines.size()];
        lines.copyInto(texts);
    }

    /** The art the picker draws, should no paint of the splash have loaded it yet. */
    public static void ensureAssets() {
        load(0);
    }

    /** The texts the picker shows before a language is chosen: language 0's. */
    public static void prepare() {
        if (texts == null) {
            refresh(0);
        }
    }

    private static Image image(String name) {
        try {
            return Image.createImage("/img/" + name + ".png");
        } catch (IOException e) {
            throw new RuntimeException(name + ": " + e);
        }
    }
}
