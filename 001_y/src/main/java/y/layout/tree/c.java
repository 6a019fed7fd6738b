package y.layout.tree;

import y.base.DataProvider;
import y.base.Node;
import y.geom.YPoint;
import y.layout.LayoutGraph;

/**
 * The location of a node in the frame of an ancestor's subtree shape, under the short name the
 * multi-parent helper calls.
 */
class c
{
  static YPoint b(Node node, Node ancestor, LayoutGraph graph, GenericTreeLayouter.SubtreeShape ancestorShape,
                  DataProvider subtreeShapes, MultiParentTreeHelper helper)
  {
    return BoundedNodePlacer.computeLocationWith(node, ancestor, graph, ancestorShape, subtreeShapes, helper);
  }
}
