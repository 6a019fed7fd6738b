/*
 * Holds all per-node layout state for one tree graph. It also converts node sizes between real
 * coordinates and a unit grid. The constructor finds the root, stores each node's subtree size and
 * grid size, and fixes the grid extent maxX = maxY = 1 + node count. The placers then read and
 * write contours (profiles), child profiles, offsets, child maps, levels, indices and bounds
 * through the package-level accessors. Every accessor goes through getNodeData, which creates a
 * node's record on first use. dispose must come last: it removes the data providers recorded in
 * pendingData and frees the node map.
 */
package y.layout.tree;

import java.awt.Rectangle;
import java.util.Iterator;

import graph.algo.Trees;
import y.base.DataProvider;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YList;
import y.geom.YDimension;
import y.layout.LayoutGraph;
import y.layout.NodeLayout;
import y.util.Maps;

/**
 * This class collects information about a particular tree graph.
 * It acts as a container for all kinds of layout information needed to set up
 * the layout of each subtree.
 */ 
class TreeLayoutContext
{    
    
    /**
     * Layout data stored for a single node.
     */
    private static class NodeData
    {
        /**
         * Per-node offsets indexed by grid coordinate; allocated lazily with length maxX by the
         * matching setter.
         */
        int[] rightOffsets;
        int[] leftOffsets;
        int subtreeSize;
        IntSequence rightProfile;
        IntSequence leftProfile;
        IntSequence[] childProfiles;
        /**
         * One child map per grid x position, read back by getChildMapAt when a placer assigns
         * child indices.
         */
        NodeMap[]     childMaps;
        
        YDimension size, bounds;
        
        
        /**
         * Level and index are written by the placers' measureNode; they stay 0 until then.
         */
        int level;
        int index;
    } 
    
    private final LayoutGraph graph;
    private final NodeMap nodeData;
    private final DataProvider leafProvider;
    private  final Node root;
    private DataProvider childComparatorProvider;
    private int maxX, maxY;
    private boolean compact;
    private GenericTreeLayouter layouter;
    
    private final static double unitWidth = 1.0;
    private final static double unitHeight = 1.0;
    
    /**
     * Keys of data providers registered on the graph during layout; dispose removes each one that
     * is still present.
     */
    YList pendingData;
    boolean ready;
    
    double minSize;
    double maxSize;
    
    
    /**
     * Constructs a new <code>TreeLayoutContext</code> object for the specified
     * <code>LayoutGraph</code>.
     **/
    TreeLayoutContext(LayoutGraph graph, DataProvider leafProvider, GenericTreeLayouter layouter)
    {
        this.graph = graph;
        this.root = Trees.getRoot(this.graph); //Try to find a root node in the graph
        this.leafProvider = leafProvider;
        this.layouter = layouter;
        pendingData = new YList();
        nodeData = graph.createNodeMap();
        // May be null when no provider is registered under this key.
        childComparatorProvider = graph.getDataProvider(GenericTreeLayouter.CHILD_COMPARATOR_DPKEY);
        
        // Order matters: computeSizes needs its first loop (min/max) finished before
        // dimensionToGrid runs in its second loop, and both fill NodeData through getNodeData.
        computeSubtreeSizes();
        computeSizes();
        setCompact( false);
    }
    
    /**
     * Checks whether a node is a leaf node.
     **/
    boolean isLeaf(Node node)
    {
        // Leaf status comes from the supplied provider, not from the node's outdegree.
        return leafProvider.getBool(node); 
    }
    
    /**
     * Precomputes the size of all subtrees in the graph.
     **/
    private void computeSubtreeSizes()
    {
        // Index-based node map backed by an int array of nodeCount entries, filled by
        // Trees.getSubTreeSizes and then copied into each node's record.
        NodeMap subTreeSizes = Maps.createIndexNodeMap(new int[graph.nodeCount()]);
      
        Trees.getSubTreeSizes(graph,subTreeSizes);
        
	for (NodeCursor it = graph.nodes(); it.ok(); it.next()) 
	{
	    Node v = it.node();
	    NodeData nd = getNodeData(v);	  
	    nd.subtreeSize = subTreeSizes.getInt(v);
	}
    }
    
    /**
     * Creates and stores an empty record on first access, so callers never see null here, but its
     * fields may still be null.
     */
    private NodeData getNodeData(Node v) {
	NodeData nd = (NodeData)nodeData.get(v);
	if (nd == null) {
	    nd = new NodeData();
	    nodeData.set(v,nd);
	    
	}
	return nd;
    }
    
    public void dispose()
    {
	Iterator it = pendingData.iterator();
	while( it.hasNext()){
	  
	  Object onKey = it.next();
	  if( graph.getDataProvider(onKey) != null){
	    graph.removeDataProvider( onKey);
	  }
	  
	}
	// After this call the node map is gone, so no accessor may be used again.
	graph.disposeNodeMap( nodeData);
    }
    
