/*
 * Places a tree node's children below it on two sides, left and right of the parent, and can put
 * the last child directly underneath. determineChildConnectors gives each child a connector
 * direction. placeSubtree then stacks each side's subtree shapes down a column using border lines,
 * merges them into the parent's shape and routes the incoming edge through applyPortConstraints.
 * When branchCount is above 1, createProcessor returns a SplitProcessor. Its preProcess spreads
 * the children over 1x1 helper nodes and records the parent in processedNodes, so placeSubtree
 * lays the helpers out with createChildrenShape. Its postProcess reattaches the children to the
 * parent with joined paths and deletes the helpers.
 */
package y.layout.tree;

import java.util.Comparator;
import java.util.HashSet;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.YList;
import y.geom.BorderLine;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.NodeLayout;
import y.layout.PortConstraint;
import y.util.DataProviderAdapter;

public class LeftRightPlacer extends AbstractRotatableNodePlacer {
   /**
    * When true and not mirrored, placeSubtree puts the child of the last out-edge below the
    * parent, between both side columns, instead of on a side.
    */
   private boolean placeLastOnBottom = true;
   /**
    * Gap between the parent's port range and each side column; placeSubtree also grows the
    * border-line copies by this amount.
    */
   private double horizontalDistance = 20.0D;
   /**
    * Vertical gap between consecutive subtrees in one side column, and between the parent and the
    * first of them.
    */
   private double verticalDistance = 20.0D;
   /**
    * Only the part above verticalDistance is used, as extra depth under the root before the side
    * columns start; an offset of 30 with a vertical distance of 20 pushes both columns 10 lower.
    */
   private double subtreeOffset = 0.0D;
   /**
    * Lower bound for the sideways gap, which is taken as Math.max(horizontalDistance,
    * minimumSpacing).
    */
   private double minimumSpacing = 0.0D;
   /**
    * When set, the side provider is ignored and every child is placed on the right side, since
    * left is forced to false on each step.
    */
   private boolean mirrored;
   private int branchCount = 1;
   /**
    * Parents currently split by a SplitProcessor; created lazily in createProcessor and set back
    * to null in postProcess once empty.
    */
   private HashSet processedNodes;
   private static final double unitValue = 1.0D;
   /**
    * Key of an optional node data provider; its getBool(child) returning true puts that child on
    * the left unless mirrored.
    */
   public static final Object LEFT_RIGHT_DPKEY = "y.layout.tree.LeftRightPlacer.LEFT_RIGHT_DPKEY";

   public LeftRightPlacer() {
      this(Matrix.DEFAULT);
   }

   public LeftRightPlacer(Matrix matrix) {
      super(matrix);
   }

   public double getHorizontalDistance() {
      return this.horizontalDistance;
   }

   public void setHorizontalDistance(double distance) {
      if(distance < 0.0D) {
         throw new IllegalArgumentException();
      } else {
         this.horizontalDistance = distance;
      }
   }

   public double getVerticalDistance() {
      return this.verticalDistance;
   }

   public void setVerticalDistance(double distance) {
      if(distance < 0.0D) {
         throw new IllegalArgumentException();
      } else {
         this.verticalDistance = distance;
      }
   }

   /**
    * Besides the inherited spacing, this overwrites both distances, so call the individual setters
    * afterwards to make them differ.
    */
   public void setSpacing(double spacing) {
      super.setSpacing(spacing);
      this.setHorizontalDistance(spacing);
      this.setVerticalDistance(spacing);
   }

   public int getBranchCount() {
      return this.branchCount;
   }

   public void setBranchCount(int count) {
      if(count < 1) {
         throw new IllegalArgumentException("Branch count must not be smaller than 1.");
      } else {
         this.branchCount = count;
      }
   }

   void setSubtreeOffset(double offset) {
      this.subtreeOffset = offset;
   }

   void setMinimumSpacing(double spacing) {
      this.minimumSpacing = spacing;
   }

