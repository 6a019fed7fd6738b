/*
 * Holds a width and a height as public final doubles, compared by exact value in equals and
 * printed as "W: w H: h". YRectangle extends it to add a location.
 */
package y.geom;

/**
 * An immutable width and height.
 */
public class YDimension {
  public final double width;
  public final double height;

  public YDimension(double width, double height) {
    this.width = width;
    this.height = height;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  public boolean equals(Object o) {
    if (!(o instanceof YDimension)) {
      return false;
    }
    YDimension d = (YDimension) o;
    return width == d.width && height == d.height;
  }

  public int hashCode() {
    // The hash sums the raw bit patterns of both sides and keeps only the low 32 bits after the
    // cast.
    return (int) (Double.doubleToLongBits(width) * 31 + Double.doubleToLongBits(height));
  }

  public String toString() {
    return "W: " + width + " H: " + height;
  }
}
