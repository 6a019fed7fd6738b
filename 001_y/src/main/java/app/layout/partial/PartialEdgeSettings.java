package app.layout.partial;

import java.util.List;

import y.layout.LayoutGraph;

/**
 * Holds the routing settings for one run. The graph and the style given at construction are fixed,
 * and the current style starts equal to it.
 */
class PartialEdgeSettings {
    // routing style given at construction
    private byte j;
    // current routing style
    private byte i;
    // whether monotonic paths are requested
    private boolean b;
    private final LayoutGraph l;
    private boolean e;
    private boolean c;
    private boolean k;
    // maximum duration for the router
    private long f;
    private byte g;
    private List d;
    private double h;

    PartialEdgeSettings(LayoutGraph graph, byte style) {
        this.l = graph;
        this.j = style;
        this.i = style;
    }

    PartialEdgeSettings(LayoutGraph graph, byte style, boolean monotonic) {
        this(graph, style);
        this.b = monotonic;
    }

    /**
     * The three flags are only stored here and read back through isSourceFixed(), isTargetFixed() and isKeepBends().
     */
    PartialEdgeSettings(LayoutGraph graph, byte style, boolean sourceFixed, boolean targetFixed, boolean keepBends) {
        this(graph, style);
        this.e = sourceFixed;
        this.c = targetFixed;
        this.k = keepBends;
    }

    public double getMinimalDistance() {
        return this.h;
    }

    public void setMinimalDistance(double minimalDistance) {
        this.h = minimalDistance;
    }

    public byte l() {
        return this.j;
    }

    public byte getStyle() {
        return this.i;
    }

    /**
     * This changes only the current style. l() still returns the style given at construction.
     */
    public void setStyle(byte style) {
        this.i = style;
    }

    public List getRoutePoints() {
        return this.d;
    }

    public void setRoutePoints(List routePoints) {
        this.d = routePoints;
    }

    public long getMaximumDuration() {
        return this.f;
    }

    public void setMaximumDuration(long maximumDuration) {
        this.f = maximumDuration;
    }

    public byte getSphereOfAction() {
        return this.g;
    }

    public void setSphereOfAction(byte sphereOfAction) {
        this.g = sphereOfAction;
    }

    public boolean h() {
        return this.b;
    }

    public LayoutGraph getGraph() {
        return this.l;
    }

    public boolean isSourceFixed() {
        return this.e;
    }

    public boolean isTargetFixed() {
        return this.c;
    }

    public boolean isKeepBends() {
        return this.k;
    }
}
