package y.view;

import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.Map;

/**
 * A node realizer whose painting, hit test and mouse editing are done by a painter object; the
 * painter may also initialize the realizer when it is created.
 */
public class GenericNodeRealizer extends NodeRealizer {

  /** Paints a node. */
  public interface Painter {
    void paint(NodeRealizer realizer, Graphics2D graphics);

    void paintSloppy(NodeRealizer realizer, Graphics2D graphics);
  }

  /** Gives a mouse editor for a point on a node, or null. */
  public interface GenericMouseInputEditorProvider {
    MouseInputEditor findMouseInputEditor(NodeRealizer realizer, Graph2DView view, double x, double y, HitInfo hitInfo);
  }

  /** Sets up a new realizer. */
  public interface Initializer {
    void initialize(NodeRealizer realizer);
  }

  /** Whether a point lies on a node. */
  public interface ContainsTest {
    boolean contains(NodeRealizer realizer, double x, double y);
  }

  private final Painter painter;
  /**
   * Any key and value is accepted, including null.
   */
  private final Map styleProperties = new HashMap();

  public GenericNodeRealizer() {
    this(new ShapeNodePainter());
  }

  public GenericNodeRealizer(Painter painter) {
    this.painter = painter;
    // Runs after the field initializers, so the initializer can already set style properties.
    if (painter instanceof Initializer) {
      ((Initializer) painter).initialize(this);
    }
  }

  public Object getStyleProperty(String key) {
    return styleProperties.get(key);
  }

  public void setStyleProperty(String key, Object value) {
    styleProperties.put(key, value);
  }

  public void paint(Graphics2D g) {
    painter.paint(this, g);
  }

  public void paintSloppy(Graphics2D g) {
    painter.paintSloppy(this, g);
  }

  public boolean contains(double x, double y) {
    // Painters without their own test fall back to NodeRealizer's contains.
    return painter instanceof ContainsTest ? ((ContainsTest) painter).contains(this, x, y) : super.contains(x, y);
  }

  /** The painter's editor for the point, if the painter gives editors. */
  public MouseInputEditor findMouseInputEditor(Graph2DView view, double x, double y, HitInfo hitInfo) {
    // Null means there is no editor at this point, as also for painters that give none.
    return painter instanceof GenericMouseInputEditorProvider
        ? ((GenericMouseInputEditorProvider) painter).findMouseInputEditor(this, view, x, y, hitInfo) : null;
  }
}
