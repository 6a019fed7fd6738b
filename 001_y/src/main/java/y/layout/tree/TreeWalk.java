package y.layout.tree;

import java.util.HashSet;

import y.base.Node;
import y.layout.LayoutGraph;

/**
 * Tracks the walk of a directed tree from its root: tells where the walk stops.
 */
class TreeWalk
{
  private final LayoutGraph graph;
  private final HashSet reached = new HashSet();

  TreeWalk(LayoutGraph graph, Node root)
  {
    this.graph = graph;
    reached.add(root);
  }

  /**
   * True if the walk stops at the node: it is a leaf, or it was reached before.
   */
  boolean stopsAt(Node node)
  {
    // A node of another graph, or one without out-edges, stops the walk and is not recorded as
    // reached.
    if (node.getGraph() != graph || node.outDegree() == 0) return true;
    // The root counts as reached from the start, but a revisited node with no in-edges, such as
    // the root, does not stop the walk.
    return !reached.add(node) && node.inDegree() > 0;
  }
}
