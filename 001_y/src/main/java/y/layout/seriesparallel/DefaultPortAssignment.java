package y.layout.seriesparallel;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.geom.YPoint;
import y.layout.LayoutGraph;

/**
 * Ports at the center of the node's border, or spread evenly along it in the order of the
 * node's edges. With fork style 1 the branches of a node fork right at its border.
 */
public class DefaultPortAssignment implements PortAssignment {
  /** All ports at the center of the border. */
  public static final byte MODE_NONE = 0;
  /** Ports spread along the border. */
  public static final byte MODE_DISTRIBUTED = 1;
  /** The branches of out-edges share a vertical stem below the node. */
  public static final byte FORK_STYLE_OUTSIDE_NODE = 0;
  /** The branches of out-edges fork at the node's border. */
  public static final byte FORK_STYLE_AT_NODE = 1;

  private final byte mode;
  private final byte forkStyle;

  public DefaultPortAssignment() {
    this(MODE_NONE, FORK_STYLE_OUTSIDE_NODE);
  }

  public DefaultPortAssignment(byte mode, byte forkStyle) {
    this.mode = mode;
    this.forkStyle = forkStyle;
  }

  public byte getMode() {
    return mode;
  }

  public byte getForkStyle() {
    return forkStyle;
  }

  public void assignPorts(LayoutGraph graph, Node node) {
    double w = graph.getWidth(node);
    double h = graph.getHeight(node);
    int i = 0;
    for (EdgeCursor ec = node.outEdges(); ec.ok(); ec.next(), i++) {
      Edge e = ec.edge();
      // Relative to the node centre: out-edges at +h/2, in-edges at -h/2.
      graph.setSourcePointRel(e, new YPoint(offset(i, node.outDegree(), w), 0.5 * h));
    }
    i = 0;
    for (EdgeCursor ec = node.inEdges(); ec.ok(); ec.next(), i++) {
      Edge e = ec.edge();
      graph.setTargetPointRel(e, new YPoint(offset(i, node.inDegree(), w), -0.5 * h));
    }
  }

  private double offset(int i, int count, double width) {
    // Offsets from the centre, ends excluded. Example: 3 edges on width 60 give -15, 0 and 15.
    // Without distribution every port is at 0.
    return mode == MODE_DISTRIBUTED ? width * ((i + 1.0) / (count + 1.0) - 0.5) : 0;
  }
}