   /**
    * Writes one direction per child into connectorMap, taken in out-edge order. Without a side
    * provider and not mirrored, four children get left, right, left and then bottom for the last
    * one. With a provider, its value replaces the alternation for each child.
    */
   public void determineChildConnectors(Node node, DataMap connectorMap) {
      int controlFlag = AbstractRotatableNodePlacer.controlFlag;
      // The graph field is needed only while translateDirectionToReal runs and is cleared again on
      // both normal exit and rethrow.
      this.graph = (LayoutGraph)node.getGraph();

      try {
         int lastIndex = node.outDegree() - 1;
         int index = 0;
         boolean left = !this.mirrored;
         DataProvider sideProvider = this.graph.getDataProvider(LEFT_RIGHT_DPKEY);

         for(Edge edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
            Node child = edge.target();
            if(controlFlag != 0) {
               return;
            }

            if(sideProvider != null && !this.mirrored) {
               left = sideProvider.getBool(child);
            }

            byte direction;
            // Unlike placeSubtree, this test ignores mirrored, so a mirrored placer still gives
            // the last child the bottom connector when placeLastOnBottom is set.
            if(this.placeLastOnBottom && index == lastIndex) {
               direction = 0;
            } else if(left) {
               direction = 1;
            } else {
               direction = 3;
            }

            // children alternate between both sides unless mirrored
            left = !this.mirrored && !left;
            connectorMap.setInt(child, this.translateDirectionToReal(direction));
            ++index;
         }
      } catch(Throwable e) {
         this.graph = null;
         throw e;
      }

      this.graph = null;
   }

   /**
    * Connectors are produced only in bulk by determineChildConnectors, so this per-node hook is
    * not meant to be reached.
    */
   protected byte determineChildConnector(Node node) {
      throw new IllegalStateException("Should not be called");
   }

