package layout.hierarchic.incremental;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.util.Maps;

/**
 * Adds the nodes marked under {@link HierarchicLayouter#INCREMENTAL_NODES_DPKEY} to the layers the other nodes
 * already have: each goes one layer below its lowest layered predecessor, else one above its highest layered
 * successor (new layers are made at the top or bottom when needed). Without any layered node the core layerer
 * layers the graph.
 */
public class ConstraintIncrementalLayerer implements Layerer {
  private final Layerer coreLayerer;

  public ConstraintIncrementalLayerer(Layerer coreLayerer) {
    this.coreLayerer = coreLayerer;
  }

  public void assignLayers(LayoutGraph graph, Layers layers, LayoutDataProvider ldp) {
    // No layers means nothing is layered yet, so the core layerer lays out the whole graph.
    if (layers.size() == 0) {
      coreLayerer.assignLayers(graph, layers, ldp);
      return;
    }
    NodeMap layerOf = Maps.createHashedNodeMap();
    for (int i = 0; i < layers.size(); i++) {
      for (NodeCursor nc = layers.getLayer(i).getList().nodes(); nc.ok(); nc.next()) {
        layerOf.set(nc.node(), layers.getLayer(i));
      }
    }
    DataProvider incremental = graph.getDataProvider(HierarchicLayouter.INCREMENTAL_NODES_DPKEY);
    NodeList open = new NodeList();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      // Marked nodes that already have a layer keep it; without the provider no node is added.
      if (layerOf.get(nc.node()) == null && incremental != null && incremental.getBool(nc.node())) {
        open.add(nc.node());
      }
    }
    while (!open.isEmpty()) {
      // a node with a layered neighbour first, so chains of new nodes follow their layered ends
      Node next = open.firstNode();
      for (NodeCursor nc = open.nodes(); nc.ok(); nc.next()) {
        if (hasLayeredNeighbour(nc.node(), layerOf)) {
          next = nc.node();
          break;
        }
      }
      // With no open node next to a layered one, the first open node is taken and goes to layer 0.
      open.remove(next);
      int below = -1;
      int above = Integer.MAX_VALUE;
      for (EdgeCursor ec = next.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        Layer other = (Layer) layerOf.get(e.opposite(next));
        // Self-loops and neighbours without a layer do not constrain the node.
        if (other != null && !e.isSelfLoop()) {
          if (e.target() == next) {
            // A predecessor counts when the edge points into the node; the deepest predecessor
            // decides.
            below = Math.max(below, other.getIndex());
          } else {
            above = Math.min(above, other.getIndex());
          }
        }
      }
      // Example: predecessors in layers 1 and 3 give 4. A single successor in layer 0 gives -1,
      // which makes a new top layer.
      int index = below >= 0 ? below + 1 : above != Integer.MAX_VALUE ? above - 1 : 0;
      Layer layer;
      if (index < 0) {
        // Inserting shifts the indices of existing layers. layerOf holds Layer objects, so nodes
        // already placed stay correct.
        layer = layers.insert((byte) 0, 0);
      } else if (index >= layers.size()) {
        layer = layers.insert((byte) 0, layers.size());
      } else {
        layer = layers.getLayer(index);
      }
      layer.add(next);
      // Recording the layer lets later open nodes treat this node as a layered neighbour.
      layerOf.set(next, layer);
    }
  }

  private static boolean hasLayeredNeighbour(Node n, NodeMap layerOf) {
    for (NodeCursor nc = n.neighbors(); nc.ok(); nc.next()) {
      if (layerOf.get(nc.node()) != null) {
        return true;
      }
    }
    return false;
  }
}
