/*
 * Turns a list of waypoints into evenly spaced sample points along the axis-aligned segments
 * between them. Points are added with addPoint, and build expands them using stepSize. Only after
 * that can getLength, getPoint and createOscillator be used, because the sampled list stays null
 * until build runs.
 */
package unnamed;

import java.util.Vector;

/**
 * Diese Klasse dient zum Abschreiten von Pfaden. Ein Pfad wird dabei aus horizontalen und vertikalen Linien/Vektoren
 * gebildet, welche durch gleichmaessig verteilte Zwischenpunkte unterteilt werden koennen. Man erhaelt die Koordinaten
 * eines solchen Zwischenpunktes mittels des <code>getPoint</code>-Aufrufs.
 */
public class PathSampler extends Widget {
    /** Wegpunkte */
    private Vector points;
    
    /** Stuetzpunkte */
    private Vector sampledPoints;
    
    /** Schrittweite */
    private int stepSize;

    /**
     * stepSize starts at 1, so every whole coordinate between two waypoints on a shared row or
     * column is sampled.
     */
    public PathSampler() {
        this.points = new Vector();
        this.stepSize = 1;
    }

    public void addPoint(int x, int y) {
        IntPoint point = new IntPoint(x, y);
        points.addElement(point);
    }

    public void setStep(int step) {
        this.stepSize = step;
    }

    /**
     * Must follow the last addPoint; waypoints added afterward are ignored until build is called
     * again.
     */
    public void build() {
        sampledPoints = interpolate(points, stepSize);
    }

    public int getLength() {
        return sampledPoints.size();
    }

    public IntPoint getPoint(int index) {
        return (IntPoint) sampledPoints.elementAt(index);
    }

    /**
     * The first waypoint is read without a size check, so an empty list throws. A segment that
     * changes both x and y gets no intermediate points, only its endpoint. A repeated waypoint is
     * added twice.
     */
    private Vector interpolate(Vector points, int step) {
        Vector result = new Vector();
        int count = points.size();
        int i = 0;
        result.addElement((IntPoint) points.elementAt(i));
        i = 1;
        while (i < count) {
            int offset;
            IntPoint current;
            IntPoint prev = (IntPoint)points.elementAt(i - 1);
            if (prev.y == (current = (IntPoint)points.elementAt(i)).y) {
                int distX = Math.abs(current.x - prev.x);
                int steps = stepsBetween(distX, step);
                offset = current.x >= prev.x ? step : -step;
                int j = 0;
                while (j < steps) {
                    IntPoint p3 = new IntPoint();
                    p3.x = prev.x + (j + 1) * offset;
                    p3.y = prev.y;
                    result.addElement(p3);
                    ++j;
                }
            } else if (prev.x == current.x) {
                int distY = Math.abs(current.y - prev.y);
                int steps = stepsBetween(distY, step);
                offset = current.y >= prev.y ? step : - step;
                int j = 0;
                while (j < steps) {
                    IntPoint p3 = new IntPoint();
                    p3.y = prev.y + (j + 1) * offset;
                    p3.x = prev.x;
                    result.addElement(p3);
                    ++j;
                }
            }
            IntPoint p2 = new IntPoint(current.x, current.y);
            result.addElement(p2);
            ++i;
        }
        return result;
    }

    /**
     * Counts intermediate points and leaves out one that would land on the endpoint: distance 10
     * with step 3 gives 3 (3, 6, 9), distance 9 with step 3 gives 2 (3, 6). A step of 0 throws
     * ArithmeticException.
     */
    private int stepsBetween(int distance, int step) {
        int steps = distance / step;
        if (distance % step == 0) {
            --steps;
        }
        return steps;
    }

    public void update() {
        if (!enabled) {
            return;
        }
    }

    public Oscillator createOscillator() {
        // Sized from the sampled count, so build must have run.
        return new Oscillator(getLength());
    }
}
