package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A block of text shown in a box: the help, the shop's descriptions and the tip dialogs. A block
 * taller than its box scrolls up through it and starts over.
 */
public final class TextRenderer {
    /** The box of the block last laid out; textHeight is never more than the block. */
    public static int textWidth;
    public static int textHeight;
    private static long scrollMs;

    public static void setText(String text, Font font, int w, int h, int id, GameConfig label) {
        label.setLabel(text, font, w, h, id);
        textWidth = w;
        textHeight = Math.min(h, label.getLabelHeight(font, id));
        scrollMs = 0;
    }

    /** y is the top of the box; elapsedMs moves the scrolling on. */
    public static void draw(Graphics g, Font font, int x, int y, byte anchor, int id, GameConfig label, long elapsedMs) {
        int overflow = label.getLabelHeight(font, id) - textHeight;
        int shift = 0;
        if (overflow > 0) {
            // 1 s still, then 20 px a second up to the end, 1 s still there, and again
            scrollMs = (scrollMs + elapsedMs) % ((overflow + 40) * 50L);
            shift = Math.min(overflow, Math.max(0, (int) (scrollMs / 50) - 20));
        }
        g.setClip(0, y, 320, textHeight);
        label.paint(g, font, x, y - shift, anchor, id);
        g.setClip(0, 0, 320, 240);
    }
}
