/*
 * Holds a list of nodes, a list of edges and one representative node, and can hide them from a
 * graph and later restore them. assignEdges records this candidate in an edge map for each of its
 * edges that touches a marked node, so a later candidate replaces an earlier one on a shared edge.
 */
package graph.algo;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;

class SubstructureCandidate {
  NodeList nodes = new NodeList();
  EdgeList edges = new EdgeList();
  Node representative;

  void setRepresentative(final Node n) {
    representative = n;
  }

  Node getRepresentative() {
    return representative;
  }

  void addNode(final Node n) {
    nodes.addLast(n);
  }

  void addEdge(final Edge e) {
    edges.addLast(e);
  }

  /**
   * Edges are hidden before their end nodes, and restore brings the nodes back first, because an
   * edge can only be reinserted once both of its end nodes are in the graph.
   */
  void hide(final Graph g) {
    for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      g.hide(ec.edge());
      if (AbortHandler.abortFlag) {
        break;
      }
    }
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      g.hide(nc.node());
      if (AbortHandler.abortFlag) {
        break;
      }
    }
  }

  void restore(final Graph g) {
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      g.unhide(nc.node());
      if (AbortHandler.abortFlag) {
        break;
      }
    }
    for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      g.unhide(ec.edge());
      if (AbortHandler.abortFlag) {
        break;
      }
    }
  }

  /**
   * True only when there is exactly one more edge than there are nodes, for example 3 nodes and 4
   * edges.
   */
  boolean isSelfConflictFree() {
    return 1 + nodes.size() == edges.size();
  }

  /**
   * Stores this candidate for each of its edges that has a marked end node.
   */
  void assignEdges(final NodeMap marks, final EdgeMap incidences) {
    for (final EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      if (marks.getBool(e.source()) || marks.getBool(e.target())) {
        incidences.set(e, this);
      }
      if (AbortHandler.abortFlag) {
        break;
      }
    }
  }

  EdgeCursor edges() {
    return edges.edges();
  }

}
