/*
 * Collects maximal paths of the graph as Substructure items. Nodes of degree over 2 or flagged as
 * ignored are hidden first, then edges joining nodes of different type labels and, for directed
 * input, edges that would break a consistent direction, so each visible component has maximum
 * degree 2. Within each label's partition, each component with at least minSize nodes and two
 * degree-1 ends is walked end to end. Hidden elements are restored and the edges gathered by
 * orientEdges are handed to reverseEdges before the list is returned.
 */
package graph.algo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.util.GraphHider;
import y.util.GraphPartitionManager;

/**
 * Finds paths of at least the minimum size in a graph.
 */
class SubstructureFinder2 extends GraphOperationBase {
  /**
   * Minimum node count of a reported path; also the threshold below which the whole graph yields
   * nothing.
   */
  private int minSize = 3;

  public int getMinSize() {
    return minSize;
  }


  public void setMinSize(int minSize) {
    this.minSize = minSize;
  }


  List collectItems(Graph graph) {
    ArrayList result = new ArrayList();
    // A graph with fewer nodes than minSize cannot hold a long enough path, so the empty list is
    // returned at once.
    if (graph.nodeCount() < minSize) {
      return result;
    }

    DataProvider ignore = graph.getDataProvider(Substructures.ignoreNodeKey);
    NodeList badNodes = new NodeList();

    //filter:
    //  1. avoid crossings
    //  2. consider only nodes of degree at most 2 that are not ignored
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      if (n.degree() > 2 || ignore != null && ignore.getBool(n)) {
        badNodes.add(n);
      }
     if (AbortHandler.exitEarly) break;}
    GraphHider hider = new GraphHider(graph);
    hider.hide(badNodes);

    DataProvider sTypes = graph.getDataProvider(Substructures.nodeTypeKey);
    if (sTypes != null) {
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        if (hasDifferentLabel(e, sTypes)) {
          hider.hide(e);
        }
       if (AbortHandler.exitEarly) break;}
    }

    // make sure that only paths with consecutive edges of same directedness are collected

    DataProvider directedness = graph.getDataProvider(Substructures.edgeDirectednessKey);
    EdgeList reversibleEdges = new EdgeList();
    boolean[] undirected = orientEdges(graph, directedness, reversibleEdges);

    if (!undirected[0]) {
      // allow only consecutive directed edges pointing from source to target
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        Node n = nc.node();
        // Only degree-2 nodes join two path edges; one of them is hidden when one edge is directed
        // and the other is not, or when both are directed but the node lacks exactly one incoming
        // and one outgoing edge. Example: u->n and v->n give n in-degree 2, so the path is cut at
        // n.
        if (n.degree() == 2) {
          EdgeCursor ec = n.edges();
          boolean fromSource = directedness.getDouble(ec.edge()) != 0.0d;
          ec.next();
          Edge other = ec.edge();
          if (fromSource != (directedness.getDouble(other) != 0.0d) ||
                  fromSource && (n.outDegree() != 1 || n.inDegree() != 1)) {
            hider.hide(other);
          }
        }
       if (AbortHandler.exitEarly) break;}
    }

    List labels = distinctValues(graph);
    GraphPartitionManager gm = null;
    // With a single label the whole graph is one partition, so no partition manager is created.
    if (labels.size() > 1) {
      gm = new GraphPartitionManager(graph, sTypes);
    }
    for (Iterator it = labels.iterator(); it.hasNext();) {
      Object label = it.next();
      if (gm != null) {
        gm.displayPartition(label);
      }
      NodeList[] rcps = GraphConnectivity.connectedComponents(graph);


      for (int i = 0; i < rcps.length; i++) {
        NodeList nlC = rcps[i];
        if (nlC.size() < minSize) {
          continue;
        }
        Node source = null;
        Node target = null;
        for (NodeCursor nc = nlC.nodes(); nc.ok(); nc.next()) {
          Node node = nc.node();
          // The first two degree-1 nodes found become the path ends; components without such a
          // pair, such as cycles or isolated nodes, are skipped below.
          if (node.degree() == 1) {
            if (source != null) {
              target = node;
              break;
            }
            source = node;
            if (AbortHandler.exitEarly) {
              target = node;
              break;
            }
          }
        }

        // not a path
        if (source == null || target == null) {
          continue;
        }

        // order nodes
        Edge e;
        Node cNode = source;
        e = source.edges().edge();

        NodeList nlPath = new NodeList();
        EdgeList elPath = new EdgeList();

        nlPath.add(cNode);

        // follow the path until its other end
        while (e != null) {
          elPath.add(e);
          cNode = e.opposite(cNode);
          nlPath.add(cNode);
          if (cNode.degree() == 2) {
            for (EdgeCursor ec = cNode.edges(); ec.ok(); ec.next()) {
              Edge e2 = ec.edge();
              if (e != e2) {
                e = e2;
                break;}
             if (AbortHandler.exitEarly) break;}
          } else {
            e = null;
          }
        }

        result.add(new Substructure((byte) 0, nlPath, elPath));
      }
      if (AbortHandler.exitEarly) break;}
    if (gm != null) {
      gm.unhideAll();
    }
    hider.unhideAll();
    reverseEdges(graph, reversibleEdges);


    for (Iterator it = result.iterator(); it.hasNext();) {
      Substructure substructure = (Substructure) it.next();
      Set toHide = new HashSet(substructure.getEdges());
      collectEdges(substructure.getNodes().firstNode(), substructure, toHide);
      collectEdges(substructure.getNodes().lastNode(), substructure, toHide);
      if (AbortHandler.exitEarly) break;}
    return result;
  }


  /**
   * True when exactly one end has a label or both labels differ by equals; two unlabeled ends
   * count as the same type.
   */
  private static boolean hasDifferentLabel(Edge e, DataProvider provider) {
    if (provider == null) {
      return false;
    }
    Object id1 = provider.get(e.source());
    Object id2 = provider.get(e.target());
    return (id1 == null && id2 != null) || (id1 != null && !id1.equals(id2));
  }

}
