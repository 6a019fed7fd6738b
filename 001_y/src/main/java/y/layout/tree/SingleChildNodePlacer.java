package y.layout.tree;

import y.base.Node;
import y.base.NodeMap;
import y.geom.YDimension;
import y.util.Maps;

/**
 * Places the only child of a node below it: for each width the child's subtree can take, the
 * subtree is as wide as the wider of the two and as high as both together.
 */
class SingleChildNodePlacer extends TreeNodePlacer
{
  int getPlacerType()
  {
    return NodePlacerType.TYPE_SINGLE_CHILD;
  }

  void placeNode(Node v, IntSequence left, IntSequence right, IntSequence[] growDir, TreeLayoutContext context)
  {
    Node child = v.firstOutEdge().target();
    YDimension size = context.getSize(v);
    IntSequence childRight = context.getRightProfile(child);
    NodeMap index = Maps.createHashedNodeMap();
    index.setInt(child, 0);
    for (int w = 0; w < context.getMaxX(); w++) {
      int childHeight = childRight.getValue(w);
      if (childHeight == Integer.MAX_VALUE) continue;
      int width = Math.max(w, (int) size.getWidth());
      int height = childHeight + (int) size.getHeight();
      if (width < context.getMaxX() && height < context.getMaxY()) {
        updateContours(height, width, right, left, growDir);
        context.setChildMapAt(width, index, v);
      }
    }
  }

  void measureNode(Node v, YDimension bounds, TreeLayoutContext context)
  {
    int x = context.getLeftProfile(v).getValue((int) bounds.getHeight() - (int) context.getSize(v.firstInEdge().source()).getHeight());
    if (x == Integer.MAX_VALUE) return;
    context.setLevel(v, context.getChildProfiles(v)[leftIndex].getValue(x));
    context.setBounds(v, new YDimension(x, context.getRightProfile(v).getValue(x)));
  }
}
