/*
 * Picks an anchor point near a bundle's source node so that the bundle's edges leave the node
 * through as little clutter as possible. computeNodeAnchor first trial-routes every bundle edge
 * with the router's path search and keeps the partition cells each path crosses. It then builds a
 * search region around the node, or inside the group's inner bounds when all edges stay in the
 * group. It also collects obstacle rectangles: nodes, halos, clearance boxes, and segments and
 * labels of edges that are not routed. The region is split into 15-unit cells, a sweep counts how
 * each cell overlaps those rectangles, and the best-scoring cell is clamped toward the region's
 * target point and snapped to the grid. The excludedNodes map, filled by addNodeObstacle, makes
 * marked nodes count as non-groups without parent or descendants; disposeExcludedNodes must
 * release it once the helper is no longer used.
 */
package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YList;
import y.geom.IntersectionAlgorithm;
import y.geom.LineSegment;
import y.geom.PlaneObject;
import y.geom.YInsets;
import y.geom.YLineSegmentCursor;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.geom.YVector;
import y.layout.EdgeLabelLayout;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.NodeHalo;
import y.layout.NodeLayout;
import y.layout.PortCandidate;
import y.layout.PortConstraint;
import y.layout.grouping.Grouping;
import y.layout.grouping.GroupingKeys;

/**
 * 处理边避障和端点锚点计算
 */
class PolylineObstacleHelper {

  /**
   * True for nodes registered through addNodeObstacle; for those nodes parentNode gives null,
   * isRoutableGroup gives false, descendantsOf gives an empty list, and allInsideGroup falls back
   * to rectangle containment.
   */
  private NodeMap excludedNodes;
  private EdgeRouter router;
  private Grouping grouping;

  /**
   * The node map is created on the given graph, so disposeExcludedNodes must later be called with
   * that same graph to release it.
   */
  PolylineObstacleHelper(LayoutGraph graph, Grouping grouping, EdgeRouter router) {
    this.router = router;
    this.grouping = grouping;
    this.excludedNodes = graph.createNodeMap();
  }

  void disposeExcludedNodes(LayoutGraph graph) {
    graph.disposeNodeMap(excludedNodes);
  }

  /**
   * 计算节点上的最佳锚点，使边穿过最少数量的障碍物。
   * 先对每条边做一次试探性路由并收集其经过的分区单元，再对搜索区域内的网格单元按重叠情况打分。
   *
   * @param bundle 边束
   * @param graph 图布局
   * @param bm 边束管理器
   * @param spacing 节点间距
   * @return 计算出的锚点坐标
   */
  YPoint computeNodeAnchor(EdgeBundle bundle, final LayoutGraph graph,
                            final RoutingBundleManager bm, final double spacing) {
    // Populate list of Obstacle Cell Lists...
    final List[] obstaclesCellLists;
    {
      // One cell list per bundle edge, filled in edge-cursor order; the array is sized from
      // getEdges().size(), so the cursor must visit exactly that many edges.
      obstaclesCellLists = new List[bundle.getEdges().size()];
      int idx = 0;
      EdgeCursor outEG = bundle.getEdges().edges();
      while (outEG.ok()) {
        final Edge cE = outEG.edge();
        obstaclesCellLists[idx++] = collectCellsForEdge(cE);
        outEG.next();
      }
    }

    // 计算边界
    final SearchRegion searchRegion = createSearchRegion(bundle, graph, bm, spacing);

    // Obstacles are gathered against the finished search region, so the region must be built
    // first.
    final List obstacles = collectObstacles(bundle, graph, bm, spacing, searchRegion);

    // The source node's centre is passed along so that a chosen cell spanning the centre's x or y
    // keeps that coordinate.
    final YPoint bestAnchor = findBestAnchor(bundle.getSource(), obstaclesCellLists, graph, obstacles,
        searchRegion);
    return bestAnchor;
  }

  /**
   * 为节点添加障碍物
   */
  void addNodeObstacle(Node node, LayoutGraph graph, DynamicObstacleDecomposition od) {
    final YRectangle nodeBB = graph.getRectangle(node);
    // The node's plain rectangle, without halo, becomes the partition obstacle.
    Obstacle nodeObstacle = this.router.getPartition().createObstacle(nodeBB, node);
    if (od != null) {
      od.addObstacle(nodeObstacle, 0);
    }
    // The node is marked even when od is null, so later group and ancestry queries for it change
    // either way.
    this.excludedNodes.setBool(node, true);
  }

  private List collectCellsForEdge(Edge edge) {
    // 对单条边做一次路径搜索，返回其经过的分区单元
    final PathSearch search = router.getPathSearch();
    // A fresh context per edge, so each trial search sees only its own current edge.
    final PathSearchContext context = new PathSearchContext(search, search.configuration);
    context.setCurrentEdge(edge);
    final PathSearch.PathFinder pathFinder = search.createPathFinder();
    // 搜索期间临时改变该选项，之后恢复原值
    final boolean previous = pathFinder.isQuick();
    // Quick mode is switched on only when the router's maximum duration exceeds 100, and the
    // previous flag is put back right after the search.
    pathFinder.setQuick(search.configuration.getEdgeRouter().getMaximumDuration() > 100L);
    final Path path = pathFinder.find(context);
    pathFinder.setQuick(previous);
    // When no path is found, find yields null and the edge contributes an empty cell list.
    return cellsOfPath(path);
  }

  private static List cellsOfPath(Path path) {
    final ArrayList cells = new ArrayList();
    if (path == null) {
      return cells;
    }

    // A cell entered several times is listed several times; findBestAnchor drops such duplicates
    // through its memberItems set.
    Iterator it = path.getEntrances().iterator();
    while (it.hasNext()) {
      final CellEntrance entrance = (CellEntrance) it.next();
      cells.add(entrance.getCell());
    }
    return cells;
  }

