/*
 * Tests the GML label graphics parser. It feeds the parser attribute maps, as if read from a file,
 * and checks what it commits to a node or edge label: text, colour, font, model and position,
 * offsets, free placement, typed user data and icons. It also checks that the static decoders fall
 * back to a default on unknown words.
 */
package y.io.gml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.view.EdgeLabel;
import y.view.Graph2D;
import y.view.NodeLabel;

class LabelGraphicsParserTest {
  /**
   * Pairs alternate key and value, so an odd count makes pairs[i + 1] throw. resetItem runs on
   * every call because the second test reuses one parser for several labels.
   */
  static void apply(LabelGraphicsParser p, y.view.YLabel label, Object... pairs) {
    Map m = new HashMap();
    for (int i = 0; i < pairs.length; i += 2) m.put(pairs[i], pairs[i + 1]);
    p.resetItem();
    p.setAttributes(m);
    p.commitValues(label);
  }

  @Test
  void labelAttributesAreAppliedToTheLabel() {
    Graph2D g = new Graph2D();
    Node v = g.createNode();
    NodeLabel label = g.getRealizer(v).getLabel();
    apply(new LabelGraphicsParser(), label, "text", "hello", "fill", "#FF0000", "fontSize", 16, "fontStyle", "bolditalic",
        "anchor", "ne", "alignment", "right", "userdata", "42", "userdataclass", "Integer");
    assertEquals("hello", label.getText());
    // The hex string "#FF0000" is expected to read as Color.red.
    assertEquals(Color.red, label.getBackgroundColor());
    assertEquals(16, label.getFont().getSize());
    // The single word "bolditalic" gives both style bits.
    assertEquals(Font.BOLD | Font.ITALIC, label.getFont().getStyle());
    assertEquals(5, label.getModel());
    assertEquals(105, label.getPosition());
    assertEquals(2, label.getAlignment());
    // The string "42" with class "Integer" is committed as the Integer 42.
    assertEquals(42, label.getUserData());
  }

  @Test
  void anchorsModelsAndOffsetsFollowTheirRules() {
    Graph2D g = new Graph2D();
    Node v = g.createNode(), w = g.createNode();
    g.getRealizer(v).setLocation(100, 50);
    g.getRealizer(w).setLocation(300, 50);
    LabelGraphicsParser p = new LabelGraphicsParser();
    NodeLabel inner = new NodeLabel(), external = new NodeLabel(), free = new NodeLabel(), bad = new NodeLabel();
    for (NodeLabel l : new NodeLabel[]{inner, external, free, bad}) g.getRealizer(v).addLabel(l);
    apply(p, inner, "anchor", "c", "model", "sides");
    assertEquals(1, inner.getModel());
    apply(p, external, "anchor", "s", "model", "sides");
    assertEquals(3, external.getModel());
    // v's location is (100, 50), so x 130 and y 40 give the offset (30, -10) relative to the node.
    apply(p, free, "x", 130.0, "y", 40.0, "model", "corners");
    assertEquals(4, free.getModel());
    assertEquals(new YPoint(30, -10), free.getOffset());
    // "abc" cannot become an Integer, so the user data stays null while the text is still applied.
    apply(p, bad, "text", "kept", "userdata", "abc", "userdataclass", "Integer");
    assertEquals("kept", bad.getText());
    assertNull(bad.getUserData());

    Edge e = g.createEdge(v, w);
    EdgeLabel el = new EdgeLabel();
    g.getRealizer(e).addLabel(el);
    apply(p, el, "model", "six_pos", "position", "shead");
    assertEquals(2, el.getModel());
    assertEquals(13, el.getPosition());
    // With the free model, x and y become the absolute position of the label box.
    apply(p, el, "model", "free", "x", 200.0, "y", 80.0);
    assertEquals(new YPoint(200, 80), new YPoint(el.getBox().x, el.getBox().y));

    // An unknown style word gives PLAIN, and an unknown auto-size policy gives 0.
    assertEquals(Font.PLAIN, LabelGraphicsParser.decodeFontStyle("heavy"));
    assertEquals(1, LabelGraphicsParser.decodeAlignment("middle"));
    assertEquals(0, LabelGraphicsParser.decodeAutoSizePolicy("unknown"));
  }

  @Test
  void anIconThatResolvesToNoUrlIsLeftOut() {
    Graph2D g = new Graph2D();
    NodeLabel label = g.getRealizer(g.createNode()).getLabel();
    // The icon name resolves to no resource, so no icon is set, but the other attributes in the
    // same map still apply.
    apply(new LabelGraphicsParser(), label, "icon", "missing.png", "horizontalTextPosition", "left");
    assertNull(label.getIcon());
    assertEquals(8, label.getHorizontalTextPosition());
  }
}
