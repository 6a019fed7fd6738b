/*
 * Builds the dual of a planarization: build makes one node per face from the PlanarizationContext
 * and one directed edge per face edge, leading to the node of the face across that edge. Two-way
 * maps link dual edges to face edges and faces to nodes, and each dual edge stores the planar
 * crossing cost. build calls context.prepare first; dispose releases the maps and empties the
 * graph.
 */
package y.layout.orthogonal.network;

import java.util.HashMap;
import java.util.Map;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;
import y.layout.planar.Face;
import y.layout.planar.FaceCursor;
import y.layout.planar.PlanarInformation;
import y.util.Maps;

/**
 * Base class for networks built on the faces of a planarization.
 */
public class NetworkBuilder {
	
	// needs shared access from subclasses
	protected PlanarizationContext context;
	protected Graph originalGraph;
	protected Graph graph;
	protected y.layout.orthogonal.insertion.tree.OrthoNodeMap planarization;
	private EdgeMap originalEdgeMap;
	private EdgeMap copyEdgeMap;
	private Map faceNodes;
	private NodeMap nodeFaces;   
	private EdgeMap crossingCosts;
	
	public NetworkBuilder(PlanarizationContext context) {
		this.context = context;
		this.originalGraph = this.context.getGraph();
		this.planarization = this.context.getOrthoNodeMap();
		
		this.graph = new Graph();
		this.originalEdgeMap = graph.createEdgeMap();
		// Its keys are face edges rather than edges of graph, so a hashed map is used instead of
		// graph.createEdgeMap().
		this.copyEdgeMap = Maps.createHashedEdgeMap();
		this.faceNodes = new HashMap();
		this.nodeFaces = graph.createNodeMap();
        this.crossingCosts = graph.createEdgeMap();
	}
	
	public void dispose() {
		graph.disposeEdgeMap(originalEdgeMap);
		originalGraph.disposeEdgeMap(copyEdgeMap);
		faceNodes.clear();
		graph.disposeNodeMap(nodeFaces);
		graph.disposeEdgeMap(crossingCosts);
		graph.clear();
	}

	public Edge getOriginalEdge(Edge copy) {
		return (Edge) originalEdgeMap.get(copy);
	}
	
	public Edge getCopyEdge(Edge original) {
		return (Edge) copyEdgeMap.get(original);
	}
	
	public Node getNodeOfFace(Face face) {
		return (Node) faceNodes.get(face);
	}
	
	public Face getFaceOfNode(Node n) {
		return (Face) nodeFaces.get(n);
	}

	/**
	 * A dual edge that build never gave a cost counts as 1.
	 */
	public int getCrossingCost(Edge e) {
		if (crossingCosts.get(e) == null) {
			return 1;
		} else {
			return crossingCosts.getInt(e);
		}
	}
	
	protected void mapEdge(Edge original, Edge copy) {
		originalEdgeMap.set(copy, original);
		copyEdgeMap.set(original, copy);
	}

	protected void mapFace(Face face, Node n) {
		faceNodes.put(face, n);
		nodeFaces.set(n, face);
	}
	
	public void build() {
		graph.clear();
		faceNodes.clear();
		context.prepare();

		PlanarInformation planarInfo = context.getPlanarInformation();
		FaceCursor fc;
		// Two passes: every face needs its node before any edge can point to the face across from
		// it.
		for (fc = context.faces(); fc.ok(); fc.next()) {
			Face face = fc.face();
			Node splitter = graph.createNode();
			mapFace(face, splitter);
		}
		for (fc = context.faces(); fc.ok(); fc.next()) {
			Face face = fc.face();
			Node splitter = getNodeOfFace(face);
			EdgeCursor ec = face.edges();
			while (ec.ok()) {
				Edge e = ec.edge();
				// The reverse edge borders the neighbouring face, whose node becomes the far end;
				// a face with n boundary edges thus gets n outgoing dual edges.
				Edge complementary = context.getReverse(e);
				int crossingCost = planarInfo.getCrossingCost(e);
				Node sideNode = getNodeOfFace(context.getFace(complementary));
				Edge copy = graph.createEdge(splitter, sideNode);
				crossingCosts.setInt(copy, crossingCost);
				mapEdge(e, copy);
				ec.next();
			}	
		}
	}
	
}
