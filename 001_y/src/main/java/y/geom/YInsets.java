package y.geom;

import java.awt.Insets;

/**
 * The widths of the four borders of a rectangle.
 */
public class YInsets {
  public final double top;
  public final double left;
  public final double bottom;
  public final double right;

  public YInsets(double top, double left, double bottom, double right) {
    this.top = top;
    this.left = left;
    this.bottom = bottom;
    this.right = right;
  }

  public YInsets(Insets insets) {
    // Copies the integer AWT insets into doubles.
    this(insets.top, insets.left, insets.bottom, insets.right);
  }

  /**
   * Returns the given object as insets: YInsets as they are, AWT insets converted,
   * <code>null</code> for anything else.
   */
  public static YInsets asYInsets(Object o) {
    if (o instanceof YInsets) {
      // Returns the same instance, not a copy.
      return (YInsets) o;
    } else if (o instanceof Insets) {
      return new YInsets((Insets) o);
    }
    // Null and every other type give null, so callers must check the result.
    return null;
  }

  public String toString() {
    return "top: " + top + " left: " + left + " bottom: " + bottom + " right: " + right;
  }
}
