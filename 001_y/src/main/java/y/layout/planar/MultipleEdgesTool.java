package y.layout.planar;

import java.util.HashMap;
import java.util.Map;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;

/**
 * Hides all but one of the edges between two nodes and puts them back beside the kept one, each
 * pair bounding a face of two edges.
 */
public class MultipleEdgesTool {
  private final Map kept = new HashMap();
  private final EdgeList multiples = new EdgeList();

  public void findAndHideMultipleEdges(Graph graph) {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      Map first = new HashMap();
      for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        // An edge already taken as a multiple is met again from its other end and skipped.
        if (kept.containsKey(e)) {
          continue;
        }
        // The first edge met towards each neighbour is kept; later ones map to it.
        Edge k = (Edge) first.get(e.opposite(v));
        if (k == null) {
          first.put(e.opposite(v), e);
        } else if (k != e && !kept.containsKey(e)) {
          kept.put(e, k);
          multiples.add(e);
        }
      }
    }
    // Hidden only after the scan, so no edge cursor over the graph changes during it.
    for (EdgeCursor ec = multiples.edges(); ec.ok(); ec.next()) {
      graph.hide(ec.edge());
    }
  }

  /**
   * An edge whose kept edge is among the hidden edges joins the hidden edges, to be routed.
   */
  public void reinsertMultipleEdges(PlanarInformation planarInfo, EdgeList hiddenEdges) {
    Graph graph = planarInfo.getGraph();
    for (EdgeCursor ec = multiples.edges(); ec.ok(); ec.next()) {
      Edge m = ec.edge();
      Edge k = (Edge) kept.get(m);
      // Without its kept edge in the embedding the edge cannot be laid beside it and has to be
      // routed.
      if (hiddenEdges.contains(k) || !graph.contains(k)) {
        hiddenEdges.add(m);
        continue;
      }
      graph.unhide(m);
      Edge kr = planarInfo.getReverse(k);
      Edge rm;
      // The edge keeps its direction and is laid next to whichever of the kept edge and its
      // reverse runs the same way; its new reverse goes next to the other.
      if (m.source() == k.source()) {
        graph.changeEdge(m, k.source(), k, 1, k.target(), null, 0);
        rm = graph.createEdge(kr.source(), kr, kr.target(), null, 0, 0);
      } else {
        graph.changeEdge(m, kr.source(), kr, 0, kr.target(), null, 0);
        rm = graph.createEdge(k.source(), k, k.target(), null, 1, 0);
      }
      planarInfo.setReverse(m, rm);
      planarInfo.markAsInsertedEdge(rm);
    }
    // One face computation for all reinserted edges.
    planarInfo.calcFaces();
  }

  public void dispose() {
    kept.clear();
    multiples.clear();
  }
}
