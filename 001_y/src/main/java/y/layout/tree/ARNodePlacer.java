package y.layout.tree;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Node;
import y.layout.LayoutGraph;

/**
 * Places the children of a node in a row below it (horizontal) or in a column beside it, by a
 * {@link SimpleNodePlacer} turned accordingly.
 */
public class ARNodePlacer implements NodePlacer
{
  private final boolean horizontal;
  private final NodePlacer placer;

  public ARNodePlacer(boolean horizontal)
  {
    this.horizontal = horizontal;
    // Horizontal keeps the placer unturned; otherwise it is turned by 90 degrees, so the children
    // form a column.
    this.placer = new SimpleNodePlacer(horizontal ? AbstractRotatableNodePlacer.Matrix.DEFAULT : AbstractRotatableNodePlacer.Matrix.ROT90);
  }

  public boolean isHorizontal()
  {
    return horizontal;
  }

  /**
   * All calls go unchanged to the inner placer; the horizontal flag only picks its matrix.
   */
  public void determineChildConnectors(Node root, DataMap connectors)
  {
    placer.determineChildConnectors(root, connectors);
  }

  public GenericTreeLayouter.SubtreeShape placeSubtree(DataProvider nodeShapes, DataProvider subtreeShapes,
                                                       LayoutGraph graph, Node root, byte rootOrientation)
  {
    return placer.placeSubtree(nodeShapes, subtreeShapes, graph, root, rootOrientation);
  }

  public Processor createProcessor(GenericTreeLayouter layouter, LayoutGraph graph, Node root)
  {
    return placer.createProcessor(layouter, graph, root);
  }
}
