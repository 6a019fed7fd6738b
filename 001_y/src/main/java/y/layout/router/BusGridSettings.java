package y.layout.router;

import y.geom.YPoint;

/**
 * This class is a wrapper for BusRouter that provides
 * a view on the relevant grid routing settings.
 */
class BusGridSettings
extends GridRoutingBase {
    private final BusRouter router;

    /**
     * Sole constructor.
     */
    BusGridSettings(BusRouter busRouter, double spacing, int neighborhoodSize) {
        // Spacing and neighborhood size are fixed at construction, while the other grid values are
        // read from the router on every call.
        this.router = busRouter;
        this.setSpacing(spacing);
        this.setNeighborhoodSize(neighborhoodSize);
    }

    @Override
    YPoint getGridOrigin2() {
        // Reads through to the router so changes to its grid info are visible without rebuilding
        // this object.
        return this.router.getGridInfo().getGridOrigin();
    }

    @Override
    boolean isGridRoutingEnabled() {
        return this.router.isGridRoutingEnabled();
    }

    @Override
    double getGridSpacing() {
        return this.router.getGridSpacing();
    }

    @Override
    double getMinimumNodeDistance() {
        return this.router.getMinimumDistanceToNode();
    }

    @Override
    double getMinimumEdgeDistance() {
        return this.router.getMinimumDistanceToEdge();
    }
}
