package y.layout.organic.force;

/**
 * A point or vector of the plane as seen by the force models.
 */
interface PathState
{
    /**
     * Read-only view; changes go through MutablePathState.
     */
    double getX();

    double getY();

    /** Writes this minus other into result. */
    void getDifference(PathState other, MutablePathState result);

    double distanceTo(PathState other);
}
