/*
 * Stores node and edge layouts in hash maps keyed by the node or edge, creating each layout on
 * first request, so the getters never return null. Label arrays are kept per feature, and a
 * reverse map from each label to its owner is filled by setLabelLayout so that getFeature can find
 * the owner. The factory returned by getLabelLayoutFactory builds label layouts from a box,
 * deriving the model parameter from the owner's layouts, and adds them by appending to the owner's
 * array through setLabelLayout.
 */
package y.layout;

import java.util.HashMap;
import java.util.Map;

import y.base.Edge;
import y.base.Node;
import y.geom.OrientedRectangle;

/**
 * A layout graph that keeps a {@link DefaultNodeLayout} for each node, a
 * {@link DefaultEdgeLayout} for each edge and the label layouts of both. A layout is created
 * the first time it is asked for.
 */
public class DefaultLayoutGraph extends LayoutGraph {
  /**
   * Shared empty arrays are returned for features without labels, so callers can loop over the
   * result without a null check.
   */
  private static final NodeLabelLayout[] NO_NODE_LABELS = new NodeLabelLayout[0];
  private static final EdgeLabelLayout[] NO_EDGE_LABELS = new EdgeLabelLayout[0];

  private final Map nodeLayouts = new HashMap();
  private final Map edgeLayouts = new HashMap();
  private final Map nodeLabels = new HashMap();
  private final Map edgeLabels = new HashMap();
  /** The node or edge of each label layout. */
  private final Map labelOwners = new HashMap();

  public DefaultLayoutGraph() {
  }

  public NodeLayout getNodeLayout(Object node) {
    NodeLayout nl = (NodeLayout) nodeLayouts.get(node);
    // A node seen for the first time gets a 30 by 30 layout at the origin, which is stored and
    // returned on later calls.
    if (nl == null) {
      nl = new DefaultNodeLayout();
      nodeLayouts.put(node, nl);
    }
    return nl;
  }

  public EdgeLayout getEdgeLayout(Object edge) {
    EdgeLayout el = (EdgeLayout) edgeLayouts.get(edge);
    if (el == null) {
      el = new DefaultEdgeLayout();
      edgeLayouts.put(edge, el);
    }
    return el;
  }

  public NodeLabelLayout[] getNodeLabelLayout(Node node) {
    NodeLabelLayout[] labels = (NodeLabelLayout[]) nodeLabels.get(node);
    return labels != null ? labels : NO_NODE_LABELS;
  }

  public EdgeLabelLayout[] getEdgeLabelLayout(Edge edge) {
    EdgeLabelLayout[] labels = (EdgeLabelLayout[]) edgeLabels.get(edge);
    return labels != null ? labels : NO_EDGE_LABELS;
  }

  /**
   * The array replaces any earlier one and must not be null; a label passed for two features ends
   * up owned by the later one.
   */
  public void setLabelLayout(Node node, NodeLabelLayout[] labels) {
    nodeLabels.put(node, labels);
    for (int i = 0; i < labels.length; i++) {
      labelOwners.put(labels[i], node);
    }
  }

  public void setLabelLayout(Edge edge, EdgeLabelLayout[] labels) {
    edgeLabels.put(edge, labels);
    for (int i = 0; i < labels.length; i++) {
      labelOwners.put(labels[i], edge);
    }
  }

  /**
   * Gives null for a label that never went through setLabelLayout.
   */
  public Node getFeature(NodeLabelLayout labelLayout) {
    return (Node) labelOwners.get(labelLayout);
  }

  public Edge getFeature(EdgeLabelLayout labelLayout) {
    return (Edge) labelOwners.get(labelLayout);
  }

  /**
   * Returns a factory whose label layouts are added to this graph.
   */
  public LabelLayoutFactory getLabelLayoutFactory() {
    return new LabelLayoutFactory() {
      public NodeLabelLayout createNodeLabelLayout(Node node, OrientedRectangle box) {
        NodeLabelLayoutImpl label = new NodeLabelLayoutImpl();
        label.setOrientedBox(box);
        // The parameter is derived from the box and the node's layout by the label's own model, so
        // the stored parameter matches the box.
        label.setModelParameter(label.getLabelModel().createModelParameter(box, getNodeLayout(node)));
        return label;
      }

      public void addLabelLayout(Node node, NodeLabelLayout labelLayout) {
        NodeLabelLayout[] old = getNodeLabelLayout(node);
        // The old array is copied and extended by one, so a node with two labels gets a new array
        // of three; going through setLabelLayout also records the owner.
        NodeLabelLayout[] labels = new NodeLabelLayout[old.length + 1];
        System.arraycopy(old, 0, labels, 0, old.length);
        labels[old.length] = labelLayout;
        setLabelLayout(node, labels);
      }

      public EdgeLabelLayout createEdgeLabelLayout(Edge edge, OrientedRectangle box, EdgeLabelModel model,
          PreferredPlacementDescriptor descriptor) {
        // The edge model needs the edge layout and both end node layouts; getNodeLayout creates
        // any end node layout not yet stored.
        EdgeLabelLayoutImpl label = new EdgeLabelLayoutImpl(box, model, model.createModelParameter(box,
            getEdgeLayout(edge), getNodeLayout(edge.source()), getNodeLayout(edge.target())));
        label.setPreferredPlacementDescriptor(descriptor);
        return label;
      }

      public void addLabelLayout(Edge edge, EdgeLabelLayout labelLayout) {
        EdgeLabelLayout[] old = getEdgeLabelLayout(edge);
        EdgeLabelLayout[] labels = new EdgeLabelLayout[old.length + 1];
        System.arraycopy(old, 0, labels, 0, old.length);
        labels[old.length] = labelLayout;
        setLabelLayout(edge, labels);
      }
    };
  }
}
