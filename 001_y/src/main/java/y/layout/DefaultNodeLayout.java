/*
 * Keeps a node's box as its upper left corner plus its size. setCenter turns a centre into a
 * corner using the current size, so the size must be set before the centre.
 */
package y.layout;

/**
 * A node layout that holds its values.
 */
public class DefaultNodeLayout implements NodeLayout {
  private double x;
  private double y;
  private double width;
  private double height;

  /**
   * Creates a 30 by 30 box at the origin.
   */
  public DefaultNodeLayout() {
    this(0, 0, 30, 30);
  }

  public DefaultNodeLayout(double x, double y, double width, double height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  /**
   * Copies the four values, so later changes to either layout do not affect the other.
   */
  public DefaultNodeLayout(NodeLayout layout) {
    this(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight());
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  public void setLocation(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public void setSize(double width, double height) {
    this.width = width;
    this.height = height;
  }

  public void setCenter(double x, double y) {
    // A 30 by 20 node centred at (100,50) gets its corner at (85,40).
    setLocation(x - width * 0.5, y - height * 0.5);
  }

  public String toString() {
    return "X: " + x + " Y: " + y + " W: " + width + " H: " + height;
  }
}
