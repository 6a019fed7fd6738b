package y.layout.tree;

import y.base.Node;

class NodePlacerType
{
  private NodePlacerType()
  { // no instances of this class
  }

  /**
   * These values are stored in node maps and in growth contours, so their numeric values must not
   * change. isValidType treats the range 0..6 as valid.
   */
  static final int TYPE_LEAF = 0;
  static final int TYPE_CHAIN = 1;
  static final int TYPE_BLOCK = 2;
  static final int TYPE_SINGLE_CHILD = 3;
  static final int TYPE_ASSISTANT = 4;
  static final int TYPE_ROTATED = 5;
  static final int TYPE_DEFAULT = 6;

  /**
   * Returns <code>true</code> if the given node can be handled by the node placer type.
   * 
   * Generally, all types are valid. However, TYPE_BLOCK is only valid for parent nodes whose
   * children are all leaves.
   */
  static boolean isValidType(Node node, int type)
  {
    if (type == TYPE_BLOCK) {
      return GraphPreparer.countLeafChildren(node) == node.outDegree();
    }
    // Any value outside TYPE_LEAF..TYPE_DEFAULT is invalid, which matches the types that
    // createPlacer accepts.
    return (type >= TYPE_LEAF) && (type <= TYPE_DEFAULT);
  }

  /**
   * Creates a node placer for the given type.
   */
  static TreeNodePlacer createPlacer(int type)
  {
    if (type == NodePlacerType.TYPE_LEAF) {
      return new LeftPlacer();
    }
    if (type == NodePlacerType.TYPE_CHAIN) {
      return new RightPlacer();
    }
    if (type == NodePlacerType.TYPE_BLOCK) {
      return new BlockNodePlacer();
    }
    if (type == NodePlacerType.TYPE_SINGLE_CHILD) {
      return new SingleChildNodePlacer();
    }
    if (type == NodePlacerType.TYPE_ASSISTANT) {
      return new AssistantNodePlacer();
    }
    if (type == NodePlacerType.TYPE_ROTATED) {
      return new ChildrenLayouter();
    }
    if (type == NodePlacerType.TYPE_DEFAULT) {
      return new SizeLayouter();
    }
    // Thrown for any value without a placer, such as -1 or 7.
    throw new IllegalArgumentException();
  }
}
