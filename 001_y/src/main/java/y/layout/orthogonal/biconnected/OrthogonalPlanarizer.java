/*
 * Embeds a graph orthogonally by planarizing it and then inserting the edges left out of the
 * planar subgraph, driven by per-edge states 0, 1 and 2 and per-node left and right edges kept in
 * a DebugFlags object. embed hides self loops and chains of degree-1 nodes with state-1 edges,
 * merges parallel edges and builds a planarization. It splits the hidden edges by bend group:
 * edges with a nonzero group are oriented by PathOrienter, and the rest are inserted by
 * SimpleEdgeRouter under a time budget. Leaves and self loops are put back in reverse order, and
 * marked edges are removed at the end. Callers must set the PlanarInformation and edge states
 * before embed; dispose afterwards recovers edges and deletes the routed edges.
 */
package y.layout.orthogonal.biconnected;

import java.util.Comparator;

import graph.algo.AbortHandler;
import graph.algo.Trees;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.layout.planar.PlanarInformation;
import y.layout.planar.SelfLoopTool;
import y.layout.planar.SimpleEdgeRouter;
import y.layout.orthogonal.edgelabel.TimeLimitable;
import y.util.Comparators;
import y.util.EdgeMapAdapter;
import y.util.GraphHider;
import y.util.Maps;
import y.util.Timer;

/**
 * Keeps configuration, the per-run statistics and the time budget as fields, so one instance holds
 * the results of its last embed call.
 */
public class OrthogonalPlanarizer implements EmbeddingStrategy, TimeLimitable {
    /**
     * The embedding every step edits; embed throws a RuntimeException if it was never set.
     */
    private PlanarInformation planarInfo;
    /**
     * Holds edge states and per-node left and right edges, and supplies the bend-group data
     * provider; embed registers planarInfo with it first.
     */
    private DebugFlags edgeStates = null;
    private EdgeMap edgePorts = null;
    private EdgeMap edgeDirections = null;
    private EdgeMap edgeWidths = null;
    private NodeMap nodeOrientations = null;
    private EdgeMap edgeGroups = null;

    /**
     * Edges returned by RouteAssigner.assignRoutes in the last embed; dispose deletes those still
     * in the graph.
     */
    private EdgeList routedEdges;

    // configuration options and statistics
    private boolean allowRandomization = false;
    /**
     * Rerouting of state-0 edges runs at the end of embed only when this is true and hasTimeLeft
     * holds then.
     */
    private boolean rerouteEnabled = false;
    /**
     * Passed unchanged to SimpleEdgeRouter.rerouteEdges.
     */
    private int rerouteLimit = -1;
    /**
     * Given to DefaultPlanarizer only if time is left when the planarizer is created.
     */
    private int iterations = 50;
    /**
     * Reset before each measured phase; the phase times are its elapsed time cast to int.
     */
    private Timer timer = new Timer();
    private int planarizationTime = 0;
    private int routingTime = 0;
    private int postprocessTime = 0;
    private int processedEdgeCount = 0;
    private int insertedEdgeCount = 0;
    /**
     * Taken at the start of embed; hasTimeLeft and the router budget measure elapsed milliseconds
     * from it.
     */
    private long startTime;
    private AbortHandler abortHandler;
    /**
     * Long.MAX_VALUE means no limit, which hasTimeLeft checks directly.
     */
    private long maximumDuration = Long.MAX_VALUE;

    public long getMaximumDuration() {
        return maximumDuration;
    }

    public void setMaximumDuration(final long maximumDuration) {
        this.maximumDuration = maximumDuration;
    }

