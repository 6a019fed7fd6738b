package y.layout;

/**
 * Computes a layout for a layout graph.
 */
public interface Layouter {
  /** Node to its id. */
  Object NODE_ID_DPKEY = "y.layout.Layouter.NODE_ID_DPKEY";
  /** Edge to its id. */
  Object EDGE_ID_DPKEY = "y.layout.Layouter.EDGE_ID_DPKEY";
  /** Node to its type. */
  Object NODE_TYPE_DPKEY = "y.layout.Layouter.NODE_TYPE_DPKEY";
  /** Node to whether it is selected. */
  Object SELECTED_NODES = "y.layout.Layouter.SELECTED_NODES";
  /** Edge to whether it is selected. */
  Object SELECTED_EDGES = "y.layout.Layouter.SELECTED_EDGES";

  /**
   * Whether this layouter can lay out the given graph.
   */
  boolean canLayout(LayoutGraph graph);

  /**
   * Lays out the given graph; its node and edge layouts are changed in place.
   */
  void doLayout(LayoutGraph graph);
}
