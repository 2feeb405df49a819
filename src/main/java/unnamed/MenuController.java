package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The list of the current menu: the text ids of its rows, the selection and where the rows stand.
 * initState fills it; at most five rows show at once, with the up and down arrows when there are
 * more.
 */
public final class MenuController {
    public static int[] itemIds = new int[13];
    public static int itemCount;
    public static int selectedIndex;
    public static int selectedId;
    public static int visibleCount;
    public static int firstVisible;
    /** Shown rows: the highlighted one, and the one marked by the arrows. */
    public static int scrollIndex;
    public static int focusRow;
    public static int rowHeight;
    public static int rowWidth;
    public static int listOffset;
    public static int headerHeight;
    public static int headerWidth;
    public static int topY;
    public static int bottomY;
    public static boolean showUp;
    public static boolean showDown;

    public static void setPosition(int top, int bottom) {
        topY = top;
        bottomY = bottom;
    }

    /** Keeps the selection among the shown rows, marks it, and labels the rows. */
    public static void layout() {
        visibleCount = Math.min(itemCount, 5);
        if (selectedIndex < firstVisible) {
            firstVisible = selectedIndex;
        } else if (selectedIndex >= firstVisible + visibleCount) {
            firstVisible = selectedIndex - visibleCount + 1;
        }
        firstVisible = Math.max(0, Math.min(firstVisible, itemCount - visibleCount));
        focusRow = scrollIndex = selectedIndex - firstVisible;
        selectedId = itemIds[selectedIndex];
        showUp = firstVisible > 0;
        showDown = firstVisible + visibleCount < itemCount;
        layoutItems(GameCanvas.labels, GameResources.smallFont, GameResources.currentId);
    }

    /** Shown row i gets the text of its item. */
    public static void layoutItems(GameConfig[] labels, Font font, int id) {
        for (int i = 0; i < visibleCount; ++i) {
            labels[i].setLabel(GameResources.texts[itemIds[firstVisible + i]], font, 320, rowHeight, id);
        }
    }

    /** The next row. */
    public static void moveNext() {
        select(selectedIndex + 1);
    }

    /** The previous row. */
    public static void movePrevious() {
        select(selectedIndex - 1);
    }

    /** Selects the row under the point; true when the point is on a row. Rows span the screen. */
    public static boolean hitTest(int x, int y) {
        int offset = showUp || showDown ? headerHeight + listOffset : 0;
        for (int i = 0; i < visibleCount; ++i) {
            int rowY = topY + offset + (rowHeight + listOffset) * i;
            if (x >= 0 && x < 320 && y >= rowY && y < rowY + rowHeight) {
                select(firstVisible + i);
                return true;
            }
        }
        return false;
    }

    private static void select(int index) {
        if (index >= 0 && index < itemCount) {
            selectedIndex = index;
            layout();
        }
    }
}
