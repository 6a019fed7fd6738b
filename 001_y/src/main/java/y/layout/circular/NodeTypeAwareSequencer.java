/*
 * Orders a graph's nodes with a DepthFirstSequencer while all but the first of each set of
 * parallel edges are hidden. When a node type data provider is registered, nodes are grouped by
 * type in order of first appearance, and each group is sequenced on its own with every other node
 * hidden, the group orders being concatenated. Hidden nodes and edges are restored before the
 * cursor is returned.
 */
package y.layout.circular;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import graph.algo.NodeSequencer;
import graph.algo.ParallelEdges;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.Layouter;
import y.util.GraphHider;

public class NodeTypeAwareSequencer
  implements NodeSequencer
{
  private final NodeSequencer delegate = new DepthFirstSequencer();
  

  public NodeCursor nodes(Graph g)
  {
    // hider is null when the graph has no parallel edges, and then nothing needs restoring.
    GraphHider hider = hideParallelEdges(g);
    NodeCursor nc;
    DataProvider typeDp = g.getDataProvider(Layouter.NODE_TYPE_DPKEY);
    if (typeDp == null) {
      nc = delegate.nodes(g);
    } else {
      // sequence each group of nodes with the same type separately
      NodeList nl = new NodeList();
      ArrayList nlGroups = groupNodesByType(g, typeDp);
      GraphHider nodeHider = new GraphHider(g);
      // Every node is hidden, then each group alone is unhidden, sequenced and hidden again, so
      // nodes of other groups never influence a group's order.
      nodeHider.hideAll();
      
      for (Iterator it = nlGroups.iterator(); it.hasNext();) {
        NodeList groupNodes = (NodeList)it.next();
        nodeHider.unhideNodes(groupNodes, true);
        nc = delegate.nodes(g);
        
        nl.addAll(nc);
        nodeHider.hide(groupNodes);
        if (SingleCycleLayouter.z) break;
      }
      // Nodes come back before the parallel edges, which are restored just below.
      nodeHider.unhideAll();
      nc = nl.nodes();
    }
    if (hider != null) {
      hider.unhideAll();
    }
    return nc;
  }
  
  /**
   * Map key for nodes whose type is null, so all untyped nodes share one group.
   */
  private static final Object NULL_TYPE_KEY = new Object();
  
  /**
   * Groups keep the order in which each type is first met in g.nodes(), and nodes within a group
   * keep graph order; e.g. types A, B, A for n1, n2, n3 give groups [n1, n3] and [n2].
   */
  private static ArrayList groupNodesByType(Graph g, DataProvider typeDp)
  {
    ArrayList groups = new ArrayList();
    HashMap groupMap = new HashMap();
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      Object type = typeDp.get(n);
      if (type == null) type = NULL_TYPE_KEY;
      NodeList group = (NodeList)groupMap.get(type);
      if (group != null) {
        group.add(n);
      } else {
        group = new NodeList(n);
        groups.add(group);
        groupMap.put(type, group);
      }
      if (SingleCycleLayouter.z) {
        break;
      }
    }
    return groups;
  }
  
  // hides all but the first edge of each set of parallel edges
  private static final GraphHider hideParallelEdges(Graph g) {
    GraphHider hider = null;
    EdgeList[] plist = ParallelEdges.findParallelEdges(g, false);
    if (plist.length > 0) {
      hider = new GraphHider(g);
      for (int i = 0; i < plist.length; i++) {
        EdgeList parallels = plist[i];
        for (EdgeCursor ec = parallels.edges(); ec.ok(); ec.next()) {
          Edge edge = ec.edge();
          if (SingleCycleLayouter.z) break;
          if (edge != parallels.firstEdge()) {
            hider.hide(edge);
          }
        }
        if (SingleCycleLayouter.z) {
          break;
        }
      }
    }
    return hider;
  }
}