   protected SubtreeBounds placeSubtree(Node node, byte direction) {
      int controlFlag = AbstractRotatableNodePlacer.controlFlag;
      // A node in processedNodes now has helper nodes as children, and those are laid out in a row
      // instead of in side columns.
      if(this.processedNodes != null && this.processedNodes.contains(node)) {
         return this.createChildrenShape(node, direction);
      } else {
         // Two root shapes are built: shape collects the children, while rootShape stays alone and
         // supplies the depth at which the side columns begin.
         SubtreeBounds shape = this.createRootNodeShape(node);
         SubtreeBounds rootShape = this.createRootNodeShape(node);
         if(node.outDegree() == 0) {
            this.applyPortConstraints(node, direction, rootShape);
            return rootShape;
         } else {
            // True when this node is a helper inserted by a SplitProcessor, because its parent is
            // being split.
            boolean splitChild = node.inDegree() > 0 && this.processedNodes != null && this.processedNodes.contains(node.firstInEdge().source());
            Edge firstEdge = node.firstOutEdge();
            if(firstEdge == null) {
               return shape;
            }

            DataProvider sideProvider = this.graph.getDataProvider(LEFT_RIGHT_DPKEY);
            double maxConnectorY = Double.NEGATIVE_INFINITY;
            double minY = Double.POSITIVE_INFINITY;
            double minX = Double.POSITIVE_INFINITY;
            double maxX = Double.NEGATIVE_INFINITY;

            // Collects the extent of the parent's edge source points: the side columns are placed
            // against vertical lines at minX and maxX, and minY tops the bus rectangle added at
            // the end.
            for(Edge edge = firstEdge; edge != null; edge = edge.nextOutEdge()) {
               YPoint sourcePoint = this.getSourcePointAbs(edge);
               if(minY > sourcePoint.getY()) {
                  minY = sourcePoint.getY();
               }

               if(minX > sourcePoint.getX()) {
                  minX = sourcePoint.getX();
               }

               if(maxX < sourcePoint.getX()) {
                  maxX = sourcePoint.getX();
               }
            }

            double offset = this.subtreeOffset > this.verticalDistance?this.subtreeOffset - this.verticalDistance:0.0D;
            // Double.MAX_VALUE bounds make these lines span the whole axis. leftLine and rightLine
            // track the bottom of each side column; mergeBottomBorder lowers them after every
            // child, so the next child lands below the previous one.
            BorderLine leftLine = new BorderLine(-1.7976931348623157E308D, 1.7976931348623157E308D, rootShape.getMaxY() + offset);
            BorderLine rightLine = new BorderLine(-1.7976931348623157E308D, 1.7976931348623157E308D, rootShape.getMaxY() + offset);
            BorderLine leftBound = new BorderLine(-1.7976931348623157E308D, 1.7976931348623157E308D, minX);
            BorderLine rightBound = new BorderLine(-1.7976931348623157E308D, 1.7976931348623157E308D, maxX);
            int rightCount = 0;
            int leftCount = 0;
            boolean left = true;
            int lastIndex = node.outDegree() - 1;
            int index = 0;
            EdgeCursor cursor = node.outEdges();

            while(cursor.ok()) {
               Edge edge = cursor.edge();
               Node child = edge.target();
               if(controlFlag != 0) {
                  return shape;
               }

               if(sideProvider != null) {
                  left = sideProvider.getBool(child);
               }

               SubtreeBounds childShape = this.createSubtreeShape(child);
               double distance = this.verticalDistance;
               if(this.placeLastOnBottom && index == lastIndex && !this.mirrored) {
                  // the last child goes below the parent, under both sides
                  childShape.moveX(this.getSourcePointAbs(edge).getX() - childShape.getConnectorX());
                  if(splitChild && index == 0) {
                     // For a helper's first child on that side the gap is halved minus 0.5, so 20
                     // becomes 9.5. This matches the half gap that createChildrenShape leaves
                     // above the 1-unit helper row.
                     distance = distance * 0.5D - 0.5D;
                  }

                  BorderLine rightCopy = rightLine.createCopy(false, false);
                  rightCopy.grow(this.horizontalDistance, this.horizontalDistance, true);
                  BorderLine leftCopy = leftLine.createCopy(false, false);
                  leftCopy.grow(this.horizontalDistance, this.horizontalDistance, true);
                  // Uses the smaller of the child's distances to the two grown side lines, so it
                  // stays at least distance away from both columns.
                  childShape.moveY(distance - Math.min(childShape.getDistance(0, leftCopy), childShape.getDistance(0, rightCopy)));
                  EdgeConnection connection = this.createEdgeConnection(edge, childShape);
                  childShape.updateConnector();
                  connection.apply();
               } else if(left && !this.mirrored) {
                  childShape.placeLeftOf(leftBound, Math.max(this.horizontalDistance, this.minimumSpacing));
                  EdgeConnection connection = this.createEdgeConnection(edge, childShape);
                  connection.bendLeft(0);
                  if(splitChild && leftCount == 0) {
                     distance = distance * 0.5D - 0.5D;
                  }

                  childShape.updateConnector();
                  // A grown copy is passed to placeBelow, so the stored leftLine keeps its real
                  // extent for mergeBottomBorder.
                  BorderLine leftCopy = leftLine.createCopy(false, false);
                  leftCopy.grow(this.horizontalDistance, this.horizontalDistance, true);
                  childShape.placeBelow(leftCopy, distance);
                  connection.apply();
                  childShape.mergeBottomBorder(leftLine);
                  // Toggling alternates the sides when there is no provider; with a provider the
                  // next child's value overwrites this.
                  left = !left;
                  ++leftCount;
               } else {
                  childShape.placeRightOf(rightBound, Math.max(this.horizontalDistance, this.minimumSpacing));
                  EdgeConnection connection = this.createEdgeConnection(edge, childShape);
                  connection.bendRight(0);
                  if(splitChild && rightCount == 0) {
                     distance = distance * 0.5D - 0.5D;
                  }

                  childShape.updateConnector();
                  BorderLine rightCopy = rightLine.createCopy(false, false);
                  rightCopy.grow(this.horizontalDistance, this.horizontalDistance, true);
                  childShape.placeBelow(rightCopy, distance);
                  connection.apply();
                  childShape.mergeBottomBorder(rightLine);
                  left = !left;
                  ++rightCount;
               }

               maxConnectorY = Math.max(maxConnectorY, childShape.getConnectorY());
               shape.merge(childShape);
               ++index;
               cursor.next();
            }

            // The rectangle runs from the parent's ports down to the lowest child connector and
            // covers the vertical edge segments, so neighbouring subtrees keep clear of them.
            shape.addRectangle(minX, minY, maxX - minX, maxConnectorY - minY);
            this.applyPortConstraints(node, direction, shape);
            return shape;
         }
      }
   }

