package y.layout.tree;

import java.util.Comparator;

import y.base.Edge;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YDimension;
import y.util.Comparators;

/**
 * This placer places nodes to the right.
 */ 
class RightPlacer extends TreeNodePlacer 
{
  /**
   * Set on every placeNode call for use by ChildOrderComparator.
   */
  private TreeLayoutContext treeContext;
  
  /**
   * Places node <code>v</code>
   * @param v the node to be placed
   * @param leftContour the contour at the left side of the parent subtree
   * @param rightContour the current right contour of the parent subtree
   * @param rightSlots slots of the parent subtree
   * @param context the <code>TreeLayoutContext</code>
   */
  public void placeNode(Node v, IntSequence leftContour, IntSequence rightContour, IntSequence[] rightSlots, TreeLayoutContext context)
  {
    this.treeContext = context;
    applyComparator(context,v,new ChildOrderComparator());
    YDimension childNodeSize = context.getSize(v);
    int w = (int)childNodeSize.getWidth();
    int h = (int)childNodeSize.getHeight();
    
    
    Node[] children = new NodeList(v.successors()).toNodeArray();
    IntSequence[] rightChildContours = new IntSequence[children.length];
    IntSequence[] leftChildContours = new IntSequence[children.length]; 
    
    context.collectSlots(children,rightChildContours,leftChildContours);
    // Each column x to the right of the node width w is tried; the children are stacked downwards
    // and kept only if they fit inside the grid.
    for (int x = w+1; x < context.getMaxX(); x++){
      
      int y = h; 
      int placeX = w;
      for (int i = 0; i < children.length; i++){
	
	// A missing right contour value yields maxY + 1, pushing y beyond the grid so the column is
	// not used.
	int gap = context.getRightBound(children[i],x-w,rightChildContours[i]);
	y += gap;
	
	if (y < context.getMaxY()) {
	  // placeX grows to the widest child at its gap offset plus the node width.
	  placeX = Math.max(placeX,leftChildContours[i].getValue(gap)+w);
	}
      }
      // placeX <= x keeps only columns at or right of the widest child.
      if (y < context.getMaxY() && placeX < context.getMaxX() && placeX <= x) {
        updateContours(y,placeX,rightContour,leftContour,rightSlots);
      }
    }    
  }
  
  /**
   * Sets the size of node <code>v</code> according to the layout of its
   * successors.
   * @param v the node to be measured
   * @param boundingBox the bounding box of the subtree rooted at <code>v</code>
   * @param context the <code>TreeLayoutContext</code>
   */
  public void measureNode(Node v, YDimension boundingBox, TreeLayoutContext context)
  {
    IntSequence[] leftSlots = context.getChildProfiles(v);
    IntSequence rightContour = context.getRightProfile(v);
    IntSequence leftContour = context.getLeftProfile(v);
    
    YDimension mySize = context.getSize(v.predecessors().node());
    // The right contour is sampled at the horizontal space left after the parent's width.
    int x = rightContour.getValue((int)(boundingBox.getWidth() - mySize.getWidth()));	
    int y = leftContour.getValue(x);
    int leftDelta = leftSlots[leftIndex].getValue(y);
    
    if (leftDelta == 3) {
      // find raster index of children
      NodeMap index = context.getChildMapAt(y,v); 
      for(NodeCursor childCursor = v.successors(); childCursor.ok(); childCursor.next()){

          Node child = childCursor.node();
          context.setIndex(child,index.getInt(child));
      }
    }
    
    context.setLevel(v,leftDelta);
    // Bounds are stored as (y, x), the reverse of LeftPlacer's (x, y).
    context.setBounds(v,new YDimension(y,x));
  }
  
  /**
   * Returns the index of the placer on the graph.
   */
  public int getPlacerType()
  {    
    return 1;
  }



  /**
   * Orders the children of a node.
   **/
  private class ChildOrderComparator implements Comparator {

      /**
       * Compares children of two different nodes by their first left offset,
       * in ascending order.
       **/
      public int compare(Object n1, Object n2) {
         
        Edge e1 = (Edge)n1;
        Edge e2 = (Edge)n2;
       
        Node child1 = e1.target();
        Node child2 = e2.target();
        
        // Ascending order puts the child with the smallest first left offset first.
        return Comparators.compare(treeContext.getFirstLeftOffset(child1),
                    treeContext.getFirstLeftOffset(child2));
      }
   }

}
