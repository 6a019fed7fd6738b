/*
 * Computes edge bends for an orthogonal layout by treating them as a flow problem. reset builds a
 * network whose vertices are the graph's nodes and faces and runs BendRouter on it. The flow
 * across each edge becomes a string of '<' and '>' characters, which is handed to the
 * LayoutContext along with the angle at each edge's source. bind must be called before reset,
 * since reset reads the graph, faces and planar information from the context. When node faces are
 * enabled, edge labels are placed on edges that have bends or border a node face before the bends
 * are set.
 */
package y.layout.orthogonal.nodesplit;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.orthogonal.edgelabel.EdgeDirection;
import y.layout.orthogonal.edgelabel.EdgeLabelLayouter;
import y.layout.orthogonal.edgelabel.LayoutContext;
import y.layout.orthogonal.edgelabel.RoutingHook;
import y.layout.planar.Face;
import y.layout.planar.FaceCursor;
import y.layout.planar.FaceMap;
import y.layout.planar.SimplePlanarInformation;
import y.util.DataProviderAdapter;

public class BendCostCalculator implements RoutingHook {

	protected Graph originalGraph;
	protected LayoutContext context;
	/**
	 * Maps each original edge to the network arc carrying flow from its face to the face of its
	 * reverse; filled in buildFlowNetwork and read in assignBends, so both must run in the same
	 * reset.
	 */
	private EdgeMap edgeToSplitEdge;
	/**
	 * Maps an original edge to the capacity-3 arc from its source's node vertex to the edge's face
	 * vertex; only set when the source has in-degree below four.
	 */
	private EdgeMap sourceStubEdge;
	/**
	 * Tolerance added before flooring a flow value, so a value a hair under an integer still
	 * counts as that integer.
	 */
	private static double EPSILON = 0.001d;
	private int totalBendLength = 0;
	private static final Integer COST_ZERO = new Integer(0);
	private static final Integer COST_ONE = new Integer(1);
	private static final Integer COST_THREE = new Integer(3);

	private boolean nodeFacesEnabled = false;

	public BendCostCalculator() {
		super();
	}

	public int count() {
		return totalBendLength;
	}

	public void bind(LayoutContext context) {
		this.context = context;
		this.originalGraph = context.getGraph();
	}

	public void reset() {
		Graph splitGraph = new Graph();
		NodeMap splitNodeCost = splitGraph.createNodeMap();
		EdgeMap splitEdgeCost = splitGraph.createEdgeMap();
		EdgeMap splitCapacity = splitGraph.createEdgeMap();
		buildFlowNetwork(splitGraph, splitNodeCost, splitEdgeCost, splitCapacity);
		// Bend strings keyed by original edge; filled by assignBends and disposed only after the
		// context has taken them.
		final EdgeMap bends = originalGraph.createEdgeMap();
		assignBends(splitGraph, splitNodeCost, splitEdgeCost, splitCapacity,
				bends);
		if (nodeFacesEnabled) {
			// selects edges that have bends or border a node face
			final DataProvider nodeFaces = originalGraph.getDataProvider("y.layout.orthogonal.general.NodeSplitter.NODE_FACES");
			final y.layout.planar.PlanarInformation planarInfo = context.getPlanarInformation();
	
			EdgeLabelLayouter.layout(originalGraph, context, new DataProviderAdapter() {
				public boolean getBool(Object dataHolder) {
					Edge edge = (Edge) dataHolder;
					// An edge is selected when it got at least one bend character or when the face
					// on either side is flagged in the node-face provider.
					return ((String) bends.get(edge)).length() > 0
					|| nodeFaces.getBool(planarInfo.faceOf(edge))
					|| nodeFaces.getBool(planarInfo.faceOf(planarInfo.getReverse(edge)));
				}
			}, null);
		}
		context.setBends(bends, originalGraph.edges().edge(),
				EdgeDirection.HORIZONTAL);
		originalGraph.disposeEdgeMap(bends);
		// The maps created in buildFlowNetwork are disposed here, after assignBends and the label
		// step have used them.
		originalGraph.disposeEdgeMap(sourceStubEdge);
		originalGraph.disposeEdgeMap(edgeToSplitEdge);
		splitGraph.disposeNodeMap(splitNodeCost);
		splitGraph.disposeEdgeMap(splitEdgeCost);
		splitGraph.disposeEdgeMap(splitCapacity);
	}

