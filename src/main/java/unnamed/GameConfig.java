package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text label: its text wrapped into lines at word breaks. The statics say which optional
 * languages ship and how much room texts take.
 */
public final class GameConfig {
    /** Languages 3 to 5 are optional: each counts only when its texts ship. */
    public static boolean hasExtraA = shipped(3);
    public static boolean hasExtraB = shipped(4);
    public static boolean hasExtraC = shipped(5);
    /** Room in px around texts: the least half row height, the shop's gaps; lines stand half of it apart. */
    public static int minSpacing = 8;
    private static final int[] ANCHORS = {Graphics.LEFT, Graphics.HCENTER, Graphics.RIGHT};
    public int labelWidth;
    /** Where the lines start within the height they were laid out for, when they leave room. */
    public int labelTop;
    private String text = "";
    private String[] lines = {""};
    private int maxWidth = 320;
    private int maxHeight;
    private int id;

    /** Every shipped language reads well with the same gap. */
    public static int spacingFor(int id) {
        return minSpacing;
    }

    public void setLabel(String text, Font font, int maxWidth, int maxHeight, int id) {
        this.text = text;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.id = id;
        Vector wrapped = new Vector();
        String line = "";
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            if (line.length() > 0 && font.stringWidth(line + " " + word) > maxWidth) {
                wrapped.addElement(line);
                line = word;
            } else {
                line = line.length() == 0 ? word : line + " " + word;
            }
            start = end + 1;
        }
        wrapped.addElement(line);
        lines = new String[wrapped.size()];
        wrapped.copyInto(lines);
        labelTop = Math.max(0, maxHeight - getLabelHeight(font, id)) >> 1;
    }

    /** Wraps the text again for another font. */
    public void setFont(Font font) {
        setLabel(text, font, maxWidth, maxHeight, id);
    }

    public int getLabelHeight(Font font, int id) {
        return lines.length * (font.getHeight() + (spacingFor(id) >> 1)) - (spacingFor(id) >> 1);
    }

    /** Width of the widest line. */
    public int measureLabel(Font font, int id) {
        int widest = 0;
        for (int i = 0; i < lines.length; ++i) {
            widest = Math.max(widest, font.stringWidth(lines[i]));
        }
        return widest;
    }

    /** anchor 0 left, 1 centre, 2 right of x; y is the top of the first line. */
    public void paint(Graphics g, Font font, int x, int y, byte anchor, int id) {
        g.setFont(font);
        g.setColor(255, 255, 255);
        for (int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], x, y + i * (font.getHeight() + (spacingFor(id) >> 1)), ANCHORS[anchor] | Graphics.TOP);
        }
    }

    private static boolean shipped(int language) {
        return GameConfig.class.getResourceAsStream("/lang" + language + ".txt") != null;
    }
}
