/*
 * Adapts the auto-scope support to bus routing. init checks whether any affected edge has a
 * descriptor with routing policy 1 and, if so, swaps in port group-ID providers that read each
 * edge's BusDescriptor. restrictBusEdges and handleBuses give edges that must not share a bus
 * their own descriptors in one lazily created override map. cleanUp must follow, since it alone
 * restores the saved group providers and disposes that map. BusAutoScopeInfo supplies the per-edge
 * cost settings used while routing.
 */
package y.layout.router;

import java.util.HashSet;
import java.util.Iterator;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.PortConstraintKeys;
import y.util.DataProviderAdapter;

/**
 * A class that handles the automatic scoping of bus-style edge routing.
 */
class BusAutoScope
extends AutoScopeSupport {
    /**
     * Source of the grid settings, node and edge distances and crossing cost copied into this
     * scope.
     */
    private final BusRouter busRouter;
    /**
     * Descriptor provider found on the graph in init; the group-ID adapters and onSameBus read
     * this field each time they are called, not a value captured when they were installed.
     */
    private DataProvider descriptorProvider;
    /**
     * Group-ID provider that was registered before init replaced it; null makes cleanUp remove the
     * key instead of restoring it.
     */
    private DataProvider sourceGroupProvider;
    private DataProvider targetGroupProvider;
    /**
     * Per-edge replacement descriptors, created on the first override and disposed in cleanUp;
     * null means no edge is overridden.
     */
    private EdgeMap edgeDescriptorOverride;

    BusAutoScope(BusRouter busRouter) {
        this.busRouter = busRouter;
    }

    /**
     * Returns false, leaving the group providers untouched, when no affected edge carries a
     * descriptor with routing policy 1. Otherwise it swaps in the group-ID providers and returns
     * true.
     */
    @Override
    protected boolean init(LayoutGraph theGraph, Layouter layouter, DataProvider affectedEdgesDP) {
        int controlFlag = OrthogonalEdgeRouter.controlFlag;
        this.edgeLabelOverlapsAllowed = true;
        this.nodeLabelOverlapsAllowed = true;
        this.routingStyleDeviationAllowed = false;
        this.integratedEdgeLabelingEnabled = false;
        this.applySimpleRouteCorrection = true;
        // The grid spacing and origin come from the router only when it enables grid routing;
        // otherwise the spacing is forced to 0.0 and the origin is left as it was.
        if (this.busRouter.isGridRoutingEnabled()) {
            this.gridSpacing = this.busRouter.getGridSpacing();
            this.gridOrigin = this.busRouter.getGridInfo().getGridOrigin();
            if (controlFlag != 0) {
                this.gridSpacing = 0.0;
            }
        } else {
            this.gridSpacing = 0.0;
        }
        boolean hasBusesToHandle = false;
        // The scan stops at the first qualifying edge; an affected edge without a descriptor does
        // not count.
        this.descriptorProvider = theGraph.getDataProvider(BusRouter.EDGE_DESCRIPTOR_DPKEY);
        EdgeCursor ec = theGraph.edges();
        while (ec.ok()) {
            Edge e = ec.edge();
            boolean affected = affectedEdgesDP.getBool(e);
            if (controlFlag != 0) {
                hasBusesToHandle = affected;
                break;
            }
            if (affected) {
                BusDescriptor descriptor = (BusDescriptor)this.descriptorProvider.get(e);
                if (descriptor != null && descriptor.getRoutingPolicy() == 1) {
                    hasBusesToHandle = true;
                    break;
                }
            }
            ec.next();
            if (controlFlag == 0) continue;
        }
        if (!hasBusesToHandle) {
            return false;
        }
        // The old provider is kept so cleanUp can put it back; the replacement reads the source
        // group from the edge's descriptor and yields null for edges without one.
        this.sourceGroupProvider = theGraph.getDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY);
        theGraph.addDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY, new DataProviderAdapter(){

            @Override
            public Object get(Object dataHolder) {
                BusDescriptor busDesc = (BusDescriptor)BusAutoScope.this.descriptorProvider.get(dataHolder);
                return busDesc != null ? busDesc.getSourceGroupID() : null;
            }
        });
        // Mirrors the source-side swap, saving the old target provider for cleanUp.
        this.targetGroupProvider = theGraph.getDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY);
        theGraph.addDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY, new DataProviderAdapter(){

            @Override
            public Object get(Object dataHolder) {
                BusDescriptor busDesc = (BusDescriptor)BusAutoScope.this.descriptorProvider.get(dataHolder);
                return busDesc != null ? busDesc.getTargetGroupID() : null;
            }
        });
        return true;
    }

    /**
     * Keeps in scope the selected edges whose descriptor is missing or not fixed, and asks
     * selectEdges for a narrower selection. Each in-scope edge left out of it gets a descriptor
     * with the same ID and group IDs, built with true as the second argument. Example: edges a, b
     * and c are selected and unfixed, and the restricted selection holds only a; b and c get
     * override descriptors and a keeps its own. When selectEdges returns null, nothing is
     * overridden.
     */
    void restrictBusEdges(LayoutGraph theGraph, final DataProvider originalDescriptorDp) {
        int controlFlag = OrthogonalEdgeRouter.controlFlag;
        this.edgeDescriptorOverride = null;
        final DataProvider originalSelectionDp = theGraph.getDataProvider(this.busRouter.getSelectedEdgesDpKey());
        DataProviderAdapter affectedEdgesDp = new DataProviderAdapter(){

            @Override
            public boolean getBool(Object edge) {
                Edge e = (Edge)edge;
                return BusAutoScope.this.busRouter.isEdgeSelected(e, originalSelectionDp) && (originalDescriptorDp.get(e) == null || !((BusDescriptor)originalDescriptorDp.get(e)).isFixed());
            }
        };
        DataProvider restrictedSelection = selectEdges(theGraph, this.busRouter, affectedEdgesDp);
        if (restrictedSelection != null) {
            EdgeCursor edges = theGraph.edges();
            while (edges.ok()) {
                Edge e = edges.edge();
                if (controlFlag != 0) return;
                boolean restrict = affectedEdgesDp.getBool(e);
                if (restrict) {
                    // An edge without a descriptor gets a fresh Object as its ID, so its copy
                    // matches no other edge's bus ID.
                    BusDescriptor d = originalDescriptorDp.get(e) == null ? new BusDescriptor(new Object()) : (BusDescriptor)originalDescriptorDp.get(e);
                    restrict = !restrictedSelection.getBool(e);
                    if (restrict) {
                        if (this.edgeDescriptorOverride == null) {
                            this.edgeDescriptorOverride = theGraph.createEdgeMap();
                        }
                        BusDescriptor restricted = new BusDescriptor(d.getID(), true, d.getSourceGroupID(), d.getTargetGroupID());
                        this.edgeDescriptorOverride.set(e, restricted);
                    }
                }
                edges.next();
                if (controlFlag == 0) continue;
            }
        }
        // Installed only when some edge was overridden; the wrapper prefers the override and falls
        // back to the caller's provider, so other edges keep their original descriptors.
        if (this.edgeDescriptorOverride != null) {
            theGraph.addDataProvider(BusRouter.EDGE_DESCRIPTOR_DPKEY, new DataProviderAdapter(){

                @Override
                public Object get(Object dataHolder) {
                    if (BusAutoScope.this.edgeDescriptorOverride.get(dataHolder) != null) {
                        return BusAutoScope.this.edgeDescriptorOverride.get(dataHolder);
                    }
                    return originalDescriptorDp.get(dataHolder);
                }
            });
        }
    }

    /**
     * Runs the superclass clean-up first, then restores or removes both group-ID providers and
     * disposes the override map, resetting each field to null.
     */
    @Override
    public void cleanUp(LayoutGraph theGraph) {
        int controlFlag = OrthogonalEdgeRouter.controlFlag;
        super.cleanUp(theGraph);
        // A saved provider is registered again under its key; without one the key is removed,
        // which drops the adapter added by init.
        if (this.sourceGroupProvider != null) {
            theGraph.addDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY, this.sourceGroupProvider);
            if (controlFlag != 0) {
                theGraph.removeDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY);
            }
        } else {
            theGraph.removeDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY);
        }
        this.sourceGroupProvider = null;
        if (this.targetGroupProvider != null) {
            theGraph.addDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY, this.targetGroupProvider);
            if (controlFlag != 0) {
                theGraph.removeDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY);
            }
        } else {
            theGraph.removeDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY);
        }
        this.targetGroupProvider = null;
        // The map came from theGraph.createEdgeMap, so it is disposed on the same graph.
        if (this.edgeDescriptorOverride != null) {
            theGraph.disposeEdgeMap(this.edgeDescriptorOverride);
            this.edgeDescriptorOverride = null;
        }
    }

    @Override
    protected double getMinimumNodeToEdgeDistance() {
        return this.busRouter.getMinimumDistanceToNode();
    }

    /**
     * Buses are found from the current descriptors. On each bus, edges not wholly selected for
     * routing are split into those affected in the original scope and the rest.
     * markInvalidBusEdges decides from the two lists which edges cannot stay on the bus. Each of
     * those gets a descriptor with a fresh ID, so onSameBus no longer pairs it with any other
     * edge.
     */
    @Override
    protected void handleBuses(LayoutGraph theGraph) {
        int controlFlag = OrthogonalEdgeRouter.controlFlag;
        BusRouterSupport.Bus[] buses = BusRouterSupport.findBuses(theGraph, theGraph.edges(), this.descriptorProvider);
        for (int busIter = 0; busIter < buses.length; ++busIter) {
            BusRouterSupport.Bus bus = buses[busIter];
            EdgeList edgesOnBus = new EdgeList();
            EdgeList affectedEdgesOnBus = new EdgeList();
            EdgeCursor ec = bus.edges();
            while (ec.ok()) {
                Edge edge = ec.edge();
                AutoScopeInfo asi = this.getAutoScopeInfo(edge);
                // Wholly selected edges are routed in any case and are left out of both lists.
                boolean restricted = asi.isWholeEdgeSelectedForRouting();
                if (controlFlag != 0) return;
                if (!restricted) {
                    if (asi.isAffectedInOriginalScope()) {
                        affectedEdgesOnBus.add(edge);
                        if (controlFlag != 0) {
                            edgesOnBus.add(edge);
                        }
                    } else {
                        edgesOnBus.add(edge);
                    }
                }
                ec.next();
            }
            // edges that no longer form a valid bus get a bus of their own
            HashSet invalidBusEdges = markInvalidBusEdges(theGraph, edgesOnBus, affectedEdgesOnBus);
            if (invalidBusEdges != null && !invalidBusEdges.isEmpty()) {
                if (this.edgeDescriptorOverride == null) {
                    this.edgeDescriptorOverride = theGraph.createEdgeMap();
                }
                Iterator invalidEdgeIter = invalidBusEdges.iterator();
                while (invalidEdgeIter.hasNext()) {
                    Edge edge = (Edge)invalidEdgeIter.next();
                    if (controlFlag != 0) break;
                    // The replacement keeps the group IDs and routing policy but takes a new
                    // unique ID and true as the second argument.
                    if (this.descriptorProvider.get(edge) != null) {
                        BusDescriptor oldDescriptor = (BusDescriptor)this.descriptorProvider.get(edge);
                        BusDescriptor newDescriptor = new BusDescriptor(new Object(), true, oldDescriptor.getSourceGroupID(), oldDescriptor.getTargetGroupID(), oldDescriptor.getRoutingPolicy());
                        this.edgeDescriptorOverride.set(edge, newDescriptor);
                        if (controlFlag == 0) continue;
                    }
                    // Only edges without a descriptor reach this line; they get a minimal
                    // descriptor with a fresh ID.
                    this.edgeDescriptorOverride.set(edge, new BusDescriptor(new Object(), true));
                }
            }
            if (controlFlag != 0) return;
        }
    }

    @Override
    protected boolean onSameBus(Edge e1, Edge e2) {
        // Two edges are on the same bus only when both have descriptors with matching IDs; without
        // a descriptor provider, no two edges are.
        if (this.descriptorProvider != null) {
            BusDescriptor d1 = (BusDescriptor)this.descriptorProvider.get(e1);
            BusDescriptor d2 = (BusDescriptor)this.descriptorProvider.get(e2);
            if (d1 == null || d2 == null) {
                return false;
            }
            // Two null IDs match; a null ID never matches a non-null ID.
            return d1.getID() == null ? d2.getID() == null : d1.getID().equals(d2.getID());
        }
        return false;
    }

    /**
     * Each edge's info starts with the affected flag from the given provider. Crossing penalty and
     * minimum edge distance come from the router; all other costs keep BusAutoScopeInfo's
     * defaults.
     */
    @Override
    protected AutoScopeInfo createAutoScopeInfo(DataProvider affectedEdgesDP, Edge edge) {
        BusAutoScopeInfo asi = new BusAutoScopeInfo(affectedEdgesDP.getBool(edge));
        asi.edgeCrossingPenalty = this.busRouter.getCrossingCost();
        asi.minEdgeToEdgeDistance = this.busRouter.getMinimumDistanceToEdge();
        return asi;
    }

    /**
     * Holds the cost settings for bus edges. Port violation (10000) and node crossing (3000) are
     * set far above the bend penalty (3) and the default edge crossing penalty (1). Edge label and
     * node label crossings share the same penalty of 13.
     */
    private static class BusAutoScopeInfo
    extends AutoScopeInfo {
        private double minFirstSegmentLength = 10.0;
        private double minLastSegmentLength = 10.0;
        private double minEdgeToEdgeDistance = 3.0;
        private double minEdgeToEdgeDistancePenalty = 5.0;
        private double minGroupNodeToEdgeDistancePenalty = 10.0;
        private double minNodeToEdgeDistancePenalty = 10.0;
        private double edgeCrossingPenalty = 1.0;
        private double edgeLabelCrossingPenalty = 13.0;
        private double nodeCrossingPenalty = 3000.0;
        private double nodeLabelCrossingPenalty = 13.0;
        private double groupNodeCrossingPenalty = 20.0;
        private double bendPenalty = 3.0;
        private double sketchViolationPenalty = 4.5;
        private double portViolationPenalty = 10000.0;

        public BusAutoScopeInfo(boolean affectedInDefaultScope) {
            super(affectedInDefaultScope);
        }

        /**
         * Always false, so bus edges are never routed locally.
         */
        @Override
        public boolean localRouting() {
            return false;
        }

        @Override
        protected double getMinimumFirstSegmentLength() {
            return this.minFirstSegmentLength;
        }

        @Override
        protected double getMinimumLastSegmentLength() {
            return this.minLastSegmentLength;
        }

        @Override
        protected double getMinimumEdgeToEdgeDistance() {
            return this.minEdgeToEdgeDistance;
        }

        @Override
        protected double getMinimumEdgeToEdgeDistancePenalty() {
            return this.minEdgeToEdgeDistancePenalty;
        }

        @Override
        protected double getMinimumGroupNodeToEdgeDistancePenalty() {
            return this.minGroupNodeToEdgeDistancePenalty;
        }

        @Override
        protected double getMinimumNodeToEdgeDistancePenalty() {
            return this.minNodeToEdgeDistancePenalty;
        }

        @Override
        protected double getEdgeCrossingPenalty() {
            return this.edgeCrossingPenalty;
        }

        /**
         * Self crossings cost the same as crossings with other edges, also after
         * createAutoScopeInfo overwrites the edge crossing penalty.
         */
        @Override
        protected double getSelfCrossingPenalty() {
            return this.getEdgeCrossingPenalty();
        }

        @Override
        protected double getEdgeLabelCrossingPenalty() {
            return this.edgeLabelCrossingPenalty;
        }

        @Override
        protected double getNodeCrossingPenalty() {
            return this.nodeCrossingPenalty;
        }

        @Override
        protected double getNodeLabelCrossingPenalty() {
            return this.nodeLabelCrossingPenalty;
        }

        @Override
        protected double getGroupNodeCrossingPenalty() {
            return this.groupNodeCrossingPenalty;
        }

        @Override
        protected double getBendPenalty() {
            return this.bendPenalty;
        }

        @Override
        protected double getSketchViolationPenalty() {
            return this.sketchViolationPenalty;
        }

        @Override
        protected double getPortViolationPenalty() {
            return this.portViolationPenalty;
        }

        @Override
        protected boolean isDirectGroupContentEdgeRoutingEnabled() {
            return false;
        }
    }
}
