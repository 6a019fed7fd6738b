package y.layout.planar;

import java.util.Comparator;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.YPoint;
import y.layout.LayoutGraph;

/**
 * Takes the embedding from the present drawing of a layout graph: the out-edges of each node in
 * clockwise order of the direction in which they leave it (towards the first bend with kept bends,
 * else towards the other end). Edges of the no-layout map are left out until disposed. The drawing
 * is taken as it is: where edges cross in it, the embedding is not planar.
 */
public class DrawingEmbedder implements Embedder {
  private PlanarInformation planarInfo;
  private boolean keepBends;
  private EdgeMap noLayoutEdges;
  private final EdgeList hidden = new EdgeList();

  public void setPlanarInformation(PlanarInformation planarInfo) {
    this.planarInfo = planarInfo;
  }

  public void setKeepBends(boolean keepBends) {
    this.keepBends = keepBends;
  }

  public void setNoLayoutEdgeMap(EdgeMap noLayoutEdges) {
    this.noLayoutEdges = noLayoutEdges;
  }

  public void embed() {
    final LayoutGraph graph = (LayoutGraph) planarInfo.getGraph();
    // Copied first, so hiding edges does not change the list being walked.
    for (EdgeCursor ec = new EdgeList(graph.edges()).edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // A self loop has no direction away from its node, so it is left out like the no-layout
      // edges.
      if (e.isSelfLoop() || (noLayoutEdges != null && noLayoutEdges.getBool(e))) {
        hidden.add(e);
        graph.hide(e);
      }
    }
    // Reverse edges are made before sorting, so each node's out-edges also take the reverses of
    // its in-edges.
    planarInfo.createReverseEdges();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      final Node v = nc.node();
      v.sortOutEdges(new Comparator() {
        public int compare(Object a, Object b) {
          // Edges towards the same point share an angle and so tie.
          return Double.compare(angle(graph, v, (Edge) a), angle(graph, v, (Edge) b));
        }
      });
    }
    planarInfo.calcFaces();
    Face outer = null;
    for (FaceCursor fc = planarInfo.faces(); fc.ok(); fc.next()) {
      // The face with the most edges becomes the outer face; on a tie the first one found stays.
      outer = outer == null || fc.face().size() > outer.size() ? fc.face() : outer;
    }
    planarInfo.setOuterFace(outer);
  }

  /** The direction (y downwards, so clockwise) in which the edge leaves the node. */
  private double angle(LayoutGraph graph, Node v, Edge d) {
    // For an inserted reverse edge the original's path is read, walked from its far end.
    Edge e = planarInfo.isInsertedEdge(d) ? planarInfo.getReverse(d) : d;
    YPoint from = graph.getCenter(v);
    YPoint to = graph.getCenter(d.target());
    if (keepBends && graph.getPathList(e).size() > 2) {
      java.util.List path = graph.getPathList(e);
      // Path [s, b1, b2, t] gives b1 for the original leaving s, and b2 for its reverse leaving t.
      to = (YPoint) path.get(e == d ? 1 : path.size() - 2);
    }
    // atan2 gives -pi to pi. With y growing downwards, rising angles run clockwise on screen:
    // left, up, right, down.
    return Math.atan2(to.y - from.y, to.x - from.x);
  }

  public void dispose() {
    // Edges hidden by embed come back only here; until dispose they are absent from the graph.
    planarInfo.doEdgeRecovery();
    for (EdgeCursor ec = hidden.edges(); ec.ok(); ec.next()) {
      planarInfo.getGraph().unhide(ec.edge());
    }
    // Cleared so a later dispose does not unhide these edges again.
    hidden.clear();
  }
}
