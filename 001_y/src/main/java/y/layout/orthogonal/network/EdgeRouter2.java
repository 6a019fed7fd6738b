package y.layout.orthogonal.network;

import y.base.EdgeCursor;
import y.base.EdgeList;
import y.layout.planar.Face;
import y.layout.planar.FaceCursor;
import y.layout.planar.GT;
import y.layout.planar.PlanarInformation;
import y.layout.planar.PlanarityTestWrapper;
import y.layout.planar.SimpleEdgeRouter;

/**
 * Embeds the subdivided graph and routes the edges left out of the subgraph through its faces
 * (crossings become nodes). The embedding gives every edge its own reverse, so the context's
 * reverse edges are taken out first; an edge the embedding cannot keep is routed as well. The
 * largest face becomes the outer face.
 */
public class EdgeRouter2 {
  private final LayoutContext context;
  private boolean bendsAllowed = true;
  private EdgeList subgraphEdges = new EdgeList();

  public EdgeRouter2(LayoutContext context) {
    this.context = context;
  }

  /** With bends allowed, the routed edges are routed once more, each on the now cheapest path. */
  public void setBendsAllowed(boolean bendsAllowed) {
    this.bendsAllowed = bendsAllowed;
  }

  public void setSubgraphEdges(EdgeList subgraphEdges) {
    this.subgraphEdges = subgraphEdges != null ? subgraphEdges : new EdgeList();
  }

  public void route() {
    PlanarInformation planarInfo = context.getPlanarInformation();
    // Taken out before planarizing, since the embedding makes its own reverses; getReverseEdge
    // then asks the embedding.
    context.removeReverseEdges();
    PlanarityTestWrapper subgraph = new PlanarityTestWrapper(new GT());
    subgraph.createPlanarization(planarInfo);
    // The edges the planar subgraph could not keep.
    EdgeList routed = new EdgeList(subgraph.getHiddenEdges().edges());
    for (EdgeCursor ec = subgraphEdges.edges(); ec.ok(); ec.next()) {
      // Subgraph edges not in the graph are routed too, each once.
      if (!context.getGraph().contains(ec.edge()) && !routed.contains(ec.edge())) {
        routed.add(ec.edge());
      }
    }
    // No time limit on routing.
    SimpleEdgeRouter router = new SimpleEdgeRouter(planarInfo, Long.MAX_VALUE);
    router.insertEdges(routed);
    if (bendsAllowed && !routed.isEmpty()) {
      // One more pass only when something was routed.
      router.rerouteEdges(1, routed);
    }
    // the largest face is the outer one, where the embedding has none yet
    if (planarInfo.getOuterFace() == null) {
      Face outer = null;
      for (FaceCursor fc = planarInfo.faces(); fc.ok(); fc.next()) {
        // Strictly larger, so on a tie the first face found stays.
        outer = outer == null || fc.face().size() > outer.size() ? fc.face() : outer;
      }
      planarInfo.setOuterFace(outer);
    }
  }
}
