package y.layout.tree;

import y.base.Node;
import y.base.NodeList;
import y.geom.YDimension;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;

class SizeLayouter extends TreeNodePlacer 
{
  /**
   * Returns the node placer that is used to compute the bounding box 
   * of this layouter results
   */
  public NodePlacer getPlacer() {
    return placer;
  }
  
  /**
   * Sets the node placer that should be used to compute the layout
   * @param placer the NodePlacer to delegate the layout to.
   */
  public void setPlacer(NodePlacer placer) {
    this.placer = placer;
  }
  
  public void placeNode(final Node node, final IntSequence leftProfile, final IntSequence rightProfile, 
                        final IntSequence[] childProfiles, final TreeLayoutContext context) 
  {
    this.context = context;
    
    // lay out the node and its children in a separate graph to determine the bounds
    final LayoutGraph graph  = new DefaultLayoutGraph();
    final Node newroot = graph.createNode();
    graph.setSize(newroot, context.gridToDimension(context.getSize(node)));
      
    applyComparator(context, node, null);
    Node[] children =  new NodeList(node.successors()).toNodeArray();
    
    for (int i = 0 ; i < children.length; i++) {
      final Node current = children[i];
      // A child's already computed subtree bounds are preferred; its own size is used only when
      // none are stored yet.
      YDimension size = context.getBounds(current);
      if (size == null)
        size = context.getSize(current);
      
      final Node newChild = graph.createNode();
      graph.setSize(newChild , context.gridToDimension(size));
      graph.createEdge(newroot , newChild);
    }
    GenericTreeLayouter layouter = new GenericTreeLayouter();
    layouter.setDefaultNodePlacer(placer != null ? placer : new DefaultNodePlacer());
    layouter.doLayout(graph);
    final YDimension outgoing = context.rectangleToGrid(graph.getBoundingBox());
    int size = context.getScaledSubtreeSize(node);
    // Both extents are capped at one less than the scaled subtree size. For example, a size of 8
    // with an 11x5 box gives a width of 7 and a height of 5.
    final int reducedHeight = (int) Math.min(size - 1, outgoing.height);
    final int reducedWidth = (int) Math.min(size - 1, outgoing.width);
    
    updateContours(reducedHeight, reducedWidth, rightProfile, leftProfile, childProfiles);
    context.setBounds(node, new YDimension(reducedWidth, reducedHeight));
  }
    
  public void measureNode(final Node node, final YDimension size, final TreeLayoutContext context) {
    context.setLevel(node, this.getPlacerType());
  }
  
  public int getPlacerType() {
    return 6;
  }
  
  private TreeLayoutContext context;
  private NodePlacer placer;
}