    private void computeSizes() 
    {
        // Starts at Integer.MAX_VALUE so the first node lowers it; for an empty graph min stays at
        // that value and max at 0.
        minSize = Integer.MAX_VALUE;
        maxSize = 0;
        for (NodeCursor it = graph.nodes(); it.ok(); it.next()) 
	{
	    Node v = it.node();
	    NodeLayout box = graph.getNodeLayout(v);
	    
	    minSize = Math.min(minSize,box.getHeight());
	    minSize = Math.min(minSize,box.getWidth());
	    maxSize = Math.max(maxSize,box.getHeight()); 
	    maxSize = Math.max(maxSize,box.getWidth());
	}
        for (NodeCursor it = graph.nodes(); it.ok(); it.next()) 
	{
	    Node v = it.node();
	    YDimension size = graph.getSize(v);
	    NodeData nd = getNodeData(v);
	    nd.size = dimensionToGrid(size);
        }
	
        // Grid extent grows with the node count, e.g. 5 nodes give maxX = maxY = 6.
        maxX = 1+(int)(unitWidth*graph.N());
        maxY = 1+(int)(unitHeight*graph.N());
        ready = true;
    }
    
    YDimension rectangleToGrid(Rectangle r) {
      return this.dimensionToGrid(new YDimension(r.getWidth(),r.getHeight()));
    }    
    
    
    YDimension dimensionToGrid(YDimension size) {	
        double deltaX,deltaY;  
        
        double widthUnit = maxSize - minSize;
        // The factor evaluates to zero for any widthUnit, so every width within [minSize, maxSize]
        // maps to exactly one unit.
        double scaleWidthFactor = (widthUnit == 0) ? 0.0 : 0.0 / widthUnit;
        double heightUnit = maxSize - minSize;
        double scaleHeightFactor = (heightUnit == 0) ? 0.0 : 0.0 / heightUnit;
	
        // Example with minSize 10 and maxSize 40: width 5 gives 1, width 20 gives ceil(1 + 0) = 1,
        // width 100 gives ceil(100 / 40) = 3.
        if (size.width  < minSize) {
            deltaX = unitWidth;
        } else if (size.width > maxSize) {
            deltaX = Math.ceil(unitWidth*size.width / maxSize); 
        } else {
            deltaX = Math.ceil(unitWidth + scaleWidthFactor*(size.width - minSize));
        }
        
        if (size.height  < minSize) {
            deltaY = unitHeight;
        } else if (size.height > maxSize) {
            deltaY = Math.ceil(unitHeight*size.height / maxSize);
        } else {
            deltaY = Math.ceil(unitHeight + scaleHeightFactor*(size.height - minSize));
        }
        return new YDimension(deltaX,deltaY);
    }
    
    /**
     * Maps grid units back to real sizes: below one unit gives minSize, above one unit gives
     * maxSize times units, and exactly one unit gives maxSize. Example with maxSize 40: 3 units
     * become 120.
     */
    YDimension gridToDimension(YDimension delta) {
        double scaleWidthFactor = 0;
        double scaleHeightFactor = 0;
	
        double w,h;
        if (delta.width < unitWidth) 
	{
            w = minSize;
        } else if (delta.width > unitWidth) {
            w = Math.ceil(maxSize*delta.width / unitWidth);
        } else {
            w = Math.ceil(maxSize - scaleWidthFactor*(unitWidth - delta.width));
        }
        if (delta.height < unitHeight) 
	{
            h = minSize;
        } else if (delta.height > unitHeight) {
            h = Math.ceil(maxSize*delta.height / unitHeight);
        } else {
            h = Math.ceil(maxSize - scaleHeightFactor*(unitHeight - delta.height));
        }
	
        return new YDimension(w,h);
    }
    
    
    /**
     * Copies each child's stored profiles into the caller's arrays by position; entries are null
     * for children whose profiles were never set.
     */
    void collectSlots(Node[] childs, IntSequence[] rightSlots, IntSequence[] leftSlots)
    {
      for (int i = 0; i < childs.length; i++){	  
        NodeData nd = getNodeData(childs[i]);
        leftSlots[i] = nd.leftProfile;
        rightSlots[i] = nd.rightProfile;
      }
    }
    
    /**
     * Prefers the cached contour; falls back to the node's stored left profile. An empty entry
     * (Integer.MAX_VALUE) becomes maxX + 1, which lies beyond the grid, so the placers' x < maxX
     * checks reject that position.
     */
    int getLeftBound(Node v, int y, IntSequence cachedContour) {
      if (cachedContour != null) {
        if (cachedContour.getValue(y) != Integer.MAX_VALUE) return cachedContour.getValue(y);
      
	  else return maxX + 1;
      }
      else {
	    IntSequence c = getLeftProfile(v);
	    if (c.getValue(y) != Integer.MAX_VALUE) return c.getValue(y);
	 
	    else return maxX + 1;
      }
    }
    /**
     * Same scheme as getLeftBound, but reading the right profile and returning maxY + 1 for empty
     * entries.
     */
    int getRightBound(Node v, int x, IntSequence cachedContour) {
      if (cachedContour != null) {
        if (cachedContour.getValue(x) != Integer.MAX_VALUE) return cachedContour.getValue(x);
       
	  else return maxY + 1;
      }
      else {
	    NodeData nd = getNodeData(v);
	    if (nd.rightProfile.getValue(x) != Integer.MAX_VALUE) return nd.rightProfile.getValue(x);
	   
	    else return maxY + 1;
      }
    }
    
    
    int getMaxX() { 
        return maxX;  
    }
    
