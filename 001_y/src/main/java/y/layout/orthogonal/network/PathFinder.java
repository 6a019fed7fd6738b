package y.layout.orthogonal.network;

import graph.algo.ShortestPaths;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.layout.orthogonal.insertion.tree.OrthoElement;
import y.layout.orthogonal.insertion.tree.OrthoElements;
import y.layout.orthogonal.insertion.tree.OrthoNode;
import y.layout.planar.Face;

/**
 * Builds a dual network on top of the face network: a super source and super sink are added, and a
 * shortest path between them gives the cheapest route across faces from one node to another.
 */
public class PathFinder extends NetworkBuilder {

    private EdgeMap edgeData;
	
	// edges added to the network for the current path search
	private EdgeList pathEdges; 
	
	private Node source;
	private Node target;
	
	public PathFinder(PlanarizationContext context) {
		super(context);
        this.edgeData = graph.createEdgeMap();
		// build() must run before the two extra nodes are created, because build() clears the
		// graph and would delete them.
		this.build(); 		
		this.source = graph.createNode();
		this.target = graph.createNode();
		this.pathEdges = new EdgeList();
	}

	/**
	 * The search edges must be removed before the super source and sink nodes, and the edge data
	 * map must be disposed before the base class clears the graph.
	 */
	public void dispose() {
		clearFlowNetwork();
		graph.removeNode(source);
		graph.removeNode(target);
		graph.disposeEdgeMap(edgeData);
		super.dispose();
	}
		
	public EdgeList findShortestPath(Node nodeSource, Node nodeTarget) {
		EdgeList path = null;
		// Every search starts from a network without the edges of the previous search, so results
		// never mix endpoints.
		clearFlowNetwork();
		this.buildFlowNetwork(nodeSource, nodeTarget);
		path = ShortestPaths.singleSourceSingleSink(graph, source, target, true, edgeCosts(graph)); 
		return path;
	}

	public double findCheapestPath(Node nodeSource, Node nodeTarget, EdgeList edges, EdgeList cheapestPath) {
		clearFlowNetwork();
		this.buildFlowNetwork(nodeSource, nodeTarget);
		EdgeCursor ec;
		Edge e, eCopy;
		// Uniform costs make every crossing cost 1, except the given edges, which are set to 0
		// below; the return value therefore counts crossings of other edges.
		double[] costs = ShortestPaths.uniformCost(graph);
		for (ec = edges.edges(); ec.ok(); ec.next()) {
			e = ec.edge();
			eCopy = getCopyEdge(e);
			// crossing one of the given edges costs nothing
			costs[eCopy.index()] = 0;
		}
		// The array is sized by node count because the shortest path call fills it with each
		// node's incoming tree edge.
		Edge[] predecessors = new Edge[graph.N()];
		double v = ShortestPaths.singleSourceSingleSink(graph, source, target, true, costs, predecessors);
		EdgeList path = ShortestPaths.constructEdgePath(source, target, predecessors);
		cheapestPath.addAll(path);
		return v;
	}

	/**
	 * Uses the real crossing costs instead of uniform ones, and makes the edge's own path free, so
	 * rerouting the edge is not charged for crossing itself.
	 */
	public double findCheapestPathForEdge(Edge e, EdgeList cheapestPath) {
		EdgeList edges = context.getEdgePath(e);
		clearFlowNetwork();
		this.buildFlowNetwork(e.source(), e.target());
		EdgeCursor ec;
		Edge edge, eCopy;
		double[] costs = this.edgeCosts(graph);
		for (ec = edges.edges(); ec.ok(); ec.next()) {
			edge = ec.edge();
			eCopy = getCopyEdge(edge);
			// crossing one of the edge's own edges costs nothing
			costs[eCopy.index()] = 0;
		}
		Edge[] predecessors = new Edge[graph.N()];
		double v = ShortestPaths.singleSourceSingleSink(graph, source, target, true, costs, predecessors);
		EdgeList path = ShortestPaths.constructEdgePath(source, target, predecessors);
		cheapestPath.addAll(path);
		return v;
	}

