package graph.algo;

import java.util.ArrayList;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;

/**
 * Breadth first search, ignoring edge direction.
 */
public class Bfs {
  private Bfs() {
  }

  /**
   * Splits the nodes reachable from the core nodes into layers by their distance to the core; the
   * core is layer 0. Each reached node gets its layer number in layerId, all others -1.
   */
  public static NodeList[] getLayers(Graph graph, NodeList core, NodeMap layerId) {
    // Nodes left at -1 afterwards were not reachable from the core.
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      layerId.setInt(nc.node(), -1);
    }
    ArrayList layers = new ArrayList();
    NodeList current = new NodeList();
    for (NodeCursor nc = core.nodes(); nc.ok(); nc.next()) {
      // A core node listed twice enters layer 0 only once.
      if (layerId.getInt(nc.node()) < 0) {
        layerId.setInt(nc.node(), 0);
        current.add(nc.node());
      }
    }
    // The current layer is added before its neighbours are numbered, so layers.size() is the next
    // layer's index. Example: core neighbours get 1.
    while (!current.isEmpty()) {
      layers.add(current);
      NodeList next = new NodeList();
      for (NodeCursor nc = current.nodes(); nc.ok(); nc.next()) {
        Node v = nc.node();
        // Both in- and out-edges are followed. A self-loop's opposite is the node itself, which
        // already has a layer.
        for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
          Node w = ec.edge().opposite(v);
          if (layerId.getInt(w) < 0) {
            layerId.setInt(w, layers.size());
            next.add(w);
          }
        }
      }
      current = next;
    }
    return (NodeList[]) layers.toArray(new NodeList[layers.size()]);
  }

  /** Distances in edges from start, following out-edges only when directed; -1 if unreachable. */
  static int[] distances(Graph graph, Node start, boolean directed) {
    // The arrays are indexed by node index, which must run densely from 0 to nodeCount - 1.
    int[] dist = new int[graph.nodeCount()];
    java.util.Arrays.fill(dist, -1);
    // Each node is enqueued at most once, so nodeCount slots are enough.
    Node[] queue = new Node[graph.nodeCount()];
    int head = 0, tail = 0;
    queue[tail++] = start;
    dist[start.index()] = 0;
    while (head < tail) {
      Node v = queue[head++];
      for (EdgeCursor ec = directed ? v.outEdges() : v.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        Node w = e.opposite(v);
        if (dist[w.index()] < 0) {
          dist[w.index()] = dist[v.index()] + 1;
          queue[tail++] = w;
        }
      }
    }
    return dist;
  }
}
