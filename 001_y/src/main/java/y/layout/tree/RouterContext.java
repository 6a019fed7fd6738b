package y.layout.tree;

import java.util.Comparator;

import graph.algo.Trees;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.WrongGraphStructure;
import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.NodeLayout;
import y.util.Maps;

/**
 * Lays out a tree top-down. Each subtree is reduced to left and right contours, and children are
 * packed left to right in out-edge order, at least nodeDistance apart at every shared depth.
 */
class RouterContext extends CanonicMultiStageLayouter {

  private RootedTree treeModel;
  private LayoutGraph graph;
  private double nodeDistance = 20;
  private double layerSpacing = 40;
  private Comparator comparator = new XCoordComparator();
  private NodeMap offsetMap;
  private int bendStyle = BENDS_NONE;
  private int portStyle = PORTS_CENTER;
  public static final int PORTS_CENTER = 0;
  public static final int PORTS_BOTTOM_TOP = 1;
  public static final int PORTS_DISTRIBUTED = 2;
  public static final int BENDS_NONE = 0;
  public static final int BENDS_ORTHOGONAL = 1;
  public static final Object selectedRootKey = GenericTreeLayouter.SELECTED_ROOT_DPKEY;

  public void setComparator(Comparator comparator) {
    this.comparator = comparator;
  }


  public Comparator getComparator() {
    return comparator;
  }

  public void setPortStyle(final int style) {
    portStyle = style;
  }

  public int getPortStyle() {
    return portStyle;
  }

  public void setBendStyle(final int style) {
    bendStyle = style;
  }

  public int getBendStyle() {
    return bendStyle;
  }

  /**
   * Sets the horizontal node distance.
   * This value indicates how close nodes on the same layer can be placed to
   * each other horizontally.
   */
  public void setNodeDistance(final double distance) {
    nodeDistance = distance;
  }

  /**
   * Gets the horizontal node distance for this layouter. This
   * value indicates how close nodes on the same layer can be placed to
   * each other horizontally.
   */
  public double getNodeDistance() {
    return nodeDistance;
  }

  /**
   * Sets the vertical layer spacing. This value indicates how far
   * apart each layer is placed from its adjacent layer.
   */
  public void setLayerSpacing(final double spacing) {
    layerSpacing = spacing;
  }

  /**
   * Gets the vertical layer spacing. This value indicates how far
   * apart each layer is placed from its adjacent layer.
   */
  public double getLayerSpacing() {
    return layerSpacing;
  }

  public boolean canLayoutCore(LayoutGraph graph) {
    return Trees.isTree(graph);
  }

  public void doLayoutCore(LayoutGraph graph) {
    if (!canLayoutCore(graph)) {
      throw new WrongGraphStructure("Graph is not a tree");
    }

    // A node marked through selectedRootKey takes precedence. Otherwise the root is derived from
    // the graph.
    Node root = TreeUtils.findMarkedNode(graph, selectedRootKey);
    if (root == null) {
      root = Trees.getRoot(graph);
    }

    // let the comparator prepare for the chosen root
    if (comparator instanceof TypeRankComparator) {
      ((TypeRankComparator)comparator).propagateTypes(root);
    }

    //orienting edges from root to all leaves
    EdgeList reversedEdges = Trees.directTree(graph, root);


    try {
      this.graph = graph;
      treeModel = new RootedTree(graph, root);
      LayoutTool.resetPaths(graph);
      offsetMap = graph.createNodeMap();  // the offset map is needed for x value computations

      if (!graph.isEmpty()) {
        // This has to run after directTree, so that the out-edges are exactly the child edges.
        // Their sorted order becomes the left-to-right order of the children.
        sortChildEdges();
        computeContours(root);   // child offsets are computed from the subtree contours
        assignXCoordinates(treeModel);
        assignLayerCoordinates(treeModel);
      }
    } catch (WrongGraphStructure exception) {
      throw exception;
    }

    //give the edge directions their original values
    while (!reversedEdges.isEmpty()) {
      // The edge layout is reversed along with the edge, so ports and bends computed for the
      // directed tree stay attached to the correct ends.
      Edge edge = reversedEdges.popEdge();
      try {
        LayoutTool.reverseEdgeLayout(graph.getLayout(edge));
        graph.reverseEdge(edge);
      } catch (WrongGraphStructure exception) {
        throw exception;
      }
    }
    graph.disposeNodeMap(offsetMap);
  }

