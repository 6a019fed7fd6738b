package y.layout.tree;

import y.base.Node;
import y.base.NodeList;
import y.geom.YDimension;

/**
 * Places the successors of a node in rows of two.
 */
class BlockNodePlacer extends TreeNodePlacer {

  public int getPlacerType() {
    return 2;
  }

  /**
   * Children are placed in rows of two. A row's width is added to maxWidth when the next row
   * starts, and the last row's width is added after all children are measured.
   */
  public void placeNode(Node node, IntSequence upContour, IntSequence downContour,
                        IntSequence[] childContours, TreeLayoutContext ctx) {
    int totalHeight = 0;
    int maxWidth = 0;
    int currentRowWidth = 0;
    int rowHeight = 0;
    int rowCount = 0;

    Node[] children = (new NodeList(node.successors())).toNodeArray();

    for ( int i = 0; i < children.length; i++)
    {
      YDimension childDim = ctx.getSize( children[i] );
      totalHeight += childDim.getHeight();
      rowHeight = (int)childDim.getHeight();
      // a new row starts with every second child
      if ( rowCount%2 == 0 )
      {
        maxWidth = Math.max(maxWidth, currentRowWidth);
        currentRowWidth = 0;
      }
      currentRowWidth += childDim.getWidth();
      rowCount++;
    }
    maxWidth = Math.max(maxWidth, currentRowWidth);
    YDimension dim = ctx.getSize( node );
    //對齊到子節點的高度
    int parentBottom = (int)Math.ceil(totalHeight*0.5);

    while( parentBottom%rowHeight != 0 )
      parentBottom++;

    int summaryHeight = (int)( parentBottom + dim.getHeight() );

    // Contours are updated only when the resulting height is below the current down contour size.
    if(summaryHeight < downContour.getSize())
    {
      updateContours(summaryHeight, maxWidth, downContour, upContour, childContours);
    }
  }

  public void measureNode(Node node, YDimension ymin, TreeLayoutContext ctx) {
  }
}
