package layout.hierarchic.incremental;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import y.base.DataProvider;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeList;
import y.layout.Layouter;

/**
 * The sequence constraints of a layout, read from the memento graph of a
 * {@link SequenceConstraintFactory}: a node must precede another when a path leads from its id's
 * node to the other's, when it is placed at the head and the other is not, or when the other is
 * placed at the tail and it is not.
 */
class SequenceConstraints {
  private final Graph memento;

  SequenceConstraints(Graph memento) {
    this.memento = memento;
  }

  /** The constraints registered on the graph, or none. */
  static SequenceConstraints forGraph(Graph graph) {
    // A missing provider or a memento that is not a Graph yields constraints that order nothing.
    DataProvider dp = graph.getDataProvider(SequenceConstraintFactory.SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY);
    Object memento = dp == null ? null : dp.get(graph);
    return new SequenceConstraints(memento instanceof Graph ? (Graph) memento : null);
  }

  private Node find(Graph graph, Node node) {
    if (memento == null || memento.getDataProvider(SequenceConstraintKeys.id2NodeKey) == null) {
      return null;
    }
    // The map is a graph-level value, so the provider is asked with null.
    Map id2Node = (Map) memento.getDataProvider(SequenceConstraintKeys.id2NodeKey).get(null);
    DataProvider ids = graph.getDataProvider(Layouter.NODE_ID_DPKEY);
    // Without a node id the node itself serves as its id.
    Object id = ids == null || ids.get(node) == null ? node : ids.get(node);
    return id2Node == null ? null : (Node) id2Node.get(id);
  }

  /** Whether some constraint names the node. */
  boolean isSequenced(Graph graph, Node node) {
    Node n = find(graph, node);
    // A memento node with no edges and no head or tail mark constrains nothing.
    return n != null && (n.degree() > 0 || headTail(n) != null);
  }

  /** Boolean.TRUE for a node placed at the head, FALSE at the tail, else null. */
  private Object headTail(Node mementoNode) {
    DataProvider marks = mementoNode == null ? null : memento.getDataProvider(SequenceConstraintKeys.headTailKey);
    return marks == null ? null : marks.get(mementoNode);
  }

  /** Whether the constraints put first before second. */
  boolean mustPrecede(Graph graph, Node first, Node second) {
    Node from = find(graph, first), to = find(graph, second);
    Object fromMark = headTail(from), toMark = headTail(to);
    // Head and tail marks decide before any path, and work even when only one node has a memento
    // node.
    if (Boolean.TRUE.equals(fromMark) && !Boolean.TRUE.equals(toMark)
        || Boolean.FALSE.equals(toMark) && !Boolean.FALSE.equals(fromMark)) {
      return true;
    }
    if (from == null || to == null) {
      return false;
    }
    // The seen set stops the search on cycles in the memento graph; a node with a memento node
    // precedes itself.
    Set seen = new HashSet();
    NodeList stack = new NodeList(from);
    while (!stack.isEmpty()) {
      Node n = stack.popNode();
      if (n == to) {
        return true;
      }
      if (seen.add(n)) {
        for (EdgeCursor ec = n.outEdges(); ec.ok(); ec.next()) {
          stack.push(ec.edge().target());
        }
      }
    }
    return false;
  }
}
