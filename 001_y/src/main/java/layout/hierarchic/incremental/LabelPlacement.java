/*
 * Describes where one edge label sits beside a port on the north or south side of a node, and
 * places it there. A LabelPlacement splits the label width into a left and a right extent from the
 * edge and keeps a vertical offset set by callers. placeLabel turns the slot position, the extents
 * and the offset into a location relative to the node center. NodePortSlots gathers, for one node,
 * the sorted relative x positions of its north and south ports plus a PortSlot per edge, and
 * isSlotFree tests a label against the neighbouring positions.
 */
package layout.hierarchic.incremental;

import java.util.Arrays;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.ListCell;
import y.base.Node;
import y.geom.YPoint;
import y.layout.LabelLayoutData;
import y.layout.LayoutGraph;
import y.layout.PortConstraint;
import y.layout.PreferredPlacementDescriptor;
import y.util.Maps;

class LabelPlacement {
   private final double height;
   private final double leftWidth;
   private final double rightWidth;
   private final LabelLayoutData label;
   private final PortSlot portSlot;
   private final LayoutGraph graph;
   private final double position;
   private final Edge edge;
   /**
    * Vertical offset of the label's center from the node center; the only field that can change
    * after construction.
    */
   private double offset;

   LabelPlacement(LabelLayoutData label, boolean preferLeftPlacement, PortSlot portSlot, double pos, Edge edge, LayoutGraph graph) {
      this.label = label;
      this.portSlot = portSlot;
      this.edge = edge;
      this.graph = graph;
      this.position = pos;
      this.height = label.getHeight();
      PreferredPlacementDescriptor ppd = label.getPreferredPlacementDescriptor();
      // Labels on the edge are split evenly, e.g. width 30 gives 15 on each side. Otherwise the
      // XOR puts the width plus the label distance on the right when exactly one of isLeftOfEdge
      // and preferLeftPlacement holds, and on the left otherwise.
      if (ppd.isOnEdge()) {
         this.rightWidth = label.getWidth() / 2.0;
         this.leftWidth = this.rightWidth;
      } else if (ppd.isLeftOfEdge() ^ preferLeftPlacement) {
         this.rightWidth = label.getWidth() + GraphIndexer.getLabelDistance(label);
         this.leftWidth = 0.0;
      } else {
         this.rightWidth = 0.0;
         this.leftWidth = label.getWidth() + GraphIndexer.getLabelDistance(label);
      }
   }

   public void placeLabel() {
      YPoint point = this.graph.getCenter(this.portSlot.getNode());
      // A left-extended label starts leftWidth before the port; otherwise its right edge ends
      // rightWidth after the port. E.g. center x 100, port at 20, rightWidth 35 (width 30 plus
      // distance 5): x = 100 + 20 + 35 - 30 = 125.
      double x = this.leftWidth > 0.0D ? point.getX() + this.portSlot.getPosition() - this.leftWidth : point.getX() + this.portSlot.getPosition() + this.rightWidth - this.label.getWidth();
      // Subtracting half the height centers the label vertically on node center plus offset.
      this.getLabel().setLocation(x, point.getY() + this.offset - this.getHeight() * 0.5D);
   }

   public PortSlot getPortSlot() {
      return this.portSlot;
   }

   public Edge getEdge() {
      return this.edge;
   }

   public double getPosition() {
      return this.position;
   }

   public LabelLayoutData getLabel() {
      return this.label;
   }

   public LabelLayoutData getLabelLayout() {
      return this.label;
   }

   /**
    * Returns the same slot as getPortSlot.
    */
   public LabelPlacement.PortSlot getModel() {
      return this.portSlot;
   }

   public double getOffset() {
      return this.offset;
   }

   /**
    * Returns the same value as getOffset.
    */
   public double getOffsetY() {
      return this.offset;
   }

   public void setOffset(double offset) {
      this.offset = offset;
   }

   public double getHeight() {
      return this.height;
   }

   /**
    * Equals the label width for labels on the edge, and the width plus the label distance
    * otherwise.
    */
   public double getTotalWidth() {
      return this.leftWidth + this.rightWidth;
   }

   public double getLeftWidth() {
      return this.leftWidth;
   }

   public double getRightWidth() {
      return this.rightWidth;
   }

   static LabelPlacement.NodePortSlots createSlots(Node node, LayoutDataProvider dp, LayoutGraph graph, double spacing) {
      return new LabelPlacement.NodePortSlots(node, dp, graph, spacing);
   }

   /**
    * A missing constraint, or one allowing any side, fits either side; NodePortSlots passes 2 for
    * south and 1 for north.
    */
   private static boolean isCompatibleSide(PortConstraint pc, byte side) {
      return pc == null || pc.isAtAnySide() || pc.getSide() == side;
   }

   static class NodePortSlots {
      private final Node node;
      private double[] northPositions;
      private double[] southPositions;
      private final double spacing;
      private final EdgeMap slotByEdge;

