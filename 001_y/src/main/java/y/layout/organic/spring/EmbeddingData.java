package y.layout.organic.spring;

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
public class EmbeddingData {
  private final LayoutGraph graph;
  private final double preferredEdgeLength;
  /**
   * Both maps are keyed by node; nodes added after construction have no entry.
   */
  private final NodeMap data = Maps.createHashedNodeMap();
  private final NodeMap entries = Maps.createHashedNodeMap();

  /** The data of one node. */
  public static class NodeData {
    double x;
    double y;
    double z;
    /**
     * This is a diameter, so setRadius(5) and setSize(10) store the same value.
     */
    double size;

    /** Sets the size by a radius. */
    public void setRadius(double radius) {
      size = 2 * radius;
    }

    /** Sets the size by a diameter. */
    public void setSize(double diameter) {
      size = diameter;
    }

    public double getX() {
      return x;
    }

    public double getY() {
      return y;
    }

    public void setLocation(double x, double y, double z) {
      this.x = x;
      this.y = y;
      this.z = z;
    }
  }

  EmbeddingData(LayoutGraph graph, double preferredEdgeLength) {
    this.graph = graph;
    this.preferredEdgeLength = preferredEdgeLength;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      NodeData d = new NodeData();
      d.setLocation(graph.getCenterX(v), graph.getCenterY(v), 0);
      // The larger side of the box is used, so a 30 x 50 node starts with size 50.
      d.setSize(Math.max(graph.getWidth(v), graph.getHeight(v)));
      data.set(v, d);
      // One model node per node, built once and reused across all rounds.
      entries.set(v, new ModelNode(v, this));
    }
  }

  public LayoutGraph getGraph() {
    return graph;
  }

  public NodeData getNodeData(Node v) {
    return (NodeData) data.get(v);
  }

  public ModelNode getModelNode(Node v) {
    return (ModelNode) entries.get(v);
  }

  double preferredEdgeLength() {
    return preferredEdgeLength;
  }

  /** The longest current edge length (the preferred edge length without edges). */
  public double getMaxEdgeLength() {
    double max = 0;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      NodeData s = getNodeData(ec.edge().source());
      NodeData t = getNodeData(ec.edge().target());
      max = Math.max(max, Math.hypot(t.x - s.x, t.y - s.y));
    }
    // With no edges, or only edges of zero length, the preferred edge length is returned.
    return max == 0 ? preferredEdgeLength : max;
  }

  void writeBack() {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      // Only centers are written; node sizes stay as they were.
      graph.setCenter(nc.node(), getNodeData(nc.node()).x, getNodeData(nc.node()).y);
    }
  }
}