	/**
	 * Builds the flow network for the bend computation: the source feeds nodes
	 * with fewer than four in-edges and small faces, large faces and the outer
	 * face drain into the sink, and neighbouring faces are linked across each edge.
	 */
	private void buildFlowNetwork(Graph flowNetwork, NodeMap splitNodeCost,
			EdgeMap splitEdgeCost, EdgeMap splitCapacity) {
		// Capacity of arcs between faces, four units per original edge; with 10 edges each such
		// arc can carry up to 40 units.
		final Integer MAX_EDGE_CAPACITY = new Integer(4 * originalGraph.edgeCount());
		Node source = flowNetwork.createNode();
		Node target = flowNetwork.createNode();
		sourceStubEdge = originalGraph.createEdgeMap();
		edgeToSplitEdge = originalGraph.createEdgeMap();
		NodeMap nodeToSplitNode = flowNetwork.createNodeMap();
		FaceMap faceNodes = context.getFaceMap();
		DataProvider nodeFaces = originalGraph.getDataProvider("y.layout.orthogonal.general.NodeSplitter.NODE_FACES");
		for (NodeCursor nc = originalGraph.nodes(); nc.ok(); nc.next()) {
			Node node = nc.node();
			// A node supplies one unit for each side not used by an incoming edge, so in-degree 1
			// gives a source arc of capacity 3; nodes with four or more in-edges get no vertex and
			// no stub arcs.
			if (node.inDegree() < 4) {
				Node splitNode = flowNetwork.createNode();
				splitNodeCost.set(splitNode, COST_ZERO);
				Edge edge = flowNetwork.createEdge(source, splitNode);
				splitEdgeCost.set(edge, COST_ZERO);
				splitCapacity.setInt(edge, 4 - node.inDegree());
				nodeToSplitNode.set(node, splitNode);
			}
		}
		for (FaceCursor fc = context.faces(); fc.ok(); fc.next()) {
			Face face = fc.face();
			Node splitNode = flowNetwork.createNode();
			splitNodeCost.set(splitNode, COST_ZERO);

			// Inner faces with fewer than four edges draw from the source and those with more than
			// four drain to the sink; a four-edge inner face does neither. For example, a triangle
			// gets capacity 1 and a hexagon drains 2.
			if (face.edges().size() < 4 && context.getOuterFace() != face) {
				Edge edge = flowNetwork.createEdge(source, splitNode);
				splitEdgeCost.set(edge, COST_ZERO);
				splitCapacity.setInt(edge, 4 - face.edges().size());
			}
			if (face.edges().size() > 4 && context.getOuterFace() != face) {
				Edge edge = flowNetwork.createEdge(splitNode, target);
				splitEdgeCost.set(edge, COST_ZERO);
				splitCapacity.setInt(edge, face.edges().size() - 4);
			}
			// The outer face drains its edge count plus four, e.g. 8 for a four-edge outer face.
			if (context.getOuterFace() == face) {
				Edge edge = flowNetwork.createEdge(splitNode, target);
				splitEdgeCost.set(edge, COST_ZERO);
				splitCapacity.setInt(edge, face.edges().size() + 4);
			}
			// The context's face map is reused to hold each face's network vertex, which the next
			// loop needs for both sides of every edge.
			faceNodes.set(face, splitNode);
		}
		for (FaceCursor fc = context.faces(); fc.ok(); fc.next()) {
			Face face = fc.face();
			Node splitNode = (Node) faceNodes.get(face);
			for (EdgeCursor ec = face.edges(); ec.ok(); ec.next()) {
				Edge edge = ec.edge();
				Face reversedFace = context
						.faceOf(context.getReverse(edge));
				Node reverseNode = (Node) faceNodes.get(reversedFace);
				// Each such arc costs 1, so every unit crossing an edge into the neighbouring face
				// is one bend on that edge.
				Edge splitEdge = flowNetwork.createEdge(splitNode,
						reverseNode);
				splitEdgeCost.set(splitEdge, COST_ONE);
				edgeToSplitEdge.set(edge, splitEdge);
				boolean isNodeFace = nodeFaces.getBool(reversedFace);

				// No flow can cross into a face flagged as a node face, because its arc capacity
				// is zero.
				if (isNodeFace) {
					splitCapacity.set(splitEdge, COST_ZERO);
				} else {
					splitCapacity.set(splitEdge, MAX_EDGE_CAPACITY);
				}
				Node v = (Node) nodeToSplitNode
						.get(edge.source());
				// Only sources that have a node vertex get a stub arc; its flow later fixes the
				// angle at the edge's source.
				if (v != null) {
					Edge se = flowNetwork.createEdge(v, splitNode);
					splitEdgeCost.set(se, COST_ZERO);
					splitCapacity.set(se, COST_THREE);
					sourceStubEdge.set(edge, se);
				}
			}
		}
		flowNetwork.disposeNodeMap(nodeToSplitNode);
		// The source's supply is the sum of its arc capacities and the sink demands the same
		// amount, so the network is balanced.
		int delta = 0;
		for (EdgeCursor ec = source.outEdges(); ec.ok(); ec.next()) {
			delta += splitCapacity.getInt(ec.edge());
		}
		splitNodeCost.setInt(source, delta);
		splitNodeCost.setInt(target, -delta);
	}

