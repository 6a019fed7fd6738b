/*
 * Routes bundled edges of a circular layout: subclasses supply control points per edge through
 * computeBundlePoints, and routeBundledEdges turns them into a sampled spline polyline, simplifies
 * it and stores its inner points as the edge's bends. Nodes carry NodeTag records in the shared
 * nodeTags map, linked to neighbors by left, right and other references, which collectPath,
 * collectPathTo and findAdjacentNode walk; every node walked needs a tag. Per-edge settings come
 * from an EdgeBundleDescriptor data provider, with a fallback built from the bundling default.
 * fitEdgeCurves hands the edges that request Bezier fitting to a CurveFittingLayoutStage, and
 * static helpers compute bisectors, bundle centers, control points and straightened point lists.
 */
package y.layout.circular;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.Geom;
import y.geom.YPoint;
import y.geom.YVector;
import y.layout.CurveFittingLayoutStage;
import y.layout.EdgeBundleDescriptor;
import y.layout.EdgeBundling;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.util.Maps;

abstract class BundleLayouter
  implements Layouter
{
  /**
   * One NodeTag per node, read and written through getNodeTag and setNodeTag; must be created
   * before initInputNodeTags or any path walk.
   */
  protected NodeMap nodeTags;
  protected LayoutGraph graph;
  protected EdgeBundling edgeBundling;
  /**
   * Direction codes for collectPath and getNeighborByDirection: LEFT follows left links, RIGHT
   * follows right links, and BOTH, like any other value, follows the other link.
   */
  protected static final byte LEFT = 0;
  protected static final byte RIGHT = 1;
  protected static final byte BOTH = 2;
  
  /**
   * Only the source decides; the target's tag is not checked.
   */
  protected boolean isEdgeFromTreeNode(Edge edge)
  {
    Node source = edge.source();
    return isTreeNode(source);
  }
  
  protected boolean isTreeNode(Node node)
  {
    // A node without a tag counts as not a tree node; kind 0 is TREE_NODE.
    return (getNodeTag(node) != null) && (getNodeTag(node).getKind() == 0);
  }
  
  /**
   * Walks one path from treeNode and one from inputNode and returns the first node on the treeNode
   * path that meets the other path, or null if none does. With side LEFT the treeNode path follows
   * left links and the inputNode path right links, and a node also matches when its partner lies
   * on the other path; any other side follows other links on both and matches shared nodes only.
   */
  protected Node findAdjacentNode(Node treeNode, Node inputNode, byte side)
  {
    Node adjacentNode = null;
    NodeList leftPath;
    NodeList rightPath;
    
    if (side == 0) {
      leftPath = collectPath(treeNode, (byte)0);
      rightPath = collectPath(inputNode, (byte)1);
      
      if (SingleCycleLayouter.z) {
        leftPath = collectPath(treeNode, (byte)2);
        rightPath = collectPath(inputNode, (byte)2);
      }
    } else {
      leftPath = collectPath(treeNode, (byte)2);
      rightPath = collectPath(inputNode, (byte)2);
    }
    
    HashSet nodeSet = new HashSet(rightPath);
    // A path of length one means the start has no neighbor in that direction, so that start node
    // is returned without searching.
    if (leftPath.size() == 1) {
      adjacentNode = treeNode;
    }
    else if (rightPath.size() == 1) {
      adjacentNode = inputNode;
    }
    else {
      for (Iterator i = leftPath.iterator(); i.hasNext();) {
        Node node = (Node)i.next();
        if (side == 0)
        {
          if ((nodeSet.contains(getNodeTag(node).getPartner())) || (nodeSet.contains(node)))
          {
            adjacentNode = node;
            break;
          }
        }
        else if (nodeSet.contains(node)) {
          adjacentNode = node;
          break;
        }
      }
    }
    

    return adjacentNode;
  }
  
  /**
   * Gives each node of graph a new INPUT_NODE tag, replacing any tag set earlier.
   */
  protected void initInputNodeTags() {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      NodeTag nt = new NodeTag(1);
      nodeTags.set(n, nt);
      if (SingleCycleLayouter.z) {
        break;
      }
    }
  }
  
  /**
   * Returns startNode followed by every node reached by repeatedly following the direction's link
   * until it is null; e.g. a with left b, b with left c, c with no left gives [a, b, c].
   */
  protected NodeList collectPath(Node startNode, byte direction) {
    NodeList nodes = new NodeList();
    nodes.add(startNode);
    
    for (Node node = getNeighborByDirection(startNode, direction); node != null; node = getNeighborByDirection(node, direction))
    {
      if (SingleCycleLayouter.z) {
        break;
      }
      nodes.add(node);
    }
    
    return nodes;
  }
  
  /**
   * Collects nodes from startNode along the direction up to and including endNode; the loop stops
   * only when endNode is met, so it must be reachable.
   */
  protected NodeList collectPathTo(Node startNode, Node endNode, byte direction)
  {
    NodeList nodes = new NodeList();
    boolean endReached = false;
    Node node = startNode;
    while (!endReached) {
      if (SingleCycleLayouter.z) {
        break;
      }
      nodes.add(node);
      if (node.equals(endNode))
      {
        endReached = true;
      }
      else {
        node = getNeighborByDirection(node, direction);
      }
    }
    return nodes;
  }
  
  protected NodeTag getNodeTag(Node n) {
    return (NodeTag)nodeTags.get(n);
  }
  
  protected void setNodeTag(Node n, NodeTag nt) {
    nodeTags.set(n, nt);
  }
  
  /**
   * Marks the edges from ec whose descriptor enables Bezier fitting and runs a
   * CurveFittingLayoutStage with the given maximum error on just those, passing them under the
   * stage's selected-edges key. The cursor is consumed; if no edge qualifies the stage does not
   * run.
   */
  protected void fitEdgeCurves(LayoutGraph graph, EdgeCursor ec, double maximumError)
  {
    CurveFittingLayoutStage fitter = new CurveFittingLayoutStage();
    fitter.setMaximumError(maximumError);
    Object key = fitter.getSelectedEdgesDpKey();
    EdgeMap selectedEdges = Maps.createHashedEdgeMap();
    
    boolean hasBezierEdges = false;
    while (ec.ok()) { Edge e = ec.edge();
      
      EdgeBundleDescriptor descriptor = getBundleDescriptor(graph, e);
      if (descriptor.isBezierFittingEnabled()) {
        selectedEdges.setBool(e, true);
        hasBezierEdges = true;
      }
      
      ec.next();
      if (SingleCycleLayouter.z) {
        break;
      }
    }
    if (hasBezierEdges) {
      graph.addDataProvider(key, selectedEdges);
      fitter.doLayout(graph);
      // Removed again so later stages do not pick up this selection.
      graph.removeDataProvider(key);
    }
  }
  

  static final Object BUNDLING_DPKEY = "y.layout.circular.BundleLayouter.EDGE_BUNDLING_DPKEY";
  
  /**
   * For each selected edge, asks the subclass for control points using the bundling strength and
   * the edge's direction setting, then replaces the edge's bends with the smoothed polyline. A
   * null or empty list does nothing.
   */
  protected void routeBundledEdges(LayoutGraph graph, EdgeList selectedEdges) {
    if ((selectedEdges != null) && (!selectedEdges.isEmpty())) {
      for (EdgeCursor ec = selectedEdges.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        EdgeBundleDescriptor descriptor = getBundleDescriptor(graph, e);
        YPoint[] bezierPoints = computeBundlePoints(e, edgeBundling.getBundlingStrength(), descriptor.isDirectionConsiderationEnabled());
        EdgeLayout layout = graph.getLayout(e);
        // Old bends are cleared first; if fewer than three control points come back the polyline
        // is empty, no bend is added and the edge ends up straight.
        layout.clearPoints();
        ArrayList polyLinePoints = createSmoothPolyline(bezierPoints);
        
        // the first and last polyline points are the edge's end points
        for (int j = 1; j < polyLinePoints.size() - 1; j++) {
          YPoint point = (YPoint)polyLinePoints.get(j);
          layout.addPoint(point.x, point.y);
          if (SingleCycleLayouter.z) break;
        }
        if (SingleCycleLayouter.z) {
          return;
        }
      }
    }
  }
  

  protected abstract YPoint[] computeBundlePoints(Edge edge, double bundlingStrength, boolean considerDirection);
  

  /**
   * Per-node record: kind is fixed at construction, while the links to other nodes and the index
   * are set afterwards through the package-private setters; left, right and other are the links
   * getNeighborByDirection follows.
   */
  protected static class NodeTag
  {
    public static final int TREE_NODE = 0;
    
    public static final int INPUT_NODE = 1;
    
    private int kind;
    
    private Node anchor;
    
    private Node partner;
    private Node twin;
    private Node left;
    private Node right;
    private Node other;
    private Node opposite;
    private int index;
    

    public NodeTag(int kind)
    {
      this.kind = kind;
    }
    
    Node getPartner() {
      return partner;
    }
    
    void setPartner(Node partner) {
      this.partner = partner;
    }
    

    void setTwin(Node twin)
    {
      this.twin = twin;
    }
    
    Node getTwin() {
      return twin;
    }
    
    Node getOther() {
      return other;
    }
    
    void setOther(Node other) {
      this.other = other;
    }
    
    Node getRight() {
      return right;
    }
    
    void setRight(Node right) {
      this.right = right;
    }
    
    Node getLeft() {
      return left;
    }
    
    void setLeft(Node left) {
      this.left = left;
    }
    
    Node getOpposite() {
      return opposite;
    }
    
    void setOpposite(Node opposite) {
      this.opposite = opposite;
    }
    
    Node getAnchor() {
      return anchor;
    }
    
    void setAnchor(Node anchor) {
      this.anchor = anchor;
    }
    
    int getIndex() {
      return index;
    }
    
    void setIndex(int index) {
      this.index = index;
    }
    
    int getKind() {
      return kind;
    }
  }
  
  /**
   * Direction 0 reads left, 1 reads right, anything else reads other; the node must have a tag.
   */
  private Node getNeighborByDirection(Node startNode, byte direction) {
    Node node = null;
    NodeTag nodeTag = getNodeTag(startNode);
    
    if (direction == 0) {
      node = nodeTag.getLeft();
    } else if (direction == 1) {
      node = nodeTag.getRight();
    } else {
      node = nodeTag.getOther();
    }
    return node;
  }
  
  // point of the uniform cubic B-spline segment defined by four control points
  private static YPoint cubicBezierPoint(YPoint[] controlPoints, double t) {
    // The row [t^3, t^2, t, 1] times the uniform B-spline basis matrix gives four blending weights
    // that sum to 6 for every t, hence the division by 6 below; at t = 0 the weights are 1, 4, 1,
    // 0, so the point is (P0 + 4 P1 + P2) / 6.
    double[][] bezierFactors = multiplyMatrices(new double[][] { { Math.pow(t, 3.0), Math.pow(t, 2.0), t, 1.0 } }, new double[][] { { -1.0, 3.0, -3.0, 1.0 }, { 3.0, -6.0, 3.0, 0.0 }, { -3.0, 0.0, 3.0, 0.0 }, { 1.0, 4.0, 1.0, 0.0 } });
    



    double[][] xPoints = { { controlPoints[0].x }, { controlPoints[1].x }, { controlPoints[2].x }, { controlPoints[3].x } };
    



    double[][] yPoints = { { controlPoints[0].y }, { controlPoints[1].y }, { controlPoints[2].y }, { controlPoints[3].y } };
    



    // Each product is a 1x1 matrix, so its single entry is the coordinate.
    double xPos = multiplyMatrices(bezierFactors, xPoints)[0][0] / 6.0;
    double yPos = multiplyMatrices(bezierFactors, yPoints)[0][0] / 6.0;
    return new YPoint(xPos, yPos);
  }
  
  private static YPoint quadraticBezierPoint(YPoint[] points, double t) {
    // Quadratic Bezier: t = 0 gives points[0], t = 1 gives points[2], and t = 0.5 gives (P0 + 2 P1
    // + P2) / 4.
    double xPos = (1.0D - t) * (1.0D - t) * points[0].x + 2.0D * (1.0D - t) * t * points[1].x + t * t * points[2].x;
    
    double yPos = (1.0D - t) * (1.0D - t) * points[0].y + 2.0D * (1.0D - t) * t * points[1].y + t * t * points[2].y;
    
    return new YPoint(xPos, yPos);
  }
  
  /**
   * Row-by-column product; m1's column count must equal m2's row count, and the result is
   * m1.length by m2[0].length.
   */
  private static double[][] multiplyMatrices(double[][] m1, double[][] m2)
  {
    double[][] result = new double[m1.length][m2[0].length];
    
    for (int h = 0; (h < m1.length) || (SingleCycleLayouter.z); h++) {
      for (int j = 0; (j < m2[0].length) || (SingleCycleLayouter.z); j++) {
        result[h][j] = 0.0D;
        for (int k = 0; (k < m1[0].length) || (SingleCycleLayouter.z); k++) {
          result[h][j] += m1[h][k] * m2[k][j]; if (SingleCycleLayouter.z) {
            break;
          }
        }
        if (SingleCycleLayouter.z) break;
      }
      if (SingleCycleLayouter.z) {
        break;
      }
    }
    return result;
  }
  
  // repeatedly removes the first point lying closer than differenceValue to its predecessor
  private static ArrayList removeClosePoints(ArrayList points, double differenceValue)
  {
    // Modifies and returns the same list; each pass restarts from the front after one removal, so
    // a run of close points collapses onto its first point, e.g. x = 0, 1, 2, 10 with limit 5
    // leaves 0 and 10.
    boolean done = false;
    

    while (!done) {
      boolean pointsReduced = false;
      for (int i = 0; (i < points.size() - 1) && (!pointsReduced); i++) {
        if (SingleCycleLayouter.z) break;
        if (((YPoint)points.get(i)).distanceTo((YPoint)points.get(i + 1)) < differenceValue) {
          points.remove(i + 1);
          pointsReduced = true; }
      }
      if (!pointsReduced) {
        done = true;
      }
    }
    return points;
  }
  
  // removes points too close to the first point and to the last point
  private static void trimClosePoints(ArrayList points, double differenceValue)
  {
    // Lists with fewer than three points are left alone.
    if (points.size() < 3) {
      return;
    }
    // From the front: keeps the first point and drops the following ones while they lie closer
    // than differenceValue to it, stopping at the first point far enough away.
    Iterator iKeep = points.iterator();
    YPoint pKeep = (YPoint)iKeep.next();
    while (iKeep.hasNext())
    {
      double distance = pKeep.distanceTo((YPoint)iKeep.next());
      if (SingleCycleLayouter.z) {
        return;
      }
      if (!(distance < differenceValue)) {
        break;
      }
      iKeep.remove();
    }
    // Checked again because the front pass may have shrunk the list.
    if (points.size() < 3) {
      return;
    }
    // From the back: keeps the last point and removes earlier points while they lie within
    // differenceValue of it.
    ListIterator iBackItBase = points.listIterator(points.size());
    YPoint pBackReturn = (YPoint)iBackItBase.previous();
    while ((iBackItBase.hasPrevious()) && (pBackReturn.distanceTo((YPoint)iBackItBase.previous()) < differenceValue))
    {
      iBackItBase.remove();
      if (SingleCycleLayouter.z) {
        break;
      }
    }
  }
  
  // Douglas-Peucker simplification of the points between startI and endI
  private static ArrayList simplifyPolyline(ArrayList pts, int startI, int endI, float epsilon)
  {
    // Finds the point between startI and endI farthest from the segment joining them; if it is
    // farther than epsilon both halves are simplified recursively, otherwise only the two end
    // points remain. E.g. with epsilon 1, (0,0), (5,2), (10,0) keeps the middle point, which is 2
    // away from the chord.
    float dmax = 0.0F;
    int index = startI;
    for (int i = startI + 1; i < endI; i++) {
      YPoint point = (YPoint)pts.get(i);
      YPoint start = (YPoint)pts.get(startI);
      YPoint end = (YPoint)pts.get(endI);
      float d = (float)Geom.distanceToLineSegment(point.x, point.y, start.x, start.y, end.x, end.y);
      if (d > dmax) {
        index = i;
        dmax = d;
      }
      if (SingleCycleLayouter.z) {
        break;
      }
    }
    
    ArrayList returnPoly = new ArrayList();
    if (dmax > epsilon) {
      ArrayList res1 = simplifyPolyline(pts, startI, index, epsilon);
      ArrayList res2 = simplifyPolyline(pts, index, endI, epsilon);
      
      returnPoly.addAll(res1);
      returnPoly.addAll(res2);
    } else {
      returnPoly.add((YPoint)pts.get(startI));
      returnPoly.add((YPoint)pts.get(endI));
    }
    
    return returnPoly;
  }
  
  /**
   * Takes the edge's descriptor from the EDGE_BUNDLE_DESCRIPTOR_DPKEY provider when one is
   * registered and returns a value; otherwise builds one from the bundling default, so
   * edgeBundling must be set.
   */
  private EdgeBundleDescriptor getBundleDescriptor(LayoutGraph graph, Edge e)
  {
    EdgeBundleDescriptor descriptor = null;
    DataProvider descriptorMap = graph.getDataProvider(EdgeBundling.EDGE_BUNDLE_DESCRIPTOR_DPKEY);
    
    if (descriptorMap != null) {
      descriptor = (EdgeBundleDescriptor)descriptorMap.get(e);
    }
    if (descriptor == null) {
      descriptor = new EdgeBundleDescriptor(edgeBundling.getDefaultBundleDescriptor());
    }
    return descriptor;
  }
  
  // samples the curve given by the control points and simplifies the resulting polyline
  static ArrayList createSmoothPolyline(YPoint[] bezierPoints)
  {
    ArrayList polyPoints = new ArrayList();
    
    int numPoints = bezierPoints.length;
    
    // Fewer than three control points give an empty list.
    if (bezierPoints.length < 3) {
      return polyPoints;
    }
    YPoint pfp1;
    if (numPoints == 3)
    {



      // Three points: samples the quadratic curve in steps of 0.01, trims points within 5 of
      // either end and simplifies with tolerance 1.
      for (double t = 0.0D; t <= 1.0D; t += 0.01D) {
        polyPoints.add(quadraticBezierPoint(bezierPoints, t));
        if (SingleCycleLayouter.z) {
          return simplifyPolyline(polyPoints, 0, polyPoints.size() - 1, 1.0F);
        }
      }
      trimClosePoints(polyPoints, 5.0D);
      return simplifyPolyline(polyPoints, 0, polyPoints.size() - 1, 1.0F);
    }
    

    // Four or more points: the first control point fills three slots so the first B-spline segment
    // starts exactly on it, since (P + 4 P + P) / 6 = P.
    YPoint[] controlPoints = new YPoint[4];
    for (int i = 0; i < controlPoints.length - 1; i++) {
      controlPoints[i] = bezierPoints[0];
      if (SingleCycleLayouter.z) break;
    }
    YPoint p5 = null;
    pfp1 = controlPoints[0];
    
    // Each pass shifts in the next control point; after the last one it is repeated for two more
    // passes, so the final segment ends exactly on it. n points give n + 1 segments, each added as
    // the previous segment's end (the first point at first) followed by ten samples at t = 0.1 to
    // 1.0.
    for (int j = 1; j < bezierPoints.length + 2; j++) {
      if (j < numPoints) {
        controlPoints[3] = bezierPoints[j];
        if (SingleCycleLayouter.z) {
          controlPoints[3] = bezierPoints[(numPoints - 1)];
        }
      } else {
        controlPoints[3] = bezierPoints[(numPoints - 1)];
      }
      

      polyPoints.add(pfp1);
      
      for (double s = 1.0D; s <= 10.0D; s += 1.0D) {
        p5 = cubicBezierPoint(controlPoints, s / 10.0D);
        polyPoints.add(p5);
        if (SingleCycleLayouter.z) break;
      }
      pfp1 = p5;
      // Shifting keeps a sliding window of four consecutive control points.
      controlPoints[0] = controlPoints[1];
      controlPoints[1] = controlPoints[2];
      controlPoints[2] = controlPoints[3];
      if (SingleCycleLayouter.z) {
        break;
      }
    }
    trimClosePoints(polyPoints, 5.0D);
    return simplifyPolyline(polyPoints, 0, polyPoints.size() - 1, 1.0F);
  }
  

  // moves the inner points towards the straight line between the first and the last point
  static YPoint[] straightenPoints(ArrayList points, double straightenValue)
  {
    // Each inner point i becomes straightenValue times itself plus (1 - straightenValue) times the
    // point at fraction i / lastIndex along the chord: 1 keeps the points, 0 spaces them evenly on
    // the line. E.g. (0,0), (5,10), (10,0) with 0.5 gives the middle point (5,5). The list must
    // not be empty.
    YPoint[] pointArray = new YPoint[points.size()];
    int lastIndex = points.size() - 1;
    

    pointArray[0] = ((YPoint)points.get(0));
    pointArray[lastIndex] = ((YPoint)points.get(lastIndex));
    for (int i = 1; i < lastIndex; i++) {
      YPoint actualPoint = (YPoint)points.get(i);
      double positionDX = (double) i / lastIndex;
      double xValue = straightenValue * actualPoint.x + (1.0D - straightenValue) * (pointArray[0].x + positionDX * (pointArray[lastIndex].x - pointArray[0].x));
      
      double positionDY = (double) i / lastIndex;
      double yValue = straightenValue * actualPoint.y + (1.0D - straightenValue) * (pointArray[0].y + positionDY * (pointArray[lastIndex].y - pointArray[0].y));
      
      pointArray[i] = new YPoint(xValue, yValue);
      if (SingleCycleLayouter.z) {
        break;
      }
    }
    
    return pointArray;
  }
  
  /**
   * Rotates the vector from which the angle to the other is at most pi by half that angle, giving
   * the bisector direction, plus offsetAngle converted from degrees, then normalizes it.
   */
  static YVector computeBisector(YVector vector1, YVector vector2, double offsetAngle)

  {
    YVector resultVector = null;
    

    double startAngle = 0.0D;
    if (YVector.angle(vector1, vector2) <= 3.141592653589793D) {
      startAngle = YVector.angle(vector1, vector2);
      resultVector = vector1;
      if (SingleCycleLayouter.z) {
        startAngle = YVector.angle(vector2, vector1);
        resultVector = vector2;
      }
    } else {
      startAngle = YVector.angle(vector2, vector1);
      resultVector = vector2;
    }
    

    resultVector = resultVector.rotate(startAngle / 2.0D + Geom.toRadians(offsetAngle));
    resultVector.norm();
    return resultVector;
  }
  

  // center of the circle through the first three nodes, or the midpoint of two nodes
  static YPoint computeBundleCenter(NodeCursor bundleNodes, LayoutGraph graph)
  {
    // Returns null for fewer than two nodes; the cursor is advanced, so it is not at its start
    // afterwards.
    if (bundleNodes.size() < 2) {
      return null;
    }
    if (bundleNodes.size() == 2) {
      YPoint x1 = graph.getCenter(bundleNodes.node());
      bundleNodes.next();
      YPoint x2 = graph.getCenter(bundleNodes.node());
      return YPoint.midPoint(x1, x2);


    }
    


    YPoint x1 = graph.getCenter(bundleNodes.node());
    bundleNodes.next();
    YPoint x2 = graph.getCenter(bundleNodes.node());
    bundleNodes.next();
    YPoint x3 = graph.getCenter(bundleNodes.node());
    
    // The perpendicular bisectors of the chords x1x2 and x2x3, each given by the chord's midpoint
    // and normal direction, meet at the center of the circle through the three node centers.
    YPoint xR1 = YPoint.midPoint(x1, x2);
    YPoint xR2 = YPoint.midPoint(x2, x3);
    YVector yR1 = YVector.orthoNormal(new YVector(x1, x2));
    YVector yR2 = YVector.orthoNormal(new YVector(x2, x3));
    

    YPoint returnedCenter = Geom.calcIntersection(xR1, yR1, xR2, yR2);
    
    return returnedCenter;
  }
  

  /**
   * Returns the point at distance compression from the source center, in the direction found by
   * rotating the leftward base vector at the source by the angle YVector.angle reports between it
   * and the vector from target to source.
   */
  static YPoint computeControlPoint(LayoutGraph graph, Node sourceNode, Node targetNode, double radius, double outerness, double compression)
  {
    YPoint sCenter = graph.getCenter(sourceNode);
    YPoint tCenter = graph.getCenter(targetNode);
    
    double h = Math.min(radius, outerness) / 2.0D;
    
    YVector controlVector = null;
    YVector controlBase = null;
    double controlAngle = 0.0D;
    
    YPoint p1 = new YPoint(sCenter.x + h, sCenter.y);
    
    controlBase = new YVector(p1, sCenter);
    controlVector = new YVector(tCenter, sCenter);
    controlAngle = YVector.angle(controlBase, controlVector);
    
    controlVector = controlBase.rotate(controlAngle);
    
    controlVector.norm();
    controlVector.scale(compression);
    
    YPoint controlPoint = new YPoint(sCenter.x + controlVector.getX(), sCenter.y + controlVector.getY());
    return controlPoint;
  }
}
