package y.layout.tree;

import java.util.Comparator;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.geom.YPoint;
import y.layout.LayoutGraph;

/**
 * Puts the ports of a node's edges at its centre (mode 0), or spreads the out-edges' ports
 * evenly over its bottom side (mode 1).
 */
public class DefaultPortAssignment implements PortAssignment
{
  public static final byte MODE_NONE = 0;
  public static final byte MODE_DISTRIBUTED_SOUTH = 1;

  private final byte mode;

  public DefaultPortAssignment(byte mode)
  {
    this.mode = mode;
  }

  public byte getMode()
  {
    return mode;
  }

  public void assignPorts(LayoutGraph graph, Node node)
  {
    int i = 0;
    int n = node.outDegree();
    for (EdgeCursor ec = node.outEdges(); ec.ok(); ec.next(), i++) {
      // Ports are relative to the node's centre and spread over the width at equal steps. Example:
      // width 60 and two out-edges give x = -10 and 10, with y = height / 2 on the bottom side.
      double x = mode == MODE_DISTRIBUTED_SOUTH ? graph.getWidth(node) * ((i + 1.0) / (n + 1.0) - 0.5) : 0;
      double y = mode == MODE_DISTRIBUTED_SOUTH ? graph.getHeight(node) / 2 : 0;
      graph.setSourcePointRel(ec.edge(), new YPoint(x, y));
    }
    // The in-edge ends at the centre in both modes. The root has no in-edge.
    if (node.firstInEdge() != null) {
      graph.setTargetPointRel(node.firstInEdge(), YPoint.ORIGIN);
    }
  }

  /**
   * Returns the out-edges of the node, those with equal group ids next to each other, in the
   * order their groups first appear.
   */
  static EdgeList groupedOutEdges(Node node, final DataProvider groupIds)
  {
    final EdgeList edges = new EdgeList(node.outEdges());
    // A copy in the original order. The comparator looks things up in it while edges is being
    // sorted.
    final EdgeList firsts = new EdgeList(node.outEdges());
    edges.sort(new Comparator() {
      public int compare(Object o1, Object o2) {
        return firstIndex((Edge) o1) - firstIndex((Edge) o2);
      }

      private int firstIndex(Edge e) {
        Object id = getGroupId(e, groupIds);
        int i = 0;
        for (EdgeCursor ec = firsts.edges(); ec.ok(); ec.next(), i++) {
          Object other = getGroupId(ec.edge(), groupIds);
          // The key is the position of the first edge with the same non-null id, else the edge's
          // own position. Example: ids A, B, A give keys 0, 1, 0, so the two A edges sort next to
          // each other.
          if (ec.edge() == e || (id != null && id.equals(other))) {
            return i;
          }
        }
        // Reached only for an edge not among the node's out-edges.
        return i;
      }
    });
    return edges;
  }

  /** The group id of the edge, null without one. */
  static Object getGroupId(Edge edge, DataProvider groupIds)
  {
    return groupIds == null ? null : groupIds.get(edge);
  }
}
