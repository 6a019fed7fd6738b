/*
 * Edge label handler that reserves label space only after merging label lists. For each edge
 * flagged as side-sharing, it moves that edge's label list onto the primary of the edge that
 * follows it in cyclic order, and merges the list with any list already stored there.
 */
package y.layout.orthogonal.bend;

import java.util.ArrayList;

import y.base.Edge;
import y.base.EdgeCursor;
import y.layout.orthogonal.edgelabel.EdgeLabelHandler;

/**
 * Edge label handler that merges the label lists of edges sharing a side
 * before reserving label space.
 */
public class PathMergingLayouter extends EdgeLabelHandler {

	public PathMergingLayouter() {
		super();
	}

	public void reserveLabelSpace() {
		// Merging must happen first so the superclass reserves space for the combined lists.
		mergeEdgeLists();
		super.reserveLabelSpace();
		processing = false;
	}
	
	protected void mergeEdgeLists() {
		boolean[] sharing = edgeSides.getFlags();
		for(EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			Edge currentEdge = ec.edge();
			if(sharing[currentEdge.index()]) {
				Edge primary = edgeSides.getPrimary(currentEdge);
				Edge cyclicNext = planarInfo.cyclicNextEdge(primary);
				if(edgeSides.isSecondary(cyclicNext)) {
					cyclicNext = edgeSides.getPrimary(cyclicNext);
				}
				if(edgeSides.isSecondary(currentEdge)) {
					currentEdge = edgeSides.getPrimary(currentEdge);
				}
				ArrayList leftList = (ArrayList)edgeLabels.get(currentEdge);
				ArrayList rightList = (ArrayList)edgeLabels.get(cyclicNext);
				
				// The current edge's list is cleared before the result is stored on the next edge,
				// so the labels end up under a single edge.
				edgeLabels.set(currentEdge, null);
				if(rightList != null) {
					if(leftList != null) {
						// merge
						if(edgeSides.isSecondary(ec.edge())) {
							rightList.addAll(leftList);
							edgeLabels.set(cyclicNext, rightList);
						} else {
							leftList.addAll(rightList);
							edgeLabels.set(cyclicNext, leftList);
						}
					} else {
						edgeLabels.set(cyclicNext, rightList);
					}
				} else {
					if(leftList != null) {
						edgeLabels.set(cyclicNext, leftList);
					}
				}
			}
		}
	}
	
}
