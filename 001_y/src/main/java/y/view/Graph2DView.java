package y.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;
import javax.swing.JPanel;

import y.base.Node;

/**
 * A Swing view of a {@link Graph2D}: paints the graph scaled to fit, and hands a mouse click on a
 * node to the mouse editor its realizer gives for that point.
 */
public class Graph2DView extends JPanel {
  private Graph2D graph;
  /**
   * Replaced on every paint. Before the first paint it is the identity, so click points are taken
   * as world points unchanged.
   */
  private AffineTransform worldToView = new AffineTransform();

  public Graph2DView(Graph2D graph) {
    this.graph = graph;
    setBackground(Color.white);
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        double[] p = {e.getX(), e.getY()};
        try {
          // Maps the pixel point to world coordinates in place. A zero scale makes the transform
          // non-invertible, and then the click is dropped.
          worldToView.inverseTransform(p, 0, p, 0, 1);
        } catch (java.awt.geom.NoninvertibleTransformException ex) {
          return;
        }
        click(p[0], p[1]);
      }
    });
  }

  public Graph2D getGraph2D() {
    return graph;
  }

  public JComponent getCanvasComponent() {
    return this;
  }

  /**
   * Offers a click at a world point to the editor of the topmost node there; returns whether an
   * editor took it.
   */
  public boolean click(double x, double y) {
    HitInfo hit = new HitInfo(graph, x, y);
    Node v = hit.getHitNode();
    // Only generic realizers offer mouse editors. For any other realizer, or empty space, the
    // click is ignored.
    if (v == null || !(graph.getRealizer(v) instanceof GenericNodeRealizer)) {
      return false;
    }
    MouseInputEditor editor = ((GenericNodeRealizer) graph.getRealizer(v)).findMouseInputEditor(this, x, y, hit);
    Mouse2DEvent event = new Mouse2DEvent(this, MouseEvent.MOUSE_CLICKED, x, y);
    // The editor gets the event only after agreeing to start editing with it.
    if (editor == null || !editor.startsEditing(event)) {
      return false;
    }
    editor.mouse2DEventHappened(event);
    repaint();
    return true;
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    // Paints on a copy so the transform and hints set here never reach the caller's Graphics.
    Graphics2D g2 = (Graphics2D) g.create();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    Rectangle box = graph.getBoundingBox();
    // Fits the box with 20 px spare on each side, zoom capped at 1.5; max(1, …) avoids dividing by
    // zero. View 440x340, box 200x100: min(400/200, 300/100) = 2, capped to 1.5.
    double scale = Math.min(1.5, Math.min((getWidth() - 40.0) / Math.max(1, box.width), (getHeight() - 40.0) / Math.max(1, box.height)));
    worldToView = new AffineTransform();
    // Transforms apply to points last-first: box centre to origin, then scale, then to the view
    // centre.
    worldToView.translate(getWidth() / 2.0, getHeight() / 2.0);
    worldToView.scale(scale, scale);
    worldToView.translate(-box.getCenterX(), -box.getCenterY());
    g2.transform(worldToView);
    new DefaultGraph2DRenderer().paint(g2, graph);
    g2.dispose();
  }
}
