package y.layout.organic.b;

import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.util.Maps;

/**
 * The node data of a spring embedding: each node's place and size (the larger side of its box until
 * a stage sets it), taken from the graph at the start and written back at the end.
 */
public class sb {
  private final LayoutGraph graph;
  private final double preferredEdgeLength;
  private final NodeMap data = Maps.createHashedNodeMap();
  private final NodeMap entries = Maps.createHashedNodeMap();

  /** The data of one node. */
  public static class _b {
    double x;
    double y;
    double z;
    double size;

    /** Sets the size by a radius. */
    public void c(double radius) {
      size = 2 * radius;
    }

    /** Sets the size by a diameter. */
    public void e(double diameter) {
      size = diameter;
    }

    public double e() {
      return x;
    }

    public double j() {
      return y;
    }

    public void b(double x, double y, double z) {
      this.x = x;
      this.y = y;
      this.z = z;
    }
  }

  sb(LayoutGraph graph, double preferredEdgeLength) {
    this.graph = graph;
    this.preferredEdgeLength = preferredEdgeLength;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      _b d = new _b();
      d.b(graph.getCenterX(v), graph.getCenterY(v), 0);
      d.e(Math.max(graph.getWidth(v), graph.getHeight(v)));
      data.set(v, d);
      entries.set(v, new h(v, this));
    }
  }

  public LayoutGraph h() {
    return graph;
  }

  public _b c(Node v) {
    return (_b) data.get(v);
  }

  public h b(Node v) {
    return (h) entries.get(v);
  }

  double preferredEdgeLength() {
    return preferredEdgeLength;
  }

  /** The longest current edge length (the preferred edge length without edges). */
  public double f() {
    double max = 0;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      _b s = c(ec.edge().source());
      _b t = c(ec.edge().target());
      max = Math.max(max, Math.hypot(t.x - s.x, t.y - s.y));
    }
    return max == 0 ? preferredEdgeLength : max;
  }

  void writeBack() {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      graph.setCenter(nc.node(), c(nc.node()).x, c(nc.node()).y);
    }
  }
}
