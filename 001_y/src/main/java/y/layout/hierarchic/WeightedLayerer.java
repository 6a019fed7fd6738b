/*
 * Assigns each node a layer by longest path. A depth-first search records the nodes in post-order,
 * and the nodes are then handled in reverse of that order. Each node's layer is one more than the
 * largest layer among its predecessors, or 0 when it has none. The count of layers needed is then
 * ensured in the given layers, and the nodes are added to their layers. Self-loops are ignored.
 */
package y.layout.hierarchic;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.util.Maps;
import layout.hierarchic.incremental.LayoutDataProvider;
import layout.hierarchic.incremental.Layerer;
import layout.hierarchic.incremental.Layers;

/**
 * Layers the nodes by longest paths: edges closing a cycle (back edges of a depth-first search) are read
 * reversed, and each node goes one layer below the lowest of its predecessors.
 */
public class WeightedLayerer implements Layerer {

  public void assignLayers(LayoutGraph graph, Layers layers, LayoutDataProvider ldp) {
    NodeMap state = Maps.createHashedNodeMap();
    NodeMap layer = Maps.createHashedNodeMap();
    Node[] order = new Node[graph.nodeCount()];
    // One-element array so the recursive visit can advance the shared fill count of order.
    int[] size = {0};
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (state.getInt(nc.node()) == 0) {
        visit(nc.node(), state, order, size);
      }
    }
    // read backwards, order is a topological order of the forward edges
    NodeMap pos = Maps.createHashedNodeMap();
    for (int i = 0; i < size[0]; i++) {
      pos.setInt(order[i], i);
    }
    int count = 0;
    for (int i = size[0] - 1; i >= 0; i--) {
      Node n = order[i];
      int l = 0;
      for (EdgeCursor ec = n.inEdges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        // The source finished after n, so it comes earlier when read backwards and already has its
        // layer.
        if (!e.isSelfLoop() && pos.getInt(e.source()) > pos.getInt(n)) {
          l = Math.max(l, layer.getInt(e.source()) + 1);
        }
      }
      for (EdgeCursor ec = n.outEdges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        // A target that finished after n is a search ancestor, so this is a back edge, read
        // reversed. Example: for a→b→c→a with the search starting at a, the post-order is c, b, a.
        // That gives a=0 and b=1, and c=max(1+1, 0+1)=2.
        if (!e.isSelfLoop() && pos.getInt(e.target()) > pos.getInt(n)) {
          l = Math.max(l, layer.getInt(e.target()) + 1);
        }
      }
      layer.setInt(n, l);
      count = Math.max(count, l + 1);
    }
    // Only appends layers when fewer than count exist; existing layers are kept.
    for (int i = layers.size(); i < count; i++) {
      layers.insert((byte) 0, i);
    }
    for (int i = size[0] - 1; i >= 0; i--) {
      layers.getLayer(layer.getInt(order[i])).add(order[i]);
    }
  }

  /**
   * Nodes are marked 1 while on the search path and 2 when finished, then appended in post-order.
   */
  private static void visit(Node n, NodeMap state, Node[] order, int[] size) {
    state.setInt(n, 1);
    for (EdgeCursor ec = n.outEdges(); ec.ok(); ec.next()) {
      if (state.getInt(ec.edge().target()) == 0) {
        visit(ec.edge().target(), state, order, size);
      }
    }
    state.setInt(n, 2);
    order[size[0]++] = n;
  }
}
