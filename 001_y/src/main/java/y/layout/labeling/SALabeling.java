package y.layout.labeling;

import java.util.ArrayList;
import java.util.List;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.NodeCursor;
import y.base.YCursor;
import y.base.YList;
import y.geom.OrientedRectangle;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.EdgeLabelLayout;
import y.layout.EdgeLabelLayoutImpl;
import y.layout.EdgeLabelModel;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.NodeLabelCandidate;
import y.layout.NodeLabelLayout;
import y.layout.NodeLabelLayoutImpl;
import y.util.YRandom;

/**
 * Places labels at candidate positions so that they overlap as little as possible: node labels at
 * the candidates of their model or around the node, edge labels on and beside their path at a
 * quarter, half and three quarters of its length. A candidate costs the area it shares with the
 * nodes (a node label's own node aside) and the other labels, plus the length of the edge paths (an
 * edge label's own edge aside) inside it; labels the selection leaves out keep their place and count
 * as placed. With node overlaps removed, a candidate that overlaps a node is taken only when all do.
 * The labels are first placed one after the other, each at its candidate of least cost with the
 * labels before it; simulated annealing then moves labels between their candidates. Deterministic
 * mode seeds the annealing with a fixed seed; optimization strategy and ambiguity reduction are
 * kept as set: there is one cost.
 */
public class SALabeling implements Layouter {

  private Object selectionKey;
  private boolean placeNodeLabels = true;
  private boolean placeEdgeLabels = true;
  private boolean removeNodeOverlaps;
  private byte optimizationStrategy;
  private boolean deterministicModeEnabled;
  private boolean ambiguityReductionEnabled;
  /** Rounds of annealing; none leaves the greedy start. */
  int rounds = 40;

  public void setSelection(Object key) {
    this.selectionKey = key;
  }

  public Object getSelectionKey() {
    return selectionKey;
  }

  public void setPlaceNodeLabels(boolean placeNodeLabels) {
    this.placeNodeLabels = placeNodeLabels;
  }

  public void setPlaceEdgeLabels(boolean placeEdgeLabels) {
    this.placeEdgeLabels = placeEdgeLabels;
  }

  public void setRemoveNodeOverlaps(boolean removeNodeOverlaps) {
    this.removeNodeOverlaps = removeNodeOverlaps;
  }

  public void setOptimizationStrategy(byte optimizationStrategy) {
    this.optimizationStrategy = optimizationStrategy;
  }

  public void setDeterministicModeEnabled(boolean deterministicModeEnabled) {
    this.deterministicModeEnabled = deterministicModeEnabled;
  }

