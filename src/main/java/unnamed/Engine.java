package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The craft. It moves across the tunnel's mouth while a direction is held; a hit brings it down and
 * slows it, and it comes back protected for a while. Its three upgrade counters, 1 to 10: 0 shield
 * (longer protection), 1 speed (faster steering), 2 ammo (shots a level, which Board fires).
 */
public final class Engine {
    /** Share of the screen the craft's position spans either side of the centre. */
    static final float REACH = 0.4F;

    /** On-screen coordinate of a position across the tunnel (-1 to 1), at a depth that draws it scale times. */
    static int toScreen(float at, int size, float scale) {
        return (size >> 1) + (int) (at * size * REACH * scale);
    }
    private final int width;
    private final int height;
    private final int protectMs;
    private int level;
    private int[] counters = {1, 1, 1};
    /** x and y across the tunnel, -1 to 1, and the speed, 0 to 1. */
    private float[] status = {0, 0, 1};
    private boolean left;
    private boolean right;
    private boolean up;
    private boolean down;
    private boolean crashed;
    private int protectLeft;
    private long time;

    public Engine(int width, int height, int protectMs, int level) {
        this.width = width;
        this.height = height;
        this.protectMs = protectMs;
        this.level = level;
    }

    public void addCounters(int a, int b, int c) {
        counters[0] = Math.min(10, counters[0] + a);
        counters[1] = Math.min(10, counters[1] + b);
        counters[2] = Math.min(10, counters[2] + c);
    }

    public int[] getCounters() {
        return counters;
    }

    public float[] getStatus() {
        return status;
    }

    public void startLeft() { left = true; }
    public void stopLeft() { left = false; }
    public void startRight() { right = true; }
    public void stopRight() { right = false; }
    public void startUp() { up = true; }
    public void stopUp() { up = false; }
    public void startDown() { down = true; }
    public void stopDown() { down = false; }

    public void update(long delta) {
        time += delta;
        if (crashed) {
            return;
        }
        protectLeft -= delta;
        // the speed comes back at about a tenth a second, a little slower on later levels
        status[2] = Math.min(1, status[2] + delta * (0.000125F - level * 0.000005F));
        float step = delta * 0.0012F * (1 + 0.15F * (counters[1] - 1));
        status[0] = Math.max(-1, Math.min(1, status[0] + ((right ? step : 0) - (left ? step : 0))));
        status[1] = Math.max(-1, Math.min(1, status[1] + ((down ? step : 0) - (up ? step : 0))));
    }

    public void draw(Graphics g) {
        // blinks while protected
        if (!crashed && protectLeft > 0 && time / 100 % 2 == 0) {
            return;
        }
        int x = toScreen(status[0], width, 1);
        int y = toScreen(status[1], height, 1);
        g.setColor(crashed ? 0xFF0000 : 0xFFFFFF);
        g.fillTriangle(x, y - 10, x - 12, y + 8, x + 12, y + 8);
    }

    /** Down, and slowed to well below 0.8. */
    public void onHit() {
        crashed = true;
        status[2] = 0.3F;
    }

    public boolean isDown() {
        return crashed;
    }

    public void revive() {
        crashed = false;
        protectLeft = protectMs + 500 * (counters[0] - 1);
    }

    /** Up and no longer protected: only then can it be hit. */
    public boolean isActive() {
        return !crashed && protectLeft <= 0;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** Back to the start: centred, full speed, no upgrades. */
    public void reset() {
        counters = new int[] {1, 1, 1};
        status = new float[] {0, 0, 1};
        crashed = false;
        protectLeft = 0;
        level = 1;
    }

    /** The craft is drawn, not loaded: it holds nothing to give back. */
    public void release() {
    }

    /** {hue 0 to 360, saturation 0 to 1, value 0 to 1}. */
    public static float[] toHsv(int rgb) {
        float r = (rgb >> 16 & 255) / 255.0F;
        float g = (rgb >> 8 & 255) / 255.0F;
        float b = (rgb & 255) / 255.0F;
        float max = Math.max(r, Math.max(g, b));
        float range = max - Math.min(r, Math.min(g, b));
        float h = 0;
        if (range > 0) {
            if (max == r) {
                h = 60 * ((g - b) / range);
            } else if (max == g) {
                h = 60 * ((b - r) / range + 2);
            } else {
                h = 60 * ((r - g) / range + 4);
            }
        }
        return new float[] {h < 0 ? h + 360 : h, max == 0 ? 0 : range / max, max};
    }

    public static int fromHsv(float h, float s, float v) {
        float c = v * s;
        float sector = h / 60 % 6;
        float x = c * (1 - Math.abs(sector % 2 - 1));
        float[] rgb = new float[3];
        // the sector picks the channels of c and x: 0 (c, x, 0), 1 (x, c, 0), 2 (0, c, x) ... 5 (c, 0, x)
        int i = (int) sector;
        rgb[(i + 1) / 2 % 3] = c;
        rgb[(7 - i) % 3] = x;
        float m = v - c;
        return (int) ((rgb[0] + m) * 255 + 0.5F) << 16 | (int) ((rgb[1] + m) * 255 + 0.5F) << 8 | (int) ((rgb[2] + m) * 255 + 0.5F);
    }

    /** From a at t 0 to b at t 1, channel by channel. */
    public static int blend(int a, int b, float t) {
        int rgb = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            int from = a >> shift & 255;
            rgb |= (int) (from + ((b >> shift & 255) - from) * t) << shift;
        }
        return rgb;
    }
}
