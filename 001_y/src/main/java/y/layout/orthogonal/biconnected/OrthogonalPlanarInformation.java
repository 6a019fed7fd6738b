package y.layout.orthogonal.biconnected;

import java.util.ArrayList;
import java.util.List;

import graph.algo.RankAssignments;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;
import y.layout.planar.Face;
import y.layout.planar.FaceCursor;
import y.layout.planar.FaceMap;
import y.layout.planar.PlanarInformation;
import y.util.DataProviderAdapter;
import y.util.DataProviders;
import y.util.GraphHider;

/**
 * Enhances PlanarInformation to hold additional data needed
 * during orthogonal layout.
 * <p>
 * holds the rank of each node of the original graph and builds an
 * extended graph with one node for each face and rank, connected by
 * edges across the edges of the original planar information.
 */
public class OrthogonalPlanarInformation extends PlanarInformation {
    public static final double LARGE_COST = 100.0d;
    /*
     * the ranks of the nodes of the original graph as computed by
     * the simplex.
     */
    private NodeMap nodeRanks;

    /*
     * the planar information this object extends.
     */
    private PlanarInformation originalInfo;

    /*
     * the Graph of the original planar information.
     */
    private Graph workGraph;

    /*
     * the length of each edge of the extended graph.
     */
    private EdgeMap edgeLengths;

    /**
     * maps a given face to the List of its nodes.
     */
    private FaceMap faceNodeLists;

    private FaceMap faceRanks;

    /**
     * maps a given face to the node which is associated with it.
     */
    private FaceMap faceNodes;

    /**
     * maps an edge of the extended graph to the edge of the original
     * graph it was created for.
     */
    private EdgeMap edgeMirrors;

    /**
     * contains a list of nodes which are associated with the
     * outer face (see getSideNodes(Edge e)).
     */
    private List leftOuterFace;
    private List rightOuterFace;

    private final NodeMap nodeLabels;
    private DebugFlags configuration;
	private EdgeMap crossingMarks = null;
    private EdgeMap reducedEdges = null;
	
    protected int simplexRank;

    public OrthogonalPlanarInformation(
            PlanarInformation planarInformation,
            DebugFlags configuration) {
        super(new Graph());
        simplexRank = 0;
        this.originalInfo = planarInformation;
        this.workGraph = originalInfo.getGraph();
        this.configuration = configuration;
        this.nodeRanks = workGraph.createNodeMap();

        leftOuterFace = new ArrayList();
        rightOuterFace = new ArrayList();

        nodeLabels = super.getGraph().createNodeMap();
        edgeLengths = super.getGraph().createEdgeMap();
        faceNodeLists = originalInfo.createFaceMap();
        faceNodes = originalInfo.createFaceMap();
        edgeMirrors = super.getGraph().createEdgeMap();
    }



	public void setCrossingMarks(EdgeMap crossingMarks){
		this.crossingMarks = crossingMarks;
	}
	


    public void setReducedEdges(EdgeMap reducedEdges) {
        this.reducedEdges = reducedEdges;
    }

