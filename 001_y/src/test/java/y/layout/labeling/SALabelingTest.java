package y.layout.labeling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import y.base.Edge;
import y.base.Node;
import y.geom.OrientedRectangle;
import y.geom.YRectangle;
import y.layout.DefaultLayoutGraph;
import y.layout.EdgeLabelLayout;
import y.layout.EdgeLabelLayoutImpl;
import y.layout.NodeLabelLayout;
import y.layout.NodeLabelLayoutImpl;
import y.util.DataProviderAdapter;

class SALabelingTest {

  DefaultLayoutGraph g = new DefaultLayoutGraph();
  Node a = node(0, 0), b = node(100, 0), c = node(0, 40);
  Edge ab = g.createEdge(a, b);
  NodeLabelLayoutImpl nodeLabel = new NodeLabelLayoutImpl();
  EdgeLabelLayoutImpl edgeLabel = new EdgeLabelLayoutImpl(new OrientedRectangle(0, 0, 30, 10), null, null);

  Node node(double x, double y) {
    Node n = g.createNode();
    g.setSize(n, 30, 30);
    g.setCenter(n, x, y);
    return n;
  }

  SALabelingTest() {
    // starts below a, on top of c
    nodeLabel.setOrientedBox(new OrientedRectangle(-10, 30, 20, 10));
    g.setLabelLayout(a, new NodeLabelLayout[] {nodeLabel});
    g.setLabelLayout(ab, new EdgeLabelLayout[] {edgeLabel});
  }

  static boolean overlaps(YRectangle r, YRectangle s) {
    return Math.min(r.x + r.width, s.x + s.width) > Math.max(r.x, s.x) && Math.min(r.y + r.height, s.y + s.height) > Math.max(r.y, s.y);
  }

  @Test
  void labelsMoveOffOtherNodesAndEachOther() {
    new SALabeling().doLayout(g);
    YRectangle n = nodeLabel.getOrientedBox().getBoundingBox(), e = edgeLabel.getOrientedBox().getBoundingBox();
    for (Node v : new Node[] {a, b, c}) assertFalse(overlaps(e, g.getRectangle(v)), "" + v);
    assertFalse(overlaps(n, g.getRectangle(c)));
    assertFalse(overlaps(n, e));
  }

  @Test
  void labelsLeftOutOfTheSelectionOrOfTheirKindStay() {
    SALabeling labeling = new SALabeling();
    labeling.setSelection("selected");
    g.addDataProvider("selected", new DataProviderAdapter() {
      public boolean getBool(Object label) {
        return label == edgeLabel;
      }
    });
    labeling.doLayout(g);
    assertEquals(new OrientedRectangle(-10, 30, 20, 10), nodeLabel.getOrientedBox());
    labeling.setPlaceEdgeLabels(false);
    OrientedRectangle before = new OrientedRectangle(edgeLabel.getOrientedBox());
    labeling.doLayout(g);
    assertEquals(before, edgeLabel.getOrientedBox());
  }
}