   /**
    * Lays the helper nodes of a split parent side by side from left to right, each aligned below
    * topLine at y 0. It then centres the parent over them and routes each edge through one shared
    * anchor.
    */
   private SubtreeBounds createChildrenShape(Node node, byte direction) {
      int controlFlag = AbstractRotatableNodePlacer.controlFlag;
      SubtreeBounds shape = this.createRootNodeShape(node);
      // Raises the root so its bottom sits half the vertical gap plus 0.5 above y 0; a vertical
      // distance of 20 puts it at -10.5.
      shape.shiftY(-shape.getMaxY() - this.verticalDistance * 0.5D - 0.5D);
      BorderLine rightLine = new BorderLine(-1.7976931348623157E308D, 1.7976931348623157E308D, 0.0D);
      BorderLine topLine = new BorderLine(-1.7976931348623157E308D, 1.7976931348623157E308D, 0.0D);
      EdgeCursor cursor = node.outEdges();

      placeChildren: {
         while(cursor.ok()) {
            Edge edge = cursor.edge();
            SubtreeBounds childShape = this.createSubtreeShape(edge.target());
            childShape.alignBelow(topLine);
            childShape.getBorderLine(3).setMinValue(0.0D, childShape.getConnectorY(), childShape.getConnectorX());
            BorderLine rightCopy = rightLine.createCopy(false, false);
            rightCopy.grow(this.spacing, this.spacing, true);
            childShape.placeRightOf(rightCopy, this.spacing);
            // rightLine is extended to each placed helper's connector, so the next helper is put
            // to the right of it by spacing.
            rightLine.setMaxValue(0.0D, childShape.getConnectorY(), childShape.getConnectorX());
            childShape.mergeRightBorder(rightLine);
            childShape.updateBounds();
            cursor.next();
            if(controlFlag != 0) {
               break placeChildren;
            }
         }

         AbstractRotatableNodePlacer.RootAlignment.CENTER_OVER_CHILDREN.placeRoot(shape, this.createdChildren, this.spacing);
         shape.updateBounds();
         topLine.setValue(-1.7976931348623157E308D, 1.7976931348623157E308D, 0.0D);
      }

      // The anchor's y is topLine's maximum, which the reset above makes 0, so every edge passes
      // through the same point before bendDown and bendRight shape it.
      AnchorPoint anchor = new AnchorPoint(new YPoint(0.0D, topLine.getMaxValue()));
      EdgeCursor edgeCursor = node.outEdges();

      while(edgeCursor.ok()) {
         Edge edge = edgeCursor.edge();
         SubtreeBounds childShape = this.createSubtreeShape(edge.target());
         EdgeConnection connection = this.createEdgeConnection(edge, childShape);
         connection.setAnchor(anchor);
         connection.bendDown(1);
         connection.bendRight(0);
         connection.applyPath();
         edgeCursor.next();
         if(controlFlag != 0) {
            return shape;
         }
      }

      shape.mergeAll(this.createdChildren);
      this.applyPortConstraints(node, direction, shape);
      return shape;
   }

   /**
    * Only nodes with an incoming edge are handled. The placement direction and the side of the
    * node's port constraint pick the routeNorth, routeSouth, routeEast and routeWest calls on the
    * port anchors. updateConnector then moves the shape's connector to match.
    */
   private void applyPortConstraints(Node node, byte direction, SubtreeBounds shape) {
      int controlFlag = AbstractRotatableNodePlacer.controlFlag;
      if(node.firstInEdge() != null) {
         PortConstraint constraint = this.getPortConstraint(node);
         PortAnchors anchors = this.createPortAnchors(node, shape);
         // a set control flag lets each case run on into the following ones
         directions:
         switch(direction) {
         // With the control flag at zero each side case runs its own calls and leaves the switch;
         // a side with no case under a direction adds no routing.
         case 0:
            switch(constraint.getSide()) {
            default:
               if(controlFlag == 0) {
                  break directions;
               }
            case 4:
               anchors.routeEast(0, true);
               if(controlFlag == 0) {
                  break directions;
               }
            case 2:
               anchors.routeSouth(0, true);
               anchors.routeEast(0, true);
               if(controlFlag == 0) {
                  break directions;
               }
            case 8:
               anchors.routeWest(0, true);
               if(controlFlag == 0) {
                  break directions;
               }
            }
         case 1:
            switch(constraint.getSide()) {
            case 1:
               anchors.routeNorth(0, true);
            default:
               if(controlFlag == 0) {
                  break directions;
               }
            case 2:
               anchors.routeSouth(0, true);
               if(controlFlag == 0) {
                  break directions;
               }
            case 8:
               anchors.routeWest(0, true);
               anchors.routeNorth(1, true);
               if(controlFlag == 0) {
                  break directions;
               }
            }
         case 2:
            switch(constraint.getSide()) {
            case 1:
               anchors.routeNorth(0, true);
               anchors.routeWest(1, true);
               if(controlFlag == 0) {
                  break directions;
               }
            default:
               anchors.routeEast(1, true);
               if(controlFlag == 0) {
                  break directions;
               }
            case 2:
               anchors.routeSouth(0, true);
               anchors.routeEast(1, true);
               if(controlFlag == 0) {
                  break directions;
               }
            case 8:
               anchors.routeWest(1, true);
               if(controlFlag == 0) {
                  break directions;
               }
            }
         case 3:
            switch(constraint.getSide()) {
            case 1:
               anchors.routeNorth(0, true);
               if(controlFlag == 0) {
                  break directions;
               }
            case 4:
               anchors.routeEast(0, true);
               anchors.routeNorth(0, true);
               if(controlFlag == 0) {
                  break directions;
               }
            case 2:
               anchors.routeSouth(0, true);
               break;
            default:
               break;
            }
         default:
            break;
         }

         shape.updateConnector();
      }
   }

