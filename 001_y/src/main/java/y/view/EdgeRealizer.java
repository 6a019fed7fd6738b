package y.view;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import y.base.Edge;
import y.layout.DefaultEdgeLayout;

/**
 * The look and the route of an edge of a {@link Graph2D}; it is the edge's layout.
 */
public class EdgeRealizer extends DefaultEdgeLayout {
  private Edge edge;
  private Color lineColor = Color.black;
  private final List labels = new ArrayList();

  public Edge getEdge() {
    return edge;
  }

  /**
   * Package-private, so only classes in y.view can set the edge.
   */
  void setEdge(Edge edge) {
    this.edge = edge;
  }

  public Color getLineColor() { return lineColor; }
  public void setLineColor(Color c) { this.lineColor = c; }

  public int labelCount() {
    return labels.size();
  }

  public EdgeLabel getLabel(int i) {
    return (EdgeLabel) labels.get(i);
  }

  public void addLabel(EdgeLabel label) {
    // Binds first, so the label can reach its edge to place itself.
    label.bindRealizer(this);
    labels.add(label);
  }
}
