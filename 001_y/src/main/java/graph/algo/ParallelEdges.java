package graph.algo;

import java.util.ArrayList;
import java.util.HashMap;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.util.Maps;

/**
 * Finds edges that join the same two nodes.
 */
public class ParallelEdges {
  private ParallelEdges() {
  }

  /**
   * Maps the first edge of each bundle of parallel edges to the list of the others; null if there
   * is no such bundle. Without direction, a-&gt;b and b-&gt;a are parallel.
   */
  static EdgeMap createParallelEdgeMap(Graph graph, boolean directed) {
    HashMap first = new HashMap();
    EdgeMap result = null;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      int s = e.source().index(), t = e.target().index();
      // Without direction the smaller index goes first, so 2->5 and 5->2 both give the key 2>5.
      // Self-loops on one node share a key too.
      Object key = directed || s <= t ? s + ">" + t : t + ">" + s;
      Edge rep = (Edge) first.get(key);
      if (rep == null) {
        first.put(key, e);
        continue;
      }
      // Created only at the first duplicate, so a null result means no bundle.
      if (result == null) {
        result = Maps.createHashedEdgeMap();
      }
      EdgeList others = (EdgeList) result.get(rep);
      if (others == null) {
        others = new EdgeList();
        result.set(rep, others);
      }
      others.add(e);
    }
    return result;
  }

  /**
   * Each bundle of parallel edges as one list, its first edge first.
   */
  public static EdgeList[] findParallelEdges(Graph graph, boolean directed) {
    EdgeMap others = createParallelEdgeMap(graph, directed);
    ArrayList bundles = new ArrayList();
    // A null map yields an empty array. Bundles come in the order their first edges appear in
    // graph.edges().
    for (EdgeCursor ec = graph.edges(); others != null && ec.ok(); ec.next()) {
      if (others.get(ec.edge()) != null) {
        EdgeList bundle = new EdgeList(ec.edge());
        bundle.addAll((EdgeList) others.get(ec.edge()));
        bundles.add(bundle);
      }
    }
    return (EdgeList[]) bundles.toArray(new EdgeList[0]);
  }
}
