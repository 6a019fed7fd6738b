/*
 * Holds the per-run options for partial edge routing: the graph, a routing style, and flags and
 * limits that callers set and read back. All three constructors lead to the two-argument one,
 * which sets both the initial and the current style. The other two also store the monotonic flag,
 * or the fixed-end and keep-bends flags. Every other field keeps Java's default of zero, false or
 * null until its setter is called.
 */
package app.layout.partial;

import java.util.List;

import y.layout.LayoutGraph;

class PartialEdgeSettings {
    // routing style given at construction
    private byte initialStyle;
    // current routing style
    private byte style;
    // whether monotonic paths are requested
    private boolean monotonic;
    /**
     * Fixed at construction; EdgeRoutingStage reads it to find the graph it routes.
     */
    private final LayoutGraph graph;
    private boolean sourceFixed;
    private boolean targetFixed;
    private boolean keepBends;
    // maximum duration for the router
    private long maximumDuration;
    /**
     * Stored as given. EdgeRoutingStage sets the router's sphere of action itself rather than
     * reading this value.
     */
    private byte sphereOfAction;
    /**
     * The list reference is stored and returned as is, so changes made through either side are
     * shared.
     */
    private List routePoints;
    /**
     * Stays 0.0 until setMinimalDistance is called.
     */
    private double minimalDistance;

    PartialEdgeSettings(LayoutGraph graph, byte style) {
        this.graph = graph;
        this.initialStyle = style;
        this.style = style;
    }

    PartialEdgeSettings(LayoutGraph graph, byte style, boolean monotonic) {
        this(graph, style);
        // With this flag true, EdgeRoutingStage installs per-edge descriptors and port constraints
        // for the duration of its routing call.
        this.monotonic = monotonic;
    }

    /**
     * The three flags are only stored here and read back through isSourceFixed(), isTargetFixed() and isKeepBends().
     */
    PartialEdgeSettings(LayoutGraph graph, byte style, boolean sourceFixed, boolean targetFixed, boolean keepBends) {
        this(graph, style);
        this.sourceFixed = sourceFixed;
        this.targetFixed = targetFixed;
        this.keepBends = keepBends;
    }

    public double getMinimalDistance() {
        return this.minimalDistance;
    }

    public void setMinimalDistance(double minimalDistance) {
        this.minimalDistance = minimalDistance;
    }

    public byte getInitialStyle() {
        return this.initialStyle;
    }

    public byte getStyle() {
        return this.style;
    }

    /**
     * This changes only the current style. getInitialStyle() still returns the style given at construction.
     */
    public void setStyle(byte style) {
        this.style = style;
    }

    public List getRoutePoints() {
        return this.routePoints;
    }

    public void setRoutePoints(List routePoints) {
        this.routePoints = routePoints;
    }

    /**
     * Zero unless set; EdgeRoutingStage passes it straight to the router's setMaximumDuration.
     */
    public long getMaximumDuration() {
        return this.maximumDuration;
    }

    public void setMaximumDuration(long maximumDuration) {
        this.maximumDuration = maximumDuration;
    }

    public byte getSphereOfAction() {
        return this.sphereOfAction;
    }

    public void setSphereOfAction(byte sphereOfAction) {
        this.sphereOfAction = sphereOfAction;
    }

    public boolean isMonotonic() {
        return this.monotonic;
    }

    public LayoutGraph getGraph() {
        return this.graph;
    }

    public boolean isSourceFixed() {
        return this.sourceFixed;
    }

    public boolean isTargetFixed() {
        return this.targetFixed;
    }

    public boolean isKeepBends() {
        return this.keepBends;
    }
}
