package y.layout.orthogonal.edgelabel;

/**
 * The type of an edge of the orthogonal layout: whether its route is fixed and over how many
 * grid cells it reaches (0 for an edge between neighbouring cells).
 */
public class EdgeType {
  private final boolean fixed;
  private final int length;

  public EdgeType(boolean fixed, int length) {
    this.fixed = fixed;
    this.length = length;
  }

  /**
   * A fixed edge is left out of LayoutContext's bend counts.
   */
  public boolean isFixed() {
    return fixed;
  }

  public int getLength() {
    return length;
  }
}
