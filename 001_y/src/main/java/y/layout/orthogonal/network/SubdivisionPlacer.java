package y.layout.orthogonal.network;

import java.util.ArrayList;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.layout.orthogonal.EdgeLayoutDescriptor;

/**
 * Places the nodes that subdivide edges into the records of their edges.
 */
public class SubdivisionPlacer {
  /**
   * After the embedding: the segment list of each replaced input edge takes the pieces that the
   * crossings on its segments made, in order.
   */
  public static void place(LayoutContext context, EdgeList inputEdges) {
    for (EdgeCursor ec = inputEdges.edges(); ec.ok(); ec.next()) {
      EdgeList segments = context.getSegments(ec.edge());
      // Edges without a segment list are left unchanged.
      if (segments == null) {
        continue;
      }
      EdgeList pieces = new EdgeList();
      // Each segment is expanded in turn, so the pieces stay in segment order, and each segment's
      // pieces stay in its path order.
      for (EdgeCursor sc = segments.edges(); sc.ok(); sc.next()) {
        pieces.addAll(new EdgeList(context.getPlanarInformation().getCurrentPath(sc.edge())));
      }
      // The old segment list is replaced, not extended.
      context.setSegments(ec.edge(), pieces);
    }
  }

  /**
   * Before the layout: each edge that a dummy node replaced gives the replacing edges that have
   * none a copy of its descriptor and an empty label list.
   */
  public static void place(LayoutContext context, EdgeMap labels, EdgeMap descriptors) {
    for (EdgeCursor ec = context.getEdgeInfo().edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      EdgeList replacements = context.getReplacementEdges(e);
      if (replacements == null) {
        continue;
      }
      for (EdgeCursor rc = replacements.edges(); rc.ok(); rc.next()) {
        EdgeLayoutDescriptor descriptor = (EdgeLayoutDescriptor) descriptors.get(e);
        // A descriptor already on a replacing edge wins. Each replacing edge gets its own copy, so
        // a change to one does not reach the others.
        if (descriptors.get(rc.edge()) == null && descriptor != null) {
          descriptors.set(rc.edge(), descriptor.createCopy());
        }
        // Null means no labels yet; an existing list is kept.
        if (labels.get(rc.edge()) == null) {
          labels.set(rc.edge(), new ArrayList());
        }
      }
    }
  }
}
