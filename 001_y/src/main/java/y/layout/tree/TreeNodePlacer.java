package y.layout.tree;

import java.util.Comparator;

import y.base.DataProvider;
import y.base.Node;
import y.geom.YDimension;

/**
 * The base class for all node placers in the tree layouter.
 */
abstract class TreeNodePlacer
{
  private boolean compact = false;

  /**
   * Index into the growth contour array. updateContours writes the left side at
   * growContour[leftIndex] and the right side at growContour[rightIndex].
   */
  int leftIndex = 0; //indices for left/right spread
  int rightIndex = 1;

  public boolean getCompact()
  {
    return compact;
  }

  public void setCompact(boolean compact)
  {
    this.compact = compact;
  }

  /**
   * Returns this node placer's type identifier.
   * 
   * @see NodePlacerType
   */
  abstract int getPlacerType();

  /**
   * Establishes the relative placement of the given nodes children.
   */
  abstract void placeNode(Node v, IntSequence left, IntSequence right, IntSequence[] growDir,
                          TreeLayoutContext info);

  /**
   * Positions the given node according to this node placer's strategy.
   */
  abstract void measureNode(Node v, YDimension bounds, TreeLayoutContext info);

  /**
   * Installs the given comparator as the sorting scheme for the given node's children.
   * 
   * If compaction is enabled for this node placer and no comparator is registered for the
   * parent node, nothing is installed.
   */
  protected void applyComparator(TreeLayoutContext context, Node parent, Comparator result)
  {
    DataProvider cDP = context.getChildComparatorProvider();

    // get(parent) is called twice, so the provider has to return the same value for the same node
    // each time.
    Comparator cmp = (cDP != null && cDP.get(parent) != null) ? (Comparator) cDP.get(parent) : null;

    if (cmp == null && getCompact()) {
      // don't let the comparator have any effect on the final layout
      return;
    }
    context.getLayouter().sortChildren(parent, null, result);
  }

  /**
   * Updates the node placer specific parts of the contour algorithm.
   */
  public void updateContours(int start, int end, IntSequence leftContour, IntSequence rightContour,
                             IntSequence[] growContour)
  {
    // Walks from the given index while the contour lies further out than the new bound. Each of
    // those positions is tagged with this placer's type and clamped.
    int i;
    // For example, with start 3 and a left contour of 5, 4, 2 from index end, the first two
    // entries become 3 and the loop stops at 2.
    for (i = end; i < leftContour.getSize() && start < leftContour.getValue(i); i++) {
      growContour[leftIndex].setValue(i, getPlacerType());
      leftContour.setValue(i, Math.min(start, leftContour.getValue(i)));
    }
    for (i = start; i < rightContour.getSize() && end < rightContour.getValue(i); i++) {
      growContour[rightIndex].setValue(i, getPlacerType());
      rightContour.setValue(i, Math.min(end, rightContour.getValue(i)));
    }
  }
}
