package y.layout.orthogonal.biconnected;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Node;
import y.layout.planar.Face;
import y.layout.planar.FaceCursor;
import y.layout.planar.PlanarInformation;
import y.layout.planar.SimpleEdgeRouter;

/**
 * Puts hidden edges back into the embedding oriented from their source to their target: into a
 * face both ends lie on where there is one, else along a path of fewest crossings.
 */
class PathOrienter {
  private final PlanarInformation planarInfo;
  private final DebugFlags edgeStates;
  private EdgeMap edgeDirections;
  private EdgeMap marks;

  PathOrienter(PlanarInformation planarInfo, DebugFlags edgeStates, Node source, Node sink) {
    this.planarInfo = planarInfo;
    this.edgeStates = edgeStates;
  }

  void setEdgeDirections(EdgeMap edgeDirections) {
    this.edgeDirections = edgeDirections;
  }

  /** The marked edges, which an edge put back into a face may run beside. */
  void applyMarks(EdgeMap marks) {
    this.marks = marks;
  }

  void orientEdge(Edge e, EdgeList pending, EdgeList markedEdges) {
    // Made visible so the face can take it; it is hidden again when no face holds both ends.
    planarInfo.getGraph().unhide(e);
    for (FaceCursor fc = planarInfo.faces(); fc.ok(); fc.next()) {
      Edge atSource = arrival(fc.face(), e.source());
      Edge atTarget = arrival(fc.face(), e.target());
      // Both ends lie on this face: the edge goes between them, with state 1 and its reverse state
      // 2.
      if (atSource != null && atTarget != null) {
        planarInfo.bridgeFace(e, atSource, atTarget);
        edgeStates.setEdgeState(e, 1);
        edgeStates.setEdgeState(planarInfo.getReverse(e), 2);
        return;
      }
    }
    planarInfo.getGraph().hide(e);
    // Inserted along a path through the embedding; edges placed this way get no state here.
    new SimpleEdgeRouter(planarInfo, Long.MAX_VALUE).insertEdges(new EdgeList(e));
  }

  /** The edge of the face that arrives at the node, if the node lies on the face. */
  private static Edge arrival(Face face, Node v) {
    // Returns the first arriving edge; a node met twice on the face gives the earlier one.
    for (EdgeCursor ec = face.edges(); ec.ok(); ec.next()) {
      if (ec.edge().target() == v) {
        return ec.edge();
      }
    }
    return null;
  }
}
