package y.layout.tree;

import y.base.DataProvider;
import y.base.Node;
import y.base.NodeCursor;
import y.layout.LayoutGraph;

/**
 * Finds the node a graph marks as root.
 */
class RootFinder
{
  /**
   * Returns the first node marked true in the provider at the given key, or null if the key has
   * no provider or marks no node.
   */
  static Node find(LayoutGraph graph, Object key)
  {
    DataProvider dp = graph.getDataProvider(key);
    // A missing provider is treated like one that marks no node.
    if (dp == null) return null;
    // Nodes are read in the graph's order, so the first marked node wins and later ones are
    // ignored.
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (dp.getBool(nc.node())) return nc.node();
    }
    return null;
  }
}
