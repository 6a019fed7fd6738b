/*
 * Runs the wrapped finder once for each biconnected component, with only that component's edges
 * visible, and collects the edges each run hides. It then makes every edge visible except the
 * collected ones and runs a planarity wrapper over a new GT on that union. The edges this last run
 * hides are added as well, so getHiddenEdges returns all edges hidden by any run.
 */
package y.layout.planar;

import graph.algo.GraphConnectivity;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;

/**
 * Finds the planar subgraph of each biconnected component on its own with the given finder; the
 * union of the parts, which meet only at cut vertices, is then embedded.
 */
public class BCCSubgraph implements InitialPlanarSubgraph {
  private final InitialPlanarSubgraph planarizer;
  private EdgeList hiddenEdges = new EdgeList();

  public BCCSubgraph(InitialPlanarSubgraph planarizer) {
    this.planarizer = planarizer;
  }

  /**
   * Protected so that a subclass can supply a different partition of the edges.
   */
  protected EdgeList[] biconnectedEdges(PlanarInformation pli) {
    return GraphConnectivity.biconnectedComponents(pli.getGraph());
  }

  public void createPlanarization(PlanarInformation planarInfo) {
    Graph graph = planarInfo.getGraph();
    EdgeList[] parts = biconnectedEdges(planarInfo);
    // A snapshot taken before any hiding, since graph.edges() later yields only visible edges.
    EdgeList all = new EdgeList(graph.edges());
    // A new list on each call, so a second call starts empty.
    hiddenEdges = new EdgeList();
    for (int i = 0; i < parts.length; i++) {
      // Hides the previous part's edges before this part's edges are made visible.
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        graph.hide(ec.edge());
      }
      for (EdgeCursor ec = parts[i].edges(); ec.ok(); ec.next()) {
        graph.unhide(ec.edge());
      }
      planarizer.createPlanarization(planarInfo);
      planarInfo.doEdgeRecovery();
      hiddenEdges.addAll(planarizer.getHiddenEdges().edges());
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      graph.hide(ec.edge());
    }
    for (EdgeCursor ec = all.edges(); ec.ok(); ec.next()) {
      if (!hiddenEdges.contains(ec.edge())) {
        graph.unhide(ec.edge());
      }
    }
    PlanarityTestWrapper rest = new PlanarityTestWrapper(new GT());
    rest.createPlanarization(planarInfo);
    hiddenEdges.addAll(rest.getHiddenEdges().edges());
  }

  public EdgeList getHiddenEdges() {
    return hiddenEdges;
  }
}