  private YPoint findBestAnchor(Node node, List[] obstaclesList, LayoutGraph graph,
                                           List obstacles, SearchRegion searchRegion) {
    // 创建障碍物项目的列表
    YList obstacleItems = new YList();
    // The fixed obstacles go in first; trial-path cells and grid cells follow, and all of them
    // share one list for the sweep.
    obstacleItems.addAll(obstacles);

    // 收集 Cell Lists 中与 SearchRegion 相交的单元
    {
      final Set memberItems = new HashSet();
      for (int i = 0; i < obstaclesList.length; ++i) {
        final List cellList = obstaclesList[i];
        for (Iterator it = cellList.iterator(); it.hasNext();) {
          final PartitionCell cell = (PartitionCell) it.next();
          // memberItems.add returns false for a cell already taken, so a partition cell crossed by
          // several edges still counts as one overlap per grid cell.
          if (YRectangle.intersects(cell.getBounds(), searchRegion) && memberItems.add(cell)) {
            obstacleItems.add(new ObstacleItem(cell));
          }
        }
      }
    }

    {
      // 在区域中创建单元格
      final List cells = searchRegion.splitIntoGridCells();
      // The grid-cell items are kept in an array as well, because their overlap counters are read
      // back after the sweep.
      final ObstacleItem[] cellItems = new ObstacleItem[cells.size()];
      {
        // 初始化新创建的单元格成本
        int idx = 0;
        for (Iterator it = cells.iterator(); it.hasNext();) {
          final YRectangle rect = (YRectangle) it.next();
          final double cost = searchRegion.cost(rect);
          cellItems[idx] = new ObstacleItem(rect, cost);
          obstacleItems.add(cellItems[idx]);
          idx++;
        }

        // The sweep reports each overlapping pair to IntersectionCounter; it has to run after
        // every item is in the list, or cells would miss overlaps.
        IntersectionAlgorithm.intersect(obstacleItems, new IntersectionCounter());
      }

      // 遍历单元格并确定得分最高的单元格
      {
        ObstacleItem bestItem = null;
        // Every real score exceeds this start value, so the first cell always becomes a candidate;
        // the strict comparison keeps the earliest cell on ties, which is the leftmost column and
        // then the top row.
        double bestProfit = -Double.MAX_VALUE;

        for (int i = 0; i < cellItems.length; ++i) {
          final ObstacleItem item = cellItems[i];
          final double profit = obstacleScore(item);

          if (profit > bestProfit) {
            bestItem = item;
            bestProfit = profit;
          }
        }

        YPoint rn = graph.getCenter(node);

        // bestItem stays null only when the region splits into no cells, for example when its
        // width or height is zero.
        if (bestItem == null) {
          return clampToRectangle(searchRegion, searchRegion.getTargetPoint(), rn);
        } else {
          return clampToRectangle(bestItem.getBoundingBox(), searchRegion.getTargetPoint(), rn);
        }
      }
    }
  }

  /**
   * 计算给定 ObstacleItem 的分数。分数越高，使用的锚点越好。
   *
   * @param item ObstacleItem
   * @return 给定项目的分数
   */
  private static double obstacleScore(ObstacleItem item) {
    // 与节点或标签重叠时得分为负，与晕圈或边线段重叠时得分较低
    if (item.groupOverlaps > 0) {
      return -item.groupOverlaps;
    } else if (item.haloOverlaps > 0) {
      // Example: 3 halo overlaps score 7; 10 or more score 0.
      return Math.max(0, 10 - item.haloOverlaps);
    } else {
      // Example: cost 5 with no trial-path overlaps gives max(11, 995) = 995, capped at 1000; cost
      // 5 with 2 overlaps gives 1075, uncapped, so cells on trial paths beat free cells.
      final double base = Math.max(11.0d, 1000.0d - item.cost + item.partitionOverlaps * 40);
      return item.partitionOverlaps == 0 ? Math.min(1000, base) : base;
    }
  }

  /**
   * 将候选点限制到矩形内。
   *
   * @param rectangle      要限制到的矩形
   * @param preferredPoint 候选点
   * @param nodeCenter     节点中心
   * @return 限制在矩形内的点，存在网格时尽量对齐到网格
   */
  private YPoint clampToRectangle(YRectangle rectangle, YPoint preferredPoint, YPoint nodeCenter) {
    // Each axis is handled on its own: the node centre's coordinate is kept when it lies within
    // the rectangle's span (edges inclusive), otherwise the preferred coordinate is clamped into
    // the span. Example: span x 100..115, centre x 120, preferred x 90 gives x = 100.
    double xCoord, yCoord;

    // 节点中心的坐标落在矩形范围内时直接采用
    if (!(rectangle.getY() > nodeCenter.getY() || rectangle.getY() + rectangle.getHeight() < nodeCenter
        .getY())) {
      yCoord = nodeCenter.getY();
    } else if (preferredPoint.getY() < rectangle.getY()) {
      yCoord = rectangle.getY();
    } else if (preferredPoint.getY() > rectangle.getY() + rectangle.getHeight()) {
      yCoord = rectangle.getY() + rectangle.getHeight();
    } else {
      yCoord = preferredPoint.getY();
    }

    // 节点中心的坐标落在矩形范围内时直接采用
    if (!((rectangle.getX() > nodeCenter.getX()) || (rectangle.getX() + rectangle.getWidth() < nodeCenter
        .getX()))) {
      xCoord = nodeCenter.getX();
    } else if (preferredPoint.getX() < rectangle.getX()) {
      xCoord = rectangle.getX();
    } else if (preferredPoint.getX() > rectangle.getX() + rectangle.getWidth()) {
      xCoord = rectangle.getX() + rectangle.getWidth();
    } else {
      xCoord = preferredPoint.getX();
    }

    YPoint result = new YPoint(xCoord, yCoord);
    // Snapping searches only inside the same rectangle; if no grid coordinate fits there, the
    // unsnapped point is returned.
    if (router.getGrid() != null) {
      final YPoint aligned = snapToGrid(result, rectangle);
      if (aligned != null) {
        result = aligned;
      }
    }

    return result;
  }