	/**
	 * Costs are indexed by edge index, so they stay valid only until the graph changes.
	 */
	private double[] edgeCosts(Graph g) {
		double[] costs = new double[g.E()];
		for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();			
			costs[e.index()] = getCrossingCost(e);
		}
		return costs;
	}
	
	/**
	 * Connects the source node with the faces around nodeSource and the faces
	 * around nodeTarget with the target node. For the elements between both nodes
	 * and their common ancestor, the edges for crossing their nodes are added.
	 */
	private void buildFlowNetwork(Node nodeSource, Node nodeTarget) {
		Edge e;

		// nodeSource
		EdgeCursor eSource = context.getNodeEdges(nodeSource).edges();
		while (eSource.ok()) {
			e = eSource.edge();
			// Linking source node to all faces surrounding the nodeSource.
			// Connecting to nodes which are representing those faces.
			Node sourceFace = getNodeOfFace(context.getFace(e));
			// A node with several edges on the same face produces parallel source edges, which the
			// shortest path search tolerates.
			Edge flow = graph.createEdge(source, sourceFace);
			setEdgeType(flow, PathFinder.SOURCE_EDGE);
			trackEdge(flow);
			eSource.next();
		}

		// nodeTarget
		EdgeCursor eTarget = context.getNodeEdges(nodeTarget).edges();
		while (eTarget.ok()) {
			e = eTarget.edge();
			// Linking all faces surrounding nodeTarget to target node.
			// Connecting from nodes which are representing those faces.
			Node targetFace = getNodeOfFace(context.getFace(e));
			Edge flow = graph.createEdge(targetFace, target);
			setEdgeType(flow, PathFinder.TARGET_EDGE);
			trackEdge(flow);
			eTarget.next();
		}
		
		// elements between nodeSource, nodeTarget and their common ancestor
		OrthoElement p, q;
		p = planarization.getElement(nodeSource);
		q = planarization.getElement(nodeTarget);
		// Both walks stop at the common ancestor and leave it out. If one node is itself the
		// ancestor, its walk never reaches it and fails, so neither node may be an ancestor of the
		// other.
		OrthoElement pPrev = OrthoElements.commonAncestor(p, q);
		OrthoElement x;
		Node n;

		// p - pPrev
		x = p.getParent();
		while (x != pPrev) {
			// Every element strictly between a node and the ancestor must be an OrthoNode, or the
			// cast throws.
			n = ((OrthoNode) x).getNode();
			addEdgesForNode(n, PathFinder.FORWARD_EDGE);
			x = x.getParent();
		}
		// q - pPrev
		x = q.getParent();
		while (x != pPrev) {
			n = ((OrthoNode) x).getNode();
			addEdgesForNode(n, PathFinder.BACKWARD_EDGE);
			x = x.getParent();
		}
	}

	/**
	 * FORWARD_EDGE connects the face of each split edge to the face of its partner, and any other
	 * value connects them the other way. The created edge records n so the path can be traced back
	 * to the node it crosses.
	 */
	public void addEdgesForNode(Node n, int edgeDirection) {
		Node source;
		Node target;
		Edge ePlanar;
		Edge eOriginal;
      	Edge flow;
      	
      	// <edgeDirection> determines the direction of the added edges
      	if (edgeDirection == FORWARD_EDGE) {
      		for(EdgeCursor ec = context.getSplitEdges(n).edges(); ec.ok(); ec.next()) {      		      		
      			ePlanar = ec.edge();
				source = getNodeOfFace(context.getFace(ePlanar));
				// the partner edge must not leave n
				eOriginal = context.getPartnerEdge(ePlanar);
				// Flipping the partner edge so it points into n makes its face the one on the same
				// side for both directions.
				if (eOriginal.source() == n) {
					eOriginal = context.getReverse(eOriginal);
				}
				target = getNodeOfFace(context.getFace(eOriginal));

				// adding forward edge
				flow = graph.createEdge(source, target);
				setEdgeNode(flow, n);
				setEdgeType(flow, PathFinder.FORWARD_EDGE);
				trackEdge(flow);
	     	}
      	} else {
      		for(EdgeCursor ec = context.getSplitEdges(n).edges(); ec.ok(); ec.next()) {      		      		
      			ePlanar = ec.edge();

				target = getNodeOfFace(context.getFace(ePlanar));
				// the partner edge must not leave n
				eOriginal = context.getPartnerEdge(ePlanar); 
				if (eOriginal.source() == n) {
					eOriginal = context.getReverse(eOriginal);
				}
				source = getNodeOfFace(context.getFace(eOriginal));
				
				// adding backward edge
				flow = graph.createEdge(source, target);
				setEdgeNode(flow, n);
				setEdgeType(flow, PathFinder.BACKWARD_EDGE);
				trackEdge(flow);
	     	}
      	}
	}
	
	private void clearFlowNetwork() {
		EdgeCursor ec;
		for (ec = pathEdges.edges(); ec.ok(); ec.next()) {
			// An edge may already be gone, for example when replaceFace removed a face node
			// together with its edges.
			if ( graph.contains( ec.edge() ) ) {
				graph.removeEdge(ec.edge());
			}
		}			
		pathEdges.clear();
	}
	
	private void trackEdge(Edge e) {
		pathEdges.add(e);
	}
	
	/**
	 * Replaces the face to be restructured (-> splittedFace) by the new faces.
	 */
	public void replaceFace(Face splittedFace, Face[] faces) {
		// remove old face
		Node splittedNode = getNodeOfFace(splittedFace);
		for(EdgeCursor ec = splittedFace.edges(); ec.ok(); ec.next()) {
			Edge old = ec.edge();
			Edge oldEndSide = context.getReverse(old);
			Edge oldCopy = getCopyEdge(old); 
			Edge oldSideCopy = getCopyEdge(oldEndSide);
			if (graph.contains(oldCopy)) {
				graph.removeEdge(oldCopy);
			}
			if (graph.contains(oldSideCopy)) {
				graph.removeEdge(oldSideCopy);
			}
		}
		graph.removeNode(splittedNode);
		// add new faces
		for (int i = 0; i < faces.length; i++) {
			splittedNode = graph.createNode();
			mapFace(faces[i], splittedNode);
		}
		// connect the new faces with their neighbouring faces
		boolean[] checked = new boolean[originalGraph.E()];
		for (int i = 0; i < faces.length; i++) {
			splittedNode = getNodeOfFace(faces[i]);
			EdgeCursor ec = faces[i].edges();
			while (ec.ok()) {
				Edge edge = ec.edge();
				Edge complementary = context.getReverse(edge);
				Node sideNode = getNodeOfFace(context.getFace(complementary));
				if (checked[edge.index()] == false) {
					// Two opposite edges are created so the face graph can be crossed in both
					// directions.
					Edge copy = graph.createEdge(splittedNode, sideNode);
					mapEdge(edge, copy);
					checked[edge.index()] = true;
					copy = graph.createEdge(sideNode, splittedNode);
					mapEdge(complementary, copy);
					checked[complementary.index()] = true;
				}
				ec.next();
			}
		}
	}

   	// edge data accessor
	public void setEdgeType(Edge e, int type) {
		dataOf(e).type = type;		
	}
	
	/**
	 * Edges copied from the planarization are always reported as ORIGINAL_EDGE, no matter what
	 * type was stored.
	 */
	public int getEdgeType(Edge e) {
		if(getOriginalEdge(e) != null) {
			return PathFinder.ORIGINAL_EDGE;
		}
		EdgeData2 data = dataOf(e);
		return data.type;
	}
   	
	// edge data accessor
	public void setEdgeNode(Edge e, Node n) {
		dataOf(e).node = n;		
	}

	public Node getEdgeNode(Edge e) {
		EdgeData2 data = dataOf(e);
		return data.node;
	}
	
	public Edge getEdgeMirror(Edge e) {
		return getOriginalEdge(e);
	}
	
	/**
	 * Data is created lazily, so an edge that was never set reads as type 0 (SOURCE_EDGE) with a
	 * null node.
	 */
	private EdgeData2 dataOf(Edge e) {
		EdgeData2 data = (EdgeData2) edgeData.get(e);
		if (data == null) {
			data = createEdgeData();
			edgeData.set(e, data);
		}
		return data;		
	}
	
	private EdgeData2 createEdgeData() {
		return new EdgeData2();
	}
		
	/**
	 * Holds the type constant and, for forward and backward edges, the node they cross.
	 */
	private static class EdgeData2 {
		int type;
		Node node;
	}
	
	public static final int SOURCE_EDGE = 0;
	public static final int TARGET_EDGE = 1;
	public static final int ORIGINAL_EDGE = 2;
	public static final int FORWARD_EDGE = 3;
	public static final int BACKWARD_EDGE = 4;
	
}
