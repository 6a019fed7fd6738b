/*
 * Splits the nodes at the area's center and works out one leftward shift for the whole right side,
 * applying it before any edge work so the router sees the final node places. Edges whose ends lie
 * on different sides are then marked in a temporary edge map, registered under ClearAreaLayouter's
 * key, and routed by a RoutingFactory through the PartialEdgeRouter's context; the key, map and
 * router are released at the end.
 */
package app.layout.partial;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.NodeCursor;
import y.base.NodeList;
import y.geom.YRectangle;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.Layouter;

/**
 * Fills an emptied area of the drawing: the nodes right of the area's center move left as a whole,
 * as far as the area's width allows while every node keeps the spacing to the nodes left of it
 * beside it; the edges joining the two sides are routed anew.
 */
public class FillAreaLayouter implements Layouter {
  private YRectangle area;
  private double spacing = 10;
  private final boolean nodeLabelConsiderationEnabled = false;
  private final boolean edgeLabelConsiderationEnabled = false;

  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  public void setArea(YRectangle area) {
    this.area = area;
  }

  public boolean isNodeLabelConsiderationEnabled() {
    return nodeLabelConsiderationEnabled;
  }

  public boolean isEdgeLabelConsiderationEnabled() {
    return edgeLabelConsiderationEnabled;
  }

  public void doLayout(LayoutGraph graph) {
    if (area == null) {
      return;
    }
    double center = area.getX() + area.getWidth() * 0.5;
    NodeList left = new NodeList();
    NodeList right = new NodeList();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      (graph.getCenterX(nc.node()) <= center ? left : right).add(nc.node());
    }
    // The shift starts at the area's width and only shrinks; e.g. width 100, spacing 10, a right
    // node at x 300 beside a left node ending at 230 gives 300 - 240 = 60, so the right side moves
    // 60, not 100.
    double dx = area.getWidth();
    for (NodeCursor rc = right.nodes(); rc.ok(); rc.next()) {
      YRectangle r = graph.getRectangle(rc.node());
      for (NodeCursor lc = left.nodes(); lc.ok(); lc.next()) {
        YRectangle l = graph.getRectangle(lc.node());
        // Only left nodes whose vertical extent comes within the spacing of this node's limit the
        // shift; nodes in other rows are ignored.
        if (r.getY() < l.getY() + l.getHeight() + spacing && l.getY() < r.getY() + r.getHeight() + spacing) {
          dx = Math.min(dx, r.getX() - (l.getX() + l.getWidth() + spacing));
        }
      }
    }
    // A negative result, when a right node already sits nearer than the spacing, becomes zero, so
    // the right side never moves rightwards.
    LayoutTool.moveSubgraph(graph, right.nodes(), -Math.max(0, dx), 0);

    PartialLayoutHost helper = new PartialEdgeRouter.RoutingFactory(ClearAreaLayouter.ROUTE_EDGE_DPKEY);
    PartialEdgeRouter router = new PartialEdgeRouter(graph, this, helper);
    Set leftNodes = new HashSet(left);
    EdgeMap selected = graph.createEdgeMap();
    ArrayList reroute = new ArrayList();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (leftNodes.contains(e.source()) != leftNodes.contains(e.target())) {
        selected.setBool(e, true);
        reroute.add(router.getEdgeInfo(e));
      }
    }
    // The marks stay registered under the shared key only while helper.layout runs.
    graph.addDataProvider(ClearAreaLayouter.ROUTE_EDGE_DPKEY, selected);
    router.getContext().setRoutePoints(reroute);
    router.getContext().setSphereOfAction((byte) 2);
    router.getContext().setMinimalDistance(spacing);
    helper.layout(router.getContext(), selected);
    graph.removeDataProvider(ClearAreaLayouter.ROUTE_EDGE_DPKEY);
    graph.disposeEdgeMap(selected);
    router.dispose();
  }
}