   public boolean isPlaceLastOnBottom() {
      return this.placeLastOnBottom;
   }

   public void setPlaceLastOnBottom(boolean placeLastOnBottom) {
      this.placeLastOnBottom = placeLastOnBottom;
   }

   /**
    * Orders out-edges by the vertical offset between their targets' centres, after rotating it
    * with the modification matrix. With the identity matrix, targets at y 10 and y 50 compare as
    * -1, so the upper target comes first; equal y gives 0 whatever the x values.
    */
   public Comparator createComparator() {
      return new Comparator() {
         public int compare(Object first, Object second) {
            Node firstNode = ((Edge)first).target();
            Node secondNode = ((Edge)second).target();
            LayoutGraph graph = (LayoutGraph)firstNode.getGraph();
            YPoint delta = new YPoint(graph.getCenterX(secondNode) - graph.getCenterX(firstNode), graph.getCenterY(secondNode) - graph.getCenterY(firstNode));
            YPoint translated = AbstractRotatableNodePlacer.translatePoint(LeftRightPlacer.this.modificationMatrix, delta);
            return translated.getY() == 0.0D?0:(translated.getY() > 0.0D?-1:1);
         }
      };
   }

   /**
    * A node whose first parent is being split is a helper, so it gets no processor and is never
    * split again.
    */
   public Processor createProcessor(GenericTreeLayouter layouter, LayoutGraph graph, Node node) {
      if(this.processedNodes == null) {
         this.processedNodes = new HashSet();
      }

      if(node.inDegree() > 0 && this.processedNodes.contains(node.firstInEdge().source())) {
         return null;
      } else {
         // The branch count is capped by the number of children: branchCount 3 with two children
         // gives two helpers, and with one child no split happens.
         int branches = Math.min(this.getBranchCount(), node.outDegree());
         if(branches > 1) {
            this.processedNodes.add(node);
            return new SplitProcessor(graph, node, branches, layouter);
         } else {
            return null;
         }
      }
   }

   void setMirrored(boolean mirrored) {
      this.mirrored = mirrored;
   }

   boolean isMirrored() {
      return this.mirrored;
   }

   /**
    * Works in two steps around a layout run: preProcess inserts helper nodes between a parent and
    * its children, and postProcess undoes that while keeping the computed edge paths.
    */
   private class SplitProcessor implements Processor {
      private final LayoutGraph graph;
      private final Node node;
      private final int branches;
      private final GenericTreeLayouter layouter;

      SplitProcessor(LayoutGraph graph, Node node, int branches, GenericTreeLayouter layouter) {
         this.graph = graph;
         this.node = node;
         this.branches = branches;
         this.layouter = layouter;
      }

