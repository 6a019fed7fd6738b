/*
 * Node cost provider for uniform node sizes. Its initialize method resizes each layout node to 1.5
 * times the given size and records the largest bend count it finds. Later queries return constants
 * or values derived from that maximum, so initialize must run first.
 */
package y.layout.orthogonal.bend;

import y.base.Node;
import y.base.NodeCursor;
import y.layout.LayoutGraph;
import y.layout.orthogonal.edgelabel.EdgeDirectionMap;
import y.layout.orthogonal.edgelabel.LayoutContext;

/**
 * Gives all layout nodes a uniform size and reports the largest bend count
 * found at their sides.
 */
class UniformNodeSizer implements NodeCostProvider
{

	private LayoutContext layoutContext;

	private int fixedValue = 0;
	private int nodeSize;
	private final EdgeDirectionMap directions;
	private int maxBends;

	public UniformNodeSizer(int nodeSize, EdgeDirectionMap edgeDirections) {
		this.nodeSize = nodeSize;
		directions = edgeDirections;
	}

	public boolean isFlipEnabled()
	{
		return false;
	}

	public void initialize(LayoutContext context) {
		layoutContext = context;
		// The maximum starts at 1, so the unit cost is at least 2 and the label sizes are at least
		// 1, even with no layout nodes or all-zero counts.
		maxBends = 1;
		LayoutGraph graph = (LayoutGraph) context.getGraph();
		
		for (NodeCursor nc = context.getGraph().nodes(); nc.ok(); nc.next()) {
			Node node = nc.node();
			if (context.isLayoutNode(node)) {
				// For example, a nodeSize of 20 gives each layout node a size of 30 by 30.
				graph.setSize(nc.node(), nodeSize*1.5, nodeSize*1.5);
				int[][] bendCounts = context.getBendCounts(node, directions);
				// Only entries 0 and 2 of each of the four rows returned for the node are
				// compared.
				maxBends = Math.max(maxBends, bendCounts[0][0]);
				maxBends = Math.max(maxBends, bendCounts[1][0]);
				maxBends = Math.max(maxBends, bendCounts[2][0]);
				maxBends = Math.max(maxBends, bendCounts[3][0]);
				maxBends = Math.max(maxBends, bendCounts[0][2]);
				maxBends = Math.max(maxBends, bendCounts[1][2]);
				maxBends = Math.max(maxBends, bendCounts[2][2]);
				maxBends = Math.max(maxBends, bendCounts[3][2]);
			}
		}
		// Width and height report 0 until initialize has run, and 2 afterwards.
		fixedValue = 2;
	}

	public boolean isPlaced(Node node) {
		return layoutContext.isLayoutNode(node);
	}

	public int getWidth(Node node) {
		return fixedValue;
	}

	public int getHeight(Node node) {
		return fixedValue;
	}

	public boolean isMovable(Node node) {
		return isPlaced(node);
	}

	public double getUnitCost() {
		// This is twice the largest bend count; for example, a maximum of 3 gives a unit cost of
		// 6.
		return 2*maxBends;
	}

	public int getSpacing() {
		return 2;
	}

	public boolean isOverlapAllowed() {
		return true;
	}

	public int getLabelWidth(Node node) {
		return maxBends;
	}

	public int getLabelHeight(Node node) {
		return maxBends;
	}

	public void dispose() {
	}

}