    int getMaxY() {
        return maxY;
    }
    
    
    IntSequence getLeftProfile(Node node)
    { 
        NodeData nd = getNodeData(node); 
        return nd.leftProfile; 
    }
    
    void setLeftProfile(Node node, IntSequence profile) 
    {
      
	NodeData nd = getNodeData(node); 
	nd.leftProfile = profile; 
    }
    
    IntSequence getRightProfile(Node node) 
    { 
        NodeData nd = getNodeData(node);
        return nd.rightProfile;
    }
    
    void setRightProfile(Node node, IntSequence profile) 
    {
      
        NodeData nd = getNodeData(node);
        nd.rightProfile = profile;
    }
    
    
    IntSequence[] getChildProfiles(Node node) 
    { 
        NodeData nd = getNodeData(node);
        return nd.childProfiles;
    }
    
    
    void setChildProfiles(Node node, IntSequence[] profiles) 
    {
        
        NodeData nd = getNodeData(node);
        nd.childProfiles = profiles;	
    }
    
    YDimension getSize(Node node) 
    { 
        NodeData nd = getNodeData(node); 
        return nd.size; 
    }
    
    
    Node getRoot() {
        return root;
    }
    
    
    LayoutGraph getGraph() 
    {
        return graph;
    }
    
    
    void setLeftOffsetAt(int leftOffset, int x, Node pos) {
        NodeData nd = getNodeData(pos);
        if (nd.leftOffsets == null) {
            // Index x must lie in [0, maxX).
            nd.leftOffsets = new int[maxX];
        }
        nd.leftOffsets[x] = leftOffset;
    }
    
    int getLeftOffsetAt(int x, Node pos) {
        // Throws NullPointerException if no left offset was ever set for pos.
        return getNodeData(pos).leftOffsets[x];
    }    
    
    void setRightOffsetAt(int rightOffset, int y, Node pos) {
        NodeData nd = getNodeData(pos);
        if (nd.rightOffsets == null) {
            // Sized by maxX although indexed by y; this works because maxX and maxY are computed
            // identically.
            nd.rightOffsets = new int[maxX];
        }
        nd.rightOffsets[y] = rightOffset;
    }
    
    void setChildMapAt(int x,NodeMap map, Node pos) {
	NodeData nd = getNodeData(pos);
	if (nd.childMaps == null) {
	    nd.childMaps = new NodeMap[maxX];
	}
	nd.childMaps[x] = map;        
    }
    
    NodeMap getChildMapAt(int x, Node pos) {
        // Throws NullPointerException if setChildMapAt was never called for pos.
        return getNodeData(pos).childMaps[x];
    }
    
    int getRightOffsetAt(int y, Node pos) {
        return getNodeData(pos).rightOffsets[y];
    }
    
    GenericTreeLayouter getLayouter() {
	return layouter;
    }
    
    DataProvider getChildComparatorProvider(){
        return childComparatorProvider;
    }
    
    
    /**
     * Scans the right profile from index 0 and returns the first non-empty value, or 0 when all
     * entries are Integer.MAX_VALUE; the left placer's child comparator sorts on this value.
     */
    int getFirstRightOffset(Node node){
        IntSequence contour = getRightProfile(node);
        for(int i = 0 ; i < contour.getSize() ; i++){
            if(contour.getValue(i) != Integer.MAX_VALUE){
                return 	contour.getValue(i);
            }
        }
        return 0;
    }
    
    /**
     * Left-profile counterpart used by the right placer's child comparator.
     */
    int getFirstLeftOffset(Node node){
        IntSequence contour = getLeftProfile(node);
        for(int i = 0 ; i < contour.getSize() ; i++){
            if(contour.getValue(i) != Integer.MAX_VALUE){
                return 	contour.getValue(i);
            }
        }
        return 0;
    }
    
    
    void setLevel(Node node, int level) {
        NodeData nd = getNodeData(node);
        nd.level = level;
    }
    int getLevel(Node node) {
        return getNodeData(node).level;
    }
    void setBounds(Node node, YDimension bounds) {
        getNodeData(node).bounds = bounds;
    }    
    YDimension getBounds(Node node) {
        return getNodeData(node).bounds;
    }
    
    
    int getScaledSubtreeSize(Node node) {
      // Rescales the subtree node count to grid units, e.g. subtree 3, N = 5, maxX = 6 gives
      // ceil(3 × 1.2) = 4.
      return (int)Math.ceil(getNodeData(node).subtreeSize*((double)maxX/graph.N()));
    }
    
    void setCompact( boolean compact){
      this.compact = compact;
    }
    
    void setIndex(Node node, int index) {
      NodeData nd = getNodeData(node);
      nd.index = index;
      
    }
    int getIndex(Node node) {
        return getNodeData(node).index;
    }
    boolean isCompact() {
        return compact;
    }
  

}
