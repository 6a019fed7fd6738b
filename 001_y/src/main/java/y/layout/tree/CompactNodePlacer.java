package y.layout.tree;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Node;
import y.layout.LayoutGraph;

/**
 * Lets the layouter choose for each inner node of its subtree how the children are placed. The
 * contour placers work out on a grid, bottom-up, how small each subtree gets with its children
 * in a row (type 0), in a column (1 and 5), in rows of two (2), under a single child (3) or with
 * assistants (4) (see {@link GraphPreparer}); each node then gets the real placer of the type
 * chosen for it. Nodes left without a choice are placed as by a {@link SimpleNodePlacer}.
 */
public class CompactNodePlacer implements NodePlacer
{
  /** Node to the {@link CompactNodeInfo} of the type chosen for it; written if the provider accepts data. */
  public static final Object STRATEGY_MEMENTO_DPKEY = "y.layout.tree.CompactNodePlacer.STRATEGY_MEMENTO_DPKEY";

  private double horizontalDistance = 20;
  private double verticalDistance = 20;
  /**
   * Does all three NodePlacer calls of this class. During a layout, the layouter prefers a placer
   * chosen for the node's state.
   */
  private final NodePlacer fallback = new SimpleNodePlacer();

  public double getHorizontalDistance()
  {
    return horizontalDistance;
  }

  public void setHorizontalDistance(double horizontalDistance)
  {
    this.horizontalDistance = horizontalDistance;
  }

  public double getVerticalDistance()
  {
    return verticalDistance;
  }

  public void setVerticalDistance(double verticalDistance)
  {
    this.verticalDistance = verticalDistance;
  }

  /** The placer that puts the children of the node as the type says; single child if asked to keep it. */
  NodePlacer createNodePlacer(Node node, int type, boolean keepSingleChild)
  {
    // keepSingleChild overrides whatever type was passed.
    if (keepSingleChild) type = NodePlacerType.TYPE_SINGLE_CHILD;
    AbstractRotatableNodePlacer placer;
    switch (type) {
      case NodePlacerType.TYPE_CHAIN:
      // Chains and rotated types both get the same turned simple placer.
      case NodePlacerType.TYPE_ROTATED:
        placer = new SimpleNodePlacer(AbstractRotatableNodePlacer.Matrix.ROT90);
        break;
      case NodePlacerType.TYPE_BLOCK:
        // Takes both distances itself and returns before the spacing below is set.
        LeftRightPlacer block = new LeftRightPlacer();
        block.setHorizontalDistance(horizontalDistance);
        block.setVerticalDistance(verticalDistance);
        return block;
      case NodePlacerType.TYPE_ASSISTANT:
        placer = new AssistantPlacer();
        break;
      case NodePlacerType.TYPE_DEFAULT:
        // Comes back with its own defaults, untouched by this placer's distances.
        return new DefaultNodePlacer();
      default:
        // Every type not named above ends up here.
        placer = new SimpleNodePlacer(AbstractRotatableNodePlacer.Matrix.DEFAULT,
            AbstractRotatableNodePlacer.RootAlignment.CENTER_OVER_CHILDREN);
    }
    // Leaf placement uses the horizontal distance. All other types use the vertical one.
    placer.setSpacing(type == NodePlacerType.TYPE_LEAF ? horizontalDistance : verticalDistance);
    return placer;
  }

  public void determineChildConnectors(Node root, DataMap connectors)
  {
    fallback.determineChildConnectors(root, connectors);
  }

  public GenericTreeLayouter.SubtreeShape placeSubtree(DataProvider nodeShapes, DataProvider subtreeShapes,
                                                       LayoutGraph graph, Node root, byte rootOrientation)
  {
    return fallback.placeSubtree(nodeShapes, subtreeShapes, graph, root, rootOrientation);
  }

  public Processor createProcessor(GenericTreeLayouter layouter, LayoutGraph graph, Node root)
  {
    return fallback.createProcessor(layouter, graph, root);
  }

  /** The type chosen for a node. */
  public static class CompactNodeInfo
  {
    final int type;

    CompactNodeInfo(int type)
    {
      this.type = type;
    }

    public int getType()
    {
      return type;
    }
  }

  /** A node's compact placer and the placer chosen for it during a layout. */
  static class CompactNodeState
  {
    /**
     * Set once. The chosen placer below may be written again during the layout.
     */
    private final CompactNodePlacer placer;
    private NodePlacer nodePlacer;

    CompactNodeState(CompactNodePlacer placer)
    {
      this.placer = placer;
    }

    CompactNodePlacer getPlacer()
    {
      return placer;
    }

    NodePlacer getNodePlacer()
    {
      return nodePlacer;
    }

    void setNodePlacer(NodePlacer nodePlacer)
    {
      this.nodePlacer = nodePlacer;
    }
  }
}
