/*
 * Immutable pair of a port side number and a distance, both fixed in the constructor and only read
 * back through the two getters.
 */
package app.layout.partial;

class PortSideDistance {
    private final int side;
    private final double distance;

    PortSideDistance(int side, double distance) {
        this.side = side;
        this.distance = distance;
    }

    public int getSide() {
        return this.side;
    }

    public double getDistance() {
        return this.distance;
    }
}
