package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The tunnel: rings in the level's colour rush past while obstacles come at the craft from the far
 * end. Depth z runs from 1, far, to 0, where the craft flies. Each level comes faster and in a new
 * colour; past the last one the ending runs, then the result square opens.
 */
public final class Board {
    /** Half the side of an obstacle, and of the craft, across the tunnel. */
    private static final float OBSTACLE = 0.3F;
    private static final float CRAFT = 0.1F;
    private final int width;
    private final int height;
    private final long spawnMs;
    private final long travelMs;
    private final long endingMs;
    private final long resultMs;
    private final int lastLevel;
    private Engine engine;
    private int level;
    private int color;
    /** ms into the level; negative once the last level is past. */
    private long phase;
    private long sinceSpawn;
    private long sinceEnd;
    private float travelled;
    private int shotsUsed;
    private long shotMs;
    private float[] shotAt = new float[3];
    /** Per slot: x, y, z, or null while free. */
    private float[][] obstacles;
    private boolean completed;
    private Result result;
    private Random random = new Random();

    /**
     * slots obstacles at most at once; at level 1 a new one every spawnMs, each taking travelMs to
     * come through; the ending lasts endingMs, then the result square takes resultMs to cover the
     * screen; lastLevel is the last.
     */
    public Board(int width, int height, int slots, long spawnMs, long travelMs, long endingMs, long resultMs, int lastLevel, int level) {
        this.width = width;
        this.height = height;
        this.spawnMs = spawnMs;
        this.travelMs = travelMs;
        this.endingMs = endingMs;
        this.resultMs = resultMs;
        this.lastLevel = lastLevel;
        obstacles = new float[slots][];
        startLevel(level);
    }

    public void setEngine(Engine engine) {
        this.engine = engine;
    }

    public void update(long delta) {
        if (phase < 0) {
            if (!completed) {
                if ((sinceEnd += delta) >= endingMs) {
                    completed = true;
                    result = new Result();
                }
            } else {
                result.size = (int) Math.min(width, result.size + delta * width / resultMs);
            }
            return;
        }
        phase += delta;
        shotMs -= delta;
        float speed = engine.getStatus()[2];
        travelled += delta * speed;
        // each level comes through 6% quicker, and (below) spawns 7% more often
        float step = delta * speed / (travelMs * (1 - (level - 1) * 0.06F));
        for (int i = 0; i < obstacles.length; ++i) {
            float[] o = obstacles[i];
            if (o == null) {
                continue;
            }
            // an obstacle at the craft had its pass to hit; now it is behind
            if (o[2] <= 0) {
                obstacles[i] = null;
                continue;
            }
            o[2] -= step;
            // ammo: a shot clears an obstacle that would hit, while the level's shots last
            if (o[2] < 0.25F && meetsCraft(o) && engine.isActive() && shotsUsed < engine.getCounters()[2] - 1) {
                ++shotsUsed;
                shotMs = 150;
                shotAt = o;
                obstacles[i] = null;
            }
        }
        if ((sinceSpawn += delta * speed) >= spawnMs * (1 - (level - 1) * 0.07F)) {
            for (int i = 0; i < obstacles.length; ++i) {
                if (obstacles[i] == null) {
                    obstacles[i] = new float[] {random.nextFloat() * 1.6F - 0.8F, random.nextFloat() * 1.6F - 0.8F, 1};
                    sinceSpawn = 0;
                    break;
                }
            }
        }
    }

    /** Tunnel and obstacles; with hint set the obstacles are outlined, as the first tip speaks of them. */
    public void draw(Graphics g, boolean hint) {
        g.setColor(Engine.blend(0, color, 0.25F));
        g.fillRect(0, 0, width, height);
        g.setColor(color);
        // eight rings, moving nearer as the craft flies
        float shift = travelled / 600 % 1;
        for (int i = 0; i < 8; ++i) {
            float scale = scale((i + 1 - shift) / 8);
            int w = (int) (width * scale);
            int h = (int) (height * scale);
            g.drawRect(width - w >> 1, height - h >> 1, w, h);
        }
        if (phase < 0) {
            return;
        }
        for (int i = 0; i < obstacles.length; ++i) {
            float[] o = obstacles[i];
            if (o != null) {
                float scale = scale(Math.max(0, o[2]));
                int half = (int) (OBSTACLE * width * Engine.REACH * scale);
                int x = Engine.toScreen(o[0], width, scale);
                int y = Engine.toScreen(o[1], height, scale);
                g.setColor(Engine.blend(color, 0xFFFFFF, 0.5F));
                g.fillRect(x - half, y - half, half << 1, half << 1);
                if (hint) {
                    g.setColor(0xFFFF00);
                    g.drawRect(x - half - 2, y - half - 2, (half << 1) + 3, (half << 1) + 3);
                }
            }
        }
        if (shotMs > 0) {
            float[] status = engine.getStatus();
            g.setColor(0xFFFFFF);
            g.drawLine(Engine.toScreen(status[0], width, 1), Engine.toScreen(status[1], height, 1),
                    Engine.toScreen(shotAt[0], width, 1), Engine.toScreen(shotAt[1], height, 1));
        }
    }

    /** An obstacle has reached the craft and meets it. */
    public boolean hasCollision() {
        for (int i = 0; i < obstacles.length; ++i) {
            if (obstacles[i] != null && obstacles[i][2] <= 0 && meetsCraft(obstacles[i])) {
                return true;
            }
        }
        return false;
    }

    /** The obstacles that hit are wrecked with the craft. */
    public void onHit() {
        for (int i = 0; i < obstacles.length; ++i) {
            if (obstacles[i] != null && obstacles[i][2] <= 0) {
                obstacles[i] = null;
            }
        }
    }

    /** 1 to lastLevel; 0 once past the last. */
    public int getLevel() {
        return level;
    }

    public void nextLevel() {
        if (level < lastLevel) {
            startLevel(level + 1);
        } else {
            level = 0;
            phase = -1;
            obstacles = new float[obstacles.length][];
        }
    }

    public long getPhase() {
        return phase;
    }

    public boolean isCompleted() {
        return completed;
    }

    public Result getResult() {
        return result;
    }

    public int getColor() {
        return color;
    }

    /** The craft steers while it is up. */
    public boolean acceptsInput() {
        return !engine.isDown();
    }

    public void reset() {
        completed = false;
        result = null;
        startLevel(1);
    }

    public void release() {
        obstacles = new float[obstacles.length][];
        result = null;
    }

    private void startLevel(int level) {
        this.level = level;
        // a tenth of a turn of hue a level
        color = Engine.fromHsv((level - 1) * 36 % 360, 0.8F, 0.9F);
        phase = 0;
        sinceSpawn = 0;
        sinceEnd = 0;
        shotsUsed = 0;
        obstacles = new float[obstacles.length][];
    }

    private boolean meetsCraft(float[] o) {
        float[] status = engine.getStatus();
        return Math.abs(o[0] - status[0]) < OBSTACLE + CRAFT && Math.abs(o[1] - status[1]) < OBSTACLE + CRAFT;
    }

    /** On-screen size at depth z: 1 at the craft, a fifth at the far end. */
    private static float scale(float z) {
        return 1 / (1 + 4 * z);
    }
}
