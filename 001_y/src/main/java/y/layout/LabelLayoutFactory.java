package y.layout;

import y.base.Edge;
import y.base.Node;
import y.geom.OrientedRectangle;

/**
 * Creates label layouts for a graph and adds them to its nodes and edges.
 */
public interface LabelLayoutFactory {
  /**
   * Creates a label layout with the given box in a free model.
   */
  NodeLabelLayout createNodeLabelLayout(Node node, OrientedRectangle box);

  /**
   * Creating and adding are separate steps; a layout from createNodeLabelLayout is passed here to
   * join the node's labels.
   */
  void addLabelLayout(Node node, NodeLabelLayout labelLayout);

  /**
   * Creates an edge label layout with the given box, model and preferred placement.
   */
  EdgeLabelLayout createEdgeLabelLayout(Edge edge, OrientedRectangle box, EdgeLabelModel model,
      PreferredPlacementDescriptor descriptor);

  void addLabelLayout(Edge edge, EdgeLabelLayout labelLayout);
}
