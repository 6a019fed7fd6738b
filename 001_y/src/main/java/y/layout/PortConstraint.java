package y.layout;

import y.base.DataProvider;
import y.base.Edge;
import y.base.Graph;

/**
 * The side of its node an edge end should use; a strong constraint also keeps the current
 * port coordinates.
 */
public class PortConstraint {
  /**
   * Sides use the same bits as PortCandidate, and ANY_SIDE is 0, so only side 0 counts as any
   * side.
   */
  public static final byte ANY_SIDE = 0;
  public static final byte NORTH = 1;
  public static final byte SOUTH = 2;
  public static final byte EAST = 4;
  public static final byte WEST = 8;

  private final byte side;
  private final boolean strong;

  private PortConstraint(byte side, boolean strong) {
    this.side = side;
    this.strong = strong;
  }

  public static PortConstraint create(byte side) {
    return new PortConstraint(side, false);
  }

  public static PortConstraint create(byte side, boolean strong) {
    return new PortConstraint(side, strong);
  }

  /**
   * Returns the constraint of the edge's source end, or <code>null</code>.
   */
  public static PortConstraint getSPC(Graph graph, Edge edge) {
    return get(graph, PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, edge);
  }

  /**
   * Returns the constraint of the edge's target end, or <code>null</code>.
   */
  public static PortConstraint getTPC(Graph graph, Edge edge) {
    return get(graph, PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, edge);
  }

  /**
   * Whether either end of the edge has a constraint.
   */
  public static boolean hasPC(Graph graph, Edge edge) {
    return getSPC(graph, edge) != null || getTPC(graph, edge) != null;
  }

  private static PortConstraint get(Graph graph, Object key, Edge edge) {
    DataProvider dp = graph.getDataProvider(key);
    // Null when the graph has no such provider or the provider has no value for the edge.
    return dp != null ? (PortConstraint) dp.get(edge) : null;
  }

  public byte getSide() {
    return side;
  }

  public boolean isStrong() {
    return strong;
  }

  public boolean isAtAnySide() {
    // A side value with several bits set is not any side and matches none of the single-side
    // tests.
    return side == ANY_SIDE;
  }

  public boolean isAtNorth() {
    return side == NORTH;
  }

  public boolean isAtSouth() {
    return side == SOUTH;
  }

  public boolean isAtEast() {
    return side == EAST;
  }

  public boolean isAtWest() {
    return side == WEST;
  }

  public boolean equals(Object o) {
    if (!(o instanceof PortConstraint)) {
      return false;
    }
    PortConstraint pc = (PortConstraint) o;
    // Constraints with the same side and strength are equal, so one instance can stand for all of
    // them.
    return side == pc.side && strong == pc.strong;
  }

  public int hashCode() {
    // Matches equals by using both fields. For example, a strong NORTH gives 3.
    return side * 2 + (strong ? 1 : 0);
  }

  public String toString() {
    return "PortConstraint side " + side + (strong ? " strong" : " weak");
  }
}
