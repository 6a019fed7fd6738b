/*
 * Groups a list of LayoutGraph nodes with bookkeeping that callers fill in: new nodes, edge, outer
 * and inner edge lists, a marked flag and a sorted node set. Bounds are computed once at
 * construction as the bounding box of all nodes. In partial mode getBounds instead takes the first
 * node's rectangle on every call. translate moves the nodes and shifts the cached box, and
 * setCenter uses either the first node or translate to move the group.
 */
package app.layout.partial;

import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;

import y.base.Edge;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;

/**
 * Represents a partial subgraph for the partial layout.
 */
class PartialSubgraph {
  //the graph the nodes belong to
  private final LayoutGraph graph;
  //the nodes that form the partial subgraph
  private final NodeList nodes;
  //the first node in the nodes list
  private final Node firstNode;
  //whether the bounds and the center are taken from the first node alone
  private final boolean partial;
  /**
   * Only ever true when partial is also true, because the constructor combines the two.
   */
  private final boolean centerOnly;
  
  private EdgeList edges;
  private NodeList newNodes;
  private EdgeList outerEdges;
  private EdgeList innerEdges;
  
  /**
   * Set by callers through setMarked; nothing in this class reads it.
   */
  private boolean marked;
  private Set nodeSet;
  private SortedSet sortedNodes;
  
  //the computed bounds
  private Rectangle2D bounds;

  PartialSubgraph(NodeList nodes, boolean partial, boolean centerOnly, LayoutGraph graph) {
    this.nodes = nodes;
    // The set is built from the list's contents at construction, so nodes added to the list later
    // are not seen by containsNode.
    this.nodeSet = new HashSet(nodes);
    this.partial = partial;
    // For example, partial=false with centerOnly=true stores false.
    this.centerOnly = partial && centerOnly;
    this.graph = graph;
    this.newNodes = new NodeList();
    this.edges = new EdgeList();
    this.outerEdges = new EdgeList();
    this.innerEdges = new EdgeList();
    firstNode = nodes.firstNode();
    // Must come last, since computeBounds needs graph and nodes already assigned.
    computeBounds();
  }

  public boolean isCenterOnly() {
    return centerOnly;
  }

  public boolean isPartial() {
    return partial;
  }

  public boolean containsNode(Node n) {
    return nodeSet.contains(n);
  }

  public NodeCursor getNodeCursor() {
    return nodes.nodes();
  }

  public NodeList getNodes() {
    return nodes;
  }

  public YPoint getCenter() {
    Rectangle2D bounds = getBounds();
    return new YPoint(bounds.getCenterX(), bounds.getCenterY());
  }

  public Node getFirstNode() {
    return firstNode;
  }

  public NodeList getNewNodes() {
    return newNodes;
  }

  void addNewNode(Node node) {
    newNodes.add(node);
  }

  public boolean isMarked() {
    return marked;
  }

  void setMarked(boolean marked) {
    this.marked = marked;
  }

  public EdgeList getEdges() {
    return edges;
  }

  void addEdge(Edge edge) {
    edges.add(edge);
  }

  public EdgeList getOuterEdges() {
    return outerEdges;
  }

  void addOuterEdge(Edge edge) {
    outerEdges.add(edge);
  }

  public EdgeList getInnerEdges() {
    return innerEdges;
  }

  void addInnerEdge(Edge edge) {
    innerEdges.add(edge);
  }

  public int getNodeCount() {
    return nodes.size();
  }

  public SortedSet getSortedNodes() {
    return sortedNodes;
  }

  void setSortedNodes(SortedSet sortedNodes) {
    this.sortedNodes = sortedNodes;
  }

  /**
   * In partial mode this overwrites the cached box on every call, so a box from computeBounds or
   * translate is replaced by the first node's current rectangle.
   */
  public Rectangle2D getBounds() {
    if (partial) {
      bounds = toRectangle(graph.getRectangle(firstNode));
    }
    return bounds;
  }

  private static Rectangle2D toRectangle(final YRectangle r) {
    return new Rectangle2D.Double(r.x, r.y, r.width, r.height);
  }

  void computeBounds() {
    // Rebuilds the box from the nodes' current layout; call it after other code moves the nodes,
    // because only translate keeps the cache in step.
    bounds = LayoutTool.getBoundingBox(graph, getNodeCursor());
  }

  void translate(double dx, double dy) {
    final NodeCursor nodeCursor = getNodeCursor();
    LayoutTool.moveSubgraph(graph, nodeCursor, dx, dy);
    final Rectangle2D bounds = this.bounds;
    // The cached box is shifted rather than recomputed, e.g. (10,20,30,40) with dx=5, dy=-5
    // becomes (15,15,30,40).
    this.bounds = new Rectangle2D.Double(bounds.getX() + dx, bounds.getY() + dy, bounds.getWidth(), bounds.getHeight());
  }

  /**
   * In partial mode only the first node is centred and the method returns, unless
   * PartialLayouter.exitEarly is set. Otherwise all nodes move by the offset between the target
   * and the current centre, e.g. centre (50,50) to (80,40) gives translate(30,-10).
   */
  void setCenter(final YPoint center) {
    if(isPartial()) {
      graph.setCenter(getFirstNode(), center);
      if(!PartialLayouter.exitEarly) {
        return;
      }
    }
    Rectangle2D bounds = getBounds();
    translate(center.x - bounds.getCenterX(), center.y - bounds.getCenterY());
  }
}
