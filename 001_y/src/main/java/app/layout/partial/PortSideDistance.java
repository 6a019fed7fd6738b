package app.layout.partial;

/**
 * An immutable pair of a side code and a distance.
 */
class PortSideDistance {
    private final int b;
    private final double c;

    PortSideDistance(int side, double distance) {
        this.b = side;
        this.c = distance;
    }

    public int getSide() {
        return this.b;
    }

    public double getDistance() {
        return this.c;
    }
}
