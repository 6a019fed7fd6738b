// Stand-in for the host's hierarchy handle of a graph chart: its groups of nodes.
package com.intellij.diagram.v2.handles;

import com.intellij.diagram.v2.elements.GraphChartGroupNode;
import com.intellij.diagram.v2.elements.GraphChartHierarchyNode;
import java.util.Collection;

public interface GraphChartHierarchyHandle<N, E> {
  Collection<GraphChartGroupNode<N>> getAllNodeGroups();

  /** The nodes and groups directly in [group]. */
  Collection<GraphChartHierarchyNode<N>> getNodesInGroup(GraphChartGroupNode<N> group);
}