  /**
   * Averages endpoint positions. Without fixPartnersAccess it uses the first edge's own-node end
   * plus every opposite end. With it, it first averages the opposite ends, then adds one own-node
   * port point and averages again.
   */
  private YPoint averageAnchor(EdgeBundle bundle, LayoutGraph graph, RoutingBundleManager bm,
                                 boolean fixPartnersAccess) {
    final Node node = bundle.getSource();
    final EdgeList outEG = bundle.getEdges();
    double xSum = 0;
    double ySum = 0;
    int count = 0;

    if (!fixPartnersAccess) {
      // 包含第一条边在本节点一侧的端点
      final YPoint p = edgeEndpoint(node, outEG.firstEdge(), graph, bm, true);
      xSum += p.getX();
      ySum += p.getY();
      count++;
    }

    // 所有边在对端的端点
    for (EdgeCursor ec = outEG.edges(); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();
      // For the opposite end a bend point, when present, replaces the port or centre.
      final YPoint p = edgeEndpoint(edge.opposite(node), edge, graph, bm, false);
      xSum += p.getX();
      ySum += p.getY();
      count++;
    }

    YPoint anchor = new YPoint(xSum / count, ySum / count);

    if (fixPartnersAccess) {
      final Node s = node;

      // 用第一条边在本节点上的端口位置修正锚点
      final Edge edge = outEG.firstEdge();
      // The first anchor average serves as the reference centre, so a side-only port is placed in
      // line with it. Example: partners at (0,0) and (100,0) give (50,0); a port at (50,60) then
      // yields (50,20).
      YPoint p = portPoint(s, edge, graph, bm, anchor);
      if (p == null) {
        YRectangle nr = graph.getRectangle(s);
        if (nr.contains(anchor)) {
          YPoint q;
          // An anchor inside the node is moved to the nearer horizontal border and the nearer
          // vertical border, and the closer of the two wins. On a tie the vertical border is
          // taken: node (0,0,100x40) and anchor (10,30) give (0,30).
          if (anchor.getY() - nr.getY() < nr.getHeight() * 0.5) {
            q = new YPoint(anchor.getX(), nr.getY());
          } else {
            q = new YPoint(anchor.getX(), nr.getY() + nr.getHeight());
          }

          YPoint r;
          if (anchor.getX() - nr.getX() < nr.getWidth() * 0.5) {
            r = new YPoint(nr.getX(), anchor.getY());
          } else {
            r = new YPoint(nr.getX() + nr.getWidth(), anchor.getY());
          }

          if (YPoint.distance(anchor, q) < YPoint.distance(anchor, r)) {
            p = q;
          } else {
            p = r;
          }
        } else {
          // The node centre always lies in its own rectangle on both axes, so this returns the
          // centre, snapped to a grid point inside the node when a grid exists.
          p = clampToRectangle(nr, anchor, graph.getCenter(s));
        }
      }
      xSum += p.getX();
      ySum += p.getY();
      count++;

      anchor = new YPoint(xSum / count, ySum / count);
    }

    return anchor;
  }

  // 255 表示没有确定的一侧
  private static int sideOfNode(EdgeBundle bundle, RoutingBundleManager bm) {
    // Edges are checked in cursor order, and the first one with a determined side decides for the
    // whole bundle.
    int result = 255;

    for (EdgeCursor ec = bundle.getEdges().edges(); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();
      final boolean atSource = edge.source() == bundle.getSource();
      result = sideOfEdge(edge, atSource, bm);
      if (result != 255) {
        return result;
      }
    }

    return result;
  }

  private static int sideOfEdge(Edge edge, boolean atSource, RoutingBundleManager bm) {
    // A port constraint takes priority over port candidates and is returned whatever its side
    // value.
    final PortConstraint portConstraint = bm.getPortConstraint(edge, atSource);
    if (portConstraint != null) {
      return portConstraint.getSide();
    }

    final Collection portCandidates = bm.getPortCandidates(edge, atSource);
    if (portCandidates == null) {
      return 255;
    }

    // All candidates must share one direction; any disagreement, or an empty collection, gives
    // 255.
    int result = 255;
    for (Iterator it = portCandidates.iterator(); it.hasNext();) {
      PortCandidate pc = (PortCandidate) it.next();
      int cSide = pc.getDirection();
      if (result == 255) {
        result = cSide;
      } else if (result != cSide) {
        return 255;
      }
    }
    return result;
  }

  /**
   * Example: a 100x80 group at (0,0) with insets of 10 on every side gives (10,10,80,60); without
   * an insets provider or entry the plain rectangle is returned.
   */
  private static YRectangle nodeBoundsWithInsets(LayoutGraph graph, Node forNode) {
    YRectangle nodeBB = graph.getRectangle(forNode);
    final DataProvider insetsMap = graph.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
    final YInsets insets = insetsMap == null ? null : (YInsets) insetsMap.get(forNode);
    if (insets == null) {
      return nodeBB;
    } else {
      return new YRectangle(nodeBB.getX() + insets.left, nodeBB.getY() + insets.top,
                            nodeBB.getWidth() - insets.left - insets.right,
                            nodeBB.getHeight() - insets.top - insets.bottom);
    }
  }

