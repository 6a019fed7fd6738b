package y.view;

/**
 * A mouse event in world coordinates; its id is that of java.awt.event.MouseEvent (500 clicked).
 */
public class Mouse2DEvent {
  private final Object source;
  /**
   * The view only ever sends MouseEvent.MOUSE_CLICKED, with x and y already in world coordinates.
   */
  private final int id;
  private final double x;
  private final double y;

  public Mouse2DEvent(Object source, int id, double x, double y) {
    this.source = source;
    this.id = id;
    this.x = x;
    this.y = y;
  }

  public Object getSource() { return source; }
  public int getId() { return id; }
  public double getX() { return x; }
  public double getY() { return y; }
}
