package layout.hierarchic.incremental;

import java.util.ArrayList;
import java.util.Collections;

import graph.algo.Cycles;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeList;
import y.layout.LayoutGraph;
import y.util.Maps;

/**
 * Brings the nodes of a layer into an order that keeps the sequence constraints, moving as little
 * as it can: a graph on the layer's nodes gets a position edge from each node to the next in the
 * current order and an edge for each pair the constraints order; the cycle edges of least weight
 * ({@link Cycles#findCycleEdges}, weights from {@link EdgeWeightAdapter}: constraints
 * strong, position edges 1, or very strong between nodes joined by a same-layer edge) are
 * dropped and the rest is sorted topologically, the current position deciding among free nodes.
 */
class LayerSequenceHelper {
  /**
   * Weight of a constraint edge in the order graph, so that cycle breaking drops position edges
   * before constraint edges.
   */
  private static final double STRONG = 1000;
  /**
   * Weight of a position edge whose two nodes are joined by an edge of the graph in either
   * direction.
   */
  private static final double VERY_STRONG = 10;

  /**
   * Returns the given list itself when no pair of its nodes is constrained, else a new list.
   * Example: order a, b with b constrained before a gives a cycle a→b→a; the lighter position edge
   * a→b is dropped, so the result is b, a.
   */
  NodeList sequence(LayoutGraph graph, NodeList layer, SequenceConstraints constraints) {
    Node[] nodes = layer.toNodeArray();
    Graph order = new Graph();
    Node[] copies = new Node[nodes.length];
    int[] positions = new int[nodes.length];
    EdgeMap positionEdges = Maps.createHashedEdgeMap(), strongEdges = Maps.createHashedEdgeMap();
    for (int i = 0; i < nodes.length; i++) {
      copies[i] = order.createNode();
      // A fresh graph numbers its nodes in creation order, so a copy's index equals i; positions
      // and indegree rely on this.
      positions[copies[i].index()] = i;
    }
    boolean constrained = false;
    for (int i = 0; i < nodes.length; i++) {
      for (int j = 0; j < nodes.length; j++) {
        if (i != j && constraints.mustPrecede(graph, nodes[i], nodes[j])) {
          order.createEdge(copies[i], copies[j]);
          constrained = true;
        }
      }
    }
    // Without any constraint edge there is no cycle to break and the current order already keeps
    // the constraints.
    if (!constrained) {
      return layer;
    }
    // Chains the current order so the topological sort keeps it wherever the constraints allow.
    for (int i = 0; i + 1 < nodes.length; i++) {
      Edge e = order.createEdge(copies[i], copies[i + 1]);
      positionEdges.setBool(e, true);
      strongEdges.setBool(e, nodes[i].getEdgeTo(nodes[i + 1]) != null || nodes[i].getEdgeFrom(nodes[i + 1]) != null);
    }
    EdgeMap cycleEdges = Maps.createHashedEdgeMap();
    Cycles.findCycleEdges(order, cycleEdges, new EdgeWeightAdapter(this, positionEdges, STRONG, strongEdges, VERY_STRONG));
    // Iterates over a copy of the edge list, since edges are removed from the graph along the way.
    for (EdgeCursor ec = new EdgeList(order.edges()).edges(); ec.ok(); ec.next()) {
      if (cycleEdges.getBool(ec.edge())) {
        order.removeEdge(ec.edge());
      }
    }
    // Kahn's order; among the nodes free to go next the one standing leftmost now goes first.
    PositionComparator byPosition = new PositionComparator(this, positions);
    ArrayList free = new ArrayList();
    int[] indegree = new int[nodes.length];
    for (int i = 0; i < nodes.length; i++) {
      indegree[i] = copies[i].inDegree();
      if (indegree[i] == 0) {
        free.add(copies[i]);
      }
    }
    NodeList result = new NodeList();
    while (!free.isEmpty()) {
      // Picks the free node with the smallest current position; a linear scan each step makes the
      // sort quadratic in the layer size.
      Node next = (Node) Collections.min(free, byPosition);
      free.remove(next);
      result.add(nodes[positions[next.index()]]);
      for (EdgeCursor ec = next.outEdges(); ec.ok(); ec.next()) {
        Node t = ec.edge().target();
        if (--indegree[t.index()] == 0) {
          free.add(t);
        }
      }
    }
    return result;
  }

  /** The edges of an order graph flagged as joining nodes of a same-layer edge. */
  static class ConstraintEdgeState {
    final EdgeMap flags;

    ConstraintEdgeState(EdgeMap flags) {
      this.flags = flags;
    }
  }
}
