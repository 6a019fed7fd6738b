package app.layout.partial;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.geom.LineSegment;
import y.geom.YLineSegmentCursor;
import y.geom.YPointPath;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.Layouter;
import y.util.DataProviderAdapter;

/**
 * A PartialLayoutHost implementation that delegates routing to the most
 * appropriate sub-stage depending on the edge styles of the graph.
 */
class RoutingStrategySelector implements PartialLayoutHost
{
  private static final double EPSILON = 0.001;
  private PartialLayoutHost delegate;
  
  RoutingStrategySelector()
  {
    super();
  }
  
  public void layout(PartialEdgeSettings rss)
  {
    // The delegate is chosen anew on each call. layout(rss, protocol) depends on this call having
    // run first; otherwise delegate is null.
    this.delegate = createDelegate(rss.getGraph(), rss);
    delegate.layout(rss);
  }
  
  public void layout(PartialEdgeSettings rss, DataProvider protocol)
  {
    delegate.layout(rss, protocol);
  }
  
  PartialLayoutHost getDelegate()
  {
    return delegate;
  }
  
  protected PartialLayoutHost createDelegate(LayoutGraph g, PartialEdgeSettings rss)
  {
    final DataProvider partialNodes =
      g.getDataProvider(PartialLayouter.PARTIAL_NODES_DPKEY);
    final DataProvider partialEdges =
      g.getDataProvider(PartialLayouter.PARTIAL_EDGES_DPKEY);
    
    DataProviderAdapter relevantEdges = new DataProviderAdapter() {
      public boolean getBool(Object e) 
      {
        Edge edge = (Edge) e;
        
        // Incident edges of partial nodes are treated separately.
        if (
            (partialNodes != null && (
                partialNodes.getBool(edge.source()) ||
                partialNodes.getBool(edge.target()))
            )
            ||
            // explicit partial edges as well
            (partialEdges != null && partialEdges.getBool(edge))
        ) {
          // Edges at partial nodes and edges marked partial are left out of the style decision.
          return false;
        } else {
          return true;
        }
      }
    };
    // Evaluate the other edges and determine an appropriate delegate stage.
    boolean isOrthogonal = isOrthogonalRouting(g, relevantEdges);
    if (isOrthogonal || hasOrthogonalEdges(g, relevantEdges)) {
      // If every relevant edge is orthogonal, one style is used; if only most are, another is.
      rss.setStyle(isOrthogonal ? (byte) 0 : (byte) 4);
      return new EdgeRoutingStage();
    } else {
      rss.setStyle((byte) 1);
      return new PolylineRoutingStage();
    }
  }
  
  static boolean isOrthogonalRouting(LayoutGraph g, DataProvider relevantEdges) {
    return LayoutTool.isUsingOrthogonalEdgeRoutes(g, relevantEdges);
  }
  
  static boolean hasOrthogonalEdges(LayoutGraph g, DataProvider relevantEdges) {
    int orthogonalEdges = 0;
    int numStraightEdges = 0;
    int numEdges = 0;
    
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (
          relevantEdges == null // sanity check
          || relevantEdges.getBool(e) // the edge is relevant
      ) {
        ++numEdges;
        YPointPath p = g.getPath(e);
        YLineSegmentCursor segments = p.lineSegments();
        // A path of exactly two points has no bends and counts as a straight edge.
        if (p.length() == 2) {
          // count plain line segment
          ++numStraightEdges;
        }
        boolean isOrthogonalEdge = true;
        for (; segments.ok(); segments.next()) {
          LineSegment segment = segments.lineSegment();
          double dx = Math.abs(segment.getDeltaX());
          double dy = Math.abs(segment.getDeltaY());
          // A segment counts as orthogonal if it is horizontal, vertical, or at 45 degrees, where
          // dx equals dy.
          if (dx > EPSILON && dy > EPSILON && Math.abs(dx-dy) > EPSILON) {
            isOrthogonalEdge = false;
            break;
          }
        }
        if (isOrthogonalEdge) {
          ++orthogonalEdges;
        }
      }
    }
    // With no relevant edges, 0 == 0 returns true. Example: 10 relevant edges, 6 orthogonal and 3
    // straight: 6 > 3 and 6 > 5, so the result is true.
    return (orthogonalEdges == numEdges) || (
        // heuristic for orthogonal edge routing: if more than half of the relevant edges are
        // orthogonal and more edges are orthogonal than are straight lines
        orthogonalEdges > numStraightEdges && orthogonalEdges > numEdges * 0.5
    );
  }
  
  public Layouter getLayouter()
  {
    // This host has no layouter of its own and returns null.
    return null;
  }
}
