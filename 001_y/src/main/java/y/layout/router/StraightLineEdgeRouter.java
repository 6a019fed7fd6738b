package y.layout.router;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.Layouter;

/**
 * Routes edges as straight lines between the centers of their end nodes.
 */
public class StraightLineEdgeRouter implements Layouter {
  /** Sphere of action: every edge is routed. */
  public static final byte ROUTE_ALL_EDGES = 0;
  /** Sphere of action: the edges at nodes the selection provider marks are routed. */
  public static final byte ROUTE_EDGES_AT_SELECTED_NODES = 1;
  /** Sphere of action: the edges the selection provider marks are routed. */
  public static final byte ROUTE_SELECTED_EDGES = 2;

  private byte sphereOfAction = ROUTE_ALL_EDGES;
  private Object selectedEdgesDpKey = Layouter.SELECTED_EDGES;

  public void setSphereOfAction(byte sphereOfAction) {
    this.sphereOfAction = sphereOfAction;
  }

  /** Key of the provider marking the edges (or nodes) to route when not all edges are routed. */
  public void setSelectedEdgesDpKey(Object key) {
    this.selectedEdgesDpKey = key;
  }

  public boolean canLayout(LayoutGraph graph) {
    // Any graph is accepted.
    return true;
  }

  public void doLayout(LayoutGraph graph) {
    // With every edge routed the provider is never read. With a mode that reads it but no provider
    // registered, every edge is routed.
    DataProvider selected = sphereOfAction != ROUTE_ALL_EDGES ? graph.getDataProvider(selectedEdgesDpKey) : null;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (selected == null || (sphereOfAction == ROUTE_EDGES_AT_SELECTED_NODES
          ? selected.getBool(e.source()) || selected.getBool(e.target()) : selected.getBool(e))) {
        LayoutTool.resetPath(graph, e);
      }
    }
  }
}
