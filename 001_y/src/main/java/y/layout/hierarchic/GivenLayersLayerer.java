package y.layout.hierarchic;

import java.util.TreeSet;

import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.LayoutGraph;

/**
 * Keeps the layers given to the nodes, only numbering them from 0 without gaps.
 */
public class GivenLayersLayerer {
  /**
   * Puts for each node the rank of its given layer among the distinct given layers in the result
   * map; returns the number of layers.
   */
  public int normalize(LayoutGraph graph, NodeMap givenLayers, NodeMap result) {
    TreeSet distinct = new TreeSet();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      distinct.add(Integer.valueOf(givenLayers.getInt(nc.node())));
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      // The rank is the count of distinct smaller given layers. Example: given 3, 7, 7, 10 become
      // 0, 1, 1, 2, and 3 is returned.
      result.setInt(n, distinct.headSet(Integer.valueOf(givenLayers.getInt(n))).size());
    }
    return distinct.size();
  }
}
