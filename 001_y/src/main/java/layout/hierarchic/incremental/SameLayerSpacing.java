/*
 * Helpers for spacing between neighbouring nodes in one layer. getExtremePortOffset finds the
 * leftmost or rightmost relative port x on the north or south side of a node. needsSpacing reports
 * whether two nodes both have port groups, or both are normal nodes when layerNodesOnly is set,
 * and do not overlap vertically once halos and a minimum distance are added.
 */
package layout.hierarchic.incremental;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.ListCell;
import y.base.Node;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.NodeHalo;
import y.layout.PortConstraint;

class SameLayerSpacing {
   private static final double DEFAULT_DISTANCE = 10.0D;

   static double getExtremePortOffset(Node node, LayoutGraph graph, boolean atNorth, LayoutDataProvider dp, boolean min) {
      boolean earlyExit = HierarchicLayouter.earlyExit;
      // Starts at 0, so a min result is never right of the center and a max result never left of
      // it; a node without ports yields 0.
      double offset = 0.0D;

      for(ListCell cell = dp.getNodeData(node).getFirstSameLayerEdgeCell(); cell != null; cell = cell.succ()) {
         Edge e = (Edge)cell.getInfo();
         boolean outgoing = e.source() == node;
         if (earlyExit) {
            break;
         }

         YPoint p = outgoing ? graph.getSourcePointRel(e) : graph.getTargetPointRel(e);
         EdgeData data = dp.getEdgeData(e);
         PortConstraint pc = outgoing ? data.getSPC() : data.getTPC();
         boolean hasNorthSouthPort = pc != null && (pc.isAtNorth() || pc.isAtSouth());
         // A same-layer edge counts for a side when its port constraint names that side; without a
         // north or south constraint, a port with y below 0 counts as north and any other port as
         // south.
         if (hasNorthSouthPort && (pc.isAtNorth() && atNorth || pc.isAtSouth() && !atNorth) || !hasNorthSouthPort && p.getY() < 0.0D == atNorth) {
            offset = min ? Math.min(offset, p.getX()) : Math.max(offset, p.getX());
         }

         if (earlyExit) {
            break;
         }
      }

      // Regular edges count by direction: in-edges on the north side, out-edges on the south side.
      EdgeCursor ec = atNorth ? node.inEdges() : node.outEdges();

      for(; ec.ok(); ec.next()) {
         double o = atNorth ? graph.getTargetPointRel(ec.edge()).getX() : graph.getSourcePointRel(ec.edge()).getX();
         offset = min ? Math.min(offset, o) : Math.max(offset, o);
         if (earlyExit) {
            break;
         }
      }

      return offset;
   }

   static boolean needsSpacing(LayoutGraph graph, LayoutDataProvider dp, Node a, Node b, boolean layerNodesOnly, GraphIndexer layerIndexer) {
      if (a != null && b != null) {
         DataProvider portGroupSupport = layerIndexer.getPortGroupProvider();
         // A node counts as having ports when the port group provider maps it to a value, or, with
         // layerNodesOnly, when it is a normal node.
         boolean hasPortA = portGroupSupport != null && portGroupSupport.get(a) != null || layerNodesOnly && isBaseNode(a, dp);
         boolean hasPortB = portGroupSupport != null && portGroupSupport.get(b) != null || layerNodesOnly && isBaseNode(b, dp);
         return hasPortA && hasPortB && !overlapsVertically(graph, dp, a, b, layerIndexer);
      } else {
         return false;
      }
   }

   private static boolean overlapsVertically(LayoutGraph graph, LayoutDataProvider dp, Node a, Node b, GraphIndexer indexer) {
      if (a != null && b != null) {
         double spacing = getVerticalSpacing(a, b, dp, indexer);
         NodeHalo aHalo = getHalo(a, dp);
         NodeHalo bHalo = getHalo(b, dp);
         // Only a's span is widened by spacing. E.g. a at y 0 with height 40, b at y 55 with
         // height 30, no halos, spacing 10: a spans -10 to 50 and b spans 55 to 85, so they do not
         // overlap.
         double aTop = graph.getY(a) - aHalo.top - spacing;
         double bTop = graph.getY(b) - bHalo.top;
         double aBottom = graph.getY(a) + graph.getHeight(a) + aHalo.bottom + spacing;
         double bBottom = graph.getY(b) + graph.getHeight(b) + bHalo.bottom;
         return aTop <= bTop && bTop < aBottom || bTop <= aTop && aTop < bBottom;
      } else {
         return false;
      }
   }

   private static NodeHalo getHalo(Node n, LayoutDataProvider dp) {
      return ((IncrementalLayerData)dp.getNodeData(n)).getHalo();
   }

   /**
    * Uses the larger minimum distance when both nodes are normal, the normal node's distance when
    * only one is, and the indexer's default distance (0 without an indexer) when neither is.
    */
   private static double getVerticalSpacing(Node a, Node b, LayoutDataProvider dp, GraphIndexer indexer) {
      NodeData neatA = dp.getNodeData(a);
      NodeData neatB = dp.getNodeData(b);
      if (neatA.getType() == 0 && neatB.getType() == 0) {
         return Math.max(minimumDistanceOf(neatA.getNodeLayoutDescriptor()), minimumDistanceOf(neatB.getNodeLayoutDescriptor()));
      } else if (neatA.getType() == 0) {
         return minimumDistanceOf(neatA.getNodeLayoutDescriptor());
      } else if (neatB.getType() == 0) {
         return minimumDistanceOf(neatB.getNodeLayoutDescriptor());
      } else {
         return indexer == null ? 0.0D : indexer.getDefaultDistance();
      }
   }

   private static boolean isBaseNode(Node n, LayoutDataProvider dp) {
      NodeData data = dp.getNodeData(n);
      return data != null && data.getType() == 0;
   }

   private static double minimumDistanceOf(NodeLayoutDescriptor descriptor) {
      // A missing descriptor falls back to 10, the same value as DEFAULT_DISTANCE.
      return descriptor == null ? 10.0D : descriptor.getMinimumDistance();
   }
}
