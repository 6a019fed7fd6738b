package graph.algo;

import java.util.ArrayList;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;

/**
 * Depth first search over all nodes of a graph. Subclasses hook into the traversal; a node is
 * WHITE before it is reached, GRAY while it is on the current path and BLACK when finished. In
 * undirected mode each edge is traversed once.
 */
public class Dfs {
  /**
   * The search relies on a freshly created state map returning null, which is WHITE, for every
   * node; start never fills the map in advance.
   */
  static final Object WHITE = null;
  static final Object GRAY = "gray";
  static final Object BLACK = "black";

  protected NodeMap stateMap;
  private boolean directed;
  private boolean cancelled;

  public void setDirectedMode(boolean directed) {
    this.directed = directed;
  }

  /** Ends the running search after the current step. */
  public void cancel() {
    cancelled = true;
  }

  /** Called when edge e leads to u; unvisited tells whether u was reached for the first time. */
  protected void preTraverse(Edge e, Node u, boolean unvisited) {
  }

  /** Called when v is reached, as the dfsNum-th node. */
  protected void preVisit(Node v, int dfsNum) {
  }

  /** Called when v is finished, as the compNum-th node; roots included. */
  protected void postVisit(Node v, int dfsNum, int compNum) {
  }

  /** Called when the search returns from u over the tree edge e. */
  protected void postTraverse(Edge e, Node u) {
  }

  public void start(Graph graph) {
    stateMap = graph.createNodeMap();
    // In undirected mode each edge is marked when first taken. The tree edge is then not taken
    // back from the child, and each back edge is seen only once, from whichever end reaches it
    // first.
    y.base.EdgeMap used = directed ? null : graph.createEdgeMap();
    cancelled = false;
    int dfsCount = 0, compCount = 0;
    ArrayList stack = new ArrayList();
    for (NodeCursor nc = graph.nodes(); nc.ok() && !cancelled; nc.next()) {
      if (stateMap.get(nc.node()) != WHITE) {
        continue;
      }
      stateMap.set(nc.node(), GRAY);
      preVisit(nc.node(), dfsCount);
      // A frame holds the node, the tree edge into it (null for a root), its own edge cursor and
      // its dfs number. The cursor keeps its position between steps, so no recursion is needed.
      stack.add(new Object[] {nc.node(), null, directed ? nc.node().outEdges() : nc.node().edges(), Integer.valueOf(dfsCount++)});
      while (!stack.isEmpty() && !cancelled) {
        Object[] top = (Object[]) stack.get(stack.size() - 1);
        Node v = (Node) top[0];
        EdgeCursor ec = (EdgeCursor) top[2];
        if (!ec.ok()) {
          stateMap.set(v, BLACK);
          stack.remove(stack.size() - 1);
          // compCount counts finished nodes over the whole graph, not per root; both counters
          // start at 0.
          postVisit(v, ((Integer) top[3]).intValue(), compCount++);
          if (top[1] != null) {
            postTraverse((Edge) top[1], v);
          }
          continue;
        }
        Edge e = ec.edge();
        ec.next();
        if (used != null) {
          if (used.getBool(e)) {
            continue;
          }
          used.setBool(e, true);
        }
        Node u = e.opposite(v);
        boolean unvisited = stateMap.get(u) == WHITE;
        preTraverse(e, u, unvisited);
        // A cancel from preTraverse takes effect before u is marked or pushed.
        if (unvisited && !cancelled) {
          stateMap.set(u, GRAY);
          preVisit(u, dfsCount);
          stack.add(new Object[] {u, e, directed ? u.outEdges() : u.edges(), Integer.valueOf(dfsCount++)});
        }
      }
      stack.clear();
    }
    if (used != null) {
      graph.disposeEdgeMap(used);
    }
    // The state map is disposed here, so subclasses can read stateMap only from within the hooks.
    graph.disposeNodeMap(stateMap);
  }
}
