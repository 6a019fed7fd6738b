package y.layout.organic.force;

/**
 * A vector the force models add up.
 */
interface MutablePathState extends PathState
{
    /**
     * Mutators change this vector in place, unlike the read-only PathState view.
     */
    void set(double x, double y);

    void clear();

    void scale(double factor);

    void add(PathState other);
}
