package y.layout;

import java.awt.geom.Rectangle2D;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.grouping.Grouping;
import y.util.GraphHider;
import y.util.pq.BHeapIntNodePQ;
import y.util.pq.IntNodePQ;

/**
 * Places the affected nodes at the barycenter of their unaffected neighbors.
 *
 */
public class PlaceNodesAtBarycenterStage extends AbstractLayoutStage {
  //are the paths of edges at affected nodes reset
  private boolean bendRemovalEnabled = true;
  //are the ports of such edges reset as well
  private boolean portResettingEnabled = false;

  /**
   * Indicates if the layout algorithm should take node groups into account.
   */
  private boolean groupingConsiderationEnabled =
      true;


  /**
   * Describes the key for a data provider that is used inside the
   * {@link #doLayout(y.layout.LayoutGraph)} method. The data provider must
   * return <code>true</code> if the node can be placed by this stage, and
   * <code>false</code> otherwise.
   * @see DataProvider#getBool(Object)
   */
  public static final Object AFFECTED_NODES_DPKEY = "y.layout.PlaceNodesAtBarycenterStage.AFFECTED_NODES_DPKEY";

  /**
   * Describes the key for a data provider that is used inside the
   * {@link #doLayout(y.layout.LayoutGraph)} method. The data provider must return
   * <code>null</code> or a {@link y.geom.YDimension} for each node that
   * determines the dimension of the node that is placed by this stage.
   * @see DataProvider#get(Object)
   */
  public static final Object AFFECTED_NODES_SIZE_DPKEY = "y.layout.PlaceNodesAtBarycenterStage.AFFECTED_NODES_SIZE_DPKEY";

  /**
   * Instantiates a new <code>PlaceNodesAtBarycenterStage</code> without a core
   * layouter.
   */
  public PlaceNodesAtBarycenterStage() {
  }

  /**
   * Instantiates a new <code>PlaceNodesAtBarycenterStage</code> with a custom
   * core layouter.
   *
   * @param coreLayouter the core layouter, this instance will be responsible
   * to delegating incoming layout requests.
   */
  public PlaceNodesAtBarycenterStage(Layouter coreLayouter) {
    super(coreLayouter);
  }

