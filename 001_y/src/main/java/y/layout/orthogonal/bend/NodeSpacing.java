package y.layout.orthogonal.bend;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YList;
import y.geom.YDimension;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.orthogonal.edgelabel.EdgeDirection;

/**
 * This class organizes the final spacing of nodes on a grid. For every node
 * extra space can be added on each side. The nodes are then enlarged by that extra
 * space and moved a bit, such that the edges remain straight.
 * At the end of the layout these distances are reset such that the nodes have
 * their original size.
 */
public class NodeSpacing {
  /** DataProvoder key for the {@link NodeBox} information. */
  public static final String MIN_DIST_DP_KEY = "MIN_DIST_DP_KEY";

  /** The epsilon error factor for all comparisons. */
  private static final double EPSILON = 1.0e-6;

  private LayoutGraph graph;
  private int gridSize;
  private NodeMap nodeBoxes;
  private EdgeMap sourceSides;
  private EdgeMap targetSides;
  private EdgeMap sourcePoints;
  private EdgeMap targetPoints;

  /**
   * Creates an instance for edges with the specified grid info and graph.
   */
  public NodeSpacing(LayoutGraph g, int gridSize) {
    this.graph = g;
    this.gridSize = gridSize;

    sourceSides = graph.createEdgeMap();
    targetSides = graph.createEdgeMap();
    sourcePoints = graph.createEdgeMap();
    targetPoints = graph.createEdgeMap();

    nodeBoxes = graph.createNodeMap();
    // Registering the box map under this key lets GridNodeSizes read the padded insets.
    // disposeMaps removes it again.
    graph.addDataProvider(MIN_DIST_DP_KEY, nodeBoxes);
  }


  /**
   * Construct a new instance of NodeBox and associate it with the given node.
   * This method can be used to calculate the needed space for a particular node.
   *
   * @param node
   *            A referenced node
   * @param top
   *            The top inset
   * @param left
   *            The left inset
   * @param right
   *            The right inset
   * @param bottom
   *            The bottom insets
   * @return A new instance of NodeBox, associated with the given node and used
   *         insets
   */
  public NodeBox createBox(Node node, double top, double left, double right, double bottom) {
    if (nodeBoxes == null) {
      return null;
    }

    NodeBox box = new NodeBox(node, top, left, right, bottom);
    nodeBoxes.set(node, box);
    // The box captured the original size in its constructor, so enlarging the node afterwards lets
    // applyLayout restore it.
    graph.setSize(node, box.getOuterSize());
    return box;
  }


  private void disposeMaps() {
    graph.disposeEdgeMap(sourceSides);
    graph.disposeEdgeMap(targetSides);
    graph.disposeEdgeMap(sourcePoints);
    graph.disposeEdgeMap(targetPoints);

    graph.removeDataProvider(MIN_DIST_DP_KEY);
    graph.disposeNodeMap(nodeBoxes);
  }


  /**
   * Gives the direction the edge leaves its source (first) or target end, from the first two path
   * points. Steps within EPSILON in x count as vertical.
   */
  private EdgeDirection computeSide(Edge e, boolean first) {
    YList path = graph.getPathList(e);
    if (!first) {
      path.reverse();
    }
    YPoint p1 = (YPoint) path.pop();
    YPoint p2 = (YPoint) path.pop();

    if (Math.abs(p1.getX() - p2.getX()) < EPSILON) {
      if (p1.getY() < p2.getY()) {
        return EdgeDirection.SOUTH;
      } else {
        return EdgeDirection.NORTH;
      }
    } else {
      if (p1.getX() < p2.getX()) {
        return EdgeDirection.EAST;
      } else {
        return EdgeDirection.WEST;
      }
    }
  }


