package y.util;

import java.util.HashMap;
import java.util.Map;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;

/**
 * Copies the nodes of a graph given by a cursor, and the edges between them, into a new graph.
 * The graph and each copied element are made by a {@link CopyFactory}.
 */
public class GraphCopier {

  /**
   * Makes the copy graph and copies single nodes and edges into it.
   */
  public interface CopyFactory {
    /** A new, empty graph for the copy. */
    Graph createGraph();

    /** Copies the node into the target graph and returns the copy. */
    Node copyNode(Graph target, Node node);

    /** Copies the edge into the target graph between the given copies of its ends. */
    Edge copyEdge(Graph target, Node newSource, Node newTarget, Edge edge);
  }

  private final CopyFactory factory;

  public GraphCopier(CopyFactory factory) {
    this.factory = factory;
  }

  /**
   * Copies the given nodes of the graph, and the edges whose both ends are among them, in the
   * graph's order of edges.
   */
  public Graph copy(Graph graph, NodeCursor nodes) {
    Graph target = factory.createGraph();
    // Maps each original node to its copy, used to wire up the copied edges.
    Map copies = new HashMap();
    // toFirst rewinds the cursor, so a cursor that was already moved still copies all its nodes.
    for (nodes.toFirst(); nodes.ok(); nodes.next()) {
      copies.put(nodes.node(), factory.copyNode(target, nodes.node()));
    }
    // Edges come from the whole graph, in its order.
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Node s = (Node) copies.get(e.source());
      Node t = (Node) copies.get(e.target());
      // Edges with an end outside the copied nodes are left out.
      if (s != null && t != null) {
        factory.copyEdge(target, s, t, e);
      }
    }
    return target;
  }
}
