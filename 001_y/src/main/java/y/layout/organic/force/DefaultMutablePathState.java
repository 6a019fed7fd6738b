/*
 * A mutable x/y pair that the force code uses both as a position and as a force sum. clear, scale
 * and add all change the value through set.
 */
package y.layout.organic.force;

/**
 * A plain two-dimensional vector.
 */
class DefaultMutablePathState implements MutablePathState
{
    private double x;
    private double y;

    DefaultMutablePathState()
    {
    }

    DefaultMutablePathState(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }

    public void set(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Both arguments are computed before set runs, so result may be this object or other.
     */
    public void getDifference(PathState other, MutablePathState result)
    {
        result.set(x - other.getX(), y - other.getY());
    }

    public double distanceTo(PathState other)
    {
        // Euclidean distance between the two points.
        return Math.sqrt((x - other.getX()) * (x - other.getX()) + (y - other.getY()) * (y - other.getY()));
    }

    public void clear()
    {
        set(0, 0);
    }

    public void scale(double factor)
    {
        set(x * factor, y * factor);
    }

    public void add(PathState other)
    {
        set(x + other.getX(), y + other.getY());
    }
}
