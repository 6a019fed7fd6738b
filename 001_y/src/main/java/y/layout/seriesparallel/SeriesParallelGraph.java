package y.layout.seriesparallel;

import java.util.HashMap;
import java.util.Map;

import y.base.Edge;
import y.base.Node;
import y.base.NodeMap;
import y.layout.DefaultLayoutGraph;

/**
 * The decomposition tree of a series-parallel graph: each node is a component, its
 * {@link DecompositionNode} under {@link #DECOMPOSITION_NODES_DPKEY}, its children its parts (a
 * series in order from entry to exit).
 */
class SeriesParallelGraph extends DefaultLayoutGraph {
  static final Object DECOMPOSITION_NODES_DPKEY = "y.layout.seriesparallel.SeriesParallelGraph.DECOMPOSITION_NODES_DPKEY";

  private final NodeMap components = createNodeMap();
  private final Map edges = new HashMap();
  private Node root;

  SeriesParallelGraph() {
    addDataProvider(DECOMPOSITION_NODES_DPKEY, components);
  }

  Node createComponent(int type, Node entry, Node exit, Edge edge) {
    Node n = createNode();
    Object key = null;
    if (edge != null) {
      // Keys count up from 0 in insertion order and entries are never removed here, so edge
      // components get distinct keys. Other components get a null key.
      key = new Integer(edges.size());
      edges.put(key, edge);
    }
    components.set(n, new DecompositionNode(type, entry, exit, this, key));
    return n;
  }

  DecompositionNode getComponent(Node n) {
    return (DecompositionNode) components.get(n);
  }

  Edge getEdge(Object key) {
    return (Edge) edges.get(key);
  }

  Node getRoot() {
    return root;
  }

  /**
   * Set by the decomposition once it succeeds; null before that.
   */
  void setRoot(Node root) {
    this.root = root;
  }
}
