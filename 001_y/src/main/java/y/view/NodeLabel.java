package y.view;

import y.base.Node;
import y.geom.YPoint;

/**
 * A label of a node. Model 4 (free) places it at an offset from the node's corner; the other
 * models at a position code: inside the node (100 centre, 102 top, 101 bottom, 115 left,
 * 116 right, 117/118 top left/right, 119/120 bottom left/right) or outside it (108 n, 109 s,
 * 111 w, 110 e, 104 nw, 105 ne, 107 sw, 106 se), kept the distance away from the border.
 */
public class NodeLabel extends YLabel {
  /**
   * Each row holds position code, horizontal side and vertical side. Sides: -2 outside before, -1
   * inside at start, 0 centred, 1 inside at end, 2 outside after.
   */
  private static final int[][] PLACES = {
      {100, 0, 0}, {102, 0, -1}, {117, -1, -1}, {118, 1, -1}, {116, 1, 0}, {115, -1, 0}, {119, -1, 1}, {101, 0, 1},
      {120, 1, 1}, {108, 0, -2}, {104, -2, -2}, {105, 2, -2}, {111, -2, 0}, {110, 2, 0}, {107, -2, 2}, {109, 0, 2},
      {106, 2, 2}};

  private NodeRealizer realizer;

  public NodeLabel() {
    // Starts centred inside the node.
    model = 1;
    position = 100;
  }

  public NodeLabel(String text) {
    this();
    this.text = text;
  }

  public NodeRealizer getRealizer() {
    return realizer;
  }

  public void bindRealizer(NodeRealizer realizer) {
    this.realizer = realizer;
  }

  public Node getNode() {
    return realizer == null ? null : realizer.getNode();
  }

  public void setOffset(double dx, double dy) {
    offset = new YPoint(dx, dy);
  }

  /** Node width or height (or both) replace the content size as the auto-size policy says. */
  public double getWidth() {
    // Policy 1 takes the node width, 2 the node height, 3 both. Any other policy keeps content
    // size plus insets.
    return realizer != null && (autoSizePolicy == 1 || autoSizePolicy == 3) ? realizer.getWidth() : super.getWidth();
  }

  public double getHeight() {
    return realizer != null && (autoSizePolicy == 2 || autoSizePolicy == 3) ? realizer.getHeight() : super.getHeight();
  }

  protected YPoint getLocation() {
    double x = realizer == null ? 0 : realizer.getX(), y = realizer == null ? 0 : realizer.getY();
    // Without a realizer the label is placed as if on a 30x30 node at the origin, the size a new
    // NodeRealizer has.
    double w = realizer == null ? 30 : realizer.getWidth(), h = realizer == null ? 30 : realizer.getHeight();
    if (model == 4) {
      // The free model ignores the position code and adds the offset to the node's upper left
      // corner.
      return new YPoint(x + offset.x, y + offset.y);
    }
    int[] place = PLACES[0];
    // A code not in the table keeps the first row, so it is centred.
    for (int i = 0; i < PLACES.length; i++) {
      if (PLACES[i][0] == position) {
        place = PLACES[i];
      }
    }
    return new YPoint(coordinate(place[1], x, w, getWidth()), coordinate(place[2], y, h, getHeight()));
  }

  /**
   * Node x = 10, width 30, label 20, distance 4: -2 gives -14, -1 gives 14, 0 gives 15, 1 gives
   * 16, 2 gives 44.
   */
  private double coordinate(int side, double start, double size, double labelSize) {
    switch (side) {
      case -2: return start - labelSize - distance;
      case -1: return start + distance;
      case 1: return start + size - labelSize - distance;
      case 2: return start + size + distance;
      default: return start + (size - labelSize) / 2;
    }
  }
}
