package y.layout.orthogonal.bend;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YList;
import y.geom.YVector;
import y.layout.LayoutGraph;
import y.layout.orthogonal.edgelabel.EdgeDirection;
import y.layout.orthogonal.edgelabel.EdgeLabelHandler;
import y.layout.orthogonal.edgelabel.LayoutContext;
import y.layout.orthogonal.edgelabel.RoutingHook;
import y.layout.orthogonal.edgelabel.TimeLimitable;
import y.util.DataProviderAdapter;

/**
 * Computes the edge paths around each node and runs a bend router on them.
 */
public class OrthogonalEdgeRouter implements RoutingHook, TimeLimitable
{

	private static boolean compactFlag = false;

	protected LayoutContext layoutContext;
	protected Graph graph;
	protected DataProvider edgeFilter;
	private int bendCount = 0;
	private int defaultCost = 10;
	private int gap = 5;
	private int offset = 2;

	private long timeLimit = Long.MAX_VALUE;

	/**
	 * Instantiates an {@link y.layout.orthogonal.bend.OrthogonalEdgeRouter}
	 * with a maximum duration of {@link java.lang.Long#MAX_VALUE}
	 * and an edge filter that filters no edge.
	 */
	public OrthogonalEdgeRouter() {
		// no edge is filtered
		edgeFilter = new DataProviderAdapter(){
			public boolean getBool(Object dataHolder) {
				return false;
			}
		};
	}

	public long getMaximumDuration() {
		return this.timeLimit;
	}


	public void setMaximumDuration(long time) {
		this.timeLimit = time;
	}


	public void bind(LayoutContext context) {
		this.layoutContext = context;
		this.graph = context.getGraph();
	}


	/** @return number of bends reported by the bend router */
	public int count() {
		return bendCount;
	}


	public void setEdgeFilter(EdgeMap editmap) {
		// edges mapped to true are skipped
		this.edgeFilter = editmap;
	}


	/**
	 * Sets the default weight of the computed edge paths.
	 */
	public void setDefaultCost(int cost) {
		this.defaultCost = cost;
	}


	/**
	 * Returns the default weight of the computed edge paths.
	 */
	public int getDefaultCost() {
		return defaultCost;
	}


	public void setGap(int gap) {
		this.gap = gap;
	}


	public int getGap() {
		return gap;
	}


	public void setOffset(int offset) {
		this.offset = offset;
	}


	public int getOffset() {
		return offset;
	}


	public void reset() {
		LayoutGraph mirror = (LayoutGraph) graph;
		NodeMap nodeMap = graph.createNodeMap();
		// Compute bends
		EdgeMap bendDirections = graph.createEdgeMap();
		computeBends(mirror, bendDirections, edgeFilter, nodeMap);
		EdgeMap blockedEdges = graph.createEdgeMap();
		markBlockedEdges(blockedEdges);
		// Every edge gets the same weight; e.g. gap 5 and offset 2 give 14.
		int weight = 2 * (gap + offset);
		EdgeMap edgeWeights = mirror.createEdgeMap();
		for (EdgeCursor eit = mirror.edges(); eit.ok(); eit.next()) {
			edgeWeights.setInt(eit.edge(), weight);
		}

		// Set up and call bend router
		BendRouter router = new BendRouter();
		router.bind(layoutContext);
		router.setNodeMap(nodeMap);
		router.setMaximumDuration(timeLimit);

		router.setBlockedEdges(blockedEdges);
		router.setEdgeWeights(edgeWeights);
		// compactFlag is static and never set here, so the router always gets false.
		router.setCompact(compactFlag);

		EdgeMap bendLabels = graph.createEdgeMap();
		router.setOutput(bendLabels);
		router.compute();
		chooseBestDirection(bendLabels, bendDirections);

		// The label handler is cleared before the maps it may refer to are disposed.
		layoutContext.setLabelHandler((EdgeLabelHandler) null);
		graph.disposeEdgeMap(bendLabels);

		graph.disposeEdgeMap(bendDirections);
		graph.disposeNodeMap(nodeMap);
		graph.disposeEdgeMap(blockedEdges);
		// Read after compute; count() returns 0 until reset has run.
		bendCount = router.getBendCount();

		mirror.disposeEdgeMap(edgeWeights);
	}


	/**
	 * Out-edges of special nodes are blocked on their mirror edge unless the target is pinned or
	 * special.
	 */
	private void markBlockedEdges(EdgeMap blockedEdges) {
		for (NodeCursor cursor = graph.nodes(); cursor.ok(); cursor.next()) {
			Node node = cursor.node();
			if (layoutContext.isSpecialNode(node)) {
				for (EdgeCursor outs = node.outEdges(); outs.ok(); outs.next()) {
					Edge edge = outs.edge();
					boolean fixNode = isFixedNode(edge.target());
					if (!fixNode) {
						blockedEdges.setBool(
							layoutContext.getMirrorEdge(edge), true);
					}
				}
			}
		}
	}


