package y.view;

import java.awt.Graphics2D;

/**
 * Paints a node as a filled, outlined rectangle with its labels.
 */
public class ShapeNodePainter implements GenericNodeRealizer.Painter {
  /**
   * The same as NodeRealizer.paint, but it works on whatever realizer is passed in.
   */
  public void paint(NodeRealizer realizer, Graphics2D graphics) {
    realizer.paintBox(graphics);
    realizer.paintText(graphics);
  }

  /**
   * Box only, without labels.
   */
  public void paintSloppy(NodeRealizer realizer, Graphics2D graphics) {
    realizer.paintBox(graphics);
  }
}
