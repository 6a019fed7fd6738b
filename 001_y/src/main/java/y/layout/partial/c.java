package y.layout.partial;

/**
 * An immutable pair of a side code and a distance.
 */
class c {
    private final int b;
    private final double c;

    c(int side, double distance) {
        this.b = side;
        this.c = distance;
    }

    public int c() {
        return this.b;
    }

    public double b() {
        return this.c;
    }
}
