package y.layout.tree;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Node;
import y.layout.LayoutGraph;

/**
 * Places the children of a node side by side below it (child placement 0), to its right (1),
 * above it (2) or to its left (3), each turn done by a {@link SimpleNodePlacer}.
 */
public class DefaultNodePlacer implements NodePlacer
{
  private final byte childPlacement;
  private final NodePlacer placer;

  public DefaultNodePlacer()
  {
    this((byte) 0);
  }

  public DefaultNodePlacer(byte childPlacement)
  {
    this.childPlacement = childPlacement;
    // childPlacement indexes this array, so only 0 to 3 work. Any other value throws
    // ArrayIndexOutOfBoundsException here.
    AbstractRotatableNodePlacer.Matrix[] matrices = {AbstractRotatableNodePlacer.Matrix.DEFAULT,
        AbstractRotatableNodePlacer.Matrix.MIR_HOR_ROT90, AbstractRotatableNodePlacer.Matrix.MIR_HOR,
        AbstractRotatableNodePlacer.Matrix.ROT90};
    this.placer = new SimpleNodePlacer(matrices[childPlacement]);
  }

  public byte getChildPlacement()
  {
    return childPlacement;
  }

  public void determineChildConnectors(Node root, DataMap connectors)
  {
    // All three NodePlacer calls go to the one SimpleNodePlacer built in the constructor.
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
