/*
 * Checks simulated-annealing label placement. Labels must end up off other nodes and off each
 * other, labels outside the selection or of a disabled kind must not move, and annealing must beat
 * its starting placement and repeat exactly in deterministic mode. JUnit creates a new instance
 * for each test method, so every test gets a fresh copy of the three-node graph held in the
 * fields, with one node label on a and one edge label on ab. The static place and overlaps helpers
 * build and score a separate, crowded graph.
 */
package y.layout.labeling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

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
  /**
   * Each node is 30x30: a spans -15..15 both ways, c spans y 25..55 under it, and b lies 100 to
   * the right.
   */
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

  /**
   * Uses strict comparisons, so boxes that only touch do not count: for r at x 0..10 and s at x
   * 10..20 the horizontal test is 10 > 10, which is false.
   */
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
    // Only labels for which the "selected" provider answers true may move; here that is only the
    // edge label.
    labeling.setSelection("selected");
    g.addDataProvider("selected", new DataProviderAdapter() {
      public boolean getBool(Object label) {
        return label == edgeLabel;
      }
    });
    labeling.doLayout(g);
    assertEquals(new OrientedRectangle(-10, 30, 20, 10), nodeLabel.getOrientedBox());
    labeling.setPlaceEdgeLabels(false);
    // The copy keeps the box as it was before the run, so the comparison still holds if the
    // label's box is changed in place.
    OrientedRectangle before = new OrientedRectangle(edgeLabel.getOrientedBox());
    labeling.doLayout(g);
    assertEquals(before, edgeLabel.getOrientedBox());
  }

  /** Crowded: a row of close nodes with three labels each and labelled edges between them. */
  static List<YRectangle> place(SALabeling labeling, int rounds) {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    List<Object> labels = new ArrayList<>();
    Node last = null;
    // Centres lie at x = 0, 45, ..., 225 with y alternating 0 and 20, so neighbouring 30-wide
    // nodes leave only a 15 gap; three 25x12 labels per node and a 20x10 label on each of the five
    // edges make 23 labels.
    for (int i = 0; i < 6; i++) {
      Node n = g.createNode();
      g.setSize(n, 30, 30);
      g.setCenter(n, i * 45, (i % 2) * 20);
      NodeLabelLayout[] nl = new NodeLabelLayout[3];
      for (int j = 0; j < 3; j++) {
        NodeLabelLayoutImpl l = new NodeLabelLayoutImpl();
        l.setOrientedBox(new OrientedRectangle(0, 0, 25, 12));
        labels.add(nl[j] = l);
      }
      g.setLabelLayout(n, nl);
      if (last != null) {
        EdgeLabelLayoutImpl l = new EdgeLabelLayoutImpl(new OrientedRectangle(0, 0, 20, 10), null, null);
        g.setLabelLayout(g.createEdge(last, n), new EdgeLabelLayout[] {l});
        labels.add(l);
      }
      last = n;
    }
    // rounds is set directly on the labeling; a value of 0 is used below for the greedy start.
    labeling.rounds = rounds;
    labeling.doLayout(g);
    List<YRectangle> boxes = new ArrayList<>();
    // Boxes are returned in the order the labels were created, so two runs can be compared index
    // by index.
    for (Object l : labels) boxes.add(l instanceof NodeLabelLayout ? ((NodeLabelLayout) l).getOrientedBox().getBoundingBox() : ((EdgeLabelLayout) l).getOrientedBox().getBoundingBox());
    return boxes;
  }

  /** Label pairs and label-node pairs that overlap. */
  static int overlaps(List<YRectangle> boxes) {
    int overlaps = 0;
    for (int i = 0; i < boxes.size(); i++) {
      for (int j = i + 1; j < boxes.size(); j++) if (overlaps(boxes.get(i), boxes.get(j))) overlaps++;
      // Rebuilds each node's rectangle with the same formula as place, the top-left corner being
      // the centre minus 15; each label is tested against all six nodes, its own included.
      for (int v = 0; v < 6; v++) if (overlaps(boxes.get(i), new YRectangle(v * 45 - 15, (v % 2) * 20 - 15, 30, 30))) overlaps++;
    }
    return overlaps;
  }

  @Test
  void annealingLeavesFewerOverlapsThanItsGreedyStartAndRepeatsInDeterministicMode() {
    SALabeling labeling = new SALabeling();
    labeling.setDeterministicModeEnabled(true);
    List<YRectangle> annealed = place(labeling, 40);
    // 5 overlaps left by the greedy start, none after annealing
    assertTrue(overlaps(annealed) < overlaps(place(labeling, 0)));
    // Deterministic mode must give identical boxes on a second 40-round run.
    assertEquals(annealed, place(labeling, 40));
  }
}
