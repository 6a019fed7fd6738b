package layout.hierarchic.incremental;

import java.util.Arrays;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.LayoutGraph;

/**
 * The plain sequencer: the top layer keeps the left-to-right order its nodes had (their current x);
 * then it sweeps down and up the layers a few times, sorting the nodes of each layer
 * by the barycenter of their neighbours' positions in the layer before (or after); then swaps
 * neighbours of a layer where the {@link CrossingCalculator} finds fewer weighted crossings and
 * lets the pair stand in the other order.
 */
class LayerSorter implements Sequencer {
  /**
   * An even count ends on an upward sweep; sweeps alternate down then up.
   */
  private static final int SWEEPS = 4;

  private LayoutGraph graph;
  private SequenceConstraints constraints;

  public void sequenceNodeLayers(LayoutGraph graph, Layers layers, LayoutDataProvider ldp, ItemFactory itemFactory) {
    DataProvider constraintsDp = graph.getDataProvider(HierarchicLayouter.SEQUENCE_CONSTRAINTS_DPKEY);
    this.graph = graph;
    this.constraints = constraintsDp == null ? null : (SequenceConstraints) constraintsDp.get(graph);
    // Indexed by node index over all layers; it must track every order change, because the
    // barycenters and the crossing calculator read it.
    int[] pos = new int[graph.N()];
    for (int i = 0; i < layers.size(); i++) {
      int p = 0;
      for (NodeCursor nc = layers.getLayer(i).getList().nodes(); nc.ok(); nc.next()) {
        pos[nc.node().index()] = p++;
      }
    }
    if (layers.size() > 0) {
      NodeList top = layers.getLayer(0).getList();
      PairEntry[] entries = new PairEntry[top.size()];
      int k = 0;
      for (NodeCursor nc = top.nodes(); nc.ok(); nc.next()) {
        entries[k++] = new PairEntry(nc.node(), graph.getCenterX(nc.node()));
      }
      Arrays.sort(entries, new PairEntryComparator(this));
      NodeList order = new NodeList();
      for (k = 0; k < entries.length; k++) {
        order.add(entries[k].node);
      }
      setOrder(layers.getLayer(0), order, pos);
    }
    for (int sweep = 0; sweep < SWEEPS; sweep++) {
      boolean down = sweep % 2 == 0;
      // Downward sweeps visit layers 1 to the last; upward sweeps visit the second last to 0, so
      // each sweep leaves its start layer fixed.
      for (int k = 1; k < layers.size(); k++) {
        Layer layer = layers.getLayer(down ? k : layers.size() - 1 - k);
        sortLayer(layer, pos, down);
      }
    }
    // Indexed by edge index, the crossing cost of each edge.
    double[] weights = new double[graph.E()];
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      weights[ec.edge().index()] = ldp.getEdgeData(ec.edge()).getCrossingCost();
    }
    CrossingCalculator calculator = new CrossingCalculator(graph, pos, ldp, constraints, null, null, weights);
    for (int k = 0; k < layers.size(); k++) {
      swapNeighbours(layers.getLayer(k), pos, calculator);
    }
  }

  private void swapNeighbours(Layer layer, int[] pos, CrossingCalculator calculator) {
    NodeList order = new NodeList(layer.getList().nodes());
    // Each swap lowers the crossings, so the passes end; the bound keeps them short.
    for (int pass = 0, swapped = 1; swapped > 0 && pass < order.size(); pass++) {
      swapped = 0;
      for (ListCell cell = order.firstCell(); cell != null && cell.succ() != null; cell = cell.succ()) {
        if (calculator.canShift(cell, 1)
            && calculator.weightedCrossings(cell, 1, true) + calculator.weightedCrossings(cell, 1, false) < 0) {
          Node node = (Node) cell.getInfo(), next = (Node) cell.succ().getInfo();
          // Swaps the nodes held by the two cells rather than the cells themselves, so the cursor
          // stays valid and pos matches the new order.
          cell.setInfo(next);
          cell.succ().setInfo(node);
          pos[node.index()]++;
          pos[next.index()]--;
          swapped++;
        }
      }
    }
    layer.setNodeOrder(order);
  }

  private void sortLayer(Layer layer, int[] pos, boolean down) {
    NodeList list = layer.getList();
    SortEntry[] entries = new SortEntry[list.size()];
    int i = 0;
    for (NodeCursor nc = list.nodes(); nc.ok(); nc.next(), i++) {
      Node n = nc.node();
      double sum = 0;
      int count = 0;
      for (EdgeCursor ec = down ? n.inEdges() : n.outEdges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        // Downward the neighbours lie in the layer above, upward in the layer below. Example:
        // neighbours at positions 0 and 3 give the value 1.5.
        sum += pos[e.opposite(n).index()];
        count++;
      }
      // A node without neighbours there keeps its place.
      entries[i] = new SortEntry(n, count > 0 ? sum / count : pos[n.index()]);
    }
    Arrays.sort(entries, new SortEntryComparator(this));
    NodeList order = new NodeList();
    for (i = 0; i < entries.length; i++) {
      order.add(entries[i].node);
    }
    setOrder(layer, order, pos);
  }

  /** Gives the layer the order, made to keep the sequence constraints, and notes the positions. */
  private void setOrder(Layer layer, NodeList order, int[] pos) {
    // Runs after every sort, so later sweeps see positions that already keep the sequence
    // constraints.
    if (constraints != null) {
      order = new LayerSequenceHelper().sequence(graph, order, constraints);
    }
    int p = 0;
    for (NodeCursor nc = order.nodes(); nc.ok(); nc.next()) {
      pos[nc.node().index()] = p++;
    }
    layer.setNodeOrder(order);
  }

  /**
   * A node with the key it is sorted by.
   */
  static class PairEntry {
    final Node node;
    final double key;

    PairEntry(Node node, double key) {
      this.node = node;
      this.key = key;
    }
  }

  /**
   * A node with the value it is sorted by.
   */
  static class SortEntry {
    final Node node;
    final double value;

    SortEntry(Node node, double value) {
      this.node = node;
      this.value = value;
    }
  }
}