    public void augmentGraph(Edge criticalEdge, EdgeList reversedConstraints)
    {
        boolean bugs = DebugFlags.flag;
        Node source;
        Node target;
        Edge graphEdge;
        Graph graph = super.getGraph();

        // following is needed for creating left/right outer face nodelists
        reversedConstraints.add(criticalEdge);
        // The critical edge is added to the constraints only for this ranking and is removed again
        // at the end of this method.
        simplexRank = computeRank(nodeRanks, reversedConstraints);

        /*
         * now iterate over all faces and create the nodes of each face,
         * one node for each rank spanned by the face.
         */
        // left face of current edge under consideration
        Face left = null;
        Face right = null;
        faceRanks = originalInfo.createFaceMap();

        FaceCursor faces = originalInfo.faces();
        while (faces.ok()) {
            left = faces.face();
            // Starting at the largest int, the first side edge always lowers lend to its source
            // rank.
            int lend = Integer.MAX_VALUE;
            int rend = 0;
            EdgeCursor sides = left.edges();

            // the range of ranks spanned by this face
            while (sides.ok()) {
                Edge e = sides.edge();
                source = e.source();
                target = e.target();
                lend = Math.min(lend, getNodeRank(source));
                // Only target ranks raise rend; for a face whose sides span ranks 2 to 5 this
                // gives lend 2, rend 5 and three face nodes.
                rend = Math.max(rend, getNodeRank(target));
                sides.next();
                if (bugs) break;
            }
            // The lowest rank is stored so that rank i maps to index i - lend in the face node
            // list.
            faceRanks.setInt(left, lend);

            if (left == originalInfo.getOuterFace()) {
                // left is outer face
                for (int i = 0; i < (rend - lend); i++) {
                    Node lon = graph.createNode();
                    leftOuterFace.add(lon);
                    nodeLabels.set(lon, "LO" + (lend + i));
                    Node ron = graph.createNode();

                    rightOuterFace.add(ron);
                    nodeLabels.set(ron, "RO" + (lend + i));
                    if (bugs) break;
                }
            } else {
                // One node per rank step; a face with lend equal to rend gets an empty list and no
                // chain edges.
                List faceNodes = new ArrayList(rend - lend);

                // create the face nodes in the extended planar information
                for (int i = 0; i < (rend - lend); ++i) {

                    Node node = graph.createNode();

                    // the label of a face node is its rank
                    nodeLabels.setInt(node, lend + i);
                    faceNodes.add(node);
                    if (bugs) break;
                }
                setFaceNodeList(left, faceNodes);
            }
            faces.next();
            if (bugs) break;
        }

        faces = originalInfo.faces();
        while (faces.ok()) {
            left = faces.face();
            if (!left.equals(originalInfo.getOuterFace())) {
                List l = getFaceNodeList(left);
                for (int i = 1; i < l.size(); ++i) {
                    // Consecutive face nodes are chained by edges of length zero, so moving along
                    // a face costs nothing.
                    graphEdge = graph.createEdge(
                            (Node) l.get(i - 1),
                            (Node) l.get(i));
                    setEdgeLength(graphEdge, 0);
                    if (bugs) break;
                }
            }
            faces.next();
            if (bugs) break;
        }

        for (int i = 1; i < leftOuterFace.size(); i++) {
            graphEdge = graph.createEdge(
                    (Node) leftOuterFace.get(i - 1),
                    (Node) leftOuterFace.get(i));
            setEdgeLength(graphEdge, 0);
            if (bugs)
                break;
        }

        for (int i = 1; i < rightOuterFace.size(); i++) {
            graphEdge = graph.createEdge(
                    (Node) rightOuterFace.get(i - 1),
                    (Node) rightOuterFace.get(i));

            if (bugs)
                break;

            // Length is set after the break check, so in that case the last right outer edge keeps
            // the map default.
            setEdgeLength(graphEdge, 0);
        }
        // now create the proper vertical connections

        final EdgeCursor edges = workGraph.edges();

        while (edges.ok()) {
            Edge main = edges.edge();
            Edge mirror = originalInfo.getReverse(edges.edge());
            left = originalInfo.faceOf(main);
            right = originalInfo.faceOf(mirror);

            // A face without a node list is the outer face; getSideNodes returns the matching
            // outer face list instead of null.
            List leftNodes = getSideNodes(main);
            List rightNodes = getSideNodes(mirror);

            if (leftNodes == null)
                leftNodes = leftOuterFace;
            if (rightNodes == null)
                rightNodes = rightOuterFace;

            int leftrank = faceRanks.getInt(left);
            int rightrank = faceRanks.getInt(right);
            final int start = Math.min(
                    nodeRanks.getInt(main.source()),
                    nodeRanks.getInt(main.target()));
            final int end = Math.max(
                    nodeRanks.getInt(main.source()),
                    nodeRanks.getInt(main.target()));

            // One crossing edge per rank step the original edge spans; an edge between ranks 3 and
            // 5 yields two edges, using list indices 3 - leftrank and 4 - leftrank.
            for (int i = start; i < end; ++i) {
                source = (Node) leftNodes.get(i - leftrank);
                target = (Node) rightNodes.get(i - rightrank);

                graphEdge = graph.createEdge(source, target);
                if (this.reducedEdges != null && reducedEdges.getBool(main)) {
                    // Reduced edges always cost 1, checked before crossing marks.
                    setEdgeLength(graphEdge, 1D);
                } else if (this.crossingMarks != null && (crossingMarks.getBool(main) || crossingMarks.getBool(mirror))){
	                int cost= originalInfo.getCrossingCost(main);
	                // A crossing cost of 1 on a marked edge, in either direction, becomes
	                // LARGE_COST; other costs are used as given.
	                setEdgeLength(graphEdge,(cost==1 ? LARGE_COST : cost));
	            }else{
	            	int cost= originalInfo.getCrossingCost(main);
	                // Unmarked edges with crossing cost 1 get 10 instead.
	                setEdgeLength(graphEdge,(cost==1 ? 10 : cost));

	            }
                setEdgeMirror(graphEdge, main);
                if (bugs) {
                    break;
                }
            }
            edges.next();
            if (bugs) {
                break;
            }
        }



        // The critical edge is removed only after the ordering, so it still counts for this
        // augmentation.
        originalInfo.calcOrdering();
        reversedConstraints.remove(criticalEdge);
    }

    protected void setFaceNode(Face f, Node n) {
        faceNodes.set(f, n);
    }

    protected Node getFaceNode(Face f) {
        return (Node) faceNodes.get(f);
    }

    protected Edge getEdgeMirror(Edge e) {
        return (Edge) edgeMirrors.get(e);
    }

    protected void setEdgeMirror(Edge alt, Edge orig) {
        edgeMirrors.set(alt, orig);
    }

    /**
     * Sets the length of all edges of the extended graph to the given value.
     */
    public void setAllEdgeLengths(double l) {
        boolean bugs = DebugFlags.flag;
        EdgeCursor ec = getGraph().edges();
        // An empty extended graph leaves the loop at once without touching the map.
        do {
            if (!ec.ok()) break;
            edgeLengths.setDouble(ec.edge(), l);
            ec.next();
            if (bugs) break;
        } while (true);
    }