      private NodePortSlots(Node node, LayoutDataProvider dp, LayoutGraph graph, double spacing) {
         boolean earlyExit = HierarchicLayouter.earlyExit;
         this.node = node;
         this.spacing = spacing;
         this.slotByEdge = Maps.createHashedEdgeMap();
         NodeData nd = dp.getNodeData(node);
         int southCount = 0;
         // Sized for the case where every out-edge and every same-layer edge lands on the south
         // side; trimmed to southCount later.
         double[] fixedSouthPositions = new double[node.outDegree() + nd.sameLayerEdgeCount()];
         EdgeCursor it = node.outEdges();

         while(it.ok()) {
            Edge e = it.edge();
            PortConstraint pc = dp.getEdgeData(e).getSPC();
            boolean compatible = LabelPlacement.isCompatibleSide(pc, (byte)2);
            if (earlyExit) {
               break;
            }

            if (compatible) {
               // Relative port x, so all positions are offsets from the node center.
               double position = graph.getSourcePointRel(e).getX();
               this.slotByEdge.set(e, new LabelPlacement.PortSlot(node, false, position));
               fixedSouthPositions[southCount++] = position;
            }

            it.next();
            if (earlyExit) {
               break;
            }
         }

         int northCount = 0;
         double[] fixedNorthPositions = new double[node.inDegree() + nd.sameLayerEdgeCount()];
         it = node.inEdges();

         while(it.ok()) {
            Edge e = it.edge();
            PortConstraint pc = dp.getEdgeData(e).getTPC();
            if (LabelPlacement.isCompatibleSide(pc, (byte)1)) {
               double position = graph.getTargetPointRel(e).getX();
               this.slotByEdge.set(e, new LabelPlacement.PortSlot(node, true, position));
               fixedNorthPositions[northCount++] = position;
            }

            it.next();
            if (earlyExit) {
               break;
            }
         }

         // Same-layer edges count only with an explicit north or south constraint at this node's
         // end, and edges that touch the node at neither end are skipped.
         ListCell cell = nd.getFirstSameLayerEdgeCell();

         while(cell != null) {
            Edge e = (Edge)cell.getInfo();
            EdgeData data = dp.getEdgeData(e);
            if (earlyExit) {
               return;
            }

            boolean outgoing = e.source() == node;
            if (outgoing || e.target() == node) {
               PortConstraint pc = outgoing ? data.getSPC() : data.getTPC();
               if (pc != null) {
                  double position = outgoing ? graph.getSourcePointRel(e).getX() : graph.getTargetPointRel(e).getX();
                  if (pc.isAtSouth()) {
                     this.slotByEdge.set(e, new LabelPlacement.PortSlot(node, false, position));
                     fixedSouthPositions[southCount++] = position;
                  }

                  if (pc.isAtNorth()) {
                     this.slotByEdge.set(e, new LabelPlacement.PortSlot(node, true, position));
                     fixedNorthPositions[northCount++] = position;
                  }
               }
            }

            cell = cell.succ();
            if (earlyExit) {
               break;
            }
         }

         // Trimmed to the filled length and sorted, so that isSlotFree can binary search them.
         this.southPositions = new double[southCount];
         System.arraycopy(fixedSouthPositions, 0, this.southPositions, 0, southCount);
         this.northPositions = new double[northCount];
         System.arraycopy(fixedNorthPositions, 0, this.northPositions, 0, northCount);
         Arrays.sort(this.southPositions);
         Arrays.sort(this.northPositions);
      }

      // Returns true if the slot position is not registered or the label reaches into the spacing
      // of a neighbouring port position.
      public boolean isSlotFree(LabelPlacement lp) {
         LabelPlacement.PortSlot slot = lp.getPortSlot();
         double[] positions = slot.isNorth() ? this.getNorthPositions() : this.getSouthPositions();
         int index = Arrays.binarySearch(positions, slot.getPosition());
         if (index < 0) {
            return true;
         } else {
            // Example: positions {0, 20}, spacing 5, slot at 20, leftWidth 18: 0 + 5 > 20 - 18 =
            // 2, so the result is true.
            return index > 0 && positions[index - 1] + this.spacing > slot.getPosition() - lp.getLeftWidth() || index + 1 < positions.length && positions[index + 1] - this.spacing < slot.getPosition() + lp.getRightWidth();
         }
      }

      public LabelPlacement.PortSlot getSlot(Edge e) {
         return (LabelPlacement.PortSlot)this.slotByEdge.get(e);
      }

      public double[] getSouthPositions() {
         return this.southPositions;
      }

      public Node getNode() {
         return this.node;
      }

      public double[] getNorthPositions() {
         return this.northPositions;
      }
   }

   static class PortSlot {
      private final double position;
      private final boolean north;
      private final Node node;

      private PortSlot(Node node, boolean north, double position) {
         this.node = node;
         this.north = north;
         this.position = position;
      }

      public Node getNode() {
         return this.node;
      }

      public boolean isNorth() {
         return this.north;
      }

      /** A slot on the north side: its label stands above the node's center. */
      public boolean isAbove() {
         return isNorth();
      }

      public double getPosition() {
         return this.position;
      }
   }
}