  /**
   * Checks whether the core layouter can lay out the given graph.
   * @param graph the graph to be layouted
   * @return true if this stage can layout the given graph; false, otherwise
   */
  public boolean canLayout(final LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  /**
   * Indicates if the paths of edges at affected nodes are reset after the
   * nodes have been placed.
   * @return <code>true</code> if the paths of such edges are reset;
   * <code>false</code>, otherwise
   * @see #setBendRemovalEnabled(boolean)
   */
  public boolean isBendRemovalEnabled() {
    return bendRemovalEnabled;
  }

  /**
   * Specifies if the paths of edges at affected nodes should be reset after
   * the nodes have been placed.
   * @param enabled <code>true</code> if the paths of such edges should be
   * reset; <code>false</code>, otherwise
   * @see #isBendRemovalEnabled()
   */
  public void setBendRemovalEnabled(boolean enabled) {
    this.bendRemovalEnabled = enabled;
  }

  /**
   * Indicates if the ports of edges at affected nodes are reset as well when
   * their paths are reset.
   * @return <code>true</code> if the ports are reset; <code>false</code>, otherwise
   * @see #setPortResettingEnabled(boolean)
   */
  public boolean isPortResettingEnabled() {
    return portResettingEnabled;
  }

/**
 * Specifies if the ports of edges at affected nodes should be reset as well
 * when their paths are reset.
 * @param enabled whether to reset the ports of such edges
 * @see #isPortResettingEnabled()
 */
  public void setPortResettingEnabled(boolean enabled) {
    this.portResettingEnabled = enabled;
  }

  /**
   * Whether node groups are taken into account: affected group nodes are
   * placed at the barycenter of their unaffected neighbors and members, and
   * affected nodes are kept inside the bounds of their parent groups.
   * @return whether group members are considered in order to place
   * hierarchically clustered nodes.
   * @see #setGroupingConsiderationEnabled(boolean)
   */
  public boolean isGroupingConsiderationEnabled() {
    return groupingConsiderationEnabled;
  }

  /**
   * @param enabled whether group members are considered in order to place
   * hierarchically clustered nodes
   * @see #isGroupingConsiderationEnabled()
   */
  public void setGroupingConsiderationEnabled(boolean enabled) {
    this.groupingConsiderationEnabled = enabled;
  }

  /**
   * Runs the core layouter on the unaffected part of the graph and then places
   * the affected nodes at the average of the centers of their neighboring
   * "unaffected" nodes.
   * If the grouping is considered, affected group nodes are placed recursively
   * as well.
   * @param graph the graph to be layouted
   */
  public void doLayout(final LayoutGraph graph) {
    // Without the affected-nodes provider there is nothing to place, so the core layouter sees the
    // whole graph unchanged.
    final DataProvider affectedDp = graph.getDataProvider(AFFECTED_NODES_DPKEY);
    if (affectedDp == null) {
      doLayoutCore(graph);
      return;
    }

    final GraphHider gh = new GraphHider(graph);
    final NodeList al = new NodeList();

    {
      //Hide the nodes to be replaced
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        final Node n = nc.node();
        if (affectedDp.getBool(n)) {
          al.add(n);
          // Affected nodes stay hidden while the core layouter runs, so it only arranges the
          // unaffected part and their old positions cannot influence it.
          gh.hide(n);
        }
      }
    }

    doLayoutCore(graph);

    //determine initial place of node
    final Rectangle2D bounds = LayoutTool.getBoundingBox(graph, graph.nodes());
    // This center is taken while affected nodes are still hidden, so it is the middle of the
    // laid-out unaffected part; it is the fallback position for nodes with no placed neighbor.
    final YPoint center = new YPoint(bounds.getCenterX(), bounds.getCenterY());
    gh.unhideAll();

    final DataProvider sizeDp = graph.getDataProvider(AFFECTED_NODES_SIZE_DPKEY);

    if (sizeDp != null) {
      /* Assign the correct dimension to the hidden nodes, to avoid counting
       * edge crossings due to bad drawings
       */
      for (NodeCursor nc = al.nodes(); nc.ok(); nc.next()) {
        final Node n = nc.node();
        final YDimension size = (YDimension) sizeDp.get(n);
        if (size != null) {
          // A null size leaves the node at its current size; the size must be set before placement
          // because clamping into parent groups shrinks the parent box by this size.
          graph.setSize(n, size); //set correct size
        }
      }
    }

    final Grouping grouping;
    if (groupingConsiderationEnabled && !Grouping.isFlat(graph)) {
      grouping = new Grouping(graph);
    } else {
      grouping = null;
    }

    if (grouping != null) {
      // Group nodes are placed before ordinary nodes so that clamping in computeBarycenter uses
      // the final bounds of each parent group.
      placeGroupMembers(grouping.getRoot(), graph, grouping, affectedDp, center);
      clampGroupNodes(graph, grouping, affectedDp);
    }

    int nodeCount = graph.nodeCount();
    final IntNodePQ pq = new BHeapIntNodePQ(graph);
    for (NodeCursor nc = al.nodes(); nc.ok(); nc.next()) {
      final Node n = nc.node();
      // Affected group nodes were already placed by placeGroupMembers and are kept out of the
      // queue.
      if (grouping == null || !grouping.isGroupNode(n)) {
        int degree = 0;
        for (NodeCursor nc2 = n.neighbors(); nc2.ok(); nc2.next()) {
          if (!affectedDp.getBool(nc2.node())) {
            ++degree;
          }
        }
        //priorities are subtracted from the node count to get a max-PQ
        pq.add(n, nodeCount - degree);
      }
    }

    while (!pq.isEmpty()) {
      //always relax the node with max degree
      final Node curNode = pq.removeMin();
      //calculate the barycenter
      final YPoint barycenter = computeBarycenter(curNode, graph, pq, grouping);
      //relocate the node
      graph.setCenter(curNode, barycenter != null ? barycenter : center);
      //update degree for all affected neighbors still in the pq
      for (NodeCursor nc = curNode.neighbors(); nc.ok(); nc.next()) {
        final Node nextNode = nc.node();
        // Lowering the priority by one records that this neighbor now has one more placed
        // neighbor.
        if (pq.contains(nextNode) && affectedDp.getBool(nextNode)) {
          pq.decreasePriority(nextNode, pq.getPriority(nextNode) - 1); //count up degree by one
        }
      }
    }

    if (bendRemovalEnabled) { //Reset the paths of the edges
      //at affected nodes.
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        final Edge e = ec.edge();
        // Any edge touching an affected node keeps bends that were computed for the node's old
        // position, so its path is reset.
        if (affectedDp.getBool(e.source()) || affectedDp.getBool(e.target())) {
          LayoutTool.resetPath(graph, e, portResettingEnabled);
        }
      }
    }

