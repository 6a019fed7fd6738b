package app.layout.partial;

import java.util.ArrayList;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.YList;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.geom.YRectangle;
import y.layout.AbstractLayoutStage;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.Layouter;
import y.layout.PortCandidate;
import y.layout.PortConstraintKeys;
import y.util.DataProviderAdapter;
import y.util.Maps;

/**
 * A layout stage that re-anchors edges whose stored end node differs from the graph's, before the
 * core layouter runs.
 */
class EdgePortStage
extends AbstractLayoutStage {
    private final PartialEdgeRouter eic;
    private final EdgeMap fic;
    private ArrayList gic;

    EdgePortStage(Layouter layouter, PartialEdgeRouter edgePortInfo, EdgeMap edgeData) {
        super(layouter);
        this.eic = edgePortInfo;
        this.fic = edgeData;
    }

    @Override
    public boolean canLayout(LayoutGraph layoutGraph) {
        return true;
    }

    @Override
    public void doLayout(LayoutGraph layoutGraph) {
        boolean cancelled = PartialLayouter.exitEarly;
        EdgeList edgeList = new EdgeList();
        EdgeCursor edgeCursor = layoutGraph.edges();
        while (edgeCursor.ok()) {
            Edge edge = edgeCursor.edge();
            EdgeBendStage.EdgeEndpoints endpoints = (EdgeBendStage.EdgeEndpoints)this.fic.get(edge);
            if (cancelled) {
                return;
            }
            // Only edges with stored end data and at least one end node changed are processed.
            if (endpoints != null && (endpoints.source != edge.source() || endpoints.target != edge.target())) {
                if (endpoints.source != edge.source()) {
                    endpoints.sourceBends = this.b(layoutGraph, edge, endpoints.source, true);
                }
                if (endpoints.target != edge.target()) {
                    endpoints.targetBends = this.b(layoutGraph, edge, endpoints.target, false);
                }
                boolean sourceMoved = endpoints.source != edge.source();
                boolean targetMoved = endpoints.target != edge.target();
                // Clipping happens after the in-box points are captured, because clipping removes
                // those points from the path.
                EdgePortStage.b(layoutGraph, edge, sourceMoved, targetMoved);
                edgeList.add(edge);
            }
            edgeCursor.next();
            if (cancelled) break;
        }
        // Group overlays are installed only when some edge changed. They stay registered until
        // wm() restores the previous providers.
        if (!edgeList.isEmpty()) {
            _b sourceGroups = this.b(layoutGraph, PortConstraintKeys.SOURCE_GROUPID_KEY);
            _b sourcePortGroups = this.b(layoutGraph, PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY);
            _b targetGroups = this.b(layoutGraph, PortConstraintKeys.TARGET_GROUPID_KEY);
            _b targetPortGroups = this.b(layoutGraph, PortConstraintKeys.TARGET_PORT_GROUP_ID_DPKEY);
            EdgeCursor listCursor = edgeList.edges();
            do {
                if (!listCursor.ok()) break;
                Edge edge = listCursor.edge();
                EdgeBendStage.EdgeEndpoints endpoints = (EdgeBendStage.EdgeEndpoints)this.fic.get(edge);
                if (cancelled) {
                    return;
                }
                // A fresh group id per moved end keeps it out of any existing port group.
                if (endpoints.source != edge.source()) {
                    // The port candidate is fixed at the end's current side and relative offset,
                    // as read after clipping.
                    this.eic.getEdgeInfo(edge).setSourceAlternative(this.d(layoutGraph, edge, true));
                    sourceGroups.b(edge, new Object());
                    sourcePortGroups.b(edge, new Object());
                }
                if (endpoints.target != edge.target()) {
                    this.eic.getEdgeInfo(edge).setTargetAlternative(this.d(layoutGraph, edge, false));
                    targetGroups.b(edge, new Object());
                    targetPortGroups.b(edge, new Object());
                }
                listCursor.next();
            } while (!cancelled);
        }
        this.doLayoutCore(layoutGraph);
    }

    private static void b(LayoutGraph layoutGraph, Edge edge, boolean sourceMoved, boolean targetMoved) {
        boolean cancelled = PartialLayouter.exitEarly;
        // With both ends moved, the edge is clipped on both node boxes. Otherwise the unmoved end
        // is reduced to a zero-size box at its port, so only the moved end is clipped.
        if (sourceMoved && targetMoved) {
            LayoutTool.clipEdgeOnBB(layoutGraph, edge);
            if (!cancelled) return;
        }
        if (sourceMoved) {
            YPoint targetPoint = layoutGraph.getTargetPointAbs(edge);
            YRectangle targetBox = new YRectangle(targetPoint.getX(), targetPoint.getY(), 0.0, 0.0);
            EdgePortStage.b(layoutGraph, edge, layoutGraph.getRectangle(edge.source()), targetBox);
            if (!cancelled) return;
        }
        if (targetMoved) {
            YPoint sourcePoint = layoutGraph.getSourcePointAbs(edge);
            YRectangle sourceBox = new YRectangle(sourcePoint.getX(), sourcePoint.getY(), 0.0, 0.0);
            EdgePortStage.b(layoutGraph, edge, sourceBox, layoutGraph.getRectangle(edge.target()));
        }
    }

    private static void b(LayoutGraph layoutGraph, Edge edge, YRectangle sourceBox, YRectangle targetBox) {
        YPointPath clippedPath = LayoutTool.getPathClippedOnBB(layoutGraph.getPath(edge), sourceBox, targetBox);
        // An empty clip result leaves the path unchanged.
        if (clippedPath.length() > 0) {
            layoutGraph.setPath(edge, clippedPath);
        }
    }

    private _b b(LayoutGraph layoutGraph, Object key) {
        if (this.gic == null) {
            this.gic = new ArrayList();
        }
        _b overlay = new _b(layoutGraph, key);
        // The overlay takes over the key. It reads the old provider at construction, so it must be
        // built before addDataProvider.
        layoutGraph.addDataProvider(key, overlay);
        this.gic.add(overlay);
        return overlay;
    }

    /**
     * Restores every overlaid key and forgets the overlays. A second call does nothing.
     */
    void restoreProviders() {
        boolean cancelled = PartialLayouter.exitEarly;
        if (this.gic == null) {
            return;
        }
        for (_b overlay : (ArrayList<_b>)this.gic) {
            overlay.g();
            if (cancelled) {
                return;
            }
            if (cancelled) break;
        }
        this.gic = null;
    }

    /**
     * The side is computed from the absolute port point, and the candidate offset from the
     * relative one.
     */
    private PortCandidate d(LayoutGraph layoutGraph, Edge edge, boolean atSource) {
        YPoint absolutePoint = atSource ? layoutGraph.getSourcePointAbs(edge) : layoutGraph.getTargetPointAbs(edge);
        int side = PartialGroups.nearestSide(layoutGraph.getRectangle(atSource ? edge.source() : edge.target()), absolutePoint);
        YPoint relativePoint = atSource ? layoutGraph.getSourcePointRel(edge) : layoutGraph.getTargetPointRel(edge);
        return PortCandidate.createCandidate(relativePoint.getX(), relativePoint.getY(), side);
    }

    // Path points lying inside the end node's box, relative to the given node.
    private YList b(LayoutGraph layoutGraph, Edge edge, Node node, boolean atSource) {
        boolean cancelled = PartialLayouter.exitEarly;
        YRectangle nodeBox = layoutGraph.getRectangle(atSource ? edge.source() : edge.target());
        YList pathList = layoutGraph.getPathList(edge);
        if (!atSource) {
            pathList.reverse();
        }
        YList relativePoints = null;
        double nodeX = layoutGraph.getX(node);
        double nodeY = layoutGraph.getY(node);
        for (YPoint point : (Iterable<YPoint>)pathList) {
            if (!EdgePortStage.d(nodeBox, point)) break;
            if (relativePoints == null) {
                relativePoints = new YList();
            }
            relativePoints.add(new YPoint(point.getX() - nodeX, point.getY() - nodeY));
            if (cancelled) break;
        }
        return relativePoints;
    }

    /**
     * The edges count as inside.
     */
    private static boolean d(YRectangle rectangle, YPoint point) {
        return point.x >= rectangle.x && point.x - rectangle.x <= rectangle.width && point.y >= rectangle.y && point.y - rectangle.y <= rectangle.height;
    }

    // Edge data provider that prefers its own entries and falls back to the provider it replaced.
    private static class _b
    extends DataProviderAdapter {
        private Graph jd;
        private Object id;
        private EdgeMap gd;
        private DataProvider hd;

        _b(Graph graph, Object key) {
            this.jd = graph;
            this.id = key;
            this.hd = graph.getDataProvider(key);
            this.gd = Maps.createHashedEdgeMap();
        }

        void g() {
            if (this.hd != null) {
                this.jd.addDataProvider(this.id, this.hd);
                if (!PartialLayouter.exitEarly) return;
            }
            this.jd.removeDataProvider(this.id);
        }

        /**
         * An entry of its own overrides the old provider. A null entry falls through to it.
         */
        public Object get(Object item) {
            if (this.hd == null) return this.gd.get(item);
            Object value = this.gd.get(item);
            if (value == null) return this.hd.get(item);
            return value;
        }

        public void b(Object item, Object value) {
            this.gd.set(item, value);
        }
    }
}
