package y.layout.tree;

import java.util.Comparator;

import graph.algo.Trees;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.WrongGraphStructure;
import y.layout.CanonicMultiStageLayouter;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.LayoutStage;
import y.layout.LayoutTool;
import y.layout.grouping.GroupNodeHider;

/**
 * Layouter that draws trees in a horizontal or vertical manner per subtree.
 * <p>
 * HVTreeLayouter lays out a subtree in a horizontal manner if the
 * respective subtree root node is marked for horizontal layout, and in a
 * vertical manner if it is marked for vertical layout.
 * </p>
 * @see GenericTreeLayouter
 */
public class HVTreeLayouter extends CanonicMultiStageLayouter
{
  /**
   * isVerticalRoot and isHorizontalRoot compare with ==, so providers must return these exact
   * constant objects.
   */
  public static final Object SUBTREE_ORIENTATION = "y.layout.tree.HVTreeLayouter.SUBTREE_ORIENTATION";
  public static final Object HORIZONTAL_SUBTREE = "y.layout.tree.HVTreeLayouter.HORIZONTAL_SUBTREE";
  public static final Object VERTICAL_SUBTREE = "y.layout.tree.HVTreeLayouter.VERTICAL_SUBTREE";

  /**
   * The key used to specify the root in the specified graph.
   * If no root is found under this key, Trees.getRoot(Graph) decides
   * which node is used as the root.
   */
  public static final Object SELECTED_ROOT_DPKEY = GenericTreeLayouter.SELECTED_ROOT_DPKEY;

  private double horizontalSpace;
  private double verticalSpace;

  /**
   * Holds one LayoutBounds per node, and only during doLayoutCore.
   */
  private NodeMap nodeBounds;

  private TreeWalk placementTracker;
  private Comparator comparator;

  /**
   * the passed graph.
   */
  protected LayoutGraph graph;

  /**
   * Creates a new HVTreeLayouter with default horizontal (10) and vertical (10)
   * spacing.
   */
  public HVTreeLayouter()
  {
    horizontalSpace = 10;
    verticalSpace = 10;

    // Empty group nodes stay in the graph and edge paths are reset when groups are hidden.
    LayoutStage gnh = getGroupNodeHider();
    if(gnh instanceof GroupNodeHider) {
      final GroupNodeHider hider = (GroupNodeHider) gnh;
      hider.setHidingEmptyGroupNodes(false);
      hider.setEdgePathResettingEnabled(true);
    }
  }

  /**
   * Specifies the space between the children and the parents.
   * @param horizontalSpace the space between the children and the parents in
   * the <em>x</em> direction.
   * @throws IllegalArgumentException if horizontalSpace is smaller than <code>0.0d</code>.
   * @see #getHorizontalSpace()
   */
  public void setHorizontalSpace(double horizontalSpace)
  {
    if(horizontalSpace < 0)
      throw new IllegalArgumentException();
    this.horizontalSpace = horizontalSpace;
  }

  /**
   * Gets the currently set horizontal spacing.
   * @return the currently set horizontal spacing.
   * @see #setHorizontalSpace(double)
   */
  public double getHorizontalSpace()
  {
    return horizontalSpace;
  }

  /**
   * Specifies the space between the parent and the children.
   * @param verticalSpace the space between the parent and the children in the
   * <em>y</em> direction.
   * @throws IllegalArgumentException if verticalSpace is smaller than <code>0.0d</code>.
   * @see #getVerticalSpace()
   */
  public void setVerticalSpace(double verticalSpace)
  {
    if(verticalSpace < 0)
      throw new IllegalArgumentException();
    this.verticalSpace = verticalSpace;
  }

  /**
   * Gets the currently set vertical spacing.
   * @return the currently set vertical spacing.
   * @see #setVerticalSpace(double)
   */
  public double getVerticalSpace()
  {
    return verticalSpace;
  }

  /**
   * Calls the super implementation.
   */
  public void setComponentLayouterEnabled(boolean enabled)
  {
    super.setComponentLayouterEnabled(enabled);
  }

  /**
   * Calls the super implementation.
   */
  public void setGroupNodeHidingEnabled(boolean enabled)
  {
    super.setGroupNodeHidingEnabled(enabled);
  }

   /**
    * Calls the super implementation.
    */
  public void setParallelEdgeLayouterEnabled(boolean enabled)
  {
    super.setParallelEdgeLayouterEnabled(enabled);
  }

      /**
   * Calls the super implementation.
   */
  public void setSelfLoopLayouterEnabled(boolean enabled)
  {
    super.setSelfLoopLayouterEnabled(enabled);
  }