  private SearchRegion createSearchRegion(EdgeBundle bundle, LayoutGraph graph, RoutingBundleManager bm,
                                      double spacing) {

    final Node s = bundle.getSource();
    final YRectangle nodeBB = graph.getRectangle(s);

    SearchRegion sb;

    // When every edge stays inside the group, the search region is the group's inner area and the
    // target point is the averaged anchor.
    if (allInsideGroup(bundle, bm, graph)) {
      // 平均锚点将停留在当前的 nodeRect
      YPoint anchor = averageAnchor(bundle, graph, bm, true);

      // 搜索区域为去掉内边距的组节点矩形
      sb = new SearchRegion(nodeBoundsWithInsets(graph, s), anchor, nodeBB);
    } else {
      YPoint anchor = averageAnchor(bundle, graph, bm, false);

      YRectangle nodeHaloBox = NodeHalo.getHaloBox(graph, s);

      // Example: halo box (0,0,40x30), spacing 10 and clearance 50 give distance 50 and a region
      // from (-80,-80) to (120,110).
      double distance = Math.max(spacing, clearanceFor(bundle, graph, bm));
      double minX = nodeHaloBox.getX() - distance - 30.0d;
      double maxX = nodeHaloBox.getX() + nodeHaloBox.getWidth() + distance + 30.0d;
      double minY = nodeHaloBox.getY() - distance - 30.0d;
      double maxY = nodeHaloBox.getY() + nodeHaloBox.getHeight() + distance + 30.0d;

      // 搜索区域扩展到包含平均锚点
      if (!bundle.isSelected()) {
        minX = Math.min(minX, anchor.getX());
        maxX = Math.max(maxX, anchor.getX());
        minY = Math.min(minY, anchor.getY());
        maxY = Math.max(maxY, anchor.getY());
      }

      // 如果在关注的端点上存在端口约束(PortConstraint)
      // 我们只想选择落在节点正确一侧的锚点
      final int portSide = sideOfNode(bundle, bm);
      // Port-side clipping comes after the anchor expansion, so it overrides it, for example
      // keeping only the area above the halo for NORTH.
      if (portSide == PortConstraint.NORTH) {
        maxY = nodeHaloBox.getY();
      } else if (portSide == PortConstraint.SOUTH) {
        minY = nodeHaloBox.getY() + nodeHaloBox.getHeight();
      } else if (portSide == PortConstraint.WEST) {
        maxX = nodeHaloBox.getX();
      } else if (portSide == PortConstraint.EAST) {
        minX = nodeHaloBox.getX() + nodeHaloBox.getWidth();
      }

      // 可能想要限制可能的建议区域，这样当节点位于组内时
      // 就不会延伸到组节点之外，这将否定组节点的边界
      final Node parentNode = parentNode(s);
      // Clipping to the parent's inner bounds comes last, and only when those bounds intersect the
      // node.
      if (parentNode != null) {
        final YRectangle parentBB = nodeBoundsWithInsets(graph, parentNode);
        if (YRectangle.intersects(parentBB, nodeBB)) {
          minX = Math.max(minX, parentBB.getX());
          minY = Math.max(minY, parentBB.getY());
          maxX = Math.min(maxX, parentBB.getX() + parentBB.getWidth());
          maxY = Math.min(maxY, parentBB.getY() + parentBB.getHeight());
        }
      }

      YPoint center = graph.getCenter(s);
      // This is the distance from the centre to the top-left corner, which is half the diagonal.
      double r = YPoint.distance(center, nodeBB.getLocation()); // 节点矩形的外接圆半径

      // 沿中心指向锚点的方向，取外接圆之外 distance 处的点
      YPoint cutPoint = center;
      {
        // The vector points from the centre to the anchor. If anchor and centre coincide the
        // direction is undefined.
        YVector v = new YVector(center, anchor);
        v.norm();
        v.scale(r + distance);
        // Example: node (0,0,60x80) has centre (30,40) and r = 50; with distance 50 and the anchor
        // straight to the right, cutPoint is (130,40).
        cutPoint = YVector.add(center, v);
      }

      sb = new SearchRegion(minX, minY, maxX - minX, maxY - minY, cutPoint, nodeBB);
    }

    return sb;
  }

  /**
   * A search rectangle with a target point and target box (the node's bounds); mid is the box's
   * centre. cost ranks grid cells, and lower is better.
   */
  private class SearchRegion extends YRectangle {
    private final static double DISTANCE_LIMIT = 1000.0d;

    private final static double base = 5d;
    private final static double outOfTargetPtExternalPen = 10d;
    private final static double outOfTargetPtInternalPen = 500d;
    private final static double badGridPen = 100d;
    private final static double tooFarFromTargetPen = 25d;
    private final static double GRID_FIELD_SIZE = 15;

    private final YPoint targetPoint;
    private final YRectangle targetBox;
    private final YPoint mid;

    SearchRegion(YRectangle parentRectangle, YPoint targetPoint, YRectangle targetBox) {
      super(parentRectangle.getLocation(), parentRectangle);
      this.targetPoint = targetPoint;
      this.targetBox = targetBox;
      mid = new YPoint(targetBox.getX() + targetBox.getWidth() * 0.5,
                              targetBox.getY() + targetBox.getHeight() * 0.5);
    }

    SearchRegion(double x, double y, double width, double height, YPoint targetPoint,
                 YRectangle targetBox) {
      super(x, y, width, height);
      this.targetPoint = targetPoint;
      this.targetBox = targetBox;
      mid = new YPoint(targetBox.getX() + targetBox.getWidth() * 0.5,
                              targetBox.getY() + targetBox.getHeight() * 0.5);
    }

