package y.layout.circular;

import java.util.Arrays;
import java.util.Comparator;

import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.Layouter;

/**
 * Picks the ring of a drawing: the circle about the centre is cut into sectors whose arc at the
 * outermost node distance is as long as the radius estimate, and of each sector the node farthest
 * out (at least half the outermost distance away) is taken, marked in the peripheral map and put
 * into the sequence by angle. The radius is the outermost distance (automatic radius) or the fixed
 * radius; if asked, the ring nodes are moved onto the circle of that radius.
 */
class RingPicker implements Layouter {
  private NodeMap peripheral;
  private boolean automaticRadius = true;
  private double radiusEstimate = 1;
  private boolean moveToRing;
  private double fixedRadius;
  private YPoint center = new YPoint(0, 0);
  private NodeList sequence = new NodeList();
  private double radius;

  void setPeripheralMap(NodeMap peripheral) {
    this.peripheral = peripheral;
  }

  void setAutomaticRadius(boolean automaticRadius) {
    this.automaticRadius = automaticRadius;
  }

  void setRadiusEstimate(double radiusEstimate) {
    this.radiusEstimate = radiusEstimate;
  }

  void setMoveToRing(boolean moveToRing) {
    this.moveToRing = moveToRing;
  }

  void setFixedRadius(double fixedRadius) {
    this.fixedRadius = fixedRadius;
  }

  void setCenter(YPoint center) {
    this.center = center;
  }

  NodeList getSequence() {
    return sequence;
  }

  double getRadius() {
    return radius;
  }

  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  public void doLayout(final LayoutGraph graph) {
    double outermost = 0;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      outermost = Math.max(outermost, distance(graph, nc.node()));
    }
    // Always at least three sectors. Example: outermost 100 and estimate 10 give (int)(628.3 / 10)
    // = 62 sectors; the 1e-6 floor avoids dividing by zero.
    int sectors = Math.max(3, (int) (2 * Math.PI * outermost / Math.max(radiusEstimate, 1e-6)));
    Node[] farthest = new Node[sectors];
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      double dist = distance(graph, v);
      // atan2 gives -pi..pi, and adding pi maps it to 0..2pi. The modulo folds an angle of exactly
      // pi (index == sectors) back into sector 0.
      int sector = (int) ((angle(graph, v) + Math.PI) / (2 * Math.PI) * sectors) % sectors;
      // Nodes nearer than half the outermost distance never join the ring, and ties keep the
      // earlier node, so a sector may stay empty.
      if (dist >= outermost / 2 && (farthest[sector] == null || dist > distance(graph, farthest[sector]))) {
        farthest[sector] = v;
      }
    }
    radius = automaticRadius ? outermost : fixedRadius;
    // A new list on each run, so a list taken earlier from getSequence stays as it was.
    sequence = new NodeList();
    // Walking the sectors by index gives the sequence by increasing angle, starting near -pi.
    for (int s = 0; s < sectors; s++) {
      Node v = farthest[s];
      if (v == null) {
        continue;
      }
      sequence.add(v);
      // Marks are only ever set to true here, never cleared.
      if (peripheral != null) {
        peripheral.setBool(v, true);
      }
      if (moveToRing) {
        // The node keeps its angle; only its distance from the centre changes.
        double a = angle(graph, v);
        graph.setCenter(v, center.x + radius * Math.cos(a), center.y + radius * Math.sin(a));
      }
    }
  }

  private double distance(LayoutGraph graph, Node v) {
    return Math.hypot(graph.getCenterX(v) - center.x, graph.getCenterY(v) - center.y);
  }

  private double angle(LayoutGraph graph, Node v) {
    return Math.atan2(graph.getCenterY(v) - center.y, graph.getCenterX(v) - center.x);
  }
}