  /**
   * Lays out the trees in the given graph.
   * @param graph the graph to be laid out
   * @throws WrongGraphStructure if graph does not contain a tree
   */
  public void doLayoutCore(LayoutGraph graph)
  {
    if (!Trees.isTree(graph)) throw new WrongGraphStructure("Graph is not a tree");

    // Clears earlier bends, because each tree edge later receives exactly one new bend.
    LayoutTool.resetPaths(graph);
    this.graph = graph;

    //get the root node
    Node root = RootFinder.find(graph, SELECTED_ROOT_DPKEY);
    if (root == null) root = Trees.getRoot(graph);
    // Edges are turned to point away from the root; the returned list is used at the end to turn
    // them back.
    EdgeList tree = Trees.directTree(graph, root);

    placementTracker = new TreeWalk(graph, root);
    nodeBounds = graph.createNodeMap();
    // Two passes, in this order: subtree sizes are computed bottom-up, then children are placed
    // top-down from those sizes. The root itself is never moved, and the tree grows right and down
    // from it.
    placeSubtree(root);
    layoutSubtree(root);
    graph.disposeNodeMap(nodeBounds);
    
    while(!tree.isEmpty())
    {
      Edge e = tree.popEdge();
      // The layout is reversed together with the edge, so bends and ports keep their positions in
      // the final drawing.
      LayoutTool.reverseEdgeLayout(graph.getLayout(e));
      graph.reverseEdge(e);
    }
  }

  /**
   * Determines whether the specified graph can be laid out.
   * Only trees can be laid out with this layout algorithm.
   * @param graph the graph to be laid out
   * @return true if the specified graph is a tree
   */
  public boolean canLayoutCore(LayoutGraph graph)
  {
     return Trees.isTree(graph);
  }

  /**
   * Checks whether the specified subtree root should be laid out in
   * vertical way.
   * By default, this method checks whether the specified subtree root has a
   * property set under key SUBTREE_ORIENTATION with the value VERTICAL_SUBTREE.
   * If no data provider is registered under that key, this method returns false.
   * Subclasses may override this method to provide other rules for root node
   * orientation.
   * @param root subtree root (must be valid as long as graph is a tree, this will not be checked)
   * @return true if root should be laid out with a vertical tree
   * @see #isHorizontalRoot
   */
  protected boolean isVerticalRoot(Node root)
  {
    // Vertical is tested before horizontal, so the vertical mark decides when a node could match
    // both rules.
    DataProvider dp = graph.getDataProvider(SUBTREE_ORIENTATION);
    if (dp == null) return false;
    return VERTICAL_SUBTREE == dp.get(root);
  }

  /**
   * Checks whether the specified subtree root should be laid out in
   * horizontal way.
   * By default, this method checks whether the specified subtree root has a
   * property set under key SUBTREE_ORIENTATION with the value HORIZONTAL_SUBTREE.
   * If no data provider is registered under that key, this method returns true.
   * Subclasses may override this method to provide other rules for root node
   * orientation.
   * If this method returns true, isVerticalRoot(Node) is guaranteed to return false.
   * @param root subtree root (must be valid as long as graph is a tree, this will not be checked)
   * @return true if root should be laid out with a horizontal tree
   * @see #isVerticalRoot
   */
  protected boolean isHorizontalRoot(Node root)
  {
    DataProvider dp = graph.getDataProvider(SUBTREE_ORIENTATION);
    // Without a provider every root counts as horizontal, so the default drawing lays children out
    // in rows.
    if (dp == null) return true;
    return HORIZONTAL_SUBTREE == dp.get(root);
  }

  void layoutSubtree(Node root)
  {
    if (isVerticalRoot(root)) {
      placeVerticalChildren(root);
    }
    else if (isHorizontalRoot(root)) {
      placeHorizontalChildren(root);
    }
    else {
      placeHorizontalChildren(root);
    }
  }

  void placeSubtree(Node root)
  {
    if (isVerticalRoot(root)) {
      computeVerticalBounds(root);
    }
    else if (isHorizontalRoot(root)) {
      computeHorizontalBounds(root);
    }
    else {
      computeHorizontalBounds(root);
    }
  }