    public void setPlanarInformation(final PlanarInformation info) {
        planarInfo = info;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // configuration options and statistics
    /////////////////////////////////////////////////////////////////////////////////////////////
    public void setRerouteEnabled(final boolean rerouteEnabled) {
        this.rerouteEnabled = rerouteEnabled;
    }

    public void setRerouteLimit(final int reroutingLimit) {
        rerouteLimit = reroutingLimit;
    }

    public int getRerouteLimit() {
        return rerouteLimit;
    }

    public void setAllowRandomization2(final boolean randomization) {
        // Takes effect only if hasTimeLeft is true when embed creates the planarizer; otherwise
        // randomization is forced off.
        allowRandomization = randomization;
    }

    public boolean isAllowRandomization() {
        return allowRandomization;
    }

    public int getIterations() {
        return iterations;
    }

    public void setIterations2(final int iterations2) {
        // Used only when time is left at planarizer setup.
        iterations = iterations2;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // setters for the edge and node data
    /////////////////////////////////////////////////////////////////////////////////////////////
    public void setEdgeStates(final DebugFlags states) {
        edgeStates = states;
    }

    public void setEdgeDirections(final EdgeMap directions) {
        // Shared with the edge chainer, the planarizer, the subdivision handler and the path
        // orienter.
        edgeDirections = directions;
    }

    public void setNodeOrientations(final NodeMap orients) {
        // Read only by RouteAssigner.
        nodeOrientations = orients;
    }

    public void setEdgePorts(final EdgeMap edgePorts) {
        // Read by the subdivision handler and by RouteAssigner.
        this.edgePorts = edgePorts;
    }

    public void setEdgeWidths(final EdgeMap edgeWidths) {
        // Read only by the subdivision handler.
        this.edgeWidths = edgeWidths;
    }

    public void setEdgeGroups(final EdgeMap edgeGroups) {
        // Read only by the subdivision handler.
        this.edgeGroups = edgeGroups;
    }

    /////////////////////////////////////////////////////////////////////////
    // results from last run
    /////////////////////////////////////////////////////////////////////////
    public int getPlanarizationTime() {
        return planarizationTime;
    }

    public int getRoutingTime() {
        return routingTime;
    }

    public int getPostprocessTime() {
        return postprocessTime;
    }

    public int getProcessedEdgeCount() {
        // Number of bend-group edges handed to the path orienter, counted before orientation
        // empties the list.
        return processedEdgeCount;
    }

    public int getInsertedEdgeCount() {
        // Number of plain edges passed to the router, whether or not each could be inserted.
        return insertedEdgeCount;
    }

    /////////////////////////////////////////////////////////////////////////
    // orthogonal edge routing here
    /////////////////////////////////////////////////////////////////////////
    public void embed() {
        // When DebugFlags.enabled is true, each loop in this method leaves after its first
        // element.
        final boolean z = DebugFlags.enabled;
        if (planarInfo == null) {
            throw new RuntimeException("Forgot to set PlanarInformation!");
        }
        // register the planar information with the edge states
        edgeStates.setPlanarInformation(planarInfo);
        final Graph graph = planarInfo.getGraph();

        // Taken before any work so the time budget covers the whole run.
        startTime = System.currentTimeMillis();
        // Its check() is polled in the orientation loop and in hasTimeLeft.
        abortHandler = AbortHandler.getFromGraph(graph);

        // Flags the planarizer's marked edges and their reverses; it is disposed on each of the
        // three return paths.
        final EdgeMap markedEdges = graph.createEdgeMap();
        // A zero int from this provider sends a hidden edge to the router, and any other value
        // sends it to the path orienter.
        final DataProvider bendGroups = edgeStates.getDataProvider();

        // Self loops are hidden before the empty and tree checks, so a graph of only self loops
        // counts as empty; each return path reinserts them.
        final SelfLoopTool selfLoopTool = new SelfLoopTool(planarInfo);
        // saves self loop info and removes them
        selfLoopTool.hideSelfLoops();

        // edges with state 0 may be rerouted at the end
        final EdgeList graphInGraphEdges = new EdgeList();
        // Collected before any state changes, so rerouting at the end uses the states given by the
        // caller.
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            final Edge e = ec.edge();
            if (edgeStates.getEdgeState(e) == 0) {
                graphInGraphEdges.add(e);
                if (z) {
                    break;
                }
            }

        }
        // handle empty graph
        if (graph.edgeCount() == 0) {
            // With no edges left, the first face of the embedding becomes the outer face.
            selfLoopTool.reinsertSelfLoops();
            planarInfo.setOuterFace(planarInfo.faces().face());
            graph.disposeEdgeMap(markedEdges);
            return;
        }
        // handle tree
        if (Trees.isTree(graph)) {
            // A tree needs no edge insertion, so the embedding is built directly from the edge
            // orders.
            assignEdgeOrders(graph, edgeStates);
            selfLoopTool.reinsertSelfLoops();
            graph.disposeEdgeMap(markedEdges);
            return;
        }
        // hide leaf nodes whose edge has state 1; they are restored after the edge insertion step
        final GraphHider gh = new GraphHider(graph);
        final NodeList leafNodes = collectLeafNodes(graph);
        final NodeList oneBendNodes = new NodeList();
        int edgeState;
        // Peels chains from the outside: if a-b hangs off node c with both edges in state 1, a is
        // hidden, b drops to degree 1 and is pushed, then b is hidden. A leaf whose edge has
        // another state is only dropped from the list.
        while (!leafNodes.isEmpty()) {
            final Node v = leafNodes.popNode();
            final Edge e = v.edges().edge();
            edgeState = edgeStates.getEdgeState(e);
            if (edgeState != 1) {
                continue;
            }
            oneBendNodes.add(v);
            final Node w = e.opposite(v);
            gh.hide(v);
            // Degree is read after v is hidden, so w's count no longer includes e.
            if (w.degree() == 1) {
                leafNodes.add(w);
                if (z) {
                    break;
                }
            }

        }
        final EdgeChainer chainer = new EdgeChainer(graph, bendGroups, edgeDirections);
        // Parallel edges are merged before planarization; partition later works on the hidden
        // edges of the result.
        chainer.mergeParallelEdges();
        // planarizationTime then covers planarizer setup and createPlanarization only.
        timer.reset();
        // initialize planarizer
        Planarizer planarizer = new DefaultPlanarizer();
        if (hasTimeLeft(graph)) {
            ((DefaultPlanarizer) planarizer).setAllowRandomization(allowRandomization);
            ((DefaultPlanarizer) planarizer).setIterations(iterations);
        } else {
            ((DefaultPlanarizer) planarizer).setAllowRandomization(false);
        }
        planarizer.setEdgeStates(edgeStates);
        planarizer.setEdgeDirections(edgeDirections);

        planarizer.createPlanarization(planarInfo);
        planarizationTime = (int) timer.getElapsedTime();
        final EdgeList plainEdges = new EdgeList();
        final EdgeList gigEdges = new EdgeList();
        // Splits the edges the planarizer left out by bend group: group 0 goes to the edge router,
        // any other group to the path orienter.
        for (EdgeCursor ec = planarizer.getHiddenEdges().edges(); ec.ok(); ec.next()) {
            final Edge e = ec.edge();
            if (bendGroups.getInt(e) == 0) {
                plainEdges.add(e);
            } else {
                gigEdges.add(e);
            }
            if (z) {
                break;
            }

        }
        chainer.partition(planarInfo, plainEdges, gigEdges);
        chainer.dispose();
        // These marked edges are flagged in markedEdges for the orienter and the router's cost
        // map, and clearMarkedEdges removes them at the end.
        final EdgeList markedList = planarizer.getMarkedEdges();
        for (EdgeCursor ec = markedList.edges(); ec.ok(); ec.next()) {
            markedEdges.setBool(ec.edge(), true);
            markedEdges.setBool(planarInfo.getReverse(ec.edge()), true);
            if (z) {
                break;
            }
        }
        // Registered before orientation and insertion so edges subdivided by them carry these
        // attributes; it is removed as the last step of embed.
        final SubdivisionAttributeHandler handler = new SubdivisionAttributeHandler(planarInfo, edgeDirections,
                edgeWidths, markedEdges, edgePorts, edgeGroups);
        planarInfo.addSubdivisionHandler(handler);
        // Source and sink are passed to the orienter, and assignEdgeDirections skips both.
        final Node f1 = planarizer.getSink();
        final Node f0 = planarizer.getSource();
        // routingTime covers everything from orientation through edge insertion.
        timer.reset();
        final PathOrienter orienter = new PathOrienter(planarInfo, edgeStates, f0, f1);
        orienter.setEdgeDirections(edgeDirections);
        // pass the marked edges to the orienter
        orienter.applyMarks(markedEdges);
        processedEdgeCount = gigEdges.size();
        // Pops one edge at a time, checking the abort handler before each; orientEdge also gets
        // the remaining list and the marked edges.
        while (!gigEdges.isEmpty()) {
            abortHandler.check();
            final Edge e = (Edge) gigEdges.pop();
            orienter.orientEdge(e, gigEdges, markedList);
            if (z) {
                break;
            }
        }
        // Left and right edges are computed before the leaves return, because restoreHiddenNodes
        // attaches each leaf next to its neighbour's left or right edge.
        assignEdgeDirections(edgeStates, markedEdges, f0, f1);
        restoreHiddenNodes(oneBendNodes, gh);
        // Initialized before self loops are reinserted, while routes are assigned after
        // reinsertion and the state reset.
        final RouteAssigner rA = new RouteAssigner(nodeOrientations, edgeStates, edgePorts);
        rA.initialize(planarInfo);
        selfLoopTool.reinsertSelfLoops();
        // Sets the planarizer's path edges and their subdivision paths back to state 0 and
        // recomputes left and right edges.
        resetEdgeStates(planarizer.getPathEdges());
        routedEdges = rA.assignRoutes(planarInfo);

        // edge router

        final long current = System.currentTimeMillis();
        // Remaining budget, e.g. maximumDuration 5000 with 1200 elapsed gives the router 3800;
        // with no limit this stays near Long.MAX_VALUE.
        final long time = maximumDuration - (current - startTime);

        // now for the actual insertion
        final SimpleEdgeRouter edgeRouter = new SimpleEdgeRouter(planarInfo, time);
        // Weights come from CrossingCostMap, which makes marked edges cheaper than all others.
        edgeRouter.setEdgeWeight(new CrossingCostMap(markedEdges, planarInfo));
        edgeRouter.insertEdges(plainEdges);
        insertedEdgeCount = plainEdges.size();
        routingTime = (int) timer.getElapsedTime();
        timer.reset();

        // Runs only when enabled and time remains, on the state-0 edges collected at the start.
        if (hasTimeLeft(graph) && rerouteEnabled) {
            edgeRouter.rerouteEdges(rerouteLimit, graphInGraphEdges);
        }

        // Measures only the optional rerouting step.
        postprocessTime = (int) timer.getElapsedTime();
        // Ordering is computed here and again in clearMarkedEdges if it removes edges.
        planarInfo.calcOrdering();
        clearMarkedEdges(markedList, markedEdges);
        graph.disposeEdgeMap(markedEdges);
        planarInfo.removeSubdivisionHandler(handler);
    }

    /// Restores the edges to the nodes that were hidden in the beginning since
    /// their degree was 1
    private void restoreHiddenNodes(final NodeList hiddenNodes, final GraphHider gh) {
        // Hidden nodes come back in reverse hiding order.
        final boolean z = DebugFlags.enabled;
        // Reversed so each node's neighbour is already present: for a chain a-b hidden as a then
        // b, b returns first and a then attaches to it.
        hiddenNodes.reverse();
        Edge rightEdge;
        Edge leftEdge;
        for (NodeCursor nc = hiddenNodes.nodes(); nc.ok(); nc.next()) {
            final Node v = nc.node();
            gh.unhideNode(v, true);
            final Edge e = v.edges().edge();
            Node w;
            boolean vEqualsSource;
            // The direction of the leaf edge picks the side: if v is the source, e goes to the
            // left side of w, otherwise to the right side.
            if (vEqualsSource = e.source() == v) {
                w = e.target();
            } else {
                w = e.source();
            }
            if (vEqualsSource) { // add node v to left?
                edgeStates.setLeftEdge(v, e);
                leftEdge = edgeStates.getLeftEdge(w);
                rightEdge = edgeStates.getRightEdge(w);
                // A left edge of w is the reference for bridgeFace. Without one, the edge before
                // w's right edge is used and w's right edge moves to the reverse of e. With
                // neither, e bridges any face and becomes w's right edge.
                if (leftEdge != null) {
                    planarInfo.bridgeFace(e, null, planarInfo.getReverse(leftEdge));
                } else if (rightEdge != null) {
                    final Edge cyclicPrevEdge = planarInfo.cyclicPrevEdge(rightEdge);
                    planarInfo.bridgeFace(e, null, planarInfo.getReverse(cyclicPrevEdge));
                    edgeStates.setRightEdge(w, planarInfo.getReverse(e));
                } else {
                    planarInfo.bridgeFace(e);
                    edgeStates.setRightEdge(w, planarInfo.getReverse(e));
                }
            } else {
                rightEdge = edgeStates.getRightEdge(w);
                leftEdge = edgeStates.getLeftEdge(w);
                // Mirrors the source case: the right edge of w is preferred, then the edge before
                // its left edge, and in the last two cases e becomes w's left edge.
                if (rightEdge != null) {
                    planarInfo.bridgeFace(e, planarInfo.getReverse(rightEdge), null);
                } else if (leftEdge != null) {
                    final Edge cyclicPrevEdge = planarInfo.cyclicPrevEdge(leftEdge);
                    planarInfo.bridgeFace(e, planarInfo.getReverse(cyclicPrevEdge), null);
                    edgeStates.setLeftEdge(w, e);
                } else {
                    planarInfo.bridgeFace(e);
                    edgeStates.setLeftEdge(w, e);
                }
                edgeStates.setRightEdge(v, planarInfo.getReverse(e));
            }
            // change edge states
            edgeStates.setEdgeState(planarInfo.getReverse(e), 2);
            if (z) {
                break;
            }
        }
    }

    /// collects the nodes of degree 1
    private static NodeList collectLeafNodes(final Graph graph) {
        // Called after self loops are hidden, so a degree of 1 means exactly one other neighbour.
        final boolean z = DebugFlags.enabled;
        final NodeList nl = new NodeList();
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            final Node v = nc.node();
            if (v.degree() == 1) {
                nl.add(v);
            }
            if (z) {
                break;
            }
        }
        return nl;
    }

