package graph.algo;

import java.util.HashSet;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.NodeCursor;
import y.base.NodeList;

/**
 * A structure found by {@link Substructures}: its nodes and edges. The type is 0 for a chain, 1
 * for a cycle, 2 for a star, 3 for a tree and 4 for a clique.
 */
public class Substructure {
  private final byte type;
  private final NodeList nodes;
  private final EdgeList edges;

  Substructure(byte type, NodeList nodes, EdgeList edges) {
    this.type = type;
    // The given lists are kept as they are; later changes to them show in this structure.
    this.nodes = nodes;
    this.edges = edges;
  }

  /** The edges are those between the given nodes. */
  Substructure(byte type, NodeList nodes) {
    this(type, nodes, new EdgeList());
    // Each edge is seen once, through the out-edges of its source. This catches edges between
    // members in either direction, and a self-loop once.
    HashSet members = new HashSet(nodes);
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      for (EdgeCursor ec = nc.node().outEdges(); ec.ok(); ec.next()) {
        if (members.contains(ec.edge().target())) {
          edges.add(ec.edge());
        }
      }
    }
  }

  /** The whole graph as a tree. */
  Substructure(Graph graph) {
    // Holds the graph's nodes and edges as they are at this call.
    this((byte) 3, new NodeList(graph.nodes()), new EdgeList(graph.edges()));
  }

  public NodeList getNodes() {
    return nodes;
  }

  public EdgeList getEdges() {
    return edges;
  }

  /** The edges between a node of the structure and a node outside it. */
  public EdgeList getInterEdges() {
    // An edge with both ends inside is skipped, so only edges with exactly one end in the
    // structure are listed.
    HashSet members = new HashSet(nodes);
    EdgeList inter = new EdgeList();
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      for (EdgeCursor ec = nc.node().edges(); ec.ok(); ec.next()) {
        if (!members.contains(ec.edge().opposite(nc.node()))) {
          inter.add(ec.edge());
        }
      }
    }
    return inter;
  }

  void addEdge(Edge e) {
    edges.add(e);
  }
}
