package y.layout.tree;

import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YDimension;

class ChildrenLayouter extends TreeNodePlacer 
{
  /**
   * Lays out the successors of a node in a specific way.
   * @param node the parent of the nodes to layout
   * @param leftProfile the <code>node</code>'s left contour
   * @param rightProfile the <code>node</code>'s right contour
   * @param childProfiles the profiles of the already placed children
   * @param context the context the node placer operates in.
   */
  public void placeNode(final Node node, final IntSequence leftProfile, 
                        final IntSequence rightProfile, final IntSequence[] childProfiles,
                        final TreeLayoutContext context) 
  {
    root = node;
    this.context = context;
    final Node[] children = new NodeList(node.successors()).toNodeArray();
    layoutChildren(children, leftProfile, rightProfile, childProfiles);

    context.setCompact(true);
  }
  
  /**
   * Places the children within the bounding rectangle given by the profiles
   * of the first child and updates the contours for each width that fits.
   * @param nodes the children to layout
   * @param leftProfile the <code>node</code>'s left contour
   * @param rightProfile the <code>node</code>'s right contour
   * @param childProfiles the profiles of the already placed children
   */
  private void layoutChildren(final Node[] nodes, final IntSequence leftProfile, 
                              final IntSequence rightProfile, final IntSequence[] childProfiles) 
  {
    final IntSequence[] inLeftArray = new IntSequence[nodes.length];
    final IntSequence[] inRightArray = new IntSequence[nodes.length];
    
    context.collectSlots(nodes, inRightArray, inLeftArray);

    YDimension dim = context.getSize(root);
    int width = (int)dim.getWidth();
    int height = (int)dim.getHeight();

    // minimum bounding rectangle
    final IntSequence rightProfileMBR  = inLeftArray[0];
    final IntSequence leftProfileMBR = inRightArray[0];
    // The last profile entry is the width needed at full depth, so the scan starts at the first
    // width that could hold it.
    final int minWidth = Math.max(width, rightProfileMBR.getValue( rightProfileMBR.getSize()-1) );
    // Entries equal to Integer.MAX_VALUE mark unbounded positions, so the first finite entry
    // bounds the scan from above; the plus one makes that width inclusive.
    final int maxWidth = Math.max(width, firstFiniteValue( rightProfileMBR ) ) + 1;

    int leftBound;
    int currWidth;
    int currHeight;
    int requiredWidth;
    // iterate horizontally through bounding rectangle of left profile
    for(currWidth = minWidth; currWidth < maxWidth; currWidth++) {
      requiredWidth = width;

      leftBound = context.getRightBound(nodes[0], currWidth, leftProfileMBR);
      currHeight = height + leftBound;
      // The profile lookup only widens the required width while the height stays below the context
      // maximum.
      if (currHeight < context.getMaxY()) {
        requiredWidth = Math.max(requiredWidth, rightProfileMBR.getValue(leftBound));
      }

      if (currHeight < context.getMaxY() && requiredWidth < context.getMaxX()) {
        //contours in bounding rectangle
        if( requiredWidth <= currWidth ) {
          // only place if the required width fits into the current width
          updateContours(currHeight, requiredWidth, rightProfile, leftProfile, childProfiles);
        }
      }
    }
  }
  
  /**
   * Returns 0 when every entry is Integer.MAX_VALUE, and otherwise the first finite entry, raised
   * to 0 if it is negative.
   */
  private static int firstFiniteValue(final IntSequence sequence) {
    int result = 0;
    for (int i = 0; i < sequence.getSize(); i++) {
      if( sequence.getValue( i ) != Integer.MAX_VALUE ) {
        return Math.max( result, sequence.getValue( i ));
      }
    } 

    return result;
  }
  
  /**
   * Stores the chosen bounds for the layouted subtree rooted in 
   * <code>node</code>. Also sets the level of the node.
   * @param node the parent of the subtree
   * @param size the enclosing <code>Dimension</code>
   * @param context the context the node placer operates in.
   */
  public void measureNode(Node node, YDimension size, TreeLayoutContext context) 
  {
    final IntSequence[] childProfiles = context.getChildProfiles(node);
    final IntSequence rightProfile = context.getRightProfile(node);
    // Only the first predecessor is used, so the node is assumed to have one parent.
    final Node parent = node.predecessors().node();
    YDimension pDim = context.getSize(parent);
    final int width = (int)Math.max(size.getWidth(), pDim.getWidth());
    final int level = childProfiles[leftIndex].getValue(width);
    
    // Level 3 means the child order for this width is taken from the stored child map.
    if (level==3) {
      final NodeMap allChildren = context.getChildMapAt(width, node);
      // take over the indices of the children from the child map
      for(NodeCursor successors = node.successors(); successors.ok(); successors.next()) {
          Node current = successors.node();
          context.setIndex(current, allChildren.getInt(current));
      }
    }

    context.setLevel(node, level);
    context.setBounds(node, new YDimension(width, rightProfile.getValue(width)));
  }
  
  public int getPlacerType() {
    return 5;
  }
  
  private TreeLayoutContext context;
  private Node root;
}
