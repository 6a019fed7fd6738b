package y.layout.partial;

import java.util.List;

import y.layout.LayoutGraph;

/**
 * Holds the routing settings for one run. The graph and the style given at construction are fixed,
 * and the current style starts equal to it.
 */
class bb {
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

    bb(LayoutGraph graph, byte style) {
        this.l = graph;
        this.j = style;
        this.i = style;
    }

    bb(LayoutGraph graph, byte style, boolean monotonic) {
        this(graph, style);
        this.b = monotonic;
    }

    /**
     * The three flags are only stored here and read back through k(), e() and g().
     */
    bb(LayoutGraph graph, byte style, boolean sourceFixed, boolean targetFixed, boolean keepBends) {
        this(graph, style);
        this.e = sourceFixed;
        this.c = targetFixed;
        this.k = keepBends;
    }

    public double d() {
        return this.h;
    }

    public void b(double minimalDistance) {
        this.h = minimalDistance;
    }

    public byte l() {
        return this.j;
    }

    public byte j() {
        return this.i;
    }

    /**
     * This changes only the current style. l() still returns the style given at construction.
     */
    public void c(byte style) {
        this.i = style;
    }

    public List b() {
        return this.d;
    }

    public void b(List routePoints) {
        this.d = routePoints;
    }

    public long f() {
        return this.f;
    }

    public void b(long maximumDuration) {
        this.f = maximumDuration;
    }

    public byte c() {
        return this.g;
    }

    public void b(byte sphereOfAction) {
        this.g = sphereOfAction;
    }

    public boolean h() {
        return this.b;
    }

    public LayoutGraph i() {
        return this.l;
    }

    public boolean k() {
        return this.e;
    }

    public boolean e() {
        return this.c;
    }

    public boolean g() {
        return this.k;
    }
}
