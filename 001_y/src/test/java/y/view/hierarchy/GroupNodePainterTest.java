/*
 * Checks GroupNodePainter on a 160x120 group node holding two members joined by one edge. A click
 * on the state icon near the top-left corner folds the group and a second click opens it again.
 * The icon is painted unless a rendering hint or the style's opacity turns it off, and new labels
 * are styled. A HierarchyManager does not keep its graph from being collected. The constructor
 * builds the fixture, and JUnit makes a fresh instance for every test method.
 */
package y.view.hierarchy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;

import org.junit.jupiter.api.Test;

import y.base.Node;
import y.view.Graph2D;
import y.view.Graph2DView;
import y.view.Mouse2DEvent;
import y.view.MouseInputEditor;
import y.view.YRenderingHints;

class GroupNodePainterTest {
  Graph2D g = new Graph2D();
  HierarchyManager hm = new HierarchyManager(g);
  GroupNodePainter painter = new GroupNodePainter();
  GenericGroupNodeRealizer realizer = new GenericGroupNodeRealizer(painter);
  Node group = g.createNode();

  GroupNodePainterTest() {
    realizer.setSize(160, 120);
    g.setRealizer(group, realizer);
    Node a = g.createNode(), b = g.createNode();
    g.setCenter(a, 40, 60);
    g.setCenter(b, 120, 60);
    g.createEdge(a, b);
    // Both members and the edge between them belong to the group from here on.
    hm.setParentNode(a, group);
    hm.setParentNode(b, group);
  }

  @Test
  void aClickOnTheStateIconClosesAndReopensTheGroup() {
    Graph2DView view = new Graph2DView(g);
    // Point (8, 8) lies on the state icon, so an editor is found there.
    MouseInputEditor editor = painter.findMouseInputEditor(realizer, view, 8, 8, null);
    Mouse2DEvent click = new Mouse2DEvent(view, 500, 8, 8);
    assertTrue(editor.startsEditing(click));
    editor.mouse2DEventHappened(click);
    // Folding turns the group into a folder: its two members move to the inner graph, and g keeps
    // only the group.
    assertTrue(hm.isFolderNode(group));
    assertTrue(realizer.isGroupClosed());
    assertEquals(1, g.nodeCount());
    assertEquals(2, hm.getInnerGraph(group).nodeCount());
    // A second click through the view opens the group again, bringing back all three nodes and the
    // edge.
    assertTrue(view.click(8, 8));
    assertTrue(hm.isGroupNode(group));
    assertEquals(3, g.nodeCount());
    assertEquals(1, g.edgeCount());
    // (80, 90) lies inside the group but off the icon, so no editor is found and the click is not
    // handled.
    assertNull(painter.findMouseInputEditor(realizer, view, 80, 90, null));
    assertFalse(view.click(80, 90));
  }

  @Test
  void theStateIconIsPaintedUnlessSwitchedOffAndNewLabelsAreStyled() {
    // The icon pixel is white by default; with the hint turned off, the fill colour shows there
    // instead.
    assertEquals(Color.white.getRGB(), paintedAt(8, 8, null));
    assertEquals(realizer.getFillColor().getRGB(), paintedAt(8, 8, YRenderingHints.VALUE_GROUP_STATE_PAINTING_OFF));
    GroupNodePainter.GroupStateStyle style = new GroupNodePainter.GroupStateStyle();
    // A negative opacity also leaves the fill colour showing at the icon, and an opacity above 1
    // is stored as 1.0.
    style.setOpacity(-0.2f);
    realizer.setStyleProperty(GroupNodePainter.GROUP_STATE_STYLE_ID, style);
    assertEquals(realizer.getFillColor().getRGB(), paintedAt(8, 8, null));
    style.setOpacity(1.5f);
    assertEquals(1.0f, style.getOpacity());

    // A new label starts at position 102 with white text; a position set afterwards, here 100,
    // survives another initialize.
    assertEquals(102, realizer.getLabel().getPosition());
    assertEquals(Color.white, realizer.getLabel().getTextColor());
    realizer.getLabel().setPosition((byte) 100);
    painter.initialize(realizer);
    assertEquals(100, realizer.getLabel().getPosition());
  }

  @Test
  void aManagerLastsAsLongAsItsGraphAndLetsItBeCollected() {
    Graph2D other = new Graph2D();
    new HierarchyManager(other);
    // The manager is found while the graph is strongly held; once it is dropped, up to ten
    // collections must clear the weak reference.
    WeakReference<Graph2D> ref = new WeakReference<>(other);
    System.gc();
    assertNotNull(HierarchyManager.getInstance(other));
    other = null;
    for (int i = 0; i < 10 && ref.get() != null; i++) {
      System.gc();
    }
    assertNull(ref.get());
  }

  int paintedAt(int x, int y, Object hint) {
    // The image has the group's size, and the RGB value at (x, y) is read after the painter draws
    // the realizer, with the hint set first if given.
    BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
    Graphics2D gr = img.createGraphics();
    if (hint != null) {
      gr.setRenderingHint(YRenderingHints.KEY_GROUP_STATE_PAINTING, hint);
    }
    painter.paint(realizer, gr);
    gr.dispose();
    return img.getRGB(x, y);
  }
}