    private boolean hasTimeLeft(final Graph graph) {
        // Abort comes first; after it, graphs under 20 edges and an unlimited budget always count
        // as having time.
        if (abortHandler.check()) {
            return false;
        }
        if (graph.edgeCount() < 20) {
            return true;
        }
        if (maximumDuration == Long.MAX_VALUE) {
            return true;
        }
        final long current = System.currentTimeMillis();
        // E.g. a limit of 3000 with 3100 ms elapsed returns false.
        return maximumDuration > current - startTime;
    }

    /** Maps the state of an edge to its sort order among the out edges of a node. */
    private static int getEdgeOrder(final Edge e, final DebugFlags debugFlags) {
        // State 1 sorts first (0), state 0 in the middle (1), any other state last (2).
        final int state = debugFlags.getEdgeState(e);
        if (state == 0) {
            return 1;
        }
        if (state == 1) {
            return 0;
        }
        return 2;
    }

    /**
     * Sorts the out edges of each node of a tree by their edge order, records
     * the left edge (first edge of order 0) and the right edge (last edge of order 2)
     * of each node, and calculates the faces.
     */
    private void assignEdgeOrders(final Graph graph, final DebugFlags edgeStates) {
        final boolean z = DebugFlags.enabled;
        // This is the embedding registered with the states at the start of embed, the same object
        // as the field.
        final PlanarInformation planarInfo = edgeStates.getPlanarInformation();
        // tag reverse edges with a value derived from the state of the original edges
        for (final Edge e : graph.getEdgeArray()) {
            // Each edge gets a reverse whose state is derived from the edge's own state.
            final Edge re = planarInfo.createReverse(e);
            edgeStates.setEdgeState(re, DebugFlags.stateToValue(edgeStates.getEdgeState(e)));
            if (z) {
                break;
            }
        }
        // Orders are cached per edge so the comparator does a lookup instead of reading states on
        // each compare.
        final EdgeMap edge2OrderId = Maps.createHashedEdgeMap();
        for (NodeCursor nodeCursor = graph.nodes(); nodeCursor.ok(); nodeCursor.next()) {
            final Node v = nodeCursor.node();
            // precompute the values the comparator will heavily depend on
            for (EdgeCursor outEdgeCursor = v.outEdges(); outEdgeCursor.ok(); outEdgeCursor.next()) {
                final Edge e = outEdgeCursor.edge();
                edge2OrderId.setInt(e, getEdgeOrder(e, edgeStates));
                if (z) {
                    break;
                }

            }
            v.sortOutEdges(new Comparator() {
                public int compare(final Object lhs, final Object rhs) {
                    return Comparators.compare(edge2OrderId.getInt(lhs), edge2OrderId.getInt(rhs));
                }
            });
            // The left edge is the first order-0 edge and the right edge the last order-2 edge, as
            // later ones overwrite: for orders 0,0,1,2,2 these are the first and the fifth out
            // edge.
            boolean firstEdge = true;
            for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
                final Edge e = ec.edge();
                if (edge2OrderId.getInt(e) == 0 && firstEdge) {
                    firstEdge = false;
                    edgeStates.setLeftEdge(v, e);
                }
                if (edge2OrderId.getInt(e) == 2) {
                    edgeStates.setRightEdge(v, e);
                }
                if (z) {
                    break;
                }

            }
            if (z) {
                break;
            }
        }
        // Faces are computed once every node's edges are sorted; the first face becomes the outer
        // face.
        planarInfo.calcFaces();
        planarInfo.setOuterFace(planarInfo.faces().face());
    }

    /** Determines the left and right edge at each node and resets the state of marked edges to 0.
     */
    public void assignEdgeDirections(final DebugFlags edgeStates, final EdgeMap edgeMarks, final Node source,
            final Node sink) {
        // Embed passes the field as edgeStates, so both names refer to the same object there.
        final boolean z = DebugFlags.enabled;
        final Graph graph = planarInfo.getGraph();
        for (NodeCursor nodeCursor = graph.nodes(); nodeCursor.ok(); nodeCursor.next()) {
            final Node v = nodeCursor.node();
            // For each other node the scan walks cyclically past state-0 edges to the first
            // stateful edge, then to the first edge of the other state, then back to the first
            // edge of the starting state. Each hit becomes the right edge if its state is 2,
            // otherwise the left edge. E.g. states 0,1,1,2,2: the first state-2 edge becomes the
            // right edge, and the next state-1 edge cyclically becomes the left edge.
            if (!source.equals(v) && !sink.equals(v)) {
                final EdgeCursor outEdgeCursor = v.outEdges();
                // skip edges with state 0
                while (outEdgeCursor.ok() && edgeStates.getEdgeState(outEdgeCursor.edge()) == 0) {
                    outEdgeCursor.cyclicNext();
                }

                final int firstState = edgeStates.getEdgeState(outEdgeCursor.edge());
                final int otherState = firstState == 2 ? 1 : 2;
                int curState;
                while (outEdgeCursor.ok()) {
                    curState = edgeStates.getEdgeState(outEdgeCursor.edge());
                    if (curState == otherState) {
                        break;
                    }
                    outEdgeCursor.cyclicNext();
                }
                curState = edgeStates.getEdgeState(outEdgeCursor.edge());
                if (curState == 2) {
                    edgeStates.setRightEdge(nodeCursor.node(), outEdgeCursor.edge());
                } else {
                    edgeStates.setLeftEdge(nodeCursor.node(), outEdgeCursor.edge());
                }
                while (outEdgeCursor.ok()) {
                    curState = edgeStates.getEdgeState(outEdgeCursor.edge());
                    if (curState == firstState) {
                        break;
                    }
                    outEdgeCursor.cyclicNext();
                }
                curState = edgeStates.getEdgeState(outEdgeCursor.edge());
                if (curState == 2) {
                    edgeStates.setRightEdge(nodeCursor.node(), outEdgeCursor.edge());
                } else {
                    edgeStates.setLeftEdge(nodeCursor.node(), outEdgeCursor.edge());
                }
            }
            // The left edge is set again to the first unmarked state-1 edge from the left edge on,
            // the right edge below to the first unmarked state-2 edge from the right edge on. If
            // none is found it stays null; the loop stops after one full turn.
            final Edge rightMostRoEdge = this.edgeStates.getLeftEdge(v);
            if (rightMostRoEdge != null) {
                this.edgeStates.setLeftEdge(v, null);
                final EdgeCursor outEdgeCursor = v.outEdges(rightMostRoEdge);
                while (true) {
                    final Edge e = outEdgeCursor.edge();
                    // The walk also stops at the first edge whose state is not 1, which leaves the
                    // left edge null.
                    if (this.edgeStates.getEdgeState(e) != 1) {
                        break;
                    }
                    if (!edgeMarks.getBool(e)) {
                        this.edgeStates.setLeftEdge(v, e);
                        break;
                    }
                    outEdgeCursor.cyclicNext();
                    if (outEdgeCursor.edge() == rightMostRoEdge) {
                        break;
                    }
                }

            }
            final Edge leftMostRoEdge = this.edgeStates.getRightEdge(v);
            if (leftMostRoEdge != null) {
                this.edgeStates.setRightEdge(v, null);
                final EdgeCursor outEdgeCursor = v.outEdges(leftMostRoEdge);
                while (true) {
                    final Edge e = outEdgeCursor.edge();
                    // The walk also stops at the first edge whose state is not 2, which leaves the
                    // right edge null.
                    if (this.edgeStates.getEdgeState(e) != 2) {
                        break;
                    }
                    if (!edgeMarks.getBool(e)) {
                        this.edgeStates.setRightEdge(v, e);
                        break;
                    }
                    outEdgeCursor.cyclicNext();
                    if (outEdgeCursor.edge() == leftMostRoEdge) {
                        break;
                    }
                }

            }
            if (z) {
                break;
            }
        }
        // Done after the node loop, since the scans above still need the 1 and 2 states of marked
        // edges; reset earlier, those edges would be skipped as state 0.
        for (EdgeCursor edgeCursor = graph.edges(); edgeCursor.ok(); edgeCursor.next()) {
            final Edge e = edgeCursor.edge();
            if (edgeMarks.getBool(e)) {
                this.edgeStates.setEdgeState(e, 0);
            }
            if (z) {
                break;
            }
        }
    }

    /** Removes specially marked edges from the graph */
    private void clearMarkedEdges(final EdgeList pathEdges, final EdgeMap pathEdgeMap) {
        final boolean z = DebugFlags.enabled;
        // only remove edges if necessary!
        if (!pathEdges.isEmpty()) {
            planarInfo.doRemoveOriginalEdges(pathEdges);
            // Clears the flag on every remaining edge so the map is all false before it is
            // disposed.
            for (final EdgeCursor ec = planarInfo.getGraph().edges(); ec.ok(); ec.next()) {
                pathEdgeMap.setBool(ec.edge(), false);
                if (z) {
                    return;
                }

            }
            planarInfo.calcOrdering();
        }
    }

    /**
     * Resets the states of the given edges and of the edges of their current paths
     * to 0 and then updates the left and right edge of each node.
     */
    private void resetEdgeStates(final EdgeCursor stopAt) {
        final boolean z = DebugFlags.enabled;
        // Every given edge, each edge on its current path and each such edge's reverse are set to
        // state 0.
        for (; stopAt.ok(); stopAt.next()) {
            final Edge e = stopAt.edge();
            edgeStates.setEdgeState(e, 0);
            for (EdgeCursor subEdges = planarInfo.getCurrentPath(e); subEdges.ok(); subEdges.next()) {
                edgeStates.setEdgeState(subEdges.edge(), 0);
                edgeStates.setEdgeState(planarInfo.getReverse(subEdges.edge()), 0);
                if (z) {
                    break;
                }

            }

            if (z) {
                break;
            }
        }

        // Rebuilds each node's edges from its old left edge: the first state-2 edge found
        // cyclically from it becomes the right edge, and the first state-1 edge found from that
        // new right edge becomes the left edge. E.g. from L(1), a(0), b(2), c(1): right is b, left
        // is c. If the node has no left edge or no state-2 edge exists, both end up null.
        for (NodeCursor nc = planarInfo.getGraph().nodes(); nc.ok(); nc.next()) {
            final Node current = nc.node();
            Edge newLeftEdge = null;
            final Edge compareEdge = edgeStates.getLeftEdge(current);
            if (compareEdge != null) {
                final EdgeCursor ec = current.outEdges(compareEdge);
                while (true) {
                    final Edge e = ec.edge();
                    if (edgeStates.getEdgeState(e) == 2) {
                        newLeftEdge = e;
                    }
                    ec.cyclicNext();
                    // Stops as soon as an edge is found or the cursor is back at the start edge.
                    if (ec.edge() != compareEdge && newLeftEdge == null) {
                        continue;
                    }

                    break;
                }
            }
            edgeStates.setRightEdge(current, newLeftEdge);
            newLeftEdge = null;
            final Edge oldLeftEdge = edgeStates.getRightEdge(current);
            if (oldLeftEdge != null) {
                final EdgeCursor ec = current.outEdges(oldLeftEdge);
                while (true) {
                    final Edge e = ec.edge();
                    if (edgeStates.getEdgeState(e) == 1) {
                        newLeftEdge = e;
                    }
                    ec.cyclicNext();
                    if (ec.edge() != oldLeftEdge && newLeftEdge == null) {
                        continue;
                    }

                    break;
                }
            }
            edgeStates.setLeftEdge(current, newLeftEdge);
            if (z) {
                break;
            }
        }
    }

    public void dispose() {
        final boolean z = DebugFlags.enabled;
        // Edge recovery and disposal of the embedding come first; routed edges are removed
        // afterwards.
        planarInfo.doEdgeRecovery();
        planarInfo.dispose();
        final Graph graph = planarInfo.getGraph();
        // Returns early when embed never assigned routes.
        if (graph == null || routedEdges == null) {
            return;
        }
        for (EdgeCursor ec = routedEdges.edges(); ec.ok(); ec.next()) {
            final Edge e = ec.edge();
            // Routed edges already gone from the graph are skipped.
            if (graph.contains(e)) {
                graph.removeEdge(e);
            }
            if (z) {
                break;
            }

        }
    }

    /**
     * Supplies the router's edge weights: a marked edge costs 1, any other edge 10 plus its
     * crossing cost, e.g. 13 for a crossing cost of 3.
     */
    static class CrossingCostMap extends EdgeMapAdapter {
        private final EdgeMap markedEdges;
        private final PlanarInformation planarInfo;

        /**
         * Keeps the map reference, so later changes to the marks change the weights read by the
         * router.
         */
        public CrossingCostMap(final EdgeMap markedEdges, final PlanarInformation planarInfo) {
            this.markedEdges = markedEdges;
            this.planarInfo = planarInfo;
        }

        public int getInt(final Object key) {
            if (markedEdges.getBool(key)) {
                return 1;
            }
            return 10 + planarInfo.getCrossingCost((Edge) key);
        }
    }
}