    if (grouping != null) {
      grouping.dispose();
    }
  }

  /**
   * Returns the barycenter of all neighbors not being in the PQ.
   * If a grouping is specified and the node has a parent group, the result is
   * kept inside the bounds of that parent.
   */
  private static YPoint computeBarycenter(final Node n, final LayoutGraph g, final IntNodePQ pq,
                                          final Grouping grouping) {
    double x = 0, y = 0;
    int degree = 0;
    for (NodeCursor nc = n.neighbors(); nc.ok(); nc.next()) {
      final Node nextNode = nc.node();
      // Nodes still in the queue have no final position yet; every other neighbor, unaffected or
      // already placed, counts with weight one.
      if (!pq.contains(nextNode)) {
        ++degree;
        x += g.getCenterX(nextNode);
        y += g.getCenterY(nextNode);
      }
    }

    // A null result means no neighbor is placed; the caller then uses the layout center, or the
    // parent center when clamped.
    final YPoint bary = degree == 0 ? null : new YPoint(x / degree, y / degree);

    //ensure bary is valid
    final Node parent = grouping == null ? null : grouping.getParent(n);
    if (parent != null) {
      final YDimension size = g.getSize(n);
      final YRectangle box = g.getRectangle(parent);
      // The parent box is shrunk by the node's own size so that the whole node, not only its
      // center, stays inside the group.
      return clampToRectangle(bary, shrinkRectangle(box, size));
    } else {
      return bary;
    }
  }

  //shrinks box by shrinkSize around its center, never below zero width or height
  private static YRectangle shrinkRectangle(final YRectangle box, final YDimension shrinkSize) {
    // Example: a 100x40 box and a 30x50 node give a 70x0 box centered in the original.
    final double w = Math.max(0, box.getWidth() - shrinkSize.getWidth());
    final double h = Math.max(0, box.getHeight() - shrinkSize.getHeight());
    final double cx = box.getX() + 0.5 * box.getWidth();
    final double cy = box.getY() + 0.5 * box.getHeight();
    return new YRectangle(cx - 0.5 * w, cy - 0.5 * h, w, h);
  }

  /**
   * Recursively places affected group nodes at the barycenter of their
   * unaffected neighbors and members and returns the number of nodes that
   * contributed to the barycenter.
   */
  private static int placeGroupMembers(
      final Node n, final LayoutGraph g,
      final Grouping grouping, final DataProvider affectedDP, final YPoint initalPosition) {
    int degree = 0;
    double x = 0, y = 0;
    // The root is passed as null; nothing is moved for it or for unaffected groups, but their
    // degree is still collected for their ancestors.
    final boolean updateGroup = n != null && affectedDP.getBool(n);
    if (updateGroup) {
      {
        //edges entering the group
        for (EdgeCursor ec = grouping.getEdgesGoingIn(n).edges(); ec.ok(); ec.next()) {
          final Edge e = ec.edge();
          if (!affectedDP.getBool(e.source())) {
            ++degree;
            x += g.getCenterX(e.source());
            y += g.getCenterY(e.source());
          }
        }

        //edges leaving the group
        for (EdgeCursor ec = grouping.getEdgesGoingOut(n).edges(); ec.ok(); ec.next()) {
          final Edge e = ec.edge();
          if (!affectedDP.getBool(e.target())) {
            ++degree;
            x += g.getCenterX(e.target());
            y += g.getCenterY(e.target());
          }
        }

        //edges at the group node itself
        for (EdgeCursor ec = n.edges(); ec.ok(); ec.next()) {
          final Edge e = ec.edge();
          final Node neighbor = e.opposite(n);
          // Self loops and edges to direct children are skipped; children are counted in the
          // member loop below.
          if (!e.isSelfLoop() && !affectedDP.getBool(neighbor) && grouping.getParent(neighbor) != n) {
            ++degree;
            x += g.getCenterX(neighbor);
            y += g.getCenterY(neighbor);
          }
        }
      }
    }

    for (NodeCursor nc = grouping.getChildren(n).nodes(); nc.ok(); nc.next()) {
      final Node child = nc.node();
      if (grouping.isGroupNode(child)) {
        // Inner groups are placed before their parent, so their updated centers feed into the
        // parent's barycenter.
        final int childDegree = placeGroupMembers(child, g, grouping, affectedDP, initalPosition);
        //weigh already placed node properly
        degree += childDegree;
        // A child group is weighted by how many nodes it averaged. Example: a child group from 3
        // nodes at x=10 and a plain child at x=50 give (30+50)/4 = 20.
        x += g.getCenterX(child) * childDegree;
        y += g.getCenterY(child) * childDegree;
      } else if (!affectedDP.getBool(child)) {
        ++degree;
        x += g.getCenterX(child);
        y += g.getCenterY(child);
      }
    }

    if (updateGroup) {
      // A group with no unaffected contact is put at the given initial position.
      final YPoint pos = degree == 0 ? initalPosition : new YPoint(x / degree, y / degree);
      g.setCenter(n, pos);
    }

    // Zero means nothing placed contributed; the parent then ignores this child's position.
    return degree;
  }

  private static void clampGroupNodes(final LayoutGraph g, final Grouping grouping, final DataProvider affectedDP) {
    // The list is processed top-down, so each group is clamped only after its parent got its final
    // bounds.
    final NodeList groupNodes = new NodeList(grouping.getChildren(grouping.getRoot()));
    while (!groupNodes.isEmpty()) {
      final Node n = groupNodes.popNode();
      if (!grouping.isGroupNode(n)) {
        continue;
      }
      //else
      final Node parent = grouping.getParent(n);

      //move an affected group node into the bounds of its parent
      if (affectedDP.getBool(n) && parent != null) {
        final YDimension size = g.getSize(n);
        final YRectangle box = g.getRectangle(parent);
        g.setCenter(n, clampToRectangle(g.getCenter(n), shrinkRectangle(box, size)));
      }

      //continue with all children of this group
      groupNodes.addAll(grouping.getChildren(n));
    }
  }

  private static YPoint clampToRectangle(final YPoint p, final YRectangle r) {
    if (r == null) {
      return p;
    }
    //else
    if (p == null) {
      // With no point, the center of the rectangle is used.
      return new YPoint(r.getX() + 0.5 * r.getWidth(), r.getY() + 0.5 * r.getHeight());
    }
    //else
    final double y = p.getY() < r.getY() ? r.getY() : (p.getY() > r.getY() + r.getHeight() ? r.getY() + r.getHeight() : p.getY());
    final double x = p.getX() < r.getX() ? r.getX() : (p.getX() > r.getX() + r.getWidth() ? r.getX() + r.getWidth() : p.getX());
    return new YPoint(x, y);
  }
}
