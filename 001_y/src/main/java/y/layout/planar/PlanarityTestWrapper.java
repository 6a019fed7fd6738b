package y.layout.planar;

import java.util.List;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;

/**
 * Runs a planar-subgraph finder, hides the edges it leaves out and writes its embedding of the
 * rest into the planar information.
 */
public class PlanarityTestWrapper implements InitialPlanarSubgraph {
  private final GT gt;
  private EdgeList hiddenEdges = new EdgeList();

  public PlanarityTestWrapper(GT gt) {
    this.gt = gt;
  }

  public void createPlanarization(PlanarInformation planarInfo) {
    Graph graph = planarInfo.getGraph();
    gt.run(graph);
    // A list of its own, taken before the graph is changed.
    hiddenEdges = new EdgeList(gt.getHiddenEdges().edges());
    for (EdgeCursor ec = hiddenEdges.edges(); ec.ok(); ec.next()) {
      // Hidden before apply, so only the embedded edges get reverse edges and faces.
      graph.hide(ec.edge());
    }
    apply(planarInfo, gt);
  }

  /**
   * Gives the visible edges reverse edges, orders the out-edges of each node as the finder's
   * rotation and computes the faces.
   */
  static void apply(PlanarInformation planarInfo, GT gt) {
    Graph graph = planarInfo.getGraph();
    planarInfo.createReverseEdges();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      List rot = gt.getRotation(v);
      Edge ref = null;
      for (int i = 0; i < rot.size(); i++) {
        Edge e = (Edge) rot.get(i);
        // The rotation holds each edge once per node; the out-edge at v is the edge or its
        // reverse.
        Edge d = e.source() == v ? e : planarInfo.getReverse(e);
        if (ref == null) {
          // The first rotation entry becomes the first out-edge; each further one is placed after
          // the one before.
          if (d != v.firstOutEdge()) graph.changeEdge(d, v, v.firstOutEdge(), 1, d.target(), null, 0);
        } else {
          graph.changeEdge(d, v, ref, 0, d.target(), null, 0);
        }
        ref = d;
      }
    }
    planarInfo.calcFaces();
  }

  public EdgeList getHiddenEdges() {
    return hiddenEdges;
  }
}
