/*
 * Makes the graph's edges point from a lower layer index to a higher one, and can later turn them
 * back. normalizeEdges scans the edges, reverses each one whose source layer index is greater than
 * its target's, and records it in reversedEdges. restoreEdgeDirections reverses each recorded edge
 * again and then empties the list, so the two calls belong together on the same instance and
 * graph. reverse swaps the end points, mirrors the bend order, flips the graph edge and recomputes
 * port awareness.
 */
package layout.hierarchic.incremental;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.geom.YPoint;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;

final class EdgeDirectionReverser implements EdgeReverser {
   /**
    * Edges flipped by normalizeEdges, in the order they were found; this is the state that
    * restoreEdgeDirections relies on.
    */
   private final EdgeList reversedEdges = new EdgeList();

   public void normalizeEdges(LayoutGraph graph, LayoutDataProvider dp) {
      boolean earlyExit = HierarchicLayouter.earlyExit;
      EdgeCursor ec = graph.edges();

      while(ec.ok()) {
         Edge edge = ec.edge();
         int lsi = dp.getNodeData(edge.source()).getLayer();
         int lti = dp.getNodeData(edge.target()).getLayer();
         // Edges within one layer are left alone; only an edge whose source lies in a later layer,
         // e.g. from layer 3 to layer 1, is flipped.
         if (lsi > lti) {
            this.reverse(graph, dp, edge);
            this.reversedEdges.add(edge);
         }

         ec.next();
         if (earlyExit) {
            break;
         }
      }

   }

   public void reverse(LayoutGraph graph, LayoutDataProvider dp, Edge e) {
      boolean earlyExit = HierarchicLayouter.earlyExit;
      EdgeLayout edgeLayout = graph.getEdgeLayout(e);
      YPoint n = edgeLayout.getSourcePoint();
      edgeLayout.setSourcePoint(edgeLayout.getTargetPoint());
      edgeLayout.setTargetPoint(n);
      // Bends are swapped from both ends inward; with 5 bends the pairs (0,4) and (1,3) swap and
      // index 2 stays, so the path now runs from the new source to the new target.
      if (edgeLayout.pointCount() > 0) {
         int i = 0;
         int j = edgeLayout.pointCount() - 1;

         YPoint p0;
         YPoint p1;
         while(i < j) {
            p0 = edgeLayout.getPoint(i);
            p1 = edgeLayout.getPoint(j);
            edgeLayout.setPoint(i, p1.x, p1.y);
            edgeLayout.setPoint(j, p0.x, p0.y);
            ++i;
            --j;
            if (earlyExit) {
               PortAwareEdgeData edgeData = (PortAwareEdgeData)dp.getEdgeData(e);
               edgeData.setPortAware(!edgeData.isReversed());
               return;
            }
         }
      }

      graph.reverseEdge(e);
      PortAwareEdgeData edgeData = (PortAwareEdgeData)dp.getEdgeData(e);
      // Port awareness is set to the negation of isReversed, so it follows whatever reversed state
      // the edge data reports after the flip.
      edgeData.setPortAware(!edgeData.isReversed());
   }

   public void restoreEdgeDirections(LayoutGraph graph, LayoutDataProvider dp) {
      boolean earlyExit = HierarchicLayouter.earlyExit;
      EdgeCursor ec = this.reversedEdges.edges();

      while(ec.ok()) {
         this.reverse(graph, dp, ec.edge());
         ec.next();
         if (earlyExit) {
            return;
         }
      }

      // Clearing happens only after the loop, so that a later normalize and restore cycle starts
      // with an empty list.
      this.reversedEdges.clear();
   }
}
