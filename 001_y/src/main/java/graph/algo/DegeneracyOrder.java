package graph.algo;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.util.GraphHider;
import y.util.Maps;
import y.util.pq.BHeapIntNodePQ;

/**
 * Convenience class for computation the degeneracy of a graph.
 */
class DegeneracyOrder {
  
  private static final int UNVISITED = -1;
  
  private static final int CHECK_INTERVAL = 2500;
  
  private DegeneracyOrder() {
  }

  /**
   * Computes the degeneracy of the given graph.
   *
   * @param graph the graph the degeneracy is computed for
   * @param nodeDegeneracy map from nodes to integers which at exit describes the
   * largest subgraph induced by the nodes 'to the right' that has minimum
   * degree degeneracy.
   *
   * @return the degeneracy, that is the largest index of a nonempty subgraph
   * induced by the nodes from nodeDegeneracy having minimum degree degeneracy. This is 0 for trivially empty graphs.
   */
  static int computeDegeneracy(Graph graph, NodeMap nodeDegeneracy) {
    // No degree can reach edgeCount + 1, because self-loops are hidden. So the computation never
    // stops early and yields the full degeneracy.
    return computeDegeneracyUpTo(graph, nodeDegeneracy, graph.edgeCount()+1);
  }

  /**
   * Returns the nodes that remain after repeatedly removing nodes
   * of degree <code>&lt;</code> <code>degeneracy</code>.
  *
   * @param graph the graph the degeneracy is computed for
   * @param degeneracy a positive integer
   *
   * @return the nodes that were not removed
   */
  static NodeList nodesBelowDegeneracy(Graph graph, final int degeneracy) {
    // The array is indexed by node index, so it must have exactly nodeCount entries.
    NodeMap nodeDegeneracy = Maps.createIndexNodeMap(new int[graph.nodeCount()]);
    computeDegeneracyUpTo(graph, nodeDegeneracy, degeneracy);
    NodeList nl = new NodeList();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      // UNVISITED marks nodes never removed, meaning they survive in the core where every degree
      // is at least degeneracy.
      if (nodeDegeneracy.getInt(n) == UNVISITED) {
        nl.add(n);
      }
     if (AbortHandler.exitEarly) break;}
    return nl;
  }

  /** computation of degeneracy and induced, remaining subgraph, up to some degeneracy
   @return 0 for the empty graph, the degeneracy of the subgraph of the nodes assigned a denegeracy, else */
   @SuppressWarnings("AssignmentToForLoopParameter")
   private static int computeDegeneracyUpTo(Graph graph, NodeMap nodeDegeneracy, final int upTo) {
    // self-loops only increase the priority, but do not matter to the number of nodes to remove
    GraphHider hider = new GraphHider(graph);
    // A self-loop adds 2 to its node's degree but never drops when a neighbour is removed, so it
    // would inflate the priorities.
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if(e.isSelfLoop()) hider.hide(e);
     if (AbortHandler.exitEarly) break;}
    AbortHandler ah = AbortHandler.getFromGraph(graph);
    BHeapIntNodePQ d = new BHeapIntNodePQ(graph);
    int counter = 0;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
    nodeDegeneracy.setInt(n, UNVISITED);
      d.add(n, n.degree());
      
      // The counter counts work steps, so the abort check runs once every 2500 of them.
      if(++counter >= CHECK_INTERVAL) {
        ah.check();
        counter = 0;
      }
     if (AbortHandler.exitEarly) break;}

    int degeneracy = 0;

    while (!d.isEmpty()) {
      // This keeps the running maximum of the minimum degrees. For example, a triangle plus a
      // pendant node removes the pendant at 1 and then the triangle at 2, so the degeneracy is 2.
      degeneracy = Math.max(degeneracy, d.getMinPriority());
      if (AbortHandler.exitEarly) return degeneracy;
      if (degeneracy >= upTo) break; // no need to dig any deeper
      Node n = d.removeMin();
      nodeDegeneracy.setInt(n, degeneracy);
      ++counter;
      for (NodeCursor nc = n.neighbors(); nc.ok(); nc.next()) {
        Node m = nc.node();
    if (AbortHandler.exitEarly) break;
  if (d.contains(m)) {
          // A neighbour joined by k parallel edges is visited k times, so its priority drops by k,
          // matching its degree.
          d.decreasePriority(m, d.getPriority(m)-1);
          ++counter;
        }
        
       if (AbortHandler.exitEarly) break;}
        
      if(counter >= CHECK_INTERVAL) {
        ah.check();
        counter = 0;
        if (AbortHandler.exitEarly) break;
      }
    }
    hider.unhideAll();

    return degeneracy;
  }

}
