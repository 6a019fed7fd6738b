/*
 * Two shared Icon instances paint a 12-pixel white box with a dark gray border and a horizontal
 * bar through its middle. The closed variant adds a vertical bar, which turns the minus into a
 * plus.
 */
package y.view.hierarchy;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * The default icons of group nodes: a box with "-" for an open group, with "+" for a closed one.
 */
public class GroupNodeRealizer {
  public static final Icon defaultOpenGroupIcon = new StateIcon(false);
  public static final Icon defaultClosedGroupIcon = new StateIcon(true);

  private GroupNodeRealizer() {
  }

  private static final class StateIcon implements Icon {
    private final boolean closed;

    StateIcon(boolean closed) {
      this.closed = closed;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
      g.setColor(Color.white);
      g.fillRect(x, y, 12, 12);
      g.setColor(Color.darkGray);
      g.drawRect(x, y, 12, 12);
      g.drawLine(x + 3, y + 6, x + 9, y + 6);
      if (closed) {
        g.drawLine(x + 6, y + 3, x + 6, y + 9);
      }
    }

    /**
     * drawRect outlines x to x+12, so the painted box covers 13 pixels in each direction, and 13
     * is the size reported.
     */
    public int getIconWidth() {
      return 13;
    }

    public int getIconHeight() {
      return 13;
    }
  }
}