    protected EdgeMap getEdgeLengths() {
        return edgeLengths;
    }

    protected double getEdgeLength(Edge e) {
        return edgeLengths.getDouble(e);
    }

    protected void setEdgeLength(Edge e, double value) {
        edgeLengths.setDouble(e, value);
    }

    protected void setNodeLabel(Node n, Object o) {
        nodeLabels.set(n, o);
    }

    /**
     * get the node associated label - "LO" or "RO" followed by the rank
     * for nodes of the left or right outer face list. Otherwise
     * get the rank associated to this node.
     */
    protected Object getNodeLabel(Node n) {
        return nodeLabels.get(n);
    }

    protected int getFaceRank(Face f) {
        return faceRanks.getInt(f);
    }

    protected int getNodeRank(Node n) {
        return nodeRanks.getInt(n);
    }

    private List getFaceNodeList(Face f) {
        return (List) faceNodeLists.get(f);
    }

    private void setFaceNodeList(Face f, List nl) {
        faceNodeLists.set(f, nl);
    }

    /*
     * Returns a List containing the appropriate nodes associated with
     * the face which is located to the given side of the given edge.
     * returns the left or right outer face list if that face is the
     * outer face.
     */
    protected List getSideNodes(Edge e)
    {
        boolean bugs = DebugFlags.flag;
        List ret = getFaceNodeList(originalInfo.faceOf(e));

        if (ret != null) {
            return ret;
        }
        // Outer face sides are chosen by edge direction: direction 1 gives the left list, all
        // others the right list.
        if (configuration.getEdgeDirection(e) == 1) {
            ret = leftOuterFace;
            if (!bugs) {
                return ret;
            }
        }
        ret = rightOuterFace;
        return ret;
    }

    protected List getLeftOuterFace() {
        return leftOuterFace;
    }

    protected List getRightOuterFace() {
        return rightOuterFace;
    }

    /**
     * Determines if the given list is one of the outer face
     * lists created by this class.
     *
     * @param list a java List.
     * @return true iff the given list equals the left or the right
     * outer face list.
     */
    protected boolean isOuterFaceList(List list) {
        // Uses List.equals, so any list with the same nodes in the same order also counts as an
        // outer face list.
        if (list.equals(leftOuterFace))
            return (true);
        if (list.equals(rightOuterFace))
            return (true);
        return (false);
    }

    /**
     * Determines the list of face nodes representing the outer face
     * on the opposite side of the given outer face list.
     */
    protected List getOppositeOuterFace(List currentOuterFace) {
        if (currentOuterFace.equals(leftOuterFace))
            return rightOuterFace;
        if (currentOuterFace.equals(rightOuterFace))
            return leftOuterFace;
        // Callers must pass one of the two outer face lists; anything else throws.
        throw new RuntimeException("given vector equals neither the left nor the right outer face vector!");
    }

    int computeRank(final NodeMap rankings, final EdgeList constraints) {
        boolean bugs = DebugFlags.flag;
        EdgeCursor ec = constraints.edges();
        do {
            if (!ec.ok()) break;
            // Constraint edges are visible only during the simplex and are hidden again at the
            // end.
            workGraph.unhide(ec.edge());
            ec.next();
            if (bugs) break;
        } while (true);
        GraphHider hider = new GraphHider(workGraph);

        ec = workGraph.edges();
        while (ec.ok()) {
            Edge ecEdge = ec.edge();
            // Only edges with direction 1 take part in the ranking; the rest are hidden until
            // unhideAll.
            if (configuration.getEdgeDirection(ecEdge) != 1) {
                hider.hide(ecEdge);
            }
            ec.next();
            if (bugs) {
                break;
            }
        }

        // reduced edges get 0, all other edges 1; the second provider is constant 1
    	int bendCost= 1;
        DataProvider bendCosts = DataProviders.createConstantDataProvider(new Integer(bendCost));
        DataProvider minlen=null;
        DataProviderAdapter minlend2=null;

			minlend2=new DataProviderAdapter() {
				public int getInt(Object dp){
					// Reduced edges may span zero ranks, all others at least one; without
					// reducedEdges every edge spans at least one.
					return reducedEdges != null && reducedEdges.getBool(dp) ? 0 : 1;
				}
			};
			minlen=minlend2;
        int retValue= RankAssignments.simplex(workGraph, rankings, minlen, bendCosts);
        hider.unhideAll();

        ec = constraints.edges();
        do {
            if (!ec.ok()) break;
            workGraph.hide(ec.edge());
            ec.next();
            if (bugs) break;
        } while (true);

        return retValue;
    }

    public void dispose() {
        Graph g = super.getGraph();
        workGraph.disposeNodeMap(nodeRanks);
        g.disposeEdgeMap(edgeLengths);
        originalInfo.disposeFaceMap(faceNodeLists);
        originalInfo.disposeFaceMap(faceRanks);
        g.disposeEdgeMap(edgeMirrors);
        g.disposeNodeMap(nodeLabels);
        super.dispose();
    }
}
