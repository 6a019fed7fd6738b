package y.layout.labeling;

import java.util.ArrayList;
import java.util.List;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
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

/**
 * Places labels at candidate positions so that they overlap as little as possible: node labels at
 * the candidates of their model or around the node, edge labels on and beside their path at a
 * quarter, half and three quarters of its length. The labels are placed one after the other, each
 * at its candidate of least overlap with the nodes (a node label's own node aside) and the labels
 * placed so far; labels the selection leaves out keep their place and count as placed. With node
 * overlaps removed, a candidate that overlaps a node is taken only when all do. Optimization
 * strategy, deterministic mode and ambiguity reduction are kept as set: this placement is always
 * deterministic and has one strategy.
 */
public class SALabeling implements Layouter {

  private Object selectionKey;
  private boolean placeNodeLabels = true;
  private boolean placeEdgeLabels = true;
  private boolean removeNodeOverlaps;
  private byte optimizationStrategy;
  private boolean deterministicModeEnabled;
  private boolean ambiguityReductionEnabled;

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
          open.add(entry);
        } else {
          // kept where it is: its one candidate is its current placement
          entry.fixed = true;
          entry.computeCandidates(graph);
          placed.add(entry.candidates == null || entry.candidates.isEmpty() ? labels[i].getOrientedBox().getBoundingBox()
              : ((NodeLabelCandidate) entry.candidates.first()).getBox().getBoundingBox());
        }
      }
    }
    List edgeLabels = new ArrayList();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      EdgeLabelLayout[] labels = graph.getEdgeLabelLayout(ec.edge());
      for (int i = 0; i < labels.length; i++) {
        if (placeEdgeLabels && (selection == null || selection.getBool(labels[i]))) {
          edgeLabels.add(labels[i]);
        } else {
          placed.add(labels[i].getOrientedBox().getBoundingBox());
        }
      }
    }
    for (int i = 0; i < open.size(); i++) {
      FixedNodeLabelPlacer entry = (FixedNodeLabelPlacer) open.get(i);
      Node owner = graph.getFeature(entry.labelLayout);
      NodeLabelCandidate best = null;
      double bestCost = 0;
      for (YCursor c = entry.candidates.cursor(); c.ok(); c.next()) {
        NodeLabelCandidate candidate = (NodeLabelCandidate) c.current();
        double cost = cost(graph, candidate.getBox().getBoundingBox(), owner, placed);
        if (best == null || cost < bestCost) {
          best = candidate;
          bestCost = cost;
        }
      }
      if (best != null) {
        entry.labelLayout.setModelParameter(best.getParameter());
        if (entry.labelLayout instanceof NodeLabelLayoutImpl) {
          ((NodeLabelLayoutImpl) entry.labelLayout).setOrientedBox(best.getBox());
        }
        placed.add(best.getBox().getBoundingBox());
      }
    }
    for (int i = 0; i < edgeLabels.size(); i++) {
      EdgeLabelLayout label = (EdgeLabelLayout) edgeLabels.get(i);
      Edge edge = graph.getFeature(label);
      OrientedRectangle best = null;
      double bestCost = 0;
      for (int j = 0; j < 9; j++) {
        OrientedRectangle candidate = edgeCandidate(graph, edge, label, (j / 3 + 1) * 0.25, j % 3 - 1);
        double cost = cost(graph, candidate.getBoundingBox(), null, placed);
        if (best == null || cost < bestCost) {
          best = candidate;
          bestCost = cost;
        }
      }
      EdgeLabelModel model = label.getLabelModel();
      if (model != null) {
        label.setModelParameter(model.createModelParameter(best, graph.getEdgeLayout(edge),
            graph.getNodeLayout(edge.source()), graph.getNodeLayout(edge.target())));
      }
      if (label instanceof EdgeLabelLayoutImpl) {
        ((EdgeLabelLayoutImpl) label).setOrientedBox(best);
      }
      placed.add(best.getBoundingBox());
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
    double rest = length * share;
    YPoint at = (YPoint) points.get(0);
    double dx = 1;
    double dy = 0;
    for (int i = 1; i < points.size(); i++) {
      YPoint p = (YPoint) points.get(i - 1);
      YPoint q = (YPoint) points.get(i);
      double d = p.distanceTo(q);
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
    double offset = side * (box.getHeight() + 4);
    // the normal of the segment, chosen once for the whole label
    box.setCenter(at.x - dy * offset, at.y + dx * offset);
    return box;
  }

  /**
   * The area the box shares with the nodes (but its own node) and the placed boxes; a node overlap
   * costs beyond any label overlap when node overlaps are to be removed.
   */
  private double cost(LayoutGraph graph, YRectangle box, Node own, List placed) {
    double nodeOverlap = 0;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (nc.node() != own) {
        nodeOverlap += overlap(box, graph.getRectangle(nc.node()));
      }
    }
    double labelOverlap = 0;
    for (int i = 0; i < placed.size(); i++) {
      labelOverlap += overlap(box, (YRectangle) placed.get(i));
    }
    return removeNodeOverlaps && nodeOverlap > 0 ? 1e12 + nodeOverlap : nodeOverlap + labelOverlap;
  }

  private static double overlap(YRectangle a, YRectangle b) {
    double w = Math.min(a.x + a.width, b.x + b.width) - Math.max(a.x, b.x);
    double h = Math.min(a.y + a.height, b.y + b.height) - Math.max(a.y, b.y);
    return w > 0 && h > 0 ? w * h : 0;
  }
}
