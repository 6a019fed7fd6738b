package y.layout.planar;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;

/**
 * Hides the self loops of the graph of a planar information and puts them back into the
 * embedding, each with its reverse right after it, so that each loop bounds a face of its own.
 */
public class SelfLoopTool {
  private final PlanarInformation planarInfo;
  private final EdgeList loops = new EdgeList();

  public SelfLoopTool(PlanarInformation planarInfo) {
    this.planarInfo = planarInfo;
  }

  public void hideSelfLoops() {
    Graph graph = planarInfo.getGraph();
    // Loops are collected first and hidden after the walk, so the graph is not changed while its
    // edges are being iterated.
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      if (ec.edge().isSelfLoop()) {
        loops.add(ec.edge());
      }
    }
    for (EdgeCursor ec = loops.edges(); ec.ok(); ec.next()) {
      graph.hide(ec.edge());
    }
  }

  public void reinsertSelfLoops() {
    Graph graph = planarInfo.getGraph();
    for (EdgeCursor ec = loops.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      graph.unhide(e);
      Edge re = graph.createEdge(e.source(), e, e.source(), null, 0, 0);
      planarInfo.setReverse(e, re);
      planarInfo.markAsInsertedEdge(re);
    }
    // The list is emptied so that a second call adds no reverse twice. Faces are recomputed once,
    // after every loop is back.
    loops.clear();
    planarInfo.calcFaces();
  }
}