    /**
     * Adds penalties and then subtracts up to base for closeness. Example: no grid, no side
     * penalties, a cell crossing a centre line at distance 0 gives 5 - 5 = 0. At distance 600 the
     * subtraction is 400*5/1000 = 2, leaving 3.
     */
    double cost(YRectangle r) {
      double result = 0.0d;

      // 网格比搜索单元粗时，单元内没有网格点则加罚
      final Grid grid = PolylineObstacleHelper.this.router.getGrid();
      if (grid != null) {
        final double gridSpacing = grid.getSpacing();
        if (gridSpacing > GRID_FIELD_SIZE) {
          // Skipped for spacing up to 15, because a full 15-unit cell then always contains a
          // multiple of the spacing on each axis; null means no grid coordinate fits inside this
          // cell.
          YPoint p = snapToGrid(r.getLocation(), r);
          if (p == null) {
            result += badGridPen;
          }
        }
      }


      // 如果 SearchRegion 的 targetPoint 位于 TargetBox 的一侧，而单元位于另一侧，则按一定成本惩罚
      // 这样做是为了避免区域穿过节点
      if (targetPoint.getX() > targetBox.getX() + targetBox.getWidth() && r.getX() < targetBox.getX() + targetBox.getWidth()) {
        result += tooFarFromTargetPen;
      } else if (targetPoint.getX() < targetBox.getX() && r.getX() > targetBox.getX()) {
        result += tooFarFromTargetPen;
      }
      if (targetPoint.getY() > targetBox.getY() + targetBox.getHeight() && r.getY() < targetBox.getY() + targetBox.getHeight()) {
        result += tooFarFromTargetPen;
      } else if (targetPoint.getY() < targetBox.getY() && r.getY() > targetBox.getY()) {
        result += tooFarFromTargetPen;
      }

      // A cell that crosses neither centre line costs 10, and another 500 when it also lies
      // outside the box's span on both axes.
      if (!overlapsTarget(r)) {
        // 单元不与节点中心所在的水平线或垂直线相交
        result += outOfTargetPtExternalPen;

        // 单元在两个方向上都超出节点范围
        if (!insideTarget(r)) {
          result += outOfTargetPtInternalPen;
        }
      }
      // The distance is measured from the target point to its clamped position in the cell, using
      // mid as the centre.
      YPoint projectedPoint = clampToRectangle(r, targetPoint, mid);
      double distance = YPoint.distance(targetPoint, projectedPoint);
      result += base;

      if (distance < DISTANCE_LIMIT) {
        result -= (DISTANCE_LIMIT - distance) * base / DISTANCE_LIMIT;
      }

      return result;
    }

    private boolean overlapsTarget(YRectangle cell) {
      return (cell.getX() <= this.mid.getX() && cell.getX() + cell.getWidth() >= this.mid.getX()) ||
             (cell.getY() <= this.mid.getY() && cell.getY() + cell.getHeight() >= this.mid.getY());
    }

    private boolean insideTarget(YRectangle cell) {
      // True when the cell's horizontal extent fits within the box's, or its vertical extent does.
      return (cell.getX() >= this.targetBox.getX() &&
              cell.getX() + cell.getWidth() <= this.targetBox.getX() + this.targetBox.getWidth()) ||
             (cell.getY() >= this.targetBox.getY() &&
              cell.getY() + cell.getHeight() <= this.targetBox.getY() + this.targetBox.getHeight());
    }

    YPoint getTargetPoint() {
      return targetPoint;
    }

    /**
     * Cells come column by column, top to bottom inside each column; the last column and row are
     * trimmed. Example: width 40 gives 3 columns of width 15, 15 and 10.
     */
    List splitIntoGridCells() {
      final double boundX = getX() + getWidth();
      final double boundY = getY() + getHeight();
      ArrayList cells = new ArrayList();

      final int colCount = (int) Math.ceil(getWidth() / GRID_FIELD_SIZE);
      final int rowCount = (int) Math.ceil(getHeight() / GRID_FIELD_SIZE);

      double nx = getX();
      for (int i = 0; i < colCount; nx += GRID_FIELD_SIZE, ++i) {
        double ny = getY();
        for (int j = 0; j < rowCount; ny += GRID_FIELD_SIZE, ++j) {
          final double fieldWidth = Math.min(GRID_FIELD_SIZE, boundX - nx);
          final double fieldHeight = Math.min(GRID_FIELD_SIZE, boundY - ny);

          cells.add(new YRectangle(nx, ny, fieldWidth, fieldHeight));
        }
      }
      return cells;
    }
  }

  /**
   * A rectangle tagged with a kind for the overlap sweep; the counters and cost are used only on
   * CELL_KIND items.
   */
  private static class ObstacleItem implements PlaneObject {
    final static int PARTITION_KIND = 0;
    final static int CELL_KIND = 1;
    final static int HALO_KIND = 2;
    final static int GROUP_KIND = 3;

    private final YRectangle bounds;
    private int haloOverlaps;
    private int partitionOverlaps;
    private int groupOverlaps;
    private double cost;
    private final int kind;

    ObstacleItem(PartitionCell container) {
      this.kind = PARTITION_KIND;
      this.bounds = container.getBounds();
    }

    /**
     * true marks a node rectangle or label (group kind), false a halo, clearance box or segment
     * box (halo kind).
     */
    ObstacleItem(YRectangle box, boolean isGroupBounds) {
      this.kind = isGroupBounds ? GROUP_KIND : HALO_KIND;
      this.bounds = box;
    }

    ObstacleItem(YRectangle cell, double score) {
      this.kind = CELL_KIND;
      this.bounds = cell;
      this.cost = score;
    }

    public YRectangle getBoundingBox() {
      return bounds;
    }

    public int getKind() {
      return kind;
    }
  }

