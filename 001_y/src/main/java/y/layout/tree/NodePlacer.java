package y.layout.tree;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Node;
import y.layout.LayoutGraph;

/**
 * Places the subtree of one node of a {@link GenericTreeLayouter}: its children's subtrees,
 * already placed, around the node itself.
 */
public interface NodePlacer
{
  /**
   * Stores for each child of <code>root</code> the side (0 north, 1 east, 2 south, 3 west) of
   * the child at which the edge from <code>root</code> connects.
   */
  void determineChildConnectors(Node root, DataMap connectors);

  /**
   * Places the subtree of <code>root</code> and returns its shape.
   * @param nodeShapes a fresh shape of a node on each call
   * @param subtreeShapes the shapes of the children's subtrees
   * @param rootOrientation the side of <code>root</code> at which its parent connects
   */
  GenericTreeLayouter.SubtreeShape placeSubtree(DataProvider nodeShapes, DataProvider subtreeShapes,
                                                LayoutGraph graph, Node root, byte rootOrientation);

  /**
   * Returns a processor that changes the graph around <code>root</code> before the layout and
   * restores it after, or null.
   */
  Processor createProcessor(GenericTreeLayouter layouter, LayoutGraph graph, Node root);
}
