/*
 * Collects star substructures. For each node type in turn, and within it for each center, the
 * degree-one neighbours are sorted into three lists by edge direction, and each list with at least
 * minSize nodes becomes a star of type 2. Hidden nodes and any type partition are restored before
 * returning, so degrees are counted on the reduced graph.
 */
package graph.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.NodeCursor;
import y.base.Node;
import y.base.NodeList;
import y.util.GraphHider;
import y.util.GraphPartitionManager;

/**
 * Finds stars: a center with at least minSize leaves (neighbours of degree one) of its node type.
 * With an edge direction provider, leaves joined by incoming, outgoing and undirected edges make
 * separate stars.
 */
class StarFinder extends GraphOperationBase {
  private int minSize = 2;
  private boolean withCenter;

  void setMinSize(int minSize) {
    this.minSize = minSize;
  }

  /** Whether the center is the first node of each star. */
  void setFlag(boolean withCenter) {
    this.withCenter = withCenter;
  }

  List collectItems(Graph graph) {
    List result = new ArrayList();
    GraphHider hider = new GraphHider(graph);
    hideFlaggedNodes(graph, hider);
    DataProvider directed = graph.getDataProvider(Substructures.edgeDirectednessKey);
    List types = distinctValues(graph);
    // Partitions are used only when there are two or more types; with one type the whole graph is
    // searched once.
    GraphPartitionManager partitions = types.size() > 1
        ? new GraphPartitionManager(graph, graph.getDataProvider(Substructures.nodeTypeKey)) : null;
    for (Iterator it = types.iterator(); it.hasNext(); ) {
      Object type = it.next();
      if (partitions != null) {
        partitions.displayPartition(type);
      }
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        Node center = nc.node();
        NodeList[] leaves = {new NodeList(), new NodeList(), new NodeList()};
        for (EdgeCursor ec = center.edges(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          Node leaf = e.opposite(center);
          // Requiring a center degree above one stops two nodes joined by a single edge from each
          // counting the other as a leaf.
          if (leaf.degree() == 1 && center.degree() > 1) {
            double dir = directed == null ? 0 : directed.getDouble(e);
            // Kind 0 is undirected, 1 points from center to leaf, 2 from leaf to center. For
            // example, dir -1 on an edge stored leaf to center gives (false)==(false), so kind 1.
            int kind = dir == 0 ? 0 : ((dir > 0) == (e.source() == center) ? 1 : 2);
            leaves[kind].add(leaf);
          }
        }
        for (int k = 0; k < leaves.length; k++) {
          if (leaves[k].size() >= minSize) {
            if (withCenter) {
              // With the center prepended, the constructor finds the center-leaf edges among the
              // nodes itself.
              leaves[k].addFirst(center);
            }
            Substructure star = new Substructure((byte) 2, leaves[k]);
            if (!withCenter) {
              // The leaves alone share no edges, so each leaf's first edge, its only visible one,
              // is added explicitly.
              for (NodeCursor lc = leaves[k].nodes(); lc.ok(); lc.next()) {
                star.addEdge(lc.node().firstEdge());
              }
            }
            result.add(star);
          }
        }
      }
    }
    if (partitions != null) {
      partitions.unhideAll();
    }
    hider.unhideAll();
    return result;
  }
}
