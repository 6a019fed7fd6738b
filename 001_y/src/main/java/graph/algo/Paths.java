package graph.algo;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;

/**
 * Paths between two nodes.
 */
class Paths {
  private Paths() {
  }

  /**
   * Returns the edges of a path with the fewest edges from start to end, empty if there is none.
   */
  static EdgeList findPath(Graph graph, Node start, Node end, boolean directed) {
    // Breadth first search. seen keeps each node out of the queue after its first visit, so the
    // node count bounds the queue.
    Edge[] via = new Edge[graph.nodeCount()];
    boolean[] seen = new boolean[graph.nodeCount()];
    Node[] queue = new Node[graph.nodeCount()];
    int head = 0, tail = 0;
    queue[tail++] = start;
    seen[start.index()] = true;
    // Stops once end is reached; if start is end, the path is empty.
    while (head < tail && !seen[end.index()]) {
      Node v = queue[head++];
      for (EdgeCursor ec = directed ? v.outEdges() : v.edges(); ec.ok(); ec.next()) {
        Node w = ec.edge().opposite(v);
        if (!seen[w.index()]) {
          seen[w.index()] = true;
          via[w.index()] = ec.edge();
          queue[tail++] = w;
        }
      }
    }
    EdgeList path = new EdgeList();
    if (seen[end.index()]) {
      // Follows the via edges back from end; opposite() works whichever way an edge points.
      for (Node v = end; v != start; v = via[v.index()].opposite(v)) {
        path.addFirst(via[v.index()]);
      }
    }
    return path;
  }
}