  public void setAmbiguityReductionEnabled(boolean ambiguityReductionEnabled) {
    this.ambiguityReductionEnabled = ambiguityReductionEnabled;
  }

  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  public void doLayout(LayoutGraph graph) {
    // With no selection key, or no provider under it, every label of an enabled kind is placed.
    DataProvider selection = selectionKey == null ? null : graph.getDataProvider(selectionKey);
    List placed = new ArrayList();
    List open = new ArrayList();
    int key = 0;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      NodeLabelLayout[] labels = graph.getNodeLabelLayout(nc.node());
      for (int i = 0; i < labels.length; i++) {
        FixedNodeLabelPlacer entry = new FixedNodeLabelPlacer(key++, labels[i]);
        if (placeNodeLabels && (selection == null || selection.getBool(labels[i]))) {
          entry.candidates = NodeLabelCandidates.collectCandidates(graph, nc.node(), labels[i], null, false);
        }
        if (entry.candidates != null && !entry.candidates.isEmpty()) {
          Slot slot = new Slot(labels[i], nc.node(), entry.candidates.size());
          int j = 0;
          for (YCursor c = entry.candidates.cursor(); c.ok(); c.next(), j++) {
            slot.boxes[j] = ((NodeLabelCandidate) c.current()).getBox();
            slot.params[j] = ((NodeLabelCandidate) c.current()).getParameter();
          }
          open.add(slot);
        } else {
          // kept where it is: its one candidate is its current placement
          entry.fixed = true;
          entry.computeCandidates(graph);
          // Without a computed candidate, the bounds of the label's current box count as an
          // obstacle.
          placed.add(entry.candidates == null || entry.candidates.isEmpty() ? labels[i].getOrientedBox().getBoundingBox()
              : ((NodeLabelCandidate) entry.candidates.first()).getBox().getBoundingBox());
        }
      }
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      EdgeLabelLayout[] labels = graph.getEdgeLabelLayout(ec.edge());
      for (int i = 0; i < labels.length; i++) {
        if (placeEdgeLabels && (selection == null || selection.getBool(labels[i]))) {
          // There are nine candidates: j / 3 picks the share 0.25, 0.5 or 0.75, and j % 3 - 1
          // picks the side -1, 0 or 1. Example: j = 5 gives share 0.5 on side 1.
          Slot slot = new Slot(labels[i], ec.edge(), 9);
          for (int j = 0; j < 9; j++) {
            slot.boxes[j] = edgeCandidate(graph, ec.edge(), labels[i], (j / 3 + 1) * 0.25, j % 3 - 1);
          }
          open.add(slot);
        } else {
          placed.add(labels[i].getOrientedBox().getBoundingBox());
        }
      }
    }
    Slot[] slots = (Slot[]) open.toArray(new Slot[open.size()]);
    double area = 0;
    for (int i = 0; i < slots.length; i++) {
      Slot slot = slots[i];
      for (int j = 0; j < slot.boxes.length; j++) {
        slot.bounds[j] = slot.boxes[j].getBoundingBox();
        // The cost against nodes, edges and staying labels is fixed per candidate and computed
        // once. Overlaps among placed slots are added by the other cost method.
        slot.cost[j] = cost(graph, slot.bounds[j], slot.owner, placed);
      }
      // greedy start: the candidate of least cost with the labels before it
      double least = 0;
      int start = 0;
      for (int j = 0; j < slot.boxes.length; j++) {
        // Later slots still have at = -1 and are left out, so only the labels before this one
        // count.
        double c = cost(slots, slot, j);
        if (j == 0 || c < least) {
          start = j;
          least = c;
        }
      }
      slot.at = start;
      // Only the first candidate's area is summed. Half the mean is the start temperature: labels
      // of 20 by 10 and 40 by 10 sum to 600, giving a mean of 300 and a start of 150.
      area += slot.bounds[0].width * slot.bounds[0].height;
    }
    // Math.max keeps the divisor at least 1, so having no slots gives temperature 0 rather than
    // NaN.
    anneal(slots, area / Math.max(1, slots.length) / 2);
    for (int i = 0; i < slots.length; i++) {
      Slot slot = slots[i];
      OrientedRectangle box = slot.boxes[slot.at];
      if (slot.label instanceof NodeLabelLayout) {
        ((NodeLabelLayout) slot.label).setModelParameter(slot.params[slot.at]);
        if (slot.label instanceof NodeLabelLayoutImpl) {
          ((NodeLabelLayoutImpl) slot.label).setOrientedBox(box);
        }
        continue;
      }
      EdgeLabelLayout label = (EdgeLabelLayout) slot.label;
      Edge edge = (Edge) slot.owner;
      EdgeLabelModel model = label.getLabelModel();
      // Without a label model, only the box is set, and only on an EdgeLabelLayoutImpl.
      if (model != null) {
        label.setModelParameter(model.createModelParameter(box, graph.getEdgeLayout(edge),
            graph.getNodeLayout(edge.source()), graph.getNodeLayout(edge.target())));
      }
      if (label instanceof EdgeLabelLayoutImpl) {
        ((EdgeLabelLayoutImpl) label).setOrientedBox(box);
      }
    }
  }

  /**
   * Simulated annealing from the greedy start: a random label tries a random candidate, taken when
   * the cost does not grow, else with probability exp(-growth / temperature); the temperature starts
   * at the given value and falls by a tenth a round. The best placement seen is kept.
   */
  private void anneal(Slot[] slots, double temperature) {
    // Seed 0 in deterministic mode gives the same moves on every run for the same input.
    YRandom random = new YRandom(deterministicModeEnabled ? 0 : System.nanoTime());
    double current = 0;
    for (int i = 0; i < slots.length; i++) {
      // each pair of labels is counted from both sides
      current += (slots[i].cost[slots[i].at] + cost(slots, slots[i], slots[i].at)) / 2;
    }
    double best = current;
    int[] bestAt = at(slots);
    // The loop stops early once the best total reaches 0, since no overlap is left to remove.
    for (int round = 0; round < rounds && best > 0; round++, temperature *= 0.9) {
      // There are ten tries per label per round.
      for (int move = 0; move < 10 * slots.length; move++) {
        Slot slot = slots[random.nextInt(slots.length)];
        int candidate = random.nextInt(slot.boxes.length);
        double delta = cost(slots, slot, candidate) - cost(slots, slot, slot.at);
        // At temperature 0 the exponent is minus infinity, so only moves that do not raise the
        // cost are taken.
        if (delta <= 0 || random.nextDouble() < Math.exp(-delta / temperature)) {
          slot.at = candidate;
          // The total counts each pair once, so the change in this one slot's cost is exactly the
          // change in the total.
          current += delta;
          if (current < best) {
            best = current;
            bestAt = at(slots);
          }
        }
      }
    }
    // Restores the best placement seen, which may come earlier than the final one.
    for (int i = 0; i < slots.length; i++) {
      slots[i].at = bestAt[i];
    }
  }

  /**
   * The label box centered on the path at the given share of its length, on it (side 0) or one
   * label height plus a gap to its left (-1) or right (1) side.
   */
  private static OrientedRectangle edgeCandidate(LayoutGraph graph, Edge edge, EdgeLabelLayout label, double share, int side) {
    YList points = graph.getPathList(edge);
    double length = 0;
    for (int i = 1; i < points.size(); i++) {
      length += ((YPoint) points.get(i - 1)).distanceTo((YPoint) points.get(i));
    }
    // share is at most 0.75, so the walk stops on the path before reaching its end.
    double rest = length * share;
    YPoint at = (YPoint) points.get(0);
    double dx = 1;
    double dy = 0;
    for (int i = 1; i < points.size(); i++) {
      YPoint p = (YPoint) points.get(i - 1);
      YPoint q = (YPoint) points.get(i);
      double d = p.distanceTo(q);
      // A zero-length segment keeps the last direction, or (1, 0) if there is none before it.
      if (d > 0) {
        dx = (q.x - p.x) / d;
        dy = (q.y - p.y) / d;
      }
      if (rest <= d) {
        at = new YPoint(p.x + dx * rest, p.y + dy * rest);
        break;
      }
      rest -= d;
      at = q;
    }
    OrientedRectangle box = new OrientedRectangle(label.getOrientedBox());
    // Example: a label of height 10 puts the side candidates 14 from the path. On a segment
    // running along +x, side 1 moves the box to larger y.
    double offset = side * (box.getHeight() + 4);
    // the normal of the segment, chosen once for the whole label
    box.setCenter(at.x - dy * offset, at.y + dx * offset);
    return box;
  }

  /**
   * The area the box shares with the nodes (but its own node) and the labels that stay, plus the
   * length of the edge paths (but its own edge's) inside it; a node overlap costs beyond any other
   * when node overlaps are to be removed.
   */
  private double cost(LayoutGraph graph, YRectangle box, Object own, List placed) {
    double nodeOverlap = 0;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      // For an edge label, own is an edge, so every node counts.
      if (nc.node() != own) {
        nodeOverlap += overlap(box, graph.getRectangle(nc.node()));
      }
    }
    double otherOverlap = 0;
    for (int i = 0; i < placed.size(); i++) {
      otherOverlap += overlap(box, (YRectangle) placed.get(i));
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      // The own edge is skipped only for edge labels; for node labels every path counts.
      YList points = ec.edge() == own ? new YList() : graph.getPathList(ec.edge());
      for (int i = 1; i < points.size(); i++) {
        otherOverlap += inside(box, (YPoint) points.get(i - 1), (YPoint) points.get(i));
      }
    }
    // The 1e12 term makes any candidate clear of nodes cost less, unless its other overlap exceeds
    // 1e12.
    return removeNodeOverlaps && nodeOverlap > 0 ? 1e12 + nodeOverlap : nodeOverlap + otherOverlap;
  }

  /** The slot's own cost at the candidate plus its overlap with the other placed labels. */
  private static double cost(Slot[] slots, Slot slot, int candidate) {
    double cost = slot.cost[candidate];
    for (int i = 0; i < slots.length; i++) {
      // at >= 0 skips slots not yet placed during the greedy start.
      if (slots[i] != slot && slots[i].at >= 0) {
        cost += overlap(slot.bounds[candidate], slots[i].bounds[slots[i].at]);
      }
    }
    return cost;
  }

  private static int[] at(Slot[] slots) {
    int[] at = new int[slots.length];
    for (int i = 0; i < slots.length; i++) {
      at[i] = slots[i].at;
    }
    return at;
  }

  private static double overlap(YRectangle a, YRectangle b) {
    double w = Math.min(a.x + a.width, b.x + b.width) - Math.max(a.x, b.x);
    double h = Math.min(a.y + a.height, b.y + b.height) - Math.max(a.y, b.y);
    // Boxes that only touch share no area.
    return w > 0 && h > 0 ? w * h : 0;
  }

  /** The length of the segment from p to q inside the box (clipped to each side in turn). */
  private static double inside(YRectangle r, YPoint p, YPoint q) {
    // Clips the segment's parameter range [from, to] against each side. Example: (0, 0) to (10, 0)
    // through a box spanning x 2 to 6 and y -1 to 1 gives from 0.2, to 0.6 and a length of 4.
    double dx = q.x - p.x, dy = q.y - p.y, from = 0, to = 1;
    double[] d = {-dx, dx, -dy, dy};
    double[] room = {p.x - r.x, r.x + r.width - p.x, p.y - r.y, r.y + r.height - p.y};
    for (int i = 0; i < 4; i++) {
      // A segment parallel to a side lies wholly outside when it starts beyond that side.
      if (d[i] == 0) {
        if (room[i] < 0) {
          return 0;
        }
      } else if (d[i] < 0) {
        from = Math.max(from, room[i] / d[i]);
      } else {
        to = Math.min(to, room[i] / d[i]);
      }
    }
    return to > from ? (to - from) * Math.sqrt(dx * dx + dy * dy) : 0;
  }

  /** One label to place: its candidates, their own costs and the one taken (-1 before any). */
  private static final class Slot {
    final Object label;
    final Object owner;
    final OrientedRectangle[] boxes;
    final Object[] params;
    final YRectangle[] bounds;
    final double[] cost;
    /**
     * This is -1 until the greedy start sets it.
     */
    int at = -1;

    Slot(Object label, Object owner, int size) {
      this.label = label;
      this.owner = owner;
      boxes = new OrientedRectangle[size];
      params = new Object[size];
      bounds = new YRectangle[size];
      cost = new double[size];
    }
  }
}