  private static class IntersectionCounter implements IntersectionAlgorithm.IntersectionHandler {
    /**
     * Only pairs with exactly one cell count; cell-cell and obstacle-obstacle pairs are ignored,
     * and each reported pair adds one to the cell's counter.
     */
    public void checkIntersection(Object o1, Object o2) {
      final ObstacleItem i1 = (ObstacleItem) o1;
      final ObstacleItem i2 = (ObstacleItem) o2;
      if (isCellKind(i1) != isCellKind(i2)) {
        final ObstacleItem cell = isCellKind(i1) ? i1 : i2;
        final ObstacleItem other = isCellKind(i1) ? i2 : i1;

        if (isGroupKind(other)) {
          cell.groupOverlaps++;
        } else if (isHaloKind(other)) {
          cell.haloOverlaps++;
        } else {
          // 与试探路径经过的分区单元相交。
          cell.partitionOverlaps++;
        }
      }

    }

    private static boolean isGroupKind(ObstacleItem item) {
      return item.getKind() == ObstacleItem.GROUP_KIND;
    }

    private static boolean isHaloKind(ObstacleItem item) {
      return item.getKind() == ObstacleItem.HALO_KIND;
    }

    private static boolean isCellKind(ObstacleItem i1) {
      return i1.getKind() == ObstacleItem.CELL_KIND;
    }
  }

  /**
   * Per axis, the nearer of the two surrounding multiples of the spacing is taken if it lies in
   * bounds; otherwise the floor, otherwise the ceiling; if neither fits, null. Example: spacing
   * 10, x 23, bounds 20..35 gives 20.
   */
  private YPoint snapToGrid(YPoint point, YRectangle bounds) {
    final Grid grid = router.getGrid();
    if (grid == null) {
      return null;
    }
    final double spacing = grid.getSpacing();

    // 优先取更近且落在范围内的网格线。
    double gridCoord = Math.ceil(point.getX() / spacing) * spacing;
    double gridCoord2 = Math.floor(point.getX() / spacing) * spacing;
    double x, y;

    // For an exact multiple, ceil and floor are equal, so the second branch takes the value
    // itself.
    if (Math.abs(gridCoord - point.getX()) < Math.abs(gridCoord2 - point.getX()) &&
        (bounds == null || (gridCoord >= bounds.getX() && gridCoord <= bounds.getX() + bounds.getWidth()))) {
      x = gridCoord;
    } else if (bounds == null || (gridCoord2 >= bounds.getX() && gridCoord2 <= bounds.getX() + bounds.getWidth())) {
      x = gridCoord2;
    } else if (gridCoord >= bounds.getX() && gridCoord <= bounds.getX() + bounds.getWidth()) {
      x = gridCoord;
    } else {
      return null;
    }

    gridCoord = Math.ceil(point.getY() / spacing) * spacing;
    gridCoord2 = Math.floor(point.getY() / spacing) * spacing;

    if (Math.abs(gridCoord - point.getY()) < Math.abs(gridCoord2 - point.getY()) &&
        (bounds == null || (gridCoord >= bounds.getY() && gridCoord <= bounds.getY() + bounds.getHeight()))) {
      y = gridCoord;
    } else if (bounds == null || (gridCoord2 >= bounds.getY() && gridCoord2 <= bounds.getY() + bounds.getHeight())) {
      y = gridCoord2;
    } else if (gridCoord >= bounds.getY() && gridCoord <= bounds.getY() + bounds.getHeight()) {
      y = gridCoord;
    } else {
      return null;
    }

    return new YPoint(x, y);
  }

  private static YPoint edgeEndpoint(Node s, Edge edge, LayoutGraph graph, RoutingBundleManager bm,
                                     boolean isPartnersLink) {
    // The node centre is the fallback when there is neither a bend nor a usable port.
    YPoint result = graph.getCenter(s);

    // 边有中间路由点时，取靠近边另一端的那个路由点
    if (!isPartnersLink) {
      final List bendPoints = bm.getEdgeLayoutDescriptor(edge).getIntermediateRoutingPoints();
      if (bendPoints != null && !bendPoints.isEmpty()) {
        // Takes the last bend when s is the edge's source and the first otherwise, and returns it
        // without consulting ports.
        if (edge.source() == s) {
          final YPoint p = (YPoint) bendPoints.get(bendPoints.size() - 1);
          result = p;
        } else {
          final YPoint p = (YPoint) bendPoints.get(0);
          result = p;
        }

        return result;
      }
    }

    final YPoint p = portPoint(s, edge, graph, bm, result);
    if (p != null) {
      result = p;
    }

    return result;
  }

  /**
   * Gives the port position of edge at node, or null when no side can be fixed. Strong candidates
   * also write their offsets into the graph as the edge's relative end point.
   */
  private static YPoint portPoint(Node node, Edge edge, LayoutGraph graph, RoutingBundleManager bm,
                                  YPoint center) {
    PortCandidate portCandidate;
    final boolean atSource = edge.source() == node;
    PortConstraint portConstraint = bm.getPortConstraint(edge, atSource);
    if (portConstraint == null || portConstraint.isAtAnySide()) {
      // 没有确定一侧的端口约束时，改用代价最低的端口候选
      final Collection portCandidates = bm.getPortCandidates(edge, atSource);
      if (portCandidates == null || portCandidates.size() == 0) {
        return null;
      }

      portCandidate = null;
      // The cheapest candidate wins; the strict comparison keeps the first among equal costs.
      for (Iterator it = portCandidates.iterator(); it.hasNext();) {
        PortCandidate pc = (PortCandidate) it.next();
        if (portCandidate == null) {
          portCandidate = pc;
        } else if (portCandidate.getCost() > pc.getCost()) {
          portCandidate = pc;
        }
      }

      portConstraint = portCandidate.toPortConstraint();

      if (portConstraint.isAtAnySide()) {
        return null;
      }

      //only strong port candidates with 'real' positions
      //translates directly into strong port constraints.
      if (portConstraint.isStrong()) {
        if (atSource) {
          graph.setSourcePointRel(edge,
                                          new YPoint(portCandidate.getXOffset(), portCandidate.getYOffset()));
        } else {
          graph.setTargetPointRel(edge,
                                          new YPoint(portCandidate.getXOffset(), portCandidate.getYOffset()));
        }
      }
    }

    // Strong constraints use the edge's absolute end point as it is stored in the graph.
    if (portConstraint.isStrong()) {
      return atSource ? graph.getSourcePointAbs(edge) : graph.getTargetPointAbs(edge);
    }

    final YRectangle nr = graph.getRectangle(node);

    // Weak side constraints give the midpoint of that side in line with center, which may be an
    // anchor rather than the real centre; any remaining side is treated as east.
    if (portConstraint.isAtNorth()) {
      return new YPoint(center.getX(), nr.getY());
    } else if (portConstraint.isAtSouth()) {
      return new YPoint(center.getX(), nr.getY() + nr.getHeight());
    } else if (portConstraint.isAtWest()) {
      return new YPoint(nr.getX(), center.getY());
    } else {
      return new YPoint(nr.getX() + nr.getWidth(), center.getY());
    }
  }

