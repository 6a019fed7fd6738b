/*
 * Searches a graph, one node-type partition at a time, for trees and chains with at least minSize
 * nodes and returns them as Substructure objects. collectItems fills a per-node profile, hides
 * flagged nodes, orients the edges of each partition, and takes a whole partition as one
 * substructure when nothing changed and it already is a tree. Otherwise it attaches a dummy
 * triangle to each node whose degree changed and hands the graph to collectTreeSubstructures,
 * which finds trees or, in one flag case, chains through findChainSubstructures. Dummy nodes and
 * edge orientation are undone at the end of each partition, and all hidden nodes are shown again
 * before returning.
 */
package graph.algo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.util.GraphHider;
import y.util.GraphPartitionManager;

/**
 * Finds tree and chain substructures that contain at least
 * {@link #getMinSize()} nodes.
 */
class SubstructureFinder3 extends GraphOperationBase {


  /**
   * Smallest node count of a reported tree or chain.
   */
  private int minSize = 3;


  public int getMinSize() {
    return minSize;
  }

  public void setMinSize(final int profileLimit) {
    this.minSize = profileLimit;
  }

  /**
   * Collects the substructures found in each node type partition of the
   * given graph.
   *
   * @param input the graph in which to identify a substructure.
   * @return substructure list.
   */
  List collectItems(final Graph input) {
    final List ret = new ArrayList();
    // A tree with minSize nodes needs minSize - 1 edges, so with minSize 3 a graph of 3 nodes and
    // 1 edge returns the empty list at once.
    if (input.nodeCount() < minSize || input.edgeCount() < minSize - 1) {
      return ret;
    }
    // profile is filled before hideFlaggedNodes and before any partition is displayed, so a later
    // mismatch with n.degree() marks a node whose degree changed.
    final NodeMap profile = input.createNodeMap();
    setDegrees(input, profile);
    final Graph g = input;
    final GraphHider hider = new GraphHider(g);
    hideFlaggedNodes(g, hider);
    final DataProvider directed = g.getDataProvider(Substructures.edgeDirectednessKey);
    final List nodeTypes = distinctValues(g);
    GraphPartitionManager man = null;
    // With a single node type no partition manager is built, and the loop runs once on the graph
    // as it is.
    if (nodeTypes.size() > 1) {
      final DataProvider dataProvider = g.getDataProvider(Substructures.nodeTypeKey);
      man = new GraphPartitionManager(g, dataProvider);
    }

    for (Iterator nti = nodeTypes.iterator(); nti.hasNext();) {
      final Object t = nti.next();

      if (AbortHandler.abortFlag) {
        break;
      }
      if (man != null) {
        man.displayPartition(t);

      }

      final EdgeList allOrigEdges = new EdgeList();

      // allOrigEdges is handed to reverseEdges after this partition, and the two returned flags,
      // read as checkTree and skipRooted, choose which tree tests run below.
      final boolean[] added = orientEdges(g, directed, allOrigEdges);
      final boolean checkTree = added[0];
      final boolean skipRooted = added[1];
      // When no degree changed and the partition passes the tree test, it is stored whole and the
      // dummy step is skipped, but the edge orientation is still reverted before the next type.
      if (allDegreesMatch(g.nodes(), profile) && isTreeOrRootedTree(g, added)) {
        ret.add(new Substructure(g));
        reverseEdges(g, allOrigEdges);
        continue;
      }

      //connect every node whose degree changed to a pair of dummy nodes
      final NodeList dummyNodes = new NodeList();
      Node dummy = null;
      Node dummy2 = null;
      for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
        Node n = nc.node();
        if (n.degree() != profile.getInt(n)) {
          // The pair is created only for the first mismatching node and shared by all later ones;
          // the edges n-dummy, n-dummy2 and dummy-dummy2 form a triangle, so each such node gains
          // two edges and lies on a cycle.
          if (dummy == null) {
            dummy = g.createNode();
            dummyNodes.add(dummy);
            dummy2 = g.createNode();
            dummyNodes.add(dummy2);
            g.createEdge(dummy, dummy2);
          }
          g.createEdge(n, dummy);
          g.createEdge(n, dummy2);
        }
      }

      ret.addAll(collectTreeSubstructures(g, directed, checkTree,
          skipRooted, minSize));

      //remove dummy nodes again
      for (final NodeCursor nc = dummyNodes.nodes(); nc.ok(); nc.next()) {
        final Node n = nc.node();
        // Removing a dummy node also removes its edges, so the partition is back to its earlier
        // degrees before reverseEdges runs.
        g.removeNode(n);
      }

      //revert edge orientation again
      reverseEdges(g, allOrigEdges);
    }
    if (man != null) {
      man.unhideAll();
    }
    hider.unhideAll();
    g.disposeNodeMap(profile);
    return ret;
  }


  /**
   * Stops at the first node whose profile value differs from its current degree; an empty cursor
   * yields true.
   */
  private static boolean allDegreesMatch(final NodeCursor nc, final DataProvider profile) {
    boolean ret = true;
    for (; ret && nc.ok(); nc.next()) {
      Node n = nc.node();
      ret = profile.getInt(n) == n.degree();
    }
    return ret;
  }

  /**
   * With checkTree set the undirected tree test decides; otherwise the rooted-tree test runs
   * unless skipRooted is set, in which case the result is false.
   */
  private static boolean isTreeOrRootedTree(final Graph g, final boolean added[]) {
    final boolean checkTree = added[0];
    final boolean skipRooted = added[1];
    boolean ret = false;
    if (checkTree) {
      ret = Trees.isTree(g);
      if (!AbortHandler.abortFlag) {
        return ret;
      }
    }
    if (!skipRooted) {
      ret = Trees.isRootedTree(g);
    }
    return ret;
  }

  private static List collectTreeSubstructures(final Graph g,
                                               final DataProvider dpDirected,
                                               final boolean checkTree,
                                               final boolean skipRooted,
                                               final int minSize) {

    List substructures = new ArrayList();

    // The condition reduces to checkTree || !skipRooted; then only trees are returned, from
    // getUndirectedTreeNodes when checkTree is set and from getTreeNodes otherwise, so chains are
    // searched when checkTree is off and skipRooted is on.
    if (checkTree || !checkTree && !skipRooted) {
      // find all trees
      // collect them
      final NodeList[] forest = checkTree ? Trees.getUndirectedTreeNodes(g) :
          Trees.
          getTreeNodes(g);
      for (int j = 0; ; j++) {
        if (j >= forest.length) {
          return substructures;
        }
        final NodeList nl = forest[j];
        // Trees smaller than minSize are dropped; the same byte value 3 is passed here and for
        // chains.
        if (nl.size() >= minSize) {
          substructures.add(new Substructure((byte) 3, nl));
        }
        if (AbortHandler.abortFlag) {
          break;
        }
      }
    }

    substructures.addAll(findChainSubstructures(g, dpDirected, minSize));

    return substructures;
  }

  /**
   * Exactly 0 selects the edges followed by zero-valued chain growth; any other value selects
   * edges the directed phase may follow.
   */
  private static boolean hasZeroValue(Edge e, DataProvider dpDirected) {
    return dpDirected.getDouble(e) == 0;
  }

  private static List findChainSubstructures(Graph g, DataProvider dpDirected, int minSize) {
    List chains = new ArrayList();

    // These arrays are indexed by Node.index() and sized by the current node count; paths and
    // rPaths hold the list collected below a node in the directed and zero-valued phases, and inc
    // and rinc count the neighbours merged into it.
    NodeList[] paths = new NodeList[g.nodeCount()];
    NodeList[] rPaths = new NodeList[g.nodeCount()];
    int[] inc = new int[g.nodeCount()];
    int[] rinc = new int[g.nodeCount()];
    NodeList rem = new NodeList();
    NodeList chainRem = new NodeList();
    HashSet chainEndingNodes = new HashSet();
    NodeMap chainEndings = g.createNodeMap();
    //start with leaves that are the target of their only edge with a non-zero value
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      if (AbortHandler.abortFlag) {
        break;
      }
      final Node n = nc.node();
      if (n.degree() == 1) {
        Edge e = n.firstEdge();
        if (!hasZeroValue(e, dpDirected)) {
          // Only a leaf that is the target of its edge starts a directed path, which then grows
          // toward edge sources.
          if (e.target() == n) {
            rem.add(n);
            paths[n.index()] = new NodeList();
          }
        }
      }
    }

    //move each path into its parent once all other neighbors of the parent are done
    while (!rem.isEmpty()) {
      final Node n = rem.popNode();

      // Example with non-zero edges a->b->c and c a leaf: popping c gives paths[b] = [c] and
      // inc[b] = 1 = degree(b) - 1 with one in-edge, so b is queued; popping b gives paths[a] =
      // [b, c], and a, of degree 1, is not queued.
      final Node first = n.firstInEdge().source();
      final int fidx = first.index();
      if (paths[fidx] == null) {
        paths[fidx] = new NodeList();
      }
      final NodeList fl = paths[fidx];
      fl.add(n);
      // splice moves the child's list to the end of the parent's, leaving the child's list empty
      // so it is not reported on its own below.
      fl.splice(paths[n.index()]);

      // The parent is queued once all but one of its edges have delivered a path, and only when
      // that remaining edge is its single in-edge with a non-zero value, through which the merged
      // path moves on.
      if (++inc[fidx] == first.degree() - 1 && first.inDegree() == 1) {
        if (!hasZeroValue(first.firstInEdge(), dpDirected)) {
          rem.addLast(first);
        }
      }
      if (AbortHandler.abortFlag) {
        break;
      }
    }

    //report long paths and find leaves attached by a zero-valued edge
    final HashSet chainsToRemove = new HashSet();
    for (final NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      final Node n2 = nc.node();
      NodeList fl = paths[n2.index()];
      if (fl != null) {
        // The head is added in front, which the +1 counts; with minSize 3 the list [b, c] under a
        // is reported as [a, b, c]. chainsToRemove keeps reported heads so the later pass cannot
        // report them again.
        if (fl.size() + 1 >= minSize) {
          if (!chainsToRemove.contains(n2)) {
            chainsToRemove.add(n2);
            fl.addFirst(n2);
            chains.add(new Substructure((byte) 3, fl));
          }
        }
      }
      else if (n2.degree() == 1) {
        Edge e = n2.firstEdge();
        // Only leaves whose neighbour holds no directed path start a zero-valued chain, and
        // chainEndings remembers the edge through which each chain end was reached.
        if (hasZeroValue(e, dpDirected) && paths[e.opposite(n2).index()] == null) {
          chainRem.add(n2);
          rPaths[n2.index()] = new NodeList();
          chainEndingNodes.add(n2);
          chainEndings.set(n2, e);
        }
      }
      if (AbortHandler.abortFlag) {
        break;
      }
    }

    //grow chains along zero-valued edges
    while (!chainRem.isEmpty()) {
      Node n2 = chainRem.popNode();
      // first is the node across the stored edge, so the chain grows away from the end it entered
      // through.
      Node first = ((Edge) chainEndings.get(n2)).opposite(n2);
      final int fidx = first.index();
      if (rPaths[fidx] == null) {
        rPaths[fidx] = new NodeList();
      }
      final NodeList fl = rPaths[fidx];
      fl.add(n2);
      fl.splice(rPaths[n2.index()]);

      // Once all but one of first's edges have delivered a chain, a zero-valued edge to a node
      // that is neither a chain end nor holds a directed path lets first be queued; without one
      // the chain stops at first.
      if (++rinc[fidx] == first.degree() - 1) {
        //the last matching zero-valued edge continues the chain
        boolean found = false;
        for (EdgeCursor ec = first.edges(); ec.ok(); ec.next()) {
          final Edge e = ec.edge();
          final Node opposite = e.opposite(first);
          if (!chainEndingNodes.contains(opposite) && paths[opposite.index()] == null &&
              hasZeroValue(e, dpDirected)) {
            found = true;
            chainEndings.set(first, e);
          }
        }
        if (found) {
          chainRem.addLast(first);
          chainEndingNodes.add(first);
        }
      }
      if (AbortHandler.abortFlag) {
        break;
      }
    }

    for (NodeCursor nc2 = g.nodes(); nc2.ok(); nc2.next()) {
      final Node n3 = nc2.node();
      NodeList fl = rPaths[n3.index()];
      if (AbortHandler.abortFlag) {
        return chains;
      }
      // Zero-valued chains follow the same size rule and skip heads already reported in the
      // directed pass.
      if (fl != null && fl.size() + 1 >= minSize && !chainsToRemove.contains(n3)) {
        chainsToRemove.add(n3);
        fl.addFirst(n3);
        chains.add(new Substructure((byte) 3, fl));
      }
    }
    g.disposeNodeMap(chainEndings);
    return chains;
  }
}