  /**
   * Propagates the reserve space values to the graph.
   */
  public void applyToGraph() {
    if (nodeBoxes == null) {
      return;
    }

    // Sides and end points of every edge are recorded before any node shrinks, because applyLayout
    // moves nodes and reads these maps.
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      sourceSides.set(e, computeSide(e, true));
      targetSides.set(e, computeSide(e, false));
      sourcePoints.set(e, graph.getSourcePointAbs(e));
      targetPoints.set(e, graph.getTargetPointAbs(e));
    }

    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      final Node n = nc.node();
      final NodeBox box = (NodeBox) nodeBoxes.get(n);
      if (box != null) {
        box.applyLayout();
      }
    }

    // The maps and data provider are gone after this, so applyToGraph can run only once per
    // instance.
    disposeMaps();
  }

  /**
   * Instances of this class are used to store information about how long edges
   * that are connected to the node associated with the NodeBox should be shifted.
   *
   */
  class NodeBox {
    /**
     * Going by the shifts in applyLayout and by getOuterSize, index 0 is the north margin, 1
     * south, 2 west and 3 east.
     */
    private static final byte SIDE_LEFT = 0;
    private static final byte SIDE_TOP = 1;
    private static final byte SIDE_RIGHT = 2;
    private static final byte SIDE_BOTTOM = 3;
    private Node node;
    private int[] insets;
    private YDimension originalSize;

    public NodeBox(Node n, double top, double left, double right, double bottom) {
      node = n;
      insets = new int[4];
      // Insets are rounded up, negative values become 0, and each is padded up to a multiple of
      // gridSize.
      int il = Math.max(0, (int) Math.ceil(top));
      int it = Math.max(0, (int) Math.ceil(bottom));
      int ir = Math.max(0, (int) Math.ceil(left));
      int ib = Math.max(0, (int) Math.ceil(right));
      int pl = il % gridSize == 0 ? 0 : gridSize - (il % gridSize);
      int pt = it % gridSize == 0 ? 0 : gridSize - (it % gridSize);
      // If a pair sums to an odd number of grid units, the side with the smaller padding gets one
      // more gridSize. For example, with gridSize 10, 5 and 12 pad to 10 and 20, then the first
      // becomes 20, giving 4 units.
      if ((il + pl + it + pt) / gridSize % 2 == 1) {
        if (pl > pt) {
          pt += gridSize;
        } else {
          pl += gridSize;
        }
      }
      int pr = ir % gridSize == 0 ? 0 : gridSize - (ir % gridSize);
      int pb = ib % gridSize == 0 ? 0 : gridSize - (ib % gridSize);
      if ((ir + pr + ib + pb) / gridSize % 2 == 1) {
        if (pr > pb) {
          pb += gridSize;
        } else {
          pr += gridSize;
        }
      }
      insets[SIDE_LEFT] = il + pl;
      insets[SIDE_TOP] = it + pt;
      insets[SIDE_RIGHT] = ir + pr;
      insets[SIDE_BOTTOM] = ib + pb;

      originalSize = graph.getSize(node);
    }

    public int getInsetLeft() {
      return insets[SIDE_LEFT];
    }

    public int getInsetTop() {
      return insets[SIDE_TOP];
    }

    public int getInsetRight() {
      return insets[SIDE_RIGHT];
    }

    public int getInsetBottom() {
      return insets[SIDE_BOTTOM];
    }

    /**
     * Adds insets to the current graph size, so it must be called before the node is enlarged, or
     * the insets count twice.
     */
    public YDimension getOuterSize() {
      LayoutGraph graph = (LayoutGraph) node.getGraph();
      double w = graph.getWidth(node);
      double h = graph.getHeight(node);
      for (int i = 0; i < insets.length; i++) {
        if (i == 0 || i == 1) {
          h += insets[i];
        } else {
          w += insets[i];
        }
      }
      return new YDimension(w, h);
    }

    public YDimension getOriginalSize() {
      return originalSize;
    }

    public boolean hasInsets() {
      for (int i = 0; i < insets.length; i++) {
        if (insets[i] > 0) {
          return true;
        }
      }
      return false;
    }

    public void applyLayout() {
      // A box with all-zero insets leaves the node and its edge ends untouched.
      if (!hasInsets()) {
        return;
      }

      // The node returns to its original size, shifted by its west and north margins. Each edge
      // end then moves inward by the margin on the side it leaves.
      YPoint v = NodeSpacing.this.graph.getLocation(node);
      final YPoint loc = new YPoint(
          v.getX() + getInsetRight(),
          v.getY() + getInsetLeft()
      );
      NodeSpacing.this.graph.setSize(node, originalSize);
      NodeSpacing.this.graph.setLocation(node, loc);

      for (EdgeCursor ec = node.outEdges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        YPoint sp = (YPoint) sourcePoints.get(e);
        EdgeDirection sds = (EdgeDirection) sourceSides.get(e);
        boolean northSide = sds.isSame(EdgeDirection.NORTH);
        if (northSide) {
          NodeSpacing.this.graph.setSourcePointAbs(e, new YPoint(sp.getX(), sp.getY() + getInsetLeft()));
        } else if (sds.isSame(EdgeDirection.SOUTH)) {
          NodeSpacing.this.graph.setSourcePointAbs(e, new YPoint(sp.getX(), sp.getY() - getInsetTop()));
        } else if (sds.isSame(EdgeDirection.WEST)) {
          NodeSpacing.this.graph.setSourcePointAbs(e, new YPoint(sp.getX() + getInsetRight(), sp.getY()));
        } else if (sds.isSame(EdgeDirection.EAST)) {
          NodeSpacing.this.graph.setSourcePointAbs(e, new YPoint(sp.getX() - getInsetBottom(), sp.getY()));
        }
      }

      for (EdgeCursor ec = node.inEdges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        YPoint tp = (YPoint) targetPoints.get(e);
        EdgeDirection tds = (EdgeDirection) targetSides.get(e);
        if (tds.isSame(EdgeDirection.NORTH)) {
          NodeSpacing.this.graph.setTargetPointAbs(e, new YPoint(tp.getX(), tp.getY() + getInsetLeft()));
        } else if (tds.isSame(EdgeDirection.SOUTH)) {
          NodeSpacing.this.graph.setTargetPointAbs(e, new YPoint(tp.getX(), tp.getY() - getInsetTop()));
        } else if (tds.isSame(EdgeDirection.WEST)) {
          NodeSpacing.this.graph.setTargetPointAbs(e, new YPoint(tp.getX() + getInsetRight(), tp.getY()));
        } else if (tds.isSame(EdgeDirection.EAST)) {
          NodeSpacing.this.graph.setTargetPointAbs(e, new YPoint(tp.getX() - getInsetBottom(), tp.getY()));
        }
      }
    }
  }
}
