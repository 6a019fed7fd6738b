package y.layout.orthogonal.edgelabel;

/**
 * The direction of an edge segment of an orthogonal representation: right, down, left or up
 * (y grows downwards).
 */
public final class EdgeDirection {
  /**
   * The indices run clockwise (y grows down) and match the order of ALL and SYMBOLS, which ofIndex
   * and toString rely on.
   */
  public static final EdgeDirection RIGHT = new EdgeDirection(0);
  public static final EdgeDirection DOWN = new EdgeDirection(1);
  public static final EdgeDirection LEFT = new EdgeDirection(2);
  public static final EdgeDirection UP = new EdgeDirection(3);
  /**
   * The aliases are the same instances, so == treats EAST and RIGHT alike.
   */
  public static final EdgeDirection EAST = RIGHT;
  public static final EdgeDirection SOUTH = DOWN;
  public static final EdgeDirection WEST = LEFT;
  public static final EdgeDirection NORTH = UP;
  private static final EdgeDirection[] ALL = {RIGHT, DOWN, LEFT, UP};
  public static final EdgeDirection DEFAULT = RIGHT;
  public static final EdgeDirection HORIZONTAL = RIGHT;
  private static final String SYMBOLS = ">_<^";

  private final int index;

  private EdgeDirection(int index) {
    this.index = index;
  }

  public int index() {
    return index;
  }

  public int getIndex() {
    return index;
  }

  public static EdgeDirection ofIndex(int index) {
    // & 3 wraps any int into 0..3: 4 gives RIGHT and -1 gives UP.
    return ALL[index & 3];
  }

  public EdgeDirection opposite() {
    // Two quarter turns: DOWN (1) gives UP (3).
    return ALL[(index + 2) & 3];
  }

  /**
   * Whether this direction covers the given one.
   */
  public boolean contains(EdgeDirection d) {
    // A direction here is a single one, so it covers only itself.
    return d == this;
  }

  public boolean matches(EdgeDirection d) {
    return d == this;
  }

  public boolean isHorizontal() {
    return this == RIGHT || this == LEFT;
  }

  public boolean isSame(EdgeDirection d) {
    return d == this;
  }

  /** The direction of a symbol: right "&gt;", down "_", left "&lt;", up "^". */
  public static EdgeDirection valueOf(char symbol) {
    return ofIndex(SYMBOLS.indexOf(symbol));
  }

  public static EdgeDirection fromChar(char symbol) {
    return valueOf(symbol);
  }

  /** The symbol, as text. */
  public String getName() {
    return toString();
  }

  /** Whether two edges leaving a node in these directions would overlap. */
  public boolean conflictsWith(EdgeDirection d) {
    return d == this;
  }

  /** The direction the other way. */
  public EdgeDirection mirror() {
    return opposite();
  }

  /** The direction a quarter turn clockwise. */
  public EdgeDirection rotate() {
    // UP (3) plus one wraps round to RIGHT (0).
    return ofIndex(index + 1);
  }

  public String toString() {
    return String.valueOf(SYMBOLS.charAt(index));
  }
}
