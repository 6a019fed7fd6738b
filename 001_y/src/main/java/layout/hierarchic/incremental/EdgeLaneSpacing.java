package layout.hierarchic.incremental;

import y.base.Edge;
import y.base.EdgeList;
import y.geom.YPoint;

/**
 * Base class for spacing functions that provide a mapping between
 * edges and spacing.
 */
abstract class EdgeLaneSpacing implements SlotDescriptor {

  /**
   * The start offset.
   */
  protected double start;

  /**
   * The spacing between two lanes.
   */
  protected double spacing;

  /**
   * The extra width added after the last lane.
   */
  protected double extraWidth;

  /**
   * The offset for the next call to {@link #nextOffset()}.
   */
  private double nextOffset;

  /**
   * The list of edges.
   */
  private EdgeList edges;

  /**
   * Creates a new instance.
   */
  EdgeLaneSpacing() {
    start = 0;
    spacing = 10;
    reset();
  }

  /**
   * Returns the extent of the slot, i.e. the offset from the slot
   * start to the last pixel occupied by the slot.
   */
  public double getExtent() {
    int s = getEdgeCount();
    // With no edges the extent is just the start offset.
    if (s < 1) {
      return start;
    }
    // n edges span n-1 gaps, e.g. start 5, spacing 10 and 3 edges give 25.
    return (start + (s - 1) * spacing);
  }

  /**
   *Returns the end-offset for the slot (i.e. the offset after the last pixel occupied by the slot).
   */
  public double getEndOffset() {
    int s = getEdgeCount();
    if (s < 1) {
      return start;
    }
    // Same as the extent plus extraWidth, e.g. start 5, spacing 10 and 3 edges give 35.
    return (start + (s - 1) * spacing + extraWidth);
  }

  /**
   * Resets the offsets.
   */
  public void reset() {
    nextOffset = start;
  }

  /**
   * Returns the offset for the next edge.
   */
  public double nextOffset() {
    double off = nextOffset;
    // Each call advances by one spacing, so reset must be called before offsets are handed out
    // again.
    nextOffset += spacing;
    return off;
  }

  /**
   * Sets the start offset.
   * Calls {@link #reset()}
   */
  public void setStart(double start) {
    this.start = start;
    reset();
  }

  /**
   * Sets the spacing between the single edges.
   * Calls {@link #reset()}.
   */
  public void setSpacing(double spacing) {
    // The extra width after the last lane is tied to the spacing; setting the spacing also
    // overwrites it.
    this.extraWidth = spacing;
    this.spacing = spacing;
    reset();
  }

  /**
   * Adds the given edge to the end of the list of edge offsets.
   * This implies that it is the edge with the greatest offset.
   */
  public void appendEdge(Edge edge) {
    getEdges().addLast(edge);
  }

  /**
   * Returns the number of edges in this instance.
   */
  public int getEdgeCount() {
    return edges != null ? edges.size() : 0;
  }

  /**
   * Returns the list of edges.
   */
  public EdgeList getEdges() {
    // The list is created lazily on first access, so getEdgeCount reports 0 without allocating it.
    return edges == null ? edges = new EdgeList() : edges;
  }

  /**
   * Returns the point that corresponds to the given offset.
   */
  public YPoint getPointAt(double offset) {
    return new YPoint(getXAt(offset), getYAt(offset));
  }

  /**
   * Adds the given edge to the beginning of the list of edge offsets.
   */
  public void prependEdge(Edge edge) {
    getEdges().addFirst(edge);
  }
}