	protected void assignBends(Graph flowNetwork, NodeMap splitNodeCost,
			EdgeMap splitEdgeCost, EdgeMap splitCapacity, EdgeMap bends) {
		EdgeMap flow = flowNetwork.createEdgeMap();
		BendRouter r = new BendRouter();
		totalBendLength = 0;
		// BendRouter fills flow for each network arc from the given capacities, costs and node
		// supplies.
		r.route(flowNetwork, null, splitCapacity, splitEdgeCost,
				splitNodeCost, flow, null);
		for (EdgeCursor ec = originalGraph.edges(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			StringBuffer routing = new StringBuffer();
			// Backward flow crosses the reverse edge into this face and forward flow crosses this
			// edge out of it; backward 1 and forward 2 give "><<".
			int forwardFlow = flow.getInt(edgeToSplitEdge.get(edge));
			int backwardFlow = flow.getInt(edgeToSplitEdge.get(context
					.getReverse(edge)));
			appendRepeated(routing, backwardFlow, '>');
			appendRepeated(routing, forwardFlow, '<');
			totalBendLength += routing.length();
			bends.set(edge, routing.toString());
			// Edges whose source has in-degree four or more have no stub arc and get angle 1;
			// otherwise the angle is the stub flow plus one, so a flow of 2 gives 3.
			if (edge.source().inDegree() < 4) {
				Edge stubEdge = (Edge) sourceStubEdge.get(edge);
				int stubEdgeFlow = flow.getInt(stubEdge);
				context.setAngle(edge, stubEdgeFlow + 1);
			} else {
				context.setAngle(edge, 1);
			}
		}
		// An edge and its reverse yield strings of equal length, so halving counts each pair once.
		totalBendLength /= 2;
		flowNetwork.disposeEdgeMap(flow);
	}

	private static void appendRepeated(StringBuffer buffer, double number,
			char c) {
		// A flow of 2.9995 gives floor(3.0005) = 3 characters; zero or negative values append
		// nothing.
		int count = (int) Math.floor(number + EPSILON);
		for (int i = 0; i < count; i++) {
			buffer.append(c);
		}
	}

	/**
	 * @return Returns the nodeFacesEnabled.
	 */
	public boolean isNodeFacesEnabled() {
		return nodeFacesEnabled;
	}

	/**
	 * @param nodeFacesEnabled
	 *            The nodeFacesEnabled to set.
	 */
	public void setNodeFacesEnabled(boolean nodeFacesEnabled) {
		this.nodeFacesEnabled = nodeFacesEnabled;
	}
}