  /**
   * Children form a row to the right of the root, each followed by horizontalSpace. Example: root
   * 30x20, children 40x10 and 20x25, spacing 10 gives width 30+50+30=110 and height 20+10+25=55.
   */
  void computeHorizontalBounds(Node root)
  {
    LayoutBounds bounds = new LayoutBounds();
    bounds.width = graph.getWidth(root);
    bounds.height = graph.getHeight(root);
    nodeBounds.set(root, bounds);

    // Bounds are stored before this check, so a node it stops at still has an entry for its parent
    // to read.
    if (placementTracker.stopsAt(root))
    {
      return;
    }

    double maxChildHeight = 0;
    double childWidthSum = 0;
    for (NodeCursor nc = getSuccessors(root); nc.ok(); nc.next())
    {
      Node child = nc.node();
      placeSubtree(child);
      LayoutBounds childBounds = (LayoutBounds)nodeBounds.get(child);
      maxChildHeight = Math.max(maxChildHeight, childBounds.height);
      childWidthSum += childBounds.width + horizontalSpace;
    }
    bounds.height += verticalSpace + maxChildHeight;
    bounds.width += childWidthSum;
  }

  /**
   * Children form a column right of the root, each followed by verticalSpace. Example: root 30x20,
   * children 40x10 and 20x25, spacing 10 gives width 30+10+40=80 and height 20+20+35=75.
   */
  void computeVerticalBounds(Node root)
  {
    LayoutBounds bounds = new LayoutBounds();
    bounds.width = graph.getWidth(root);
    bounds.height = graph.getHeight(root);
    nodeBounds.set(root, bounds);

    if (placementTracker.stopsAt(root))
    {
      return;
    }

    double maxChildWidth = 0;
    double childHeightSum = 0;
    for (NodeCursor nc = getSuccessors(root); nc.ok(); nc.next())
    {
      Node child = nc.node();
      placeSubtree(child);
      LayoutBounds childBounds = (LayoutBounds)nodeBounds.get(child);
      maxChildWidth = Math.max(maxChildWidth, childBounds.width);
      childHeightSum += childBounds.height + verticalSpace;
    }
    bounds.width += horizontalSpace + maxChildWidth;
    bounds.height += childHeightSum;
  }

  /**
   * Sorting changes the real out-edge order of the node. The placement methods iterate outEdges
   * unsorted, so they follow the order set during the bounds pass.
   */
  protected NodeCursor getSuccessors(final Node node){
    if(comparator != null)
      node.sortOutEdges(comparator);
    return node.successors();
  }

  public Comparator getComparator(){
    return comparator;
  }

  public void setComparator(Comparator comparator) {
    this.comparator = comparator;
  }

  void placeVerticalChildren(Node root)
  {
    LayoutBounds bounds = (LayoutBounds)nodeBounds.get(root);
    // Children start one verticalSpace below and one horizontalSpace right of the root, matching
    // computeVerticalBounds.
    double dstcy = graph.getY(root) + graph.getHeight(root) + verticalSpace;
    double dstcx = graph.getX(root) + graph.getWidth(root) + horizontalSpace;
    for (EdgeCursor ec = root.outEdges(); ec.ok(); ec.next())
    {
      Edge edge = ec.edge();
      Node child = edge.target();
      LayoutBounds childBounds = (LayoutBounds)nodeBounds.get(child);
      graph.setLocation(child, dstcx, dstcy);
      dstcy += childBounds.height + verticalSpace;
      // The child is placed first, because its own children are positioned from the child's new
      // location.
      layoutSubtree(child);
      EdgeLayout el = graph.getLayout(edge);
      el.clearPoints();
      // The bend lies under the root center at the child's height, so the edge runs down and then
      // across.
      el.addPoint(graph.getCenterX(root), graph.getCenterY(child));
    }
  }

  void placeHorizontalChildren(Node root)
  {
    LayoutBounds bounds = (LayoutBounds)nodeBounds.get(root);
    // Same start point as the vertical case, but children advance along x, matching
    // computeHorizontalBounds.
    double dstcy = graph.getY(root) + graph.getHeight(root) + verticalSpace;
    double dstcx = graph.getX(root) + graph.getWidth(root) + horizontalSpace;
    for (EdgeCursor ec = root.outEdges(); ec.ok(); ec.next())
    {
      Edge edge = ec.edge();
      Node child = edge.target();
      LayoutBounds childBounds = (LayoutBounds)nodeBounds.get(child);
      graph.setLocation(child, dstcx, dstcy);
      dstcx += childBounds.width + horizontalSpace;
      layoutSubtree(child);
      EdgeLayout el = graph.getLayout(edge);
      el.clearPoints();
      // The bend lies right of the root at the child's x, so the edge runs across and then down.
      el.addPoint(graph.getCenterX(child), graph.getCenterY(root));
    }
  }

  /**
   * Size of a whole subtree including its root, measured from the root's top-left corner.
   */
  static class LayoutBounds
  {
    double width;
    double height;
    double offsetX;
    double offsetY;
  }

}
