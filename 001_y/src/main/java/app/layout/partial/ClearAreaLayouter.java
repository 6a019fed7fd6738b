package app.layout.partial;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import graph.algo.AbortHandler;
import graph.layout.router.polyline.EdgeRouter;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.geom.YRectangle;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.Layouter;

/**
 * Clears an area of the drawing: the nodes left of the area's center move left and those right of
 * it move right, each side as a whole and just far enough that no node lies within the grid
 * spacing of the area; the edges that now run through the area or join the two sides are routed
 * anew by the partial edge router.
 */
public class ClearAreaLayouter implements Layouter {
  /** Edge to whether it is rerouted, during a run. */
  public static final Object ROUTE_EDGE_DPKEY = "y.layout.partial.ClearAreaLayouter.ROUTE_EDGE_DPKEY";

  private YRectangle area;
  private final Node areaNode = null;
  private double gridSpacing = 10;
  private final boolean fixPorts = false;
  private final byte edgeRoutingStrategy = 2;
  private final boolean nodeLabelConsiderationEnabled = false;
  private final boolean edgeLabelConsiderationEnabled = false;
  private final boolean edgeConsiderationEnabled = true;
  private final long maximumDuration = Long.MAX_VALUE;
  private AbortHandler abortHandler;

  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  public void setArea(YRectangle area) {
    this.area = area;
  }

  /** The group node the area belongs to, or null at the top level. */
  public Node getAreaNode() {
    return areaNode;
  }

  public double getGridSpacing() {
    return gridSpacing;
  }

  public void setGridSpacing(double gridSpacing) {
    this.gridSpacing = gridSpacing;
  }

  /** Whether rerouted edges keep their ports. */
  public boolean isFixPorts() {
    return fixPorts;
  }

  public byte getEdgeRoutingStrategy() {
    return edgeRoutingStrategy;
  }

  public boolean isNodeLabelConsiderationEnabled() {
    return nodeLabelConsiderationEnabled;
  }

  public boolean isEdgeLabelConsiderationEnabled() {
    return edgeLabelConsiderationEnabled;
  }

  public boolean isEdgeConsiderationEnabled() {
    return edgeConsiderationEnabled;
  }

  public long getMaximumDuration() {
    return maximumDuration;
  }

  AbortHandler getAbortHandler() {
    return abortHandler;
  }

  /** Lets the router keep the grid spacing between the edges and the nodes. */
  void configureEdgeRouter(Layouter router) {
    if (router instanceof EdgeRouter) {
      ((EdgeRouter) router).setMinimalNodeToEdgeDistance(gridSpacing);
    }
  }

  public void doLayout(LayoutGraph graph) {
    // With no area set, the run returns at once and leaves the graph unchanged.
    if (area == null) {
      return;
    }
    abortHandler = AbortHandler.getFromGraph(graph);
    // The area grown by the grid spacing on every side. For example, x 100 and width 50 with
    // spacing 10 give x 90 and width 70.
    YRectangle grown = new YRectangle(area.getX() - gridSpacing, area.getY() - gridSpacing,
        area.getWidth() + 2 * gridSpacing, area.getHeight() + 2 * gridSpacing);
    double center = area.getX() + area.getWidth() * 0.5;
    NodeList left = new NodeList();
    NodeList right = new NodeList();
    double toLeft = 0, toRight = 0;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      YRectangle r = graph.getRectangle(nc.node());
      // A node whose center lies exactly on the center line counts as left.
      boolean isLeft = graph.getCenterX(nc.node()) <= center;
      (isLeft ? left : right).add(nc.node());
      if (YRectangle.intersects(r, grown)) {
        if (isLeft) {
          // How far the node's right side reaches past the grown area's left edge. For example, a
          // right side at 110 against an edge at 90 needs a shift of 20. The largest such overlap
          // moves the whole left side.
          toLeft = Math.max(toLeft, r.getX() + r.getWidth() - grown.getX());
        } else {
          // Mirrors the left case: how far the grown area's right edge reaches past the node's
          // left side.
          toRight = Math.max(toRight, grown.getX() + grown.getWidth() - r.getX());
        }
      }
    }
    // The moves come only after every overlap is measured, so each side shifts as one block. A
    // side with no overlapping node shifts by 0.
    LayoutTool.moveSubgraph(graph, left.nodes(), -toLeft, 0);
    LayoutTool.moveSubgraph(graph, right.nodes(), toRight, 0);
    // the edges joining the two sides or passing through the area are routed around it
    PartialEdgeRouter router = new PartialEdgeRouter(graph, this, new PartialEdgeRouter.RoutingFactory(ROUTE_EDGE_DPKEY));
    // The sides are those taken before the move.
    Set leftNodes = new HashSet(left);
    ArrayList reroute = new ArrayList();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Paths are tested after the move.
      if (leftNodes.contains(e.source()) != leftNodes.contains(e.target()) || crosses(graph.getPath(e), grown)) {
        reroute.add(router.getEdgeInfo(e));
      }
    }
    router.routeEdges(reroute, this, area, (byte) 2);
    router.dispose();
  }

  /** Whether the box of a segment of the path (the segment itself if axis-parallel) overlaps the area. */
  private static boolean crosses(YPointPath path, YRectangle area) {
    // A path of fewer than two points never crosses. The comparisons are strict, so a segment that
    // only touches the border does not count.
    for (int i = 0; i + 1 < path.length(); i++) {
      YPoint p = path.toArray()[i], q = path.toArray()[i + 1];
      if (Math.max(p.x, q.x) > area.x && Math.min(p.x, q.x) < area.x + area.width
          && Math.max(p.y, q.y) > area.y && Math.min(p.y, q.y) < area.y + area.height) {
        return true;
      }
    }
    return false;
  }
}
