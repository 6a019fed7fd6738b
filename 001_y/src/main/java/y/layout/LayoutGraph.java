package y.layout;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

import y.base.Edge;
import y.base.Graph;
import y.base.Node;
import y.base.YList;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.geom.YRectangle;

/**
 * A graph whose nodes have boxes and whose edges have routes, and whose labels have layouts.
 * Edge ports are kept relative to the centres of the end nodes.
 */
public abstract class LayoutGraph extends Graph {

  protected LayoutGraph() {
  }

  public abstract NodeLayout getNodeLayout(Object node);

  public abstract EdgeLayout getEdgeLayout(Object edge);

  public abstract NodeLabelLayout[] getNodeLabelLayout(Node node);

  public abstract EdgeLabelLayout[] getEdgeLabelLayout(Edge edge);

  /**
   * Returns the node a label layout belongs to.
   */
  public abstract Node getFeature(NodeLabelLayout labelLayout);

  /**
   * Returns the edge a label layout belongs to.
   */
  public abstract Edge getFeature(EdgeLabelLayout labelLayout);

  public NodeLayout getLayout(Node node) {
    return getNodeLayout(node);
  }

  public EdgeLayout getLayout(Edge edge) {
    return getEdgeLayout(edge);
  }

  public NodeLabelLayout[] getLabelLayout(Node node) {
    return getNodeLabelLayout(node);
  }

  public EdgeLabelLayout[] getLabelLayout(Edge edge) {
    return getEdgeLabelLayout(edge);
  }

  public double getX(Node node) {
    return getNodeLayout(node).getX();
  }

  public double getY(Node node) {
    return getNodeLayout(node).getY();
  }

  public double getWidth(Node node) {
    return getNodeLayout(node).getWidth();
  }

  public double getHeight(Node node) {
    return getNodeLayout(node).getHeight();
  }

  public double getCenterX(Node node) {
    NodeLayout nl = getNodeLayout(node);
    // For example, a box at x 10 with width 30 has centre x 25.
    return nl.getX() + nl.getWidth() * 0.5;
  }

  public double getCenterY(Node node) {
    NodeLayout nl = getNodeLayout(node);
    return nl.getY() + nl.getHeight() * 0.5;
  }

  public YPoint getCenter(Node node) {
    return new YPoint(getCenterX(node), getCenterY(node));
  }

  /**
   * Returns the upper left corner of the node's box.
   */
  public YPoint getLocation(Node node) {
    NodeLayout nl = getNodeLayout(node);
    return new YPoint(nl.getX(), nl.getY());
  }

  public YDimension getSize(Node node) {
    NodeLayout nl = getNodeLayout(node);
    return new YDimension(nl.getWidth(), nl.getHeight());
  }

  public YRectangle getRectangle(Node node) {
    NodeLayout nl = getNodeLayout(node);
    return new YRectangle(nl.getX(), nl.getY(), nl.getWidth(), nl.getHeight());
  }

  public void setCenter(Node node, double x, double y) {
    NodeLayout nl = getNodeLayout(node);
    // Uses the current size; a 30 by 30 node centred at (100,100) gets its corner at (85,85).
    nl.setLocation(x - nl.getWidth() * 0.5, y - nl.getHeight() * 0.5);
  }

  public void setCenter(Node node, YPoint p) {
    setCenter(node, p.x, p.y);
  }

  public void setLocation(Node node, double x, double y) {
    getNodeLayout(node).setLocation(x, y);
  }

  public void setLocation(Node node, YPoint p) {
    setLocation(node, p.x, p.y);
  }

  public void setSize(Node node, double width, double height) {
    getNodeLayout(node).setSize(width, height);
  }

  public void setSize(Node node, YDimension size) {
    setSize(node, size.width, size.height);
  }

  /**
   * Moves the node's box by (dx,dy); edge ports move along, bends stay.
   */
  public void moveBy(Node node, double dx, double dy) {
    // Ports are stored relative to the centre, so they follow the node unchanged, while bends are
    // absolute and stay put.
    NodeLayout nl = getNodeLayout(node);
    nl.setLocation(nl.getX() + dx, nl.getY() + dy);
  }

  public YPoint getSourcePointRel(Edge edge) {
    return getEdgeLayout(edge).getSourcePoint();
  }

