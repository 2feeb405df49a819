package unnamed;

/** The loading bar (state 15): GameCanvas sets and draws it. */
public final class ProgressBar {
    public static int originX;
    public static int originY;
    public static int barWidth;
    public static int barHeight;
    public static int borderWidth;
    public static int maxValue;
    public static int fillWidth;
}
