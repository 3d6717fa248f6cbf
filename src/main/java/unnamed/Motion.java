package unnamed;

/**
 * One timed move of a command script: a slide toward a target with a per-axis speed, an orbit
 * around a centre, or a plain delay that keeps the position.
 */
public class Motion {
    private static final byte SLIDE = 1;
    private static final byte ORBIT = 2;
    private static final byte DELAY = 3;

    private byte kind;
    private short curX;
    private short curY;
    private short targetX;
    private short targetY;
    private short speedX;
    private short speedY;
    private short centerX;
    private short centerY;
    private short radius;
    private short angle;
    private short angleLeft;
    private short ticksLeft;
    private boolean finished;

    /**
     * Moves from (x, y) toward (tx, ty) by the absolute speeds per update on each axis.
     */
    public static Motion createSlide(short x, short y, short tx, short ty, short vx, short vy) {
        Motion m = new Motion();
        m.kind = SLIDE;
        m.curX = x;
        m.curY = y;
        m.targetX = tx;
        m.targetY = ty;
        m.speedX = (short) Math.abs(vx);
        m.speedY = (short) Math.abs(vy);
        return m;
    }

    /**
     * Turns around (x0, y0) at radius r from angle a0 (degrees) through total degrees, one degree
     * per update in the sign of total.
     */
    public static Motion createOrbit(short x0, short y0, short r, short a0, short total) {
        Motion m = new Motion();
        m.kind = ORBIT;
        m.centerX = x0;
        m.centerY = y0;
        m.radius = r;
        m.angle = a0;
        m.angleLeft = total;
        m.place();
        return m;
    }

    public static Motion createDelay(short t) {
        Motion m = new Motion();
        m.kind = DELAY;
        m.ticksLeft = t;
        return m;
    }

    public void update() {
        if (finished) {
            return;
        }
        switch (kind) {
            case SLIDE:
                curX = (short) approach(curX, targetX, speedX);
                curY = (short) approach(curY, targetY, speedY);
                finished = curX == targetX && curY == targetY;
                break;
            case ORBIT:
                if (angleLeft > 0) {
                    angle++;
                    angleLeft--;
                } else if (angleLeft < 0) {
                    angle--;
                    angleLeft++;
                }
                place();
                finished = angleLeft == 0;
                break;
            case DELAY:
                ticksLeft--;
                finished = ticksLeft <= 0;
                break;
        }
    }

    private static int approach(int from, int to, int step) {
        if (from < to) {
            return Math.min(from + step, to);
        }
        return Math.max(from - step, to);
    }

    private void place() {
        long a = FixedMath.toRadians(angle);
        curX = (short) (centerX + FixedMath.roundToInt(FixedMath.cos(a) * radius));
        curY = (short) (centerY + FixedMath.roundToInt(FixedMath.sin(a) * radius));
    }

    public short getCurX() {
        return curX;
    }

    public short getCurY() {
        return curY;
    }

    public boolean isFinished() {
        return finished;
    }
}