  public YPoint getTargetPointRel(Edge edge) {
    return getEdgeLayout(edge).getTargetPoint();
  }

  public void setSourcePointRel(Edge edge, YPoint p) {
    getEdgeLayout(edge).setSourcePoint(p);
  }

  public void setTargetPointRel(Edge edge, YPoint p) {
    getEdgeLayout(edge).setTargetPoint(p);
  }

  public YPoint getSourcePointAbs(Edge edge) {
    YPoint p = getSourcePointRel(edge);
    // Adds the port to the source's centre; centre (25,25) and port (15,0) give (40,25).
    return new YPoint(getCenterX(edge.source()) + p.x, getCenterY(edge.source()) + p.y);
  }

  public YPoint getTargetPointAbs(Edge edge) {
    YPoint p = getTargetPointRel(edge);
    return new YPoint(getCenterX(edge.target()) + p.x, getCenterY(edge.target()) + p.y);
  }

  public void setSourcePointAbs(Edge edge, YPoint p) {
    // Stored relative to the node's current centre, so the node must be placed before the port is
    // set.
    setSourcePointRel(edge, new YPoint(p.x - getCenterX(edge.source()), p.y - getCenterY(edge.source())));
  }

  public void setTargetPointAbs(Edge edge, YPoint p) {
    setTargetPointRel(edge, new YPoint(p.x - getCenterX(edge.target()), p.y - getCenterY(edge.target())));
  }

  /**
   * Returns the bends of the edge.
   */
  public YList getPointList(Edge edge) {
    EdgeLayout el = getEdgeLayout(edge);
    YList list = new YList();
    // The list is new, so adding to or removing from it does not change the edge.
    for (int i = 0; i < el.pointCount(); i++) {
      list.add(el.getPoint(i));
    }
    return list;
  }

  /**
   * Returns the bends of the edge as a path.
   */
  public YPointPath getPoints(Edge edge) {
    return new YPointPath(getPointList(edge));
  }

  /**
   * Returns the whole route: source port, bends and target port, in absolute coordinates.
   */
  public YList getPathList(Edge edge) {
    YList list = getPointList(edge);
    // Source port first, target port last; an edge without bends gives exactly two points.
    list.add(0, getSourcePointAbs(edge));
    list.add(getTargetPointAbs(edge));
    return list;
  }

  public YPointPath getPath(Edge edge) {
    return new YPointPath(getPathList(edge));
  }

  /**
   * Sets the bends of the edge.
   */
  public void setPoints(Edge edge, List points) {
    EdgeLayout el = getEdgeLayout(edge);
    el.clearPoints();
    for (Iterator it = points.iterator(); it.hasNext(); ) {
      YPoint p = (YPoint) it.next();
      el.addPoint(p.x, p.y);
    }
  }

  public void setPoints(Edge edge, YPointPath points) {
    setPoints(edge, points.toList());
  }

  /**
   * Sets the whole route: the first point becomes the source port, the last one the target
   * port, those between the bends.
   */
  public void setPath(Edge edge, List path) {
    // Fewer than two points leave no place for both ports.
    if (path.size() < 2) {
      throw new IllegalArgumentException("a path needs at least two points");
    }
    // The ports are taken relative to the current node centres, so nodes must be placed before
    // their edges' paths are set.
    setSourcePointAbs(edge, (YPoint) path.get(0));
    setTargetPointAbs(edge, (YPoint) path.get(path.size() - 1));
    // subList is a view of the argument, but setPoints copies each point's coordinates out, so the
    // caller may change the list afterwards.
    setPoints(edge, path.subList(1, path.size() - 1));
  }

  public void setPath(Edge edge, YPointPath path) {
    setPath(edge, java.util.Arrays.asList(path.toArray()));
  }

  /**
   * Returns the smallest rectangle that holds all node boxes and edge routes.
   */
  public Rectangle getBoundingBox() {
    // Labels and halos are left out; only node boxes and edge routes count.
    Rectangle2D box = LayoutTool.getBoundingBox(this, nodes(), edges(), false, false, false);
    // An empty graph gives width -1 and is returned as (0,0,-1,-1); otherwise getBounds rounds
    // outward to whole numbers.
    return box.getWidth() < 0 ? new Rectangle(0, 0, -1, -1) : box.getBounds();
  }
}