  private void sortChildEdges() {
    // A null comparator keeps the current out-edge order.
    if (comparator != null) {
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        nc.node().sortOutEdges(comparator);
      }
    }
  }

  private void measureLevelHeights(double[] levelHeights, int level, Node node) {
    levelHeights[level] = Math.max(levelHeights[level], graph.getHeight(node));
    for (NodeCursor nc = node.successors(); nc.ok(); nc.next()) {
      measureLevelHeights(levelHeights, level+1, nc.node());
    }
  }

  private void assignLayerCoordinates(RootedTree treeModel) {
    YList[] levels = collectLevels(treeModel);

    double levelHeights[] = new double[levels.length];
    for (int j = 0; j < levels.length; ++j) {
      levelHeights[j] = 0.0;
      for (YCursor yc = levels[j].cursor(); yc.ok(); yc.next()) {
        levelHeights[j] = Math.max(levelHeights[j],
                                   graph.getHeight((Node)yc.current()));
      }
    }

    // Starting one spacing above zero puts the bottom of level 0 at levelHeights[0]. For example,
    // with heights 30 and 50 and a spacing of 40, the level bottoms are at 30 and 120 and the
    // centers at 15 and 95.
    double y = -layerSpacing;
    for (int j = 0; j < levels.length; ++j) {
      // assign actual bottom coordinates to levels
      y += layerSpacing + levelHeights[j]; 

      //use measured height to position nodes vertically
      for (YCursor yc = levels[j].cursor(); yc.ok(); yc.next()) {
        Node current = (Node) yc.current();
        try {
          // Nodes shorter than their level are centered in the level band, not aligned to its
          // bottom.
          graph.setCenter(current, graph.getCenterX(current), y - levelHeights[j] / 2.0);
        } catch (WrongGraphStructure exception) {
          throw exception;
        }
      }
    }

    if (portStyle == PORTS_BOTTOM_TOP) {  //anchor edges at the bottom center of the source and the top center of the target
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        NodeLayout sl = graph.getNodeLayout(edge.source());
        graph.setSourcePointRel(edge, new YPoint(0.0, sl.getHeight() / 2.0));
        NodeLayout tl = graph.getNodeLayout(edge.target());
        try {
          graph.setTargetPointRel(edge, new YPoint(0.0, -tl.getHeight() / 2.0));
        } catch (WrongGraphStructure exception) {
          throw exception;
        }
      }
    } else if (portStyle == PORTS_DISTRIBUTED) { //distribute edge anchor evenly on bottom of source
      for (NodeCursor nc = graph.nodes();nc.ok(); nc.next()) {
        Node n = nc.node();
        try {
          if (n.outDegree() > 0) {
            // For example, width 60 with 3 out-edges gives a divider of 20 and ports at x = -20, 0
            // and 20. They follow the sorted out-edge order.
            double divider = graph.getWidth(n) / n.outDegree();
            double x = -graph.getWidth(n) / 2;
            x += divider / 2;
            for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
              graph.setSourcePointRel(e,
                                      new YPoint(x,
                                                 graph.getHeight(n) / 2.0));
              graph.setTargetPointRel(e,
                                      new YPoint(0.0,
                                                 -graph.getHeight(e.target()) / 2.0));
              x += divider;
            }
          }
        } catch (WrongGraphStructure exception) {
          throw exception;
        }
      }
    }

    if (bendStyle == BENDS_ORTHOGONAL) {
      double y1 = 0.0;
      // After the spacing is added below, y1 is the top of level j+1.
      y1 += levelHeights[0];
      for (int j = 0; j < levels.length - 1; ++j) {
        YList level = levels[j];
        y1 += layerSpacing;

        for (YCursor yc = level.cursor(); yc.ok(); yc.next()) {
          Node current = (Node) yc.current();
          try {
            // Nodes with one child get no bends. Their only port is at x 0 and the child is
            // centered below them, so the edge is already vertical.
            if (current.outDegree() > 1) {
              for (EdgeCursor ec2 = current.outEdges(); ec2.ok();
                   ec2.next()) {
                //do the edge points
                YList path = graph.getPointList(ec2.edge());
                // Both bends lie at 0.4 * layerSpacing above the next level. They run from the
                // source port's x to the target port's x, so port positions must already be final.
                path.add(new YPoint(graph.getSourcePointAbs(ec2.edge()).
                                    getX(), y1 - layerSpacing / 2.5));

                path.add(new YPoint(graph.getTargetPointAbs(ec2.edge()).
                                    getX(), y1 - layerSpacing / 2.5));
                // The path holds only these two bends because resetPaths cleared earlier ones.
                graph.setPoints(ec2.edge(), path);
              }
            }
          } catch (WrongGraphStructure e) {
            throw e;
          }
        }
        y1 += levelHeights[j + 1];
      }

    }
  }

  private YList[] collectLevels(RootedTree treeModel) {
    // Depths count from 0 at the root and are used as indexes; getDepth() counts the levels.
    YList[] levels = new YList[treeModel.getDepth()];
    for (int j = 0; j < levels.length; ++j) {
      levels[j] = new YList();
    }

    // compute depth in tree for the nodes using a traversal from the root
    NodeMap  depth = Maps.createHashedNodeMap();
    final Node root = treeModel.getRootNode();
    int maxDepth = 0;
    depth.setInt(root, maxDepth);
    levels[maxDepth].addLast(root);

    // depth-first traversal of the nodes starting at root
    // only forward edges of the tree are traversed
    YList stack = new YList();
    stack.push(root);
    while (!stack.isEmpty()){
      final Node v = (Node)stack.pop();
      final int  vDepth = depth.getInt(v);
      if ( vDepth > maxDepth )
        maxDepth = vDepth;
      for (NodeCursor nc = v.successors(); nc.ok(); nc.next()){
        final Node w = nc.node();
        // Each node is reached exactly once because all edges now point away from the root.
        depth.setInt(w, vDepth + 1);
        levels[vDepth + 1].addLast(w);
        stack.push(w);
      }
    }
    return levels;
  }

  /**
   * Compute x coordinates for all nodes.
   */
  public void assignXCoordinates(RootedTree treeModel){
    YList stack = new YList();
    Node root = treeModel.getRootNode();
    try {
      if (root != null){
        stack.push(root);
        // The root sits at x 0, and every other x is relative to it.
        graph.setCenter(root, 0.0, graph.getCenterY(root));
      }
    } catch (WrongGraphStructure exception) {
      throw exception;
    }
    while (!stack.isEmpty()){
      Node node = (Node)stack.pop();
      for (NodeCursor nc = node.successors(); nc.ok(); nc.next()){

        Node child = nc.node();
        ContourInfo ci = (ContourInfo)offsetMap.get(child);

        // A child's offset is relative to its parent's center. The parent is always placed first
        // because it is popped before its children are pushed.
        graph.setCenter(child,
                        graph.getCenterX(node)+ci.offset,
                        graph.getCenterY(child));
        stack.push(child);
      }
    }
  }

  /**
   * Computes and stores the offsets of each node's children and the
   * contours of its subtree, visiting the subtree of <code>start</code>
   * depth-first with children before their parent.
   */
  private void computeContours(Node start) {
    YList stack = new YList();
    try {
      if (start != null) {
        stack.add(start);
      }
    } catch (WrongGraphStructure exception) {
      throw exception;
    }
    // unvisited nodes read as false
    NodeMap visited = Maps.createHashedNodeMap();
    while (!stack.isEmpty()) {
      // Each node is peeked twice. On the first visit its children are pushed. On the second, when
      // all children are done, its contours are built and it is popped.
      Node node = (Node) stack.peek();
      try {
        if (visited.getBool(node)) {
          stack.pop();
          if (treeModel.isLeaf(node)) {
            //do leaves
            offsetMap.set(node, new ContourInfo(node));
            continue;
          }
          NodeCursor nc = node.successors();

          //build the contour lines for node from those of its children
          NodeList childList = new NodeList(nc);
          ContourInfo firstChild = (ContourInfo)offsetMap.get(childList.firstNode());

          //start with the contours of the first child
          ContourInfo info =
              new ContourInfo(firstChild.leftContour, firstChild.rightContour, 0.0);

          if (childList.size() == 1) {// only one child
            // A single child keeps offset 0 and so stays directly below its parent.
            info.leftContour.addFirst(new ContourSegment(graph.getWidth(node) / 2, 0));
            info.rightContour.addFirst(new ContourSegment(graph.getWidth(node) / 2, 0));
            offsetMap.set(node, info);
            continue;
          }
          Node first = childList.firstNode();
          ContourInfo firstInfo = (ContourInfo)offsetMap.get(first);

          // more than one child
          for (NodeCursor nodes = childList.nodes(); nodes.ok();
               nodes.next()) {
            Node child = nodes.node();
            // Each further child is merged into the accumulated contours of the children placed
            // before it.
            if (!child.equals(childList.firstNode())) {
              firstInfo = (ContourInfo)offsetMap.get(child);
              //compute minimal x-distances by traversing the contour
              //polygons
              YCursor rightContour = info.rightContour.cursor();
              YCursor leftContour = firstInfo.leftContour.cursor();

              //minimal collision distance
              double minDistance = Integer.MAX_VALUE;
              double rightOffset = 0.0;
              double leftOffset = 0.0;

              // Only depths present in both contours are compared. The deeper remainder is
              // appended afterwards.
              while (rightContour.ok()) {
                if (!leftContour.ok()){
                  break;
                }

                ContourSegment rightSegment = (ContourSegment)rightContour.
                    current();
                rightContour.next();
                ContourSegment leftSegment = (ContourSegment)leftContour.
                    current();
                leftContour.next();


                //increase offsets
                rightOffset += rightSegment.offset;
                leftOffset += leftSegment.offset;
                // This is the horizontal gap between the two segments at this depth. For leaves of
                // width 30 and 20, both at offset 0, the gap is 0 - 15 - 10 = -25.
                double distance = (leftOffset - rightOffset);
                //subtract both half widths to get the gap between the segments
                distance -= rightSegment.halfWidth;
                distance -= leftSegment.halfWidth;
                minDistance = Math.min(minDistance, distance);
              }

              //set the result offset of the new child
              firstInfo.offset = nodeDistance - minDistance;
              leftOffset = leftOffset + firstInfo.offset;

              //now its contour has changed because of the new offset
              ContourSegment seg = (ContourSegment)firstInfo.rightContour.first();
              // Now the accumulated right contour starts at this child's absolute offset, so the
              // next child is measured against it.
              seg.offset = firstInfo.offset;

              if (leftContour.ok() && !rightContour.ok()) {
                // Only the first appended segment carries the shift into the other contour's
                // frame. Later segments stay relative to their predecessor.
                double delta = leftOffset -
                    sumOffsetWidths(info.leftContour);
                for (; leftContour.ok(); ) {
                  ContourSegment link = (ContourSegment)leftContour.current();
                  leftContour.next();
                  info.leftContour.addLast(new ContourSegment(link.halfWidth, link.offset + delta));
                  delta = 0.0;
                }
              } else if (rightContour.ok() && !leftContour.ok()) {
                double delta = rightOffset -
                    sumOffsetWidths(firstInfo.rightContour);
                for (; rightContour.ok(); ) {
                  ContourSegment link = (ContourSegment)rightContour.current();
                  rightContour.next();
                  firstInfo.rightContour.addLast(new ContourSegment(link.halfWidth, link.offset + delta));
                  delta = 0.0;
                }
              }
              // The new child lies furthest right. After the extension its right contour covers
              // the deeper of the two.
              info.rightContour = firstInfo.rightContour;
              offsetMap.set(node, info);
            }
          }

          //correct x-values of all contained nodes. They need to be centered.
          double centerOffset = -firstInfo.offset / 2;
          for (NodeCursor nodes = childList.nodes(); nodes.ok();
               nodes.next()) {
            Node child = nodes.node();
            ContourInfo backChild = (ContourInfo)offsetMap.get(child);
            backChild.offset += centerOffset;
            ((ContourSegment)backChild.rightContour.first()).offset +=
                centerOffset;
            ((ContourSegment)backChild.leftContour.first()).offset +=
                centerOffset;
          }
          //finally set the offset for the outer contour line
          info.leftContour.addFirst(new ContourSegment(graph.getWidth(node) / 2, 0));
          info.rightContour.addFirst(new ContourSegment(graph.getWidth(node) / 2, 0));
          continue;
        }

        // First visit: expand the node now and process it when it is peeked again.
        Node firstNode = (Node) stack.peek();

        // further expand tree
        for (NodeCursor cursor = firstNode.successors(); cursor.ok(); cursor.next()) {
          Node child = cursor.node();
          stack.push(child);
        }

        // firstNode is completely visited
        visited.setBool(firstNode, true);
      } catch (WrongGraphStructure exception) {
        throw exception;
      }
    }
  }

  /**
   * Returns the x of the last segment relative to the first, since each offset is relative to the
   * segment before it.
   */
  private double sumOffsetWidths(YList contourLine) {
    double result = 0.0;
    for (YCursor cursor = contourLine.cursor(); cursor.ok(); cursor.next()) {
      result += ((ContourSegment) cursor.current()).offset;
    }
    return result;
  }


  class ContourInfo {
    ContourInfo() {
      this(new YList(), new YList(), 0.0);
    }

    ContourInfo(Node start) {
      this();
      // A leaf's contour is a single segment of its own half width on each side.
      ContourSegment currentLine = new ContourSegment(graph.getWidth(start) / 2, 0);
      leftContour.addFirst(currentLine);
      currentLine = new ContourSegment(graph.getWidth(start) / 2, 0);
      rightContour.addFirst(currentLine);
    }

    ContourInfo(YList left, YList right, double delta) {
      leftContour = left;
      rightContour = right;
      offset = delta;
    }

    public String toString() {
      return "offset=" + offset;
    }

    YList rightContour;
    YList leftContour;
    double offset;
  }

  //segment of a contour line: its half width and its offset to the previous segment
  static class ContourSegment {
    double halfWidth;
    double offset;

    ContourSegment(double hw, double of) {
      halfWidth = hw;
      offset = of;
    }

    public String toString() {
      return "{offset:"+offset+" hw:"+halfWidth+"}";
    }
  }

}