  /**
   * Starts at 5 for selected bundles, else 50, and shrinks to the nearest partner node or nearest
   * bend. Example: partner 30 units to the right gives 30. Group sources use 5 or 30 without
   * shrinking.
   */
  private double clearanceFor(EdgeBundle bundle, LayoutGraph graph, RoutingBundleManager bm) {
    // 组节点使用固定间距
    final Node n = bundle.getSource();
    if (isRoutableGroup(n)) {
      return bundle.isSelected() ? 5.0d : 30.0d;
    }

    double result = bundle.isSelected() ? 5.0d : 50.0d;

    final YRectangle nr = graph.getRectangle(n);

    for (EdgeCursor ec = bundle.getEdges().edges(); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();
      final List bendPoints = bm.getEdgeLayoutDescriptor(edge).getIntermediateRoutingPoints();

      if (bendPoints == null || bendPoints.isEmpty()) {
        final YRectangle tr = graph.getRectangle(edge.opposite(n));
        result = Math.min(result, rectangleGap(nr, tr));
        continue;
      }

      YPoint p;
      if (edge.source() == n) {
        // The first bend is taken when n is the source and the last one otherwise.
        p = (YPoint) bendPoints.get(0);
      } else {
        p = (YPoint) bendPoints.get(bendPoints.size() - 1);
      }

      result = Math.min(result, distanceToPoint(nr, p));
    }

    return result;
  }

  /**
   * Returns the larger of the horizontal and vertical gaps, or 0 when the rectangles overlap.
   * Example: (0,0,10,10) and (20,5,10,10) give 10.
   */
  private static double rectangleGap(YRectangle r1, YRectangle r2) {
    double lx = r1.getX(), ly = r1.getY();
    double rx = r1.getX() + r1.getWidth(), ry = r1.getY() + r1.getHeight();
    double lx2 = r2.getX(), ly2 = r2.getY();
    double rx2 = r2.getX() + r2.getWidth(), ry2 = r2.getY() + r2.getHeight();

    double dx = 0, dy = 0;

    if (ry < ly2) {
      dy += Math.abs(ly2 - ry);
    } else if (ly > ry2) {
      dy += Math.abs(ry2 - ly);
    }

    if (rx < lx2) {
      dx += Math.abs(lx2 - rx);
    } else if (lx > rx2) {
      dx += Math.abs(rx2 - lx);
    }

    return Math.max(dx, dy);
  }

  /**
   * Same rule as rectangleGap, applied to a point: the larger axis gap, or 0 inside the rectangle.
   */
  private static double distanceToPoint(YRectangle node, YPoint p) {
    double distX = 0;
    double distY = 0;
    if (node.getX() > p.getX()) {
      distX = node.getX() - p.getX();
    } else if (node.getX() + node.getWidth() < p.getX()) {
      distX = p.getX() - node.getX() - node.getWidth();
    }
    if (node.getY() > p.getY()) {
      distY = node.getY() - p.getY();
    } else if (node.getY() + node.getHeight() < p.getY()) {
      distY = p.getY() - node.getY() - node.getHeight();
    }

    return Math.max(distX, distY);
  }

  /**
   * Edges are inclusive, so rectangles that only touch count as intersecting.
   */
  private static boolean intersects(YRectangle rectA, YRectangle rectB) {
    if (rectA.getY() > rectB.getY() + rectB.getHeight() ||
        rectA.getY() + rectA.getHeight() < rectB.getY() ||
        rectA.getX() > rectB.getX() + rectB.getWidth() ||
        rectA.getX() + rectA.getWidth() < rectB.getX()) {
      return false;
    }
    return true;
  }

  /**
   * Grows the rectangle by i on every side, so width and height each grow by 2i.
   */
  private static YRectangle inflate(YRectangle rect, double i) {
    final YPoint loc = rect.getLocation();
    return new YRectangle(loc.getX() - i, loc.getY() - i, rect.getWidth() + 2 * i,
                          rect.getHeight() + 2 * i);
  }

