package y.layout.orthogonal.bend;

import java.awt.Dimension;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.layout.orthogonal.edgelabel.EdgeDirectionMap;
import y.layout.orthogonal.edgelabel.EdgeType;
import y.layout.orthogonal.edgelabel.LayoutContext;

/**
 * This class implements the {@link NodeCostProvider} interface. Placed nodes get
 * cells around their centers that leave room for their labels, and the grid unit
 * is subdivided into a number of steps so that these offsets fit on the grid.
 */
class GridNodeSizes implements NodeCostProvider {
  private LayoutContext layoutData;
  private NodeMap flagMap;
  private NodeMap cellSizeMap;
  private NodeMap offsetMap;
  private int gridSteps;
  private int gridUnit;
  private final EdgeDirectionMap edgeTypes;


  /**
   * Creates an instance for the specified grid unit size.
   *
   * @param gridUnit the basic unit size for the layout structure.
   * @param edgeTypes a map that holds the information on long edges
   */
  public GridNodeSizes(int gridUnit, EdgeDirectionMap edgeTypes) {
    this.gridUnit = gridUnit;
    this.edgeTypes = edgeTypes;
  }


  /**
   * Gets a value indicating whether long edges exist, that is, edges spanning multiple
   * cells in length.
   *
   * @param info the layout graph
   * @return {@code true} iff long edges exist
   */
  private boolean hasLongEdges(LayoutGraph info) {
    // A missing map means no long edges. Only non-fixed edge types with a positive length count.
    if (edgeTypes == null) {
      return false;
    }
    EdgeCursor ec = info.edges();
    while (ec.ok()) {
      Edge e = ec.edge();
      EdgeType et = edgeTypes.getEdgeType(e);
      if (et != null && !et.isFixed() && et.getLength() > 0) {
        return true;
      }
      ec.next();
    }
    return false;
  }

