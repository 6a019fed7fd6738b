/*
 * Wraps a core layouter and, before handing the graph to it, prepares edges whose end nodes no
 * longer match the source and target recorded in the edge data map. doLayout runs two passes over
 * the edges. The first pass saves the path points that lie inside each moved end's current node
 * box and clips the moved ends. The second pass pins each moved end to a fixed port candidate at
 * its new point and gives it fresh group ids through overlay providers. doLayoutCore then runs the
 * wrapped layouter with those overlays in place.
 */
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

class EdgePortStage
extends AbstractLayoutStage {
    /**
     * Source of per-edge info objects; doLayout replaces their source or target alternative with a
     * fixed port candidate.
     */
    private final PartialEdgeRouter edgePortInfo;
    /**
     * Maps each edge to its EdgeBendStage.EdgeEndpoints record. Edges without an entry are left
     * untouched, and doLayout fills in the records' sourceBends and targetBends.
     */
    private final EdgeMap edgeData;
    /**
     * Every overlay installed by overlay(), in installation order. It is null until the first
     * overlay is created, and restoreProviders sets it back to null.
     */
    private ArrayList overlays;

    EdgePortStage(Layouter layouter, PartialEdgeRouter edgePortInfo, EdgeMap edgeData) {
        super(layouter);
        this.edgePortInfo = edgePortInfo;
        this.edgeData = edgeData;
    }

    @Override
    public boolean canLayout(LayoutGraph layoutGraph) {
        // Accepts every graph without inspecting it.
        return true;
    }

    @Override
    public void doLayout(LayoutGraph layoutGraph) {
        // Read once per call. Every loop and early return below tests this snapshot, so a flag set
        // later during the call is not seen here.
        boolean cancelled = PartialLayouter.exitEarly;
        EdgeList edgeList = new EdgeList();
        EdgeCursor edgeCursor = layoutGraph.edges();
        while (edgeCursor.ok()) {
            Edge edge = edgeCursor.edge();
            EdgeBendStage.EdgeEndpoints endpoints = (EdgeBendStage.EdgeEndpoints)this.edgeData.get(edge);
            if (cancelled) {
                return;
            }
            // An end counts as moved when the node stored in the record is no longer the edge's
            // node at that end. Edges with no record (null) are skipped.
            if (endpoints != null && (endpoints.source != edge.source() || endpoints.target != edge.target())) {
                if (endpoints.source != edge.source()) {
                    // The points are read from the path before clipMovedEnds below rewrites it.
                    endpoints.sourceBends = this.pointsInEndBox(layoutGraph, edge, endpoints.source, true);
                }
                if (endpoints.target != edge.target()) {
                    endpoints.targetBends = this.pointsInEndBox(layoutGraph, edge, endpoints.target, false);
                }
                boolean sourceMoved = endpoints.source != edge.source();
                boolean targetMoved = endpoints.target != edge.target();
                EdgePortStage.clipMovedEnds(layoutGraph, edge, sourceMoved, targetMoved);
                // Remembered so the second pass visits only the edges changed here.
                edgeList.add(edge);
            }
            edgeCursor.next();
            if (cancelled) break;
        }
        // Group overlays are installed only when some edge changed. They stay registered until
        // restoreProviders() restores the previous providers.
        if (!edgeList.isEmpty()) {
            // Each overlay captures whatever provider is registered under its key at this moment.
            // It falls back to that provider for every edge not set in the loop below.
            OverlayProvider sourceGroups = this.overlay(layoutGraph, PortConstraintKeys.SOURCE_GROUPID_KEY);
            OverlayProvider sourcePortGroups = this.overlay(layoutGraph, PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY);
            OverlayProvider targetGroups = this.overlay(layoutGraph, PortConstraintKeys.TARGET_GROUPID_KEY);
            OverlayProvider targetPortGroups = this.overlay(layoutGraph, PortConstraintKeys.TARGET_PORT_GROUP_ID_DPKEY);
            EdgeCursor listCursor = edgeList.edges();
            do {
                if (!listCursor.ok()) break;
                Edge edge = listCursor.edge();
                EdgeBendStage.EdgeEndpoints endpoints = (EdgeBendStage.EdgeEndpoints)this.edgeData.get(edge);
                if (cancelled) {
                    return;
                }
                // A fresh group id per moved end keeps it out of any existing port group.
                if (endpoints.source != edge.source()) {
                    // The candidate fixes the end at the point the path has after clipping, on the
                    // node side nearest to that point.
                    this.edgePortInfo.getEdgeInfo(edge).setSourceAlternative(this.fixedPortCandidate(layoutGraph, edge, true));
                    sourceGroups.set(edge, new Object());
                    sourcePortGroups.set(edge, new Object());
                }
                if (endpoints.target != edge.target()) {
                    this.edgePortInfo.getEdgeInfo(edge).setTargetAlternative(this.fixedPortCandidate(layoutGraph, edge, false));
                    targetGroups.set(edge, new Object());
                    targetPortGroups.set(edge, new Object());
                }
                listCursor.next();
            } while (!cancelled);
        }
        // The wrapped layouter runs even when no edge changed. When edges did change, the overlays
        // are still registered at this point.
        this.doLayoutCore(layoutGraph);
    }

    /**
     * With both ends moved and exitEarly not set, the path is clipped on both node boxes and the
     * method returns. With one moved end, the other end is replaced by a zero-size box at its
     * current point, so only the moved end is clipped against its node rectangle.
     */
    private static void clipMovedEnds(LayoutGraph layoutGraph, Edge edge, boolean sourceMoved, boolean targetMoved) {
        boolean cancelled = PartialLayouter.exitEarly;
        if (sourceMoved && targetMoved) {
            LayoutTool.clipEdgeOnBB(layoutGraph, edge);
            if (!cancelled) return;
        }
        if (sourceMoved) {
            YPoint targetPoint = layoutGraph.getTargetPointAbs(edge);
            YRectangle targetBox = new YRectangle(targetPoint.getX(), targetPoint.getY(), 0.0, 0.0);
            EdgePortStage.clipPath(layoutGraph, edge, layoutGraph.getRectangle(edge.source()), targetBox);
            if (!cancelled) return;
        }
        if (targetMoved) {
            YPoint sourcePoint = layoutGraph.getSourcePointAbs(edge);
            YRectangle sourceBox = new YRectangle(sourcePoint.getX(), sourcePoint.getY(), 0.0, 0.0);
            EdgePortStage.clipPath(layoutGraph, edge, sourceBox, layoutGraph.getRectangle(edge.target()));
        }
    }

    private static void clipPath(LayoutGraph layoutGraph, Edge edge, YRectangle sourceBox, YRectangle targetBox) {
        // The clipped path replaces the edge's path only when it is non-empty; otherwise the old
        // path stays.
        YPointPath clippedPath = LayoutTool.getPathClippedOnBB(layoutGraph.getPath(edge), sourceBox, targetBox);
        if (clippedPath.length() > 0) {
            layoutGraph.setPath(edge, clippedPath);
        }
    }

    /**
     * Every call registers a new overlay and records it. Calling twice for one key therefore
     * stacks two overlays, and the second one falls back to the first.
     */
    private OverlayProvider overlay(LayoutGraph layoutGraph, Object key) {
        if (this.overlays == null) {
            this.overlays = new ArrayList();
        }
        OverlayProvider overlay = new OverlayProvider(layoutGraph, key);
        layoutGraph.addDataProvider(key, overlay);
        this.overlays.add(overlay);
        return overlay;
    }

    void restoreProviders() {
        boolean cancelled = PartialLayouter.exitEarly;
        if (this.overlays == null) {
            return;
        }
        // Overlays are restored in installation order. Once the loop completes the list is
        // cleared, so a repeated call finds nothing to restore.
        for (OverlayProvider overlay : (ArrayList<OverlayProvider>)this.overlays) {
            overlay.restore();
            if (cancelled) {
                return;
            }
            if (cancelled) break;
        }
        this.overlays = null;
    }

    private PortCandidate fixedPortCandidate(LayoutGraph layoutGraph, Edge edge, boolean atSource) {
        // The side is found from the absolute point against the node rectangle. The candidate's
        // position uses the same point relative to the node.
        YPoint absolutePoint = atSource ? layoutGraph.getSourcePointAbs(edge) : layoutGraph.getTargetPointAbs(edge);
        int side = PartialGroups.nearestSide(layoutGraph.getRectangle(atSource ? edge.source() : edge.target()), absolutePoint);
        YPoint relativePoint = atSource ? layoutGraph.getSourcePointRel(edge) : layoutGraph.getTargetPointRel(edge);
        return PortCandidate.createCandidate(relativePoint.getX(), relativePoint.getY(), side);
    }

    // Path points lying inside the end node's box, relative to the given node.
    private YList pointsInEndBox(LayoutGraph layoutGraph, Edge edge, Node node, boolean atSource) {
        boolean cancelled = PartialLayouter.exitEarly;
        YRectangle nodeBox = layoutGraph.getRectangle(atSource ? edge.source() : edge.target());
        YList pathList = layoutGraph.getPathList(edge);
        // Reversing the target-end list makes both cases walk inward from the end being examined.
        if (!atSource) {
            pathList.reverse();
        }
        YList relativePoints = null;
        // Offsets are taken from the given node, which may differ from the node whose box is
        // tested.
        double nodeX = layoutGraph.getX(node);
        double nodeY = layoutGraph.getY(node);
        for (YPoint point : (Iterable<YPoint>)pathList) {
            // Only the unbroken run of points from the end is collected; the first point outside
            // the box stops the scan. A null result means the path is empty or its end point
            // already lies outside the box.
            if (!EdgePortStage.contains(nodeBox, point)) break;
            if (relativePoints == null) {
                relativePoints = new YList();
            }
            // Example: node at (10,20) with a box spanning x 10..40 and y 20..50, and path points
            // (15,25), (35,45), (60,45). The result is (5,5) and (25,25), and (60,45) ends the
            // scan.
            relativePoints.add(new YPoint(point.getX() - nodeX, point.getY() - nodeY));
            if (cancelled) break;
        }
        return relativePoints;
    }

    private static boolean contains(YRectangle rectangle, YPoint point) {
        // Borders count as inside. With x 10 and width 30, a point at x 40 passes because 40 - 10
        // = 30 is not above the width.
        return point.x >= rectangle.x && point.x - rectangle.x <= rectangle.width && point.y >= rectangle.y && point.y - rectangle.y <= rectangle.height;
    }

    // Edge data provider that prefers its own entries and falls back to the provider it replaced.
    private static class OverlayProvider
    extends DataProviderAdapter {
        private Graph graph;
        private Object key;
        /**
         * Values set on this overlay, kept apart from the replaced provider.
         */
        private EdgeMap entries;
        /**
         * Provider that was registered under the key when this overlay was built; null if there
         * was none.
         */
        private DataProvider oldProvider;

        OverlayProvider(Graph graph, Object key) {
            this.graph = graph;
            this.key = key;
            this.oldProvider = graph.getDataProvider(key);
            this.entries = Maps.createHashedEdgeMap();
        }

        void restore() {
            // Puts the replaced provider back under the key, or removes the key when no provider
            // existed before.
            if (this.oldProvider != null) {
                this.graph.addDataProvider(this.key, this.oldProvider);
                if (!PartialLayouter.exitEarly) return;
            }
            this.graph.removeDataProvider(this.key);
        }

        public Object get(Object item) {
            // An entry that is null, whether never set or set to null, falls through to the
            // replaced provider when one exists.
            if (this.oldProvider == null) return this.entries.get(item);
            Object value = this.entries.get(item);
            if (value == null) return this.oldProvider.get(item);
            return value;
        }

        public void set(Object item, Object value) {
            // Writes only to the overlay's own map; the replaced provider is never changed.
            this.entries.set(item, value);
        }
    }
}
