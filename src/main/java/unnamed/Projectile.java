package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A number that hops out of a hit point, falls back under gravity onto its shadow and stays there
 * a moment before it is removed. Three sizes: big for values of 100 and more, middle for 10 and
 * more, small below. Art and physics are shared static settings.
 */
public class Projectile {
    private static TileView[] digitViews;
    private static TileView shadow;
    private static long[] velocities;
    private static long gravity;
    private static int timeScale;
    private static short[] delays;

    private int size;
    private int[] digits;
    private long x;
    private long y;
    private long vx;
    private long vy;
    private int groundY;
    private int waitTicks;
    private boolean landed;
    private boolean done;

    public static void setImages(Image[] images, Background[] sprites) {
        digitViews = new TileView[images.length];
        for (int i = 0; i < images.length; i++) {
            digitViews[i] = new TileView(images[i], sprites[i]);
        }
    }

    public static void setShadow(Image image, Background sprite) {
        shadow = new TileView(image, sprite);
    }

    public static void setVelocities(long[] v) {
        velocities = v;
    }

    public static void setGravity(long g) {
        gravity = g;
    }

    /**
     * Milliseconds per tick, to turn the delays into ticks.
     */
    public static void setTimeScale(int ms) {
        timeScale = ms;
    }

    /**
     * Time in milliseconds each size stays on the ground after landing.
     */
    public static void setDelays(short[] d) {
        delays = d;
    }

    public static void clear() {
        digitViews = null;
        shadow = null;
    }

    /**
     * value is the number shown; left sends it drifting to the left.
     */
    public Projectile(int x, int y, int value, boolean left) {
        size = value >= 100 ? 0 : (value >= 10 ? 1 : 2);
        digits = Util.toDigits(value);
        this.x = FixedMath.fromInt(x);
        this.y = FixedMath.fromInt(y);
        groundY = y;
        vy = -velocities[size];
        vx = velocities[size] / 4;
        if (left) {
            vx = -vx;
        }
        waitTicks = delays[size] / timeScale;
    }

    public void update() {
        if (done) {
            return;
        }
        if (landed) {
            waitTicks--;
            done = waitTicks <= 0;
            return;
        }
        x += vx;
        y += vy;
        vy += gravity;
        if (vy > 0 && FixedMath.roundToInt(y) >= groundY) {
            y = FixedMath.fromInt(groundY);
            landed = true;
        }
    }

    public boolean isDone() {
        return done;
    }

    public void paint(Graphics g) {
        if (done) {
            return;
        }
        Camera c = GameManager.getInstance().camera;
        int sx = c.toLocalX((int) FixedMath.roundToInt(x));
        shadow.paintCurrent(g, sx, c.toLocalY(groundY));
        // 33 is Graphics.HCENTER | Graphics.BOTTOM.
        digitViews[size].paintSequence(g, digits, sx, c.toLocalY((int) FixedMath.roundToInt(y)), 0, 33);
    }
}
