package y.layout;

/**
 * The box of a node: its upper left corner and its size.
 */
public interface NodeLayout {
  /**
   * X and y are the upper left corner, not the centre.
   */
  double getX();

  double getY();

  double getWidth();

  double getHeight();

  void setLocation(double x, double y);

  void setSize(double width, double height);

  void setCenter(double x, double y);
}