      public void preProcess(DataMap firstMap, DataMap secondMap, DataMap thirdMap) {
         int controlFlag = AbstractRotatableNodePlacer.controlFlag;
         int[] branchSizes = new int[this.branches];
         int branch = 0;

         // Deals the children round-robin, so seven children over three branches gives sizes 3, 2
         // and 2. Every branch gets at least one child because branches never exceeds the
         // out-degree.
         for(int i = 0; i < this.node.outDegree(); ++i) {
            ++branchSizes[branch];
            branch = (branch + 1) % this.branches;
            if(controlFlag != 0) {
               break;
            }
         }

         // Edges are sorted with the layouter's own ordering and then handed out in consecutive
         // runs, so helper 0 receives the first sorted edges.
         EdgeList edges = new EdgeList(this.node.outEdges());
         this.layouter.sortEdges(this.node, edges, (DataProvider)null);
         EdgeCursor cursor = edges.edges();

         // each branch gets a helper node that takes over its share of the children
         for(int i = 0; i < this.branches; ++i) {
            Node branchNode = this.graph.createNode();
            this.graph.setSize(branchNode, 1.0D, 1.0D);
            this.graph.createEdge(this.node, branchNode);

            for(int j = 0; j < branchSizes[i]; ++j) {
               Edge edge = cursor.edge();
               this.graph.changeEdge(edge, branchNode, edge.target());
               // Each helper takes the parent's values in all three maps, so later steps treat it
               // the same way as the parent.
               firstMap.set(branchNode, firstMap.get(this.node));
               secondMap.set(branchNode, secondMap.get(this.node));
               thirdMap.set(branchNode, thirdMap.get(this.node));
               cursor.next();
               if(controlFlag != 0) {
                  return;
               }
            }

            if(controlFlag != 0) {
               return;
            }
         }
      }

      public void postProcess() {
         int controlFlag = AbstractRotatableNodePlacer.controlFlag;
         // Emptying the set resets processedNodes to null, and createProcessor then starts the
         // next run with a fresh set.
         LeftRightPlacer.this.processedNodes.remove(this.node);
         if(LeftRightPlacer.this.processedNodes.isEmpty()) {
            LeftRightPlacer.this.processedNodes = null;
         }

         // The out-edges are copied into a list first, because changeEdge and removeNode change
         // the adjacency lists being walked.
         EdgeCursor cursor = (new EdgeList(this.node.outEdges())).edges();

         while(cursor.ok()) {
            Edge edge = cursor.edge();
            Node branchNode = edge.target();
            YList branchPath = this.graph.getPathList(edge);
            EdgeCursor childCursor = (new EdgeList(branchNode.outEdges())).edges();

            while(childCursor.ok()) {
               Edge childEdge = childCursor.edge();
               YList path = new YList(branchPath);
               YList childPath = this.graph.getPathList(childEdge);
               // Drops the first point of the child edge's path before appending it to a copy of
               // the helper edge's path, so the reattached edge runs from the parent through the
               // helper's position to the child.
               childPath.pop();
               path.splice(childPath);
               this.graph.changeEdge(childEdge, this.node, childEdge.target());
               this.graph.setPath(childEdge, path);
               childCursor.next();
               if(controlFlag != 0) {
                  return;
               }
            }

            this.graph.removeNode(branchNode);
            cursor.next();
            if(controlFlag != 0) {
               return;
            }
         }
      }
   }

   /**
    * Works out each child's side from current coordinates. The parent-minus-child offset is
    * rotated with the matrix of the parent's placer, which the wrapped provider returns. A
    * positive x means the parent lies to the right, so the child counts as left. A parent whose
    * placer is not rotatable yields false.
    */
   public static final class LeftRightDataProvider extends DataProviderAdapter {
      private DataProvider dataProvider;

      public LeftRightDataProvider(DataProvider dataProvider) {
         this.dataProvider = dataProvider;
      }

      public boolean getBool(Object dataHolder) {
         Node node = (Node)dataHolder;
         // Requires the node to have an incoming edge; the side is judged against the source of
         // its first one.
         Node parent = node.firstInEdge().source();
         LayoutGraph graph = (LayoutGraph)node.getGraph();
         NodeLayout nodeLayout = graph.getNodeLayout(node);
         NodeLayout parentLayout = graph.getNodeLayout(parent);
         YPoint delta = new YPoint(parentLayout.getX() - nodeLayout.getX(), parentLayout.getY() - nodeLayout.getY());
         Object placer = this.dataProvider.get(parent);
         if(placer instanceof AbstractRotatableNodePlacer) {
            YPoint translated = AbstractRotatableNodePlacer.translatePoint(((AbstractRotatableNodePlacer)placer).getModificationMatrix(), delta);
            return translated.getX() > 0.0D;
         } else {
            return false;
         }
      }
   }
}
