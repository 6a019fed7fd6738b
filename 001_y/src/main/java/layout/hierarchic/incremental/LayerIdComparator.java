/*
 * Orders nodes ascending by the integer layer id stored in the given node map, e.g. id 1 before id
 * 3.
 */
package layout.hierarchic.incremental;

import java.util.Comparator;

import y.base.NodeMap;
import y.util.Comparators;

class LayerIdComparator implements Comparator
{
	private final NodeMap layerId;
	private final NodeOrdering outer;

	LayerIdComparator(NodeOrdering outer, NodeMap layerId)
	{
		this.outer = outer;
		this.layerId = layerId;
	}

	public int compare(Object o1, Object o2)
	{
		return Comparators.compare(layerId.getInt(o1), layerId.getInt(o2));
	}
}