	private void chooseBestDirection(
		EdgeMap bendLabels,
		EdgeMap bendAngles) {
		EdgeDirection bestDirection = null;
		double lowestPenalty = Double.MAX_VALUE;

		// Uses the graph's first edge only; on a graph without edges this is null.
		Edge uniqueEdge = graph.edges().edge();

		// Tries all four directions and keeps the one with the smallest total angle; on equal
		// penalties the lowest index wins.
		for (int i = 0; i < 4; i++) {
			EdgeDirection dir = EdgeDirection.ofIndex(i);
			layoutContext.setEdgeDirection(bendLabels, uniqueEdge, dir);
			double penalty = 0;
			for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
				Edge e = ec.edge();
				boolean blockEdge = edgeFilter.getBool(e);
				if (!blockEdge)
					blockEdge =
						edgeFilter.getBool(layoutContext.getMirrorEdge(e));
				if (!blockEdge) {
					// The side index times a quarter turn gives the label angle; e.g. index 3 is
					// 3π/2.
					double label_angle = layoutContext.getPortConfig(e).getSide(2).getIndex() * Math.PI * 0.5;
					double angle_to_bend = bendAngles.getDouble(e);
					// Filtered edges keep NaN-free defaults only if set; NaN angles are skipped
					// from the penalty.
					if (!Double.isNaN(angle_to_bend)) {
						double angle = YVector.addAngle(
							label_angle, -angle_to_bend);
						// Folds the difference into 0..π so the penalty is the smaller turn
						// between the two angles.
						if (angle > Math.PI) {
							angle = 2 * Math.PI - angle;
						}
						penalty += angle;
					}
				}
			}
			if (penalty < lowestPenalty) {
				lowestPenalty = penalty;
				bestDirection = dir;
			}
		}
		layoutContext.setEdgeDirection(bendLabels, uniqueEdge, bestDirection);
	}


	/** Whether the node is pinned or special. */
	private boolean isFixedNode(Node node) {
		return layoutContext.isPinned(node)
			|| layoutContext.isSpecialNode(node);
	}


	/**
	 * Stores the angle of each unfiltered edge and, for each node, the list of
	 * paths between consecutive unfiltered out-edges.
	 */
	private void computeBends(
		LayoutGraph graph,
		EdgeMap edgeDirectionMap,
		DataProvider filter,
		NodeMap pathsMap) {

		double[] angles = new double[graph.edgeCount()];
		// Angles are measured against the vector (0,1), pointing from the source point toward the
		// target point.
		YVector v = new YVector(0,1);

		for (EdgeCursor eit = graph.edges(); eit.ok(); eit.next()) {
			Edge edge = eit.edge();

			if (filter.getBool(edge)) {
				continue;
			}

			 YVector u = new YVector(
			 	graph.getTargetPointAbs(edge),
			 	graph.getSourcePointAbs(edge));
			double angle = YVector.angle(v, u);
			angles[edge.index()] = angle;
			edgeDirectionMap.setDouble(edge, angle);
		}

		NodeMap paths = pathsMap;
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Node node = nc.node();
			YList paths_at_node = new YList();

			int count = 0;
			/* count 'clear' edges */
			for (EdgeCursor outs = node.outEdges(); outs.ok(); outs.next()) {
				if (filter.getBool(outs.edge())) {
					continue;
				}
				count++;
			}

			// degree must be at least 2 for clear path; otherwise the list stays empty
			if (count < 2) {
				paths.set(node, paths_at_node);
				continue;
			}

			// now we are ready to compute; find 'clear' edge first
			EdgeCursor start = node.outEdges();
			// Terminates because count is at least 2, so an unfiltered edge exists.
			while (filter.getBool(start.edge())) {
				start.next();
			}

			EdgePath bend = new EdgePath();

			bend.addEdge(start.edge()); // start curve at clear edge

			Edge edge = start.edge();
			Edge targetEdge = start.edge();
			start.next();

			// Walks outDegree steps cyclically from the edge after the start, so it ends back at
			// the start edge and closes the ring.
			for (int i = 0; i < node.outDegree(); i++, start.cyclicNext())

				{
				edge = start.edge();
				bend.addEdge(edge);

				// Filtered edges are appended to the current path but do not end it.
				if (filter.getBool(edge)) {
					continue;
				}

				int index;
				double addAngle =
					YVector.addAngle(angles[edge.index()], -angles[targetEdge
						.index()]);
				// Two edges with equal angle are told apart by their relative source points: right
				// of the previous edge gives -1, otherwise 3.
				if (addAngle == 0.0) {
					// test, whether the next edge is right of the previous one
					v =
						new YVector(graph.getSourcePointRel(targetEdge));
					YVector u =
						new YVector(graph.getSourcePointRel(start.edge()));

					if (YVector.rightOf(v, u)) {
						index = -1;
					} else {
						index = 3;
					}

				} else {
					// Rounds the angle difference to quarter turns minus one; e.g. π/2 gives
					// floor(1.5)-1 = 0, π gives 1.
					index =
						(int) Math.floor(
							(2.0 * addAngle / Math.PI + 0.5))
							- 1;
				}

				bend.setIndex(index);

				if (layoutContext.isSpecialNode(node)) {
					// Special nodes weigh index 0 and 2 by gap and offset, clamped to 0; e.g. gap
					// 5, offset 2 gives 6 for index 0 and 0 for index 2.
					if (index == 0) {
						bend.setWeight(
							new Integer(
								Math.max(0, 2 * (gap - offset))));
					} else if (index == 2) {
						bend.setWeight(
							new Integer(
								Math.max(0, 2 * (offset - gap))));
					} else {
						bend.setWeight(new Integer(defaultCost));
					}
				} else {
					bend.setWeight(new Integer(defaultCost));
				}
				paths_at_node.add(bend);
				bend = new EdgePath(); // new curve for next edge
				// Consecutive paths share their boundary edge.
				bend.addEdge(edge); // start curve at clear edge
				targetEdge = edge;
			}
			paths.set(node, paths_at_node);
		}
	}

}
