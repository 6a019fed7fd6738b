package y.layout;

/**
 * A possible port of an edge end: a side of the node (or any side), optionally a fixed offset
 * from the node's centre, and the cost of using it.
 */
public class PortCandidate {
  /**
   * Each side is a single bit, so a direction may combine several sides. ANY is all four bits, 15.
   */
  public static final int NORTH = 1;
  public static final int SOUTH = 2;
  public static final int EAST = 4;
  public static final int WEST = 8;
  public static final int ANY = NORTH | SOUTH | EAST | WEST;

  /** Edge to the collection of port candidates of its source end. */
  public static final Object SOURCE_PCLIST_DPKEY = "y.layout.PortCandidate.SOURCE_PCLIST_DPKEY";
  /** Edge to the collection of port candidates of its target end. */
  public static final Object TARGET_PCLIST_DPKEY = "y.layout.PortCandidate.TARGET_PCLIST_DPKEY";

  private final double xOffset;
  private final double yOffset;
  private final int direction;
  private final double cost;
  private final boolean fixed;

  private PortCandidate(double xOffset, double yOffset, int direction, double cost, boolean fixed) {
    this.xOffset = xOffset;
    this.yOffset = yOffset;
    this.direction = direction;
    this.cost = cost;
    this.fixed = fixed;
  }

  /**
   * Creates a free candidate at the given side(s).
   */
  public static PortCandidate createCandidate(int direction) {
    return createCandidate(direction, 0);
  }

  public static PortCandidate createCandidate(int direction, double cost) {
    return new PortCandidate(0, 0, direction, cost, false);
  }

  /**
   * Creates a fixed candidate at the given offset from the node's centre.
   */
  public static PortCandidate createCandidate(double xOffset, double yOffset, int direction) {
    return createCandidate(xOffset, yOffset, direction, 0);
  }

  public static PortCandidate createCandidate(double xOffset, double yOffset, int direction, double cost) {
    return new PortCandidate(xOffset, yOffset, direction, cost, true);
  }

  /**
   * Creates the candidate that stands for a port constraint: a strong constraint gives a fixed
   * candidate (at the offset 0,0; the actual port is kept by the caller).
   */
  public static PortCandidate createCandidate(PortConstraint pc) {
    // The side byte is used directly as the direction, because both classes give each side the
    // same bit value.
    int dir = pc.isAtAnySide() ? ANY : pc.getSide();
    // A strong constraint gives a fixed candidate and a weak one gives a free candidate.
    return new PortCandidate(0, 0, dir, 0, pc.isStrong());
  }

  public double getXOffset() {
    return xOffset;
  }

  public double getYOffset() {
    return yOffset;
  }

  public int getDirection() {
    return direction;
  }

  public double getCost() {
    return cost;
  }

  public boolean isFixed() {
    return fixed;
  }

  /**
   * Whether the candidate allows all four sides.
   */
  public boolean isAtAnySide() {
    // True only if all four bits are set. NORTH|SOUTH, for example, is not any side.
    return (direction & ANY) == ANY;
  }

  /**
   * Whether the candidate allows the given side.
   */
  public boolean isInDirection(int dir) {
    // True if the two share any bit, so asking with ANY is true for every non-zero direction.
    return (direction & dir) != 0;
  }

  /**
   * Returns the port constraint of this candidate; a candidate at more than one side allows
   * any side.
   */
  public PortConstraint toPortConstraint() {
    // A direction of 0 or with several bits becomes ANY_SIDE. NORTH|EAST, for example, loses its
    // restriction.
    byte side = Integer.bitCount(direction) == 1 ? (byte) direction : PortConstraint.ANY_SIDE;
    return PortConstraint.create(side, fixed);
  }

  /**
   * Returns the direction as a layout of the given orientation sees it internally (top to
   * bottom): 0 top to bottom, 1 left to right, 2 bottom to top, 3 right to left.
   */
  public int getDirectionForLayoutOrientation(byte orientation) {
    return getDirectionForLayoutOrientation(orientation, 0);
  }

  public int getDirectionForLayoutOrientation(byte orientation, int mirrorMask) {
    int result = 0;
    // Each side bit is mapped on its own and the results are joined, so NORTH|EAST maps both
    // sides. A direction of 0 gives 0.
    for (int bit = 1; bit <= WEST; bit <<= 1) {
      if ((direction & bit) != 0) {
        result |= toInternal(bit, orientation, mirrorMask);
      }
    }
    return result;
  }

  public double getXOffsetForLayoutOrientation(byte orientation, int mirrorMask) {
    return internalOffset(orientation, mirrorMask)[0];
  }

  public double getYOffsetForLayoutOrientation(byte orientation, int mirrorMask) {
    return internalOffset(orientation, mirrorMask)[1];
  }

  /**
   * Must hold each single side exactly once. toInternal searches this array, and any value other
   * than a single side bit runs off its end.
   */
  private static final int[] CLOCKWISE = {NORTH, EAST, SOUTH, WEST};

  private static int toInternal(int side, byte orientation, int mirrorMask) {
    // Example: left to right turns real NORTH into internal EAST and real EAST into internal
    // SOUTH.
    int i = 0;
    while (CLOCKWISE[i] != side) {
      i++;
    }
    // each orientation step turns the internal downward flow a quarter counterclockwise (left
    // to right: internal south is real east), so the internal side lies that many steps
    // clockwise from the real one
    int internal = CLOCKWISE[(i + (orientation & 3)) % 4];
    // Mirroring swaps east and west after the turn, matching the x flip the layouter applies in
    // the internal layout.
    if (isMirrored(orientation, mirrorMask) && (internal == EAST || internal == WEST)) {
      internal = internal == EAST ? WEST : EAST;
    }
    return internal;
  }

  private double[] internalOffset(byte orientation, int mirrorMask) {
    double x = xOffset;
    double y = yOffset;
    // Turns the offset once per orientation step. Example for left to right: (10, 0), east of the
    // centre, becomes (0, 10), matching real east becoming internal south.
    for (int i = 0; i < (orientation & 3); i++) {
      // one step back clockwise: (x, y) -> (-y, x)
      double t = x;
      x = -y;
      y = t;
    }
    if (isMirrored(orientation, mirrorMask)) {
      x = -x;
    }
    return new double[]{x, y};
  }

  private static boolean isMirrored(byte orientation, int mirrorMask) {
    // Only the low two bits of the orientation choose the mask bit, so values above 3 wrap around.
    return (mirrorMask & (1 << (orientation & 3))) != 0;
  }

  public String toString() {
    return "PortCandidate dir " + direction + (fixed ? " at (" + xOffset + ", " + yOffset + ")" : "")
        + " cost " + cost;
  }
}
