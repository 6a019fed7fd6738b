/*
 * Orders nodes by their horizontal center and breaks ties by grouping depth. Group nodes use the
 * center x kept in their GroupInfo from node2GroupInfo, and other nodes use the graph's own center
 * x.
 */
package layout.hierarchic.incremental;

import java.util.Comparator;

import y.base.Node;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.layout.grouping.Grouping;
import y.util.Comparators;

class GroupDepthComparator implements Comparator
{
	private final Grouping grouping;
	private final NodeMap node2GroupInfo;
	private final LayoutGraph graph;
	private final NodeMap groupingDepths;
	private final NodeOrdering outer;

	GroupDepthComparator(NodeOrdering outer, Grouping grouping, NodeMap node2GroupInfo, LayoutGraph graph, NodeMap groupingDepths)
	{
		this.outer = outer;
		this.grouping = grouping;
		this.node2GroupInfo = node2GroupInfo;
		this.graph = graph;
		this.groupingDepths = groupingDepths;
	}

	public int compare(Object o1, Object o2)
	{
		Node n1 = (Node) o1;
		Node n2 = (Node) o2;

		double c1 = grouping.isGroupNode(n1) ? ((NodeOrdering.GroupInfo) node2GroupInfo.get(n1)).getCenterX() : graph.getCenterX(n1);
		double c2 = grouping.isGroupNode(n2) ? ((NodeOrdering.GroupInfo) node2GroupInfo.get(n2)).getCenterX() : graph.getCenterX(n2);

		int result = Comparators.compare(c1, c2);
		if(result != 0) return result;

        // Equal centers fall back to the integer depths in groupingDepths, ascending; e.g. two
        // nodes both centered at x=50 with depths 2 and 1 put the depth-1 node first.
        return Comparators.compare(groupingDepths.getInt(o1), groupingDepths.getInt(o2));
	}
}