  /**
   * Must run before any getter. The three node maps created here are released only by dispose.
   */
  public void initialize(LayoutContext owner) {
    layoutData = owner;
    LayoutGraph info = (LayoutGraph) owner.getGraph();
    flagMap = info.createNodeMap();
    cellSizeMap = info.createNodeMap();
    offsetMap = info.createNodeMap();

    double minDist = gridUnit;

    DataProvider portInfo = info.getDataProvider(OrthogonalBendLayouter.PORT_DPKEY_NAME);
    DataProvider dimInfo = info.getDataProvider(NodeSpacing.MIN_DIST_DP_KEY);

    // gather node related information and find minimal grid scaling factor we want to use later
    for (NodeCursor nc = info.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      // Only real nodes are flagged as placed and get cell sizes and offsets. All others map to
      // false.
      int type = owner.isRealNode(node) ? 1 : 0;
      switch (type) {
        case 1: {
          flagMap.setBool(node, true);

          int[][] labelPositions = owner.getLabelPositions(node, null);
          int[] maxLabelDistances = new int[4];
          // A side with equal first and third positions uses that value directly. Otherwise the
          // larger one minus (1 - middle) is used, floored at 0. For example, 3 and 5 with middle
          // 0 give 4.
          for (int i = 0; i < 4; i++) {
            int a = labelPositions[i][0];
            int b = labelPositions[i][2];
            if (a == b) {
              maxLabelDistances[i] = a;
            } else {
              maxLabelDistances[i] = Math.max(0, (a >= b ? a : b) - (1 - labelPositions[i][1]));
            }
          }

          final int northPort = portInfo != null ? portInfo.getInt(node) : 0;
          int insetLeft = 0, insetTop = 0, insetRight = 0, insetBottom = 0;
          if (dimInfo != null) {
            NodeSpacing.NodeBox nb =
                (NodeSpacing.NodeBox) dimInfo.get(node);
            if (nb != null) {
              insetLeft = nb.getInsetLeft();
              insetTop = nb.getInsetTop();
              insetRight = nb.getInsetRight();
              insetBottom = nb.getInsetBottom();
            }
          }

          // north and south sides use the same distances to node border, other sides as well
          int northSouthDist = maxLabelDistances[1] > maxLabelDistances[3]
                               ? maxLabelDistances[1] : maxLabelDistances[3];
          int eastWestDist = maxLabelDistances[0] > maxLabelDistances[2]
                             ? maxLabelDistances[0] : maxLabelDistances[2];

          // half of the node size without insets is the space available for the associated labels
          double labelFacetWidth = (info.getWidth(node) - insetRight - insetBottom) / 2.0;
          double labelFacetHeight = (info.getHeight(node) - insetLeft - insetTop) / 2.0;
          // The port distance is clamped to the smaller facet, so subtracting it never drives that
          // facet below zero.
          int nodeSideDist = northPort;
          if (nodeSideDist > Math.min(labelFacetWidth, labelFacetHeight)) {
            nodeSideDist = (int) Math.floor(Math.min(labelFacetWidth, labelFacetHeight));
          }

          labelFacetWidth -= nodeSideDist;
          labelFacetHeight -= nodeSideDist;

          // compute scaling factor for grid unit size
          double stretchV = Integer.MAX_VALUE;
          double stretchH = Integer.MAX_VALUE;
          if (northSouthDist > 0) {
            stretchV = labelFacetHeight / northSouthDist;
          }
          if (stretchV < minDist) {
            minDist = stretchV;
          }
          if (eastWestDist > 0) {
            stretchH = labelFacetWidth / eastWestDist;
          }
          if (stretchH < minDist) {
            minDist = stretchH;
          }
          break;
        }
        default: {
          flagMap.setBool(node, false);
        }
      }
    }

    // make sure we do not leave value 0 which would affect the ceiling after...
    if (minDist == 0 || hasLongEdges(info)) {
      minDist = 1;
    }

    // now compute the grid scaling factor: an integer above 1, else the inverse of an integer
    double stretch;
    // For example, minDist 3.7 gives stretch 3, and minDist 0.3 gives 1 / ceil(3.33) = 0.25.
    if (minDist > 1) {
      stretch = Math.floor(minDist);
    } else {
      stretch = 1 / Math.ceil(1 / minDist);
    }

    // With gridUnit 10, stretch 3 gives ceil(3.33) = 4 steps and stretch 0.25 gives 40 steps.
    gridSteps = (int) Math.ceil(gridUnit / stretch);

    // place single node cells relative to respective node centers to match
    // the given actual compaction grid
    final double gridBase2 = (double) gridUnit / (double) gridSteps;
    for (NodeCursor nc = info.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      if (owner.isRealNode(node)) {
        final int northPort = portInfo != null ? portInfo.getInt(node) : 0;
        int insetLeft = 0, insetTop = 0, insetRight = 0, insetBottom = 0;
        if (dimInfo != null) {
          NodeSpacing.NodeBox
              nb = (NodeSpacing.NodeBox) dimInfo.get(node);
          if (nb != null) {
            insetLeft = nb.getInsetLeft();
            insetTop = nb.getInsetTop();
            insetRight = nb.getInsetRight();
            insetBottom = nb.getInsetBottom();
          }
        }

        // Cell size in grid units is always even and covers the whole node. For example, width 25
        // with gridUnit 10 gives ceil(1.25) * 2 = 4.
        int w = (int) Math.ceil((info.getWidth(node) / 2d) / gridUnit) * 2;
        int h = (int) Math.ceil((info.getHeight(node) / 2d) / gridUnit) * 2;
        double pw = info.getWidth(node) / 2d;
        double ph = info.getHeight(node) / 2d;

        int nodeSideDist = northPort;
        // This repeats the clamp from the first pass and must stay identical to it, or offsets
        // disagree with the chosen step count.
        if (nodeSideDist > Math.min((2.0 * pw - insetRight - insetBottom) / 2.0, (2.0 * ph - insetLeft - insetTop) / 2.0)) {
          nodeSideDist = (int) Math.floor(Math.min((2.0 * pw - insetRight - insetBottom) / 2.0, (2.0 * ph - insetLeft - insetTop) / 2.0));
        }

        // Half the cell in steps (exact, since w is even) minus half the node in steps. For
        // example, w 4, 4 steps, pw 12.5, step 2.5 and no port distance give 8 - 5 = 3.
        int oX = (int) ((w * gridSteps) / 2 - Math.floor((pw - nodeSideDist) / gridBase2));
        int oY = (int) ((h * gridSteps) / 2 - Math.floor((ph - nodeSideDist) / gridBase2));
        offsetMap.set(node, new Dimension(oX, oY));
        cellSizeMap.set(node, new Dimension(w, h));
      }
    }
  }

  public boolean isFlipEnabled() {
    return false;
  }

  /**
   * Valid only for nodes where isPlaced is true. No other node has an offset entry.
   */
  public int getLabelWidth(Node node) {
    return ((Dimension) offsetMap.get(node)).width;
  }

  public int getLabelHeight(Node node) {
    return ((Dimension) offsetMap.get(node)).height;
  }

  public boolean isPlaced(Node node) {
    return flagMap.getBool(node);
  }

  /**
   * Same precondition as the label getters: only placed nodes have a cell size entry.
   */
  public int getWidth(Node node) {
    return ((Dimension) cellSizeMap.get(node)).width;
  }

  public int getHeight(Node node) {
    return ((Dimension) cellSizeMap.get(node)).height;
  }

  public boolean isMovable(Node node) {
    return isPlaced(node);
  }

  /**
   * The cost of one grid unit equals the number of steps it was split into.
   */
  public double getUnitCost() {
    return gridSteps;
  }

  public int getSpacing() {
    return 1;
  }

  public boolean isOverlapAllowed() {
    return true;
  }

  /**
   * Releases the maps created by initialize, so call it once and only after initialize.
   */
  public void dispose() {
    layoutData.getGraph().disposeNodeMap(flagMap);
    layoutData.getGraph().disposeNodeMap(cellSizeMap);
    layoutData.getGraph().disposeNodeMap(offsetMap);
  }
}