  /**
   * Builds the fixed obstacles for the sweep: own node pieces, nearby nodes, and segments and
   * labels of edges that are not routed. Node rectangles and labels are group kind; halos and
   * segments are halo kind.
   */
  private List collectObstacles(EdgeBundle bundle, LayoutGraph graph, RoutingBundleManager bm,
                                double spacing, YRectangle searchBox) {
    final List result = new ArrayList();
    final Node source = bundle.getSource();

    // 边束不全在组内时，把自身节点、晕圈及其间距区域作为障碍物
    final boolean includeOwnNode = !allInsideGroup(bundle, bm, graph);

    if (includeOwnNode) {
      final YRectangle nr = NodeHalo.getHaloBox(graph, source);
      final double clearance = Math.max(spacing, clearanceFor(bundle, graph, bm));

      final YRectangle clearanceBox = new YRectangle(nr.getX() - clearance, nr.getY() - clearance,
                                                    nr.getWidth() + 2 * clearance,
                                                    nr.getHeight() + 2 * clearance);

      // The own node, grown by 1, is group kind, so any cell touching it gets a negative score;
      // its halo and clearance box only lower scores.
      result.add(new ObstacleItem(inflate(graph.getRectangle(source), 1.0d), true));
      result.add(new ObstacleItem(nr, false));
      result.add(new ObstacleItem(clearanceBox, false));
    }

    // 与搜索区域相交的其他节点（祖先除外）
    final Set ancestors = ancestorsOf(source);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      // Ancestors are skipped, so the enclosing groups never block cells inside them.
      if (node == source || ancestors.contains(node)) {
        continue;
      }

      final YRectangle haloBox = NodeHalo.getHaloBox(graph, node);

      // Only nodes whose halo meets the search box are added, each as three items: its grown
      // rectangle, its halo and a halo grown by 10.
      if (intersects(haloBox, searchBox)) {
        {
          result.add(new ObstacleItem(inflate(graph.getRectangle(node), 1.0d), true));
          result.add(new ObstacleItem(haloBox, false));
          result.add(new ObstacleItem(inflate(haloBox, 10.0d), false));
        }
      }
    }

    {
      // 已有路径的边的线段和标签作为障碍物：
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        // Only edges for which isRoutable() is false contribute segments and labels.
        if (!bm.isRoutable(edge)) {
          for (YLineSegmentCursor lsc = graph.getPath(edge).lineSegments(); lsc.ok();
               lsc.next()) {
            final LineSegment segment = lsc.lineSegment();
            if (!EdgeRouter.isRoutableSegment(segment)) {
              continue;
            }

            final YPoint e1 = segment.getFirstEndPoint();
            final YPoint e2 = segment.getSecondEndPoint();
            final double minX = Math.min(e1.getX(), e2.getX());
            final double maxX = Math.max(e1.getX(), e2.getX());
            final double minY = Math.min(e1.getY(), e2.getY());
            final double maxY = Math.max(e1.getY(), e2.getY());

            // Each segment becomes its bounding box widened by 1 on every side, so axis-parallel
            // segments still have area.
            final ObstacleItem wi = new ObstacleItem(
                new YRectangle(minX - 1.0, minY - 1.0, maxX - minX + 2.0, maxY - minY + 2.0), false);

            result.add(wi);
          }

          if (router.isConsiderEdgeLabelsEnabled() ||
              router.isIntegratedEdgeLabelingEnabled()) {
            EdgeLabelLayout[] labels = graph.getEdgeLabelLayout(edge);
            if (labels != null) {
              EdgeLayout eel = graph.getEdgeLayout(edge);
              NodeLayout nl1 = graph.getNodeLayout(edge.source());
              NodeLayout nl2 = graph.getNodeLayout(edge.target());
              for (int i = 0; i < labels.length; i++) {
                // Labels are padded by 1 and count as group kind, like nodes.
                YRectangle eb = EdgeLabelGeometry.createPaddedLabelBounds(labels[i], eel, nl1, nl2, 1.0);
                result.add(new ObstacleItem(eb, true));
              }
            }
          }
        }
      }
    }

    return result;
  }

  /**
   * True only when the graph is grouped, the source is a group not marked excluded, and every
   * bundle edge leads to a node inside it with direct group content routing enabled; an empty
   * bundle gives true.
   */
  private boolean allInsideGroup(EdgeBundle eb, RoutingBundleManager bm, LayoutGraph graph) {
    if (!Grouping.isGrouped(graph)) {
      return false;
    }

    final Node s = eb.getSource();

    if (!isRoutableGroup(s)) {
      return false;
    }

    final HashSet groupDescendants = new HashSet(descendantsOf(s));

    EdgeCursor outEC = eb.getEdges().edges();
    boolean result = true;

    while (outEC.ok()) {
      final Edge cEdge = outEC.edge();
      final Node other = cEdge.opposite(s);
      boolean isInsideGroup;
      // Marked nodes have no hierarchy data here, so containment of their rectangles decides.
      if (excludedNodes.getBool(other)) {
        // 检查矩形。没有真正的祖先测试
        final YRectangle groupRect = graph.getRectangle(s);
        final YRectangle nodeRect = graph.getRectangle(other);
        isInsideGroup = groupRect.contains(nodeRect);
      } else {
        isInsideGroup = groupDescendants.contains(other);
      }
      if (!isInsideGroup) {
        result = false;
        break;
      }

      if (!bm.getEdgeLayoutDescriptor(cEdge).isDirectGroupContentEdgeRoutingEnabled()) {
        result = false;
        break;
      }
      outEC.next();
    }

    return result;
  }

  /**
   * Follows parentNode upward; a marked node gives null and so ends the chain.
   */
  private Set ancestorsOf(Node node) {
    final Set result = new HashSet();
    Node ancestor = parentNode(node);
    while (ancestor != null) {
      result.add(ancestor);
      ancestor = parentNode(ancestor);
    }
    return result;
  }

  private Node parentNode(Node node) {
    return excludedNodes.getBool(node) ? null : grouping.getParent(node);
  }

  private boolean isRoutableGroup(Node node) {
    return excludedNodes.getBool(node) ? false : grouping.isGroupNode(node);
  }

  private NodeList descendantsOf(Node node) {
    return excludedNodes.getBool(node) ? new NodeList() : grouping.getDescendants(node);
  }
}
