/*
 * Adapts an EdgeRouter to the PartialLayoutHost interface. The router routes only the edges
 * selected through the partial layouter's route-edge key. The one-argument layout configures the
 * router's default edge descriptor from the settings' style and monotonic flag. The two-argument
 * layout runs the router on the settings' graph. In monotonic mode it first swaps in per-edge
 * descriptors and extra port constraints, then puts the earlier providers back after routing, so
 * those temporary providers exist only during that call.
 */
package app.layout.partial;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.NodeMap;
import y.geom.YRectangle;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.NodeHalo;
import y.layout.PortCandidate;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;
import graph.layout.router.polyline.EdgeLayoutDescriptor;
import graph.layout.router.polyline.EdgeRouter;
import y.util.Maps;
import y.util.WrappedObjectDataProvider;

class EdgeRoutingStage
implements PartialLayoutHost {
    /**
     * One router instance serves every call and is also returned by getLayouter. Settings made by
     * either layout method therefore carry over to later runs.
     */
    private final EdgeRouter router = new EdgeRouter();

    EdgeRoutingStage() {
        // Together with ROUTE_SELECTED_EDGES set below, this key decides which edges the router
        // touches.
        this.router.setSelectedEdgesDpKey("y.layout.partial.PartialLayouter.ROUTE_EDGE_DPKEY");
    }

    @Override
    public void layout(PartialEdgeSettings settings) {
        // The node-to-edge distance 4 and edge-to-edge distance 5 are constants; they are not
        // taken from the settings.
        this.router.setMinimalNodeToEdgeDistance(4.0);
        EdgeLayoutDescriptor edgeLayoutDescriptor = this.router.getDefaultEdgeLayoutDescriptor();
        // Style 0 selects orthogonal routing and style 4 octilinear. Any other value leaves the
        // descriptor's routing style as it already was.
        if (settings.getStyle() == 0) {
            edgeLayoutDescriptor.setRoutingStyle(EdgeLayoutDescriptor.ROUTING_STYLE_ORTHOGONAL);
            if (!PartialLayouter.exitEarly) {
                edgeLayoutDescriptor.setMinimalEdgeToEdgeDistance(5.0);
                edgeLayoutDescriptor.setMonotonicPathRestriction(settings.isMonotonic() ? EdgeLayoutDescriptor.MONOTONIC_VERTICAL : EdgeLayoutDescriptor.MONOTONIC_NONE);
                return;
            }
        }
        if (settings.getStyle() == 4) {
            edgeLayoutDescriptor.setRoutingStyle(EdgeLayoutDescriptor.ROUTING_STYLE_OCTILINEAR);
        }
        edgeLayoutDescriptor.setMinimalEdgeToEdgeDistance(5.0);
        edgeLayoutDescriptor.setMonotonicPathRestriction(settings.isMonotonic() ? EdgeLayoutDescriptor.MONOTONIC_VERTICAL : EdgeLayoutDescriptor.MONOTONIC_NONE);
    }

    @Override
    public Layouter getLayouter() {
        return this.router;
    }

    @Override
    public void layout(PartialEdgeSettings settings, DataProvider edgeFlags) {
        boolean cancelled = PartialLayouter.exitEarly;
        LayoutGraph layoutGraph = settings.getGraph();
        // The current providers are kept so that each key can be returned to its prior state after
        // routing.
        DataProvider sourceConstraints = layoutGraph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
        DataProvider targetConstraints = layoutGraph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
        DataProvider sourceCandidates = layoutGraph.getDataProvider(PortCandidate.SOURCE_PCLIST_DPKEY);
        DataProvider targetCandidates = layoutGraph.getDataProvider(PortCandidate.TARGET_PCLIST_DPKEY);
        DataProvider descriptors = layoutGraph.getDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
        if (settings.isMonotonic()) {
            DataProvider directedEdges = layoutGraph.getDataProvider(PartialLayouter.DIRECTED_EDGES_DPKEY);
            // Two shared copies of the default descriptor: one restricted to vertical monotonic
            // paths for directed edges, and one unrestricted for the rest.
            EdgeLayoutDescriptor monotonicDescriptor = this.router.getDefaultEdgeLayoutDescriptor().createCopy();
            monotonicDescriptor.setMonotonicPathRestriction(EdgeLayoutDescriptor.MONOTONIC_VERTICAL);
            EdgeLayoutDescriptor freeDescriptor = monotonicDescriptor.createCopy();
            freeDescriptor.setMonotonicPathRestriction(EdgeLayoutDescriptor.MONOTONIC_NONE);
            // Each edge gets monotonicDescriptor, freeDescriptor or a copy of its own descriptor in
            // this map.
            EdgeMap descriptorMap = Maps.createHashedEdgeMap();
            layoutGraph.addDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY", descriptorMap);
            NodeMap sourceMap = Maps.createHashedNodeMap();
            NodeMap targetMap = Maps.createHashedNodeMap();
            // When constraints already exist, the new map is combined with the old provider
            // through WrappedObjectDataProvider rather than replacing it.
            layoutGraph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, sourceConstraints == null ? sourceMap : new WrappedObjectDataProvider(sourceMap, sourceConstraints));
            layoutGraph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, targetConstraints == null ? targetMap : new WrappedObjectDataProvider(targetMap, targetConstraints));
            EdgeCursor edgeCursor = layoutGraph.edges();
            do {
                if (!edgeCursor.ok()) break;
                Edge edge = edgeCursor.edge();
                if (cancelled) {
                    return;
                }
                // An edge counts as directed when no directed-edges provider exists, or when that
                // provider marks it true.
                int directed = directedEdges == null || directedEdges.getBool(edge) ? 1 : 0;
                EdgeLayoutDescriptor descriptor;
                if (descriptors == null || descriptors.get(edge) == null) {
                    descriptor = directed != 0 ? monotonicDescriptor : freeDescriptor;
                    if (cancelled) {
                        descriptor = ((EdgeLayoutDescriptor)descriptors.get(edge)).createCopy();
                        descriptor.setMonotonicPathRestriction(directed != 0 ? EdgeLayoutDescriptor.MONOTONIC_VERTICAL : EdgeLayoutDescriptor.MONOTONIC_NONE);
                    }
                } else {
                    // An edge with its own descriptor gets a copy, so setting the monotonic
                    // restriction leaves the descriptor held by the earlier provider unchanged.
                    descriptor = ((EdgeLayoutDescriptor)descriptors.get(edge)).createCopy();
                    descriptor.setMonotonicPathRestriction(directed != 0 ? EdgeLayoutDescriptor.MONOTONIC_VERTICAL : EdgeLayoutDescriptor.MONOTONIC_NONE);
                }
                descriptorMap.set(edge, descriptor);
                // Minimal vertical room needed to fix the port sides: both minimal segment lengths
                // plus 5, plus the halos on the facing sides of the two nodes. Example for a
                // downward edge: segment lengths 10 and 10, source bottom halo 3, target top halo
                // 2 give 10 + 10 + 5 + 3 + 2 = 30.
                double minGap = descriptor.getMinimalFirstSegmentLength() + descriptor.getMinimalLastSegmentLength() + 5.0;
                NodeHalo sourceHalo = NodeHalo.getHalo(layoutGraph, edge.source());
                NodeHalo targetHalo = NodeHalo.getHalo(layoutGraph, edge.target());
                // A source center y smaller than the target's selects the source's bottom halo and
                // the target's top halo as the facing pair.
                if (layoutGraph.getCenterY(edge.source()) < layoutGraph.getCenterY(edge.target())) {
                    minGap += sourceHalo.bottom + targetHalo.top;
                    if (cancelled) {
                        minGap += sourceHalo.top + targetHalo.bottom;
                    }
                } else {
                    minGap += sourceHalo.top + targetHalo.bottom;
                }
                // Directed edges with enough vertical room get fixed port sides unless already constrained.
                if (edgeFlags.getBool(edge) && directed != 0 && EdgeRoutingStage.verticalGap(edge, layoutGraph) >= minGap) {
                    boolean downward = layoutGraph.getCenterY(edge.source()) < layoutGraph.getCenterY(edge.target());
                    if (!PartialLayouter.hasPortConstraint(edge, sourceConstraints) && !PartialLayouter.hasPortCandidates(edge, sourceCandidates)) {
                        // Downward edges get side 2 at the source and side 1 at the target, and
                        // upward edges the reverse. An end that already has a constraint or port
                        // candidates is left alone.
                        sourceMap.set(edge, PortConstraint.create(downward ? (byte)2 : (byte)1));
                    }
                    if (!PartialLayouter.hasPortConstraint(edge, targetConstraints) && !PartialLayouter.hasPortCandidates(edge, targetCandidates)) {
                        targetMap.set(edge, PortConstraint.create(downward ? (byte)1 : (byte)2));
                    }
                }
                edgeCursor.next();
            } while (!cancelled);
        }
        // The time limit comes from the settings. The sphere of action is always set to selected
        // edges, whatever the settings hold.
        this.router.setMaximumDuration(settings.getMaximumDuration());
        this.router.setSphereOfAction(EdgeRouter.ROUTE_SELECTED_EDGES);
        this.router.doLayout(layoutGraph);
        // Nothing was swapped in when monotonic mode is off, so there is nothing to restore.
        if (!settings.isMonotonic()) {
            return;
        }
        // Each key is removed first and re-added only if it had a provider. This returns the key
        // to its state before the call, including having no provider at all.
        layoutGraph.removeDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
        if (sourceConstraints != null) {
            layoutGraph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, sourceConstraints);
        }
        layoutGraph.removeDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
        if (targetConstraints != null) {
            layoutGraph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, targetConstraints);
        }
        layoutGraph.removeDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
        if (descriptors != null) {
            layoutGraph.addDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY", descriptors);
        }
    }

    // Vertical free space between the end nodes, 0 if they overlap vertically.
    private static double verticalGap(Edge edge, LayoutGraph layoutGraph) {
        YRectangle sourceBox = layoutGraph.getRectangle(edge.source());
        YRectangle targetBox = layoutGraph.getRectangle(edge.target());
        // Example: a source spanning y 0..40 and a target starting at y 80 give 80 - 40 = 40.
        // Touching or overlapping boxes give 0.
        if (sourceBox.getY() + sourceBox.getHeight() < targetBox.getY()) {
            return targetBox.getY() - (sourceBox.getY() + sourceBox.getHeight());
        }
        if (targetBox.getY() + targetBox.getHeight() < sourceBox.getY()) {
            return sourceBox.getY() - (targetBox.getY() + targetBox.getHeight());
        }
        return 0.0;
    }
}
