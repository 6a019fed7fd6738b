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
 * This placer places nodes to the left.
 */ 
class LeftPlacer extends TreeNodePlacer
{ 
  /**
   * Set on every placeNode call so that ChildOrderComparator reads the context of the current
   * call; a shared instance used by two layouts at once would mix them.
   */
  private TreeLayoutContext treeContext;
  
  /**
   * Places node <code>v</code>
   * @param v the node to be placed
   * @param leftContour the contour at the left side of the parent subtree
   * @param rightContour the current right contour of the parent subtree
   * @param leftSlots slots on the left side
   * @param context the <code>TreeLayoutContext</code>
   */
  public void placeNode(Node v, IntSequence leftContour, IntSequence rightContour, IntSequence[] leftSlots, TreeLayoutContext context)
  {
     this.treeContext = context;
     // Children are ordered before the array below is built, so the sweep sees them in descending
     // first right offset.
     applyComparator(context,v,new ChildOrderComparator());
  
    
    YDimension childNodeSize = context.getSize(v);
    int w = (int)childNodeSize.getWidth();
    int h = (int)childNodeSize.getHeight();
    
    
    
    // Child order in the array follows v.successors() at this point, after the comparator has run.
    Node[] children = new NodeList(v.successors()).toNodeArray();
      
    IntSequence[] rightChildContours = new IntSequence[children.length];
    IntSequence[] leftChildContours = new IntSequence[children.length]; 
   
    context.collectSlots(children,rightChildContours,leftChildContours);
    
    //fill y slot i.e. set start at initial child bounding box height	
    for (int y = h+1; y < context.getMaxY(); y++){
      
      
      int x = 0;
      int placeY = h;
      for (int i = 0; i < children.length; i++){
        // A child with no contour value at the probed row yields maxX + 1, which pushes x past
        // getMaxX() and excludes that child's row from placeY.
        int gap = context.getLeftBound(children[i],y-h,leftChildContours[i]);
        
        x += gap;
        
        if (x < context.getMaxX()) {
          placeY = Math.max(rightChildContours[i].getValue(gap) + h,placeY);
        }
      }
      
      // The stacked width never drops below the node's own width w, e.g. children summing to 2
      // under a node of width 3 give x = 3.
      x = Math.max(x,w);
      
      // placeY <= y keeps only rows at or below the probed row; a row larger than y is skipped for
      // this y.
      if (x < context.getMaxX() && placeY < context.getMaxY() && placeY <= y) {
        updateContours(placeY,x,rightContour,leftContour,leftSlots);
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
    IntSequence leftContour = context.getLeftProfile(v);
    IntSequence rightContour = context.getRightProfile(v);
    IntSequence[] leftSlots = context.getChildProfiles(v);
  
    YDimension mySize = context.getSize(v.predecessors().node());
    // The left contour is sampled at the vertical space left once the parent's height is taken
    // from the subtree box height.
    int x = leftContour.getValue((int)(boundingBox.getHeight() - mySize.getHeight()));
    int y = rightContour.getValue(x);
    int rightDelta = leftSlots[rightIndex].getValue(y);
    // Only level 3 carries a per-child index map; other levels keep each child's stored index as
    // is.
    if (rightDelta == 3) {
      // find raster index of children
      NodeMap index = context.getChildMapAt(x,v);
      for(NodeCursor childs = v.successors(); childs.ok(); childs.next())	  
      {
	    Node child = childs.node();
	    context.setIndex(child,index.getInt(child));
      }
    }
      
    // The level and bounds are stored even when no child index was set.
    context.setLevel(v,rightDelta);
    context.setBounds(v,new YDimension(x,y));
  }
  
  /**
   * Returns the index of the placer on the graph.
   */
  public int getPlacerType()
  {
    return 0;
  }

  private class ChildOrderComparator implements Comparator {

      /**
       * Compares children of two different nodes by their first right offset,
       * in descending order.
       **/
      public int compare(Object n1, Object n2) {
         
        Edge e1 = (Edge)n1;
        Edge e2 = (Edge)n2;
       
        Node child1 = e1.target();
        Node child2 = e2.target();
        
        // Arguments are swapped so that larger first right offsets sort first.
        return Comparators.compare(treeContext.getFirstRightOffset(child2),
                    treeContext.getFirstRightOffset(child1));
      }
   }
}
