package layout.hierarchic.incremental;

import java.util.Arrays;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.LayoutGraph;

/**
 * The plain sequencer: sweeps down and up the layers a few times, sorting the nodes of each layer
 * by the barycenter of their neighbours' positions in the layer before (or after).
 */
class LayerSorter implements Sequencer {
  private static final int SWEEPS = 4;

  public void sequenceNodeLayers(LayoutGraph graph, Layers layers, LayoutDataProvider ldp, ItemFactory itemFactory) {
    int[] pos = new int[graph.N()];
    for (int i = 0; i < layers.size(); i++) {
      int p = 0;
      for (NodeCursor nc = layers.getLayer(i).getList().nodes(); nc.ok(); nc.next()) {
        pos[nc.node().index()] = p++;
      }
    }
    for (int sweep = 0; sweep < SWEEPS; sweep++) {
      boolean down = sweep % 2 == 0;
      for (int k = 1; k < layers.size(); k++) {
        Layer layer = layers.getLayer(down ? k : layers.size() - 1 - k);
        sortLayer(layer, pos, down);
      }
    }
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
      pos[entries[i].node.index()] = i;
    }
    layer.setNodeOrder(order);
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
