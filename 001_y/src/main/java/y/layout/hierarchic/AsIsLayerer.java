package y.layout.hierarchic;

import java.util.Arrays;
import java.util.Comparator;

import y.base.Node;
import y.layout.LayoutGraph;
import layout.hierarchic.incremental.Layer;
import layout.hierarchic.incremental.LayoutDataProvider;
import layout.hierarchic.incremental.Layerer;
import layout.hierarchic.incremental.Layers;

/**
 * Layers the nodes as they lie: taken from top to bottom, a node opens a new layer unless its top is above the
 * bottom of the current layer (a node counting at most the maximum node size in height).
 */
public class AsIsLayerer implements Layerer {
  private double maximumNodeSize = Double.MAX_VALUE;

  public void setMaximumNodeSize(double size) {
    this.maximumNodeSize = size;
  }

  public void assignLayers(final LayoutGraph graph, Layers layers, LayoutDataProvider ldp) {
    Node[] nodes = graph.getNodeArray();
    Arrays.sort(nodes, new Comparator() {
      public int compare(Object a, Object b) {
        return Double.compare(graph.getY((Node) a), graph.getY((Node) b));
      }
    });
    Layer layer = null;
    double bottom = -Double.MAX_VALUE;
    for (int i = 0; i < nodes.length; i++) {
      double top = graph.getY(nodes[i]);
      // Example: tops 0 and 20 with height 30 share a layer whose bottom becomes 50. A node with
      // top 60 then opens the next layer.
      if (layer == null || top >= bottom) {
        layer = layers.insert((byte) 0, layers.size());
        bottom = -Double.MAX_VALUE;
      }
      layer.add(nodes[i]);
      // Capping the height keeps one tall node from pulling all later nodes into its layer.
      bottom = Math.max(bottom, top + Math.min(graph.getHeight(nodes[i]), maximumNodeSize));
    }
  }
}
