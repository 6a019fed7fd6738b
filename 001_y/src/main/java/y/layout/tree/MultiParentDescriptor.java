package y.layout.tree;

/**
 * Descriptor, describing the algorithm's behaviour.
 * As the way how the algorithm behaves differs for different input
 * digraphs the descriptor is a vital part of the algorithm.
 * Please see the algorithm's description for a detailed description of
 * each parameter.
 */
public class MultiParentDescriptor {
  /**
   * Style used to route edges.
   * Declares a <em>polyline</em> style of edge routing.
   */
  public static final byte EDGE_STYLE_POLYLINE = 0;
  /**
   * Style used to route edges.
   * Declares an <em>orthogonal</em> style of edge routing.
   */
  public static final byte EDGE_STYLE_ORTHOGONAL = 1;
  /**
   * Style used to route edges.
   * Declares a <em>straight line</em> style of edge routing.
   */
  public static final byte EDGE_STYLE_STRAIGHT = 2;
  
  /**
   * Always one of the three EDGE_STYLE constants, because setEdgeStyle rejects any other value.
   */
  private byte edgeStyle;
  
  /**
   * Default 0.5 lies at the middle of the 0 to 1 range described for this value.
   */
  private double verticalAlignment;
  
  private double minimumNodeDistance;

  private double minimumBusDistance;
  /**
   * Creates a decriptor with default values.
   */
  public MultiParentDescriptor() {
    // These defaults hold until a setter changes them: orthogonal edges, 0.5 alignment, node
    // distance 15, bus distance 10.
    edgeStyle = EDGE_STYLE_ORTHOGONAL;
    verticalAlignment = 0.5;
    minimumNodeDistance = 15;
    minimumBusDistance = 10;

  }
  /**
   * Gets the minimum distance between any two nodes that is tried to be
   * kept by the algorithm.
   * Please note that the minimum node distance cannot be guaranteed,
   * in some circumstances this value might be exceeded for better
   * results.
   * <p>
   * The distance is measured from bounding box to bounding box.
   * </p>
   * @return minimum allowed distance between any nodes
   * @see #setMinimumNodeDistance(double)
   */
  public double getMinimumNodeDistance() {
    return minimumNodeDistance;
  }
  /**
   * Sets the minimum distance between any two nodes that is tried to be
   * kept by the algorithm.
   * Please note that the minimum node distance cannot be guaranteed,
   * in some circumstances this value might be exceeded for better
   * results.
   * <p>
   * The distance is measured from bounding box to bounding box.
   * </p>
   * @param minimumNodeDistance minimum allowed distance between any nodes
   * @throws IllegalArgumentException if minimumNodeDistance is negative
   * @see #getMinimumNodeDistance()
   */
  public void setMinimumNodeDistance(double minimumNodeDistance) {
    // Zero is accepted. On a negative value the exception is thrown before assignment, so the old
    // distance is kept.
    if(minimumNodeDistance < 0.0d){
      throw new IllegalArgumentException(
              "Negative minimum node distance: " + minimumNodeDistance
      );
    }
    this.minimumNodeDistance = minimumNodeDistance;
  }
  /**
   * Gets the minimum distance between any edge bus and any unrelated node.
   * Please note that the minimum bus distance cannot be guaranteed,
   * in some circumstances this value might be exceeded for better
   * results.
   * <p>
   * The distance is measured from bounding box to the edge path distance.
   * </p>
   * @return minimum allowed distance between any node and any edge bus
   * @see #setMinimumBusDistance(double)
   */
  public double getMinimumBusDistance() {
    return minimumBusDistance;
  }
  /**
   * Sets the minimum distance between any edge bus and any unrelated node.
   * Please note that the minimum bus distance cannot be guaranteed,
   * in some circumstances this value might be exceeded for better
   * results.
   * <p>
   * The distance is measured from bounding box to the edge path distance.
   * </p>
   * @param minimumBusDistance minimum allowed distance between any node and
   * any edge bus
   * @throws IllegalArgumentException if minimumBusDistance is negative
   * @see #getMinimumBusDistance()
   */
  public void setMinimumBusDistance(double minimumBusDistance) {
    // Same rule as the node distance: zero is allowed, and a rejected value leaves the previous
    // one in place.
    if(minimumBusDistance < 0.0d){
      throw new IllegalArgumentException(
              "Negative minimum bus distance: " + minimumBusDistance
      );
    }
    this.minimumBusDistance = minimumBusDistance;
  }
  /**
   * Gets the tendency for node placements to be aligned to the vertical
   * direction.
   * This value can be used to tweak the algorithm's layout bias.
   * The range of valid values lies between 0 and 1.
   * @return a value greater than 0 and less than 1
   * @see #setVerticalAlignment(double)
   */
  public double getVerticalAlignment() {
    return verticalAlignment;
  }
  /**
   * Sets the tendency for node placements to be aligned to the vertical
   * direction.
   * This value can be used to tweak the algorithm's layout bias.
   * The range of valid values lies between 0 and 1.
   * @param verticalAlignment a value greater than 0 and less than 1 (default
   * is 0.5)
   * @see #getVerticalAlignment()
   */
  public void setVerticalAlignment(double verticalAlignment) {
    this.verticalAlignment = verticalAlignment;
  }
  /**
   * Gets the current routing style for edges.
   * @return one of
   * <code>EDGE_STYLE_POLYLINE</code>/<code>EDGE_STYLE_ORTHOGONAL</code>/<code>EDGE_STYLE_STRAIGHT</code>
   * @see #setEdgeStyle(byte)
   */
  public byte getEdgeStyle(){
    return edgeStyle;
  }
  /**
   * Sets the current routing style for edges.
   * @param edgeStyle one of
   * <code>EDGE_STYLE_POLYLINE</code>/<code>EDGE_STYLE_ORTHOGONAL</code>/<code>EDGE_STYLE_STRAIGHT</code>
   * @throws IllegalArgumentException if edgeStyle is not a known style
   * @see #getEdgeStyle()
   */
  public void setEdgeStyle(byte edgeStyle){
    // The three known styles fall through to one assignment. Any other byte throws and keeps the
    // current style.
    switch(edgeStyle){
      case EDGE_STYLE_POLYLINE:
      case EDGE_STYLE_ORTHOGONAL:
      case EDGE_STYLE_STRAIGHT:
        this.edgeStyle = edgeStyle;
        break;
        default:
                throw new IllegalArgumentException(
                        "Unknown edge routing style: " + edgeStyle
                );
    }
  }
}
