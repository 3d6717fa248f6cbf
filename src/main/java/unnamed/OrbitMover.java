/*
 * Moves the widget around a circle: each enabled update adds speed to angle, wraps it into one
 * turn and sets x, y to the origin plus the polar offset of radius r.
 */
package unnamed;

public class OrbitMover extends Widget {
    private long xp;
    private long yp;
    private long r;
    private long angle;
    private long speed;

    public void setOrigin(long xp, long yp) {
        this.xp = xp;
        this.yp = yp;
    }

    public void setRadius(long r) {
        this.r = r;
    }

    public void setAngle(long angle) {
        this.angle = angle;
    }

    public void setAngularSpeed(long speed) {
        this.speed = speed;
    }

    public void update() {
        if (!enabled) return;
        angle += speed;
        // keep the angle within one full turn
        if (angle >= ANGLE_360) {
            angle -= ANGLE_360;
        } else if (angle < 0) {
            angle += ANGLE_360;
        }
        FixedVector2 vec = FixedVector2.fromPolar(r, angle);
        x = xp + vec.x;
        y = yp + vec.y;
    }
}
