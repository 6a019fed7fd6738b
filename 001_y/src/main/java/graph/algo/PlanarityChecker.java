package graph.algo;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.util.GraphHider;

/**
 * Minimal planarity checker for general graphs that allows multi-edges and self-loops
 */
@SuppressWarnings({"ForLoopReplaceableByForEach", "unchecked", "AssignmentToForLoopParameter"})
class PlanarityChecker {

  // graph under test
  Graph graph;


  /**
   * checks if a given graph is planar
   */
  public boolean isPlanar(Graph graph) {
    this.graph = graph;

    // Self-loops and all but one edge of each parallel bundle stay hidden until the final
    // unhideAll, so the whole test, including the edge bound below, runs on a simple graph.
    GraphHider simplifier = new GraphHider(graph);

    // remove selfloop edges and multiedges (except for one)
    simplifier.simplifyGraph();

    // remember original edge direction
    EdgeMap mapEdgeSource = graph.createEdgeMap();
    // Sources are recorded before any test runs, because orientFromNode reverses edges in place.
    // Only the edges visible after simplifying are recorded, and only those are ever reversed.
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      mapEdgeSource.set(ec.edge(), ec.edge().source());
     if (AbortHandler.exitEarly) break;}

    // test each 2-connected component on its own (if there is a conflict, the graph is not planar)
    EdgeList[] comps2c = GraphConnectivity.biconnectedComponents(graph);
    GraphHider ghG = new GraphHider(graph);
    // With everything hidden, each component can be shown on its own, so nodeCount and edgeCount
    // below count that component only.
    ghG.hideAll();

    // test components
    boolean isPlanar = true;
    for (int j = 0; j < comps2c.length && isPlanar; j++) {
      EdgeList e2c = comps2c[j];
      // Any non-planar graph contains a subdivision of K5 (10 edges) or K3,3 (9 edges), so a
      // component with fewer than 9 edges is planar.
      if (e2c.size() >= 9) {// smaller components are skipped
        GraphHider.unhideSubgraph(graph, e2c.edges());
        // A simple planar graph with n >= 3 nodes has at most 3n - 6 edges. For example, 6 nodes
        // allow 12 edges, so a 13th edge proves non-planarity without searching.
        if (graph.edgeCount() <= (3 * graph.nodeCount() - 6)) {
          isPlanar = hasNonPlanarCycle();
          if (AbortHandler.exitEarly) isPlanar = false;
        } else {
          isPlanar = false;
        }
        // Hiding the component again keeps the invariant that only one component is visible at a
        // time.
        GraphHider.hideSubgraph(graph, e2c.edges());
      }
   if (AbortHandler.exitEarly) break;}
    ghG.unhideAll();

    // restore original edge direction
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (AbortHandler.exitEarly) return isPlanar;
     // This reverses back every edge that orientFromNode flipped. It runs before the simplifier is
     // undone, so the map covers exactly the visible edges.
     if (mapEdgeSource.get(e) != e.source()) {
        graph.reverseEdge(e);
      }
      if (AbortHandler.exitEarly) break;}
    graph.disposeEdgeMap(mapEdgeSource);
    simplifier.unhideAll();

    return isPlanar;
  }


  /**
   * test for connected graphs containing at least two non-self-loop edges
   *
   * @return <tt>true</tt> if no cycle is found or the found cycle has no conflict.
   */
  boolean hasNonPlanarCycle() {
    EdgeList cycle = findCycleEdges();
    // An empty result means the component has no cycle, or nothing lies outside the cycle found,
    // so there is no conflict.
    if (cycle.isEmpty()) {
      return true;
    }
    return checkPlanar(cycle);
  }


  /**
   * tests the cycle c and the chains split off by it for conflicts
   *
   * @param c edges forming a cycle of g
   * @return <tt>true</tt> if there is no conflict pair.
   */
  boolean checkPlanar(EdgeList c) {
    logEdges(c);
    logDebug(">>>isPlanar");

    // split cycle into maximal chains
    YList splitCandidates = splitIntoChains(c);

    // hide all chains
    for (YCursor yc = splitCandidates.cursor(); yc.ok(); yc.next()) {
      SubstructureCandidate current = (SubstructureCandidate) yc.current();
      current.hide(graph);
      if (AbortHandler.exitEarly) break;}

    // assume the graph is planar
    boolean conflictFree = true;
    YCursor bit = splitCandidates.cursor();

    // search for self-conflict
    boolean selfOK = true;
    while (bit.ok()) {
      SubstructureCandidate current = (SubstructureCandidate) bit.current();
      selfOK = current.isSelfConflictFree();
      if (AbortHandler.exitEarly) break;
      if (!selfOK) {// found a chain with self-conflict
        // check path
        current.restore(graph);  // show only this chain
        logDebug("---findPath--");

        // This recurses on the new cycle made by rerouting c through the self-conflicting chain.
        conflictFree = checkPlanar(findSplitPath(c));
        current.hide(graph);
        if (!conflictFree) {
          break;
        }
      }
      bit.next();
      if (AbortHandler.exitEarly) break;}

    // hasOddConflict reads adjacency across the whole graph, so every chain must be visible again
    // first.
    bit = splitCandidates.cursor();
    // restore all chains
    while (bit.ok()) {
      ((SubstructureCandidate) bit.current()).restore(graph);
      bit.next();
      if (AbortHandler.exitEarly) return conflictFree;
    }
    if (conflictFree) {
      // check for conflicts
      conflictFree = !hasOddConflict(splitCandidates, c);
    }

    logEdges(c);
    logDebug("<<<isPlanar " + conflictFree);
    return conflictFree;
  }


  /**
   * checks for a list of split candidates that have no self conflict if there is an odd conflict
   *
   * @param splitCandidates list of split candidates
   * @param originalCycle   the cycle being considered as iterable edge list from which split candidates are taken
   * @return true if there is an odd conflict
   */
  @SuppressWarnings("unchecked")
  boolean hasOddConflict(YList splitCandidates, EdgeList originalCycle) {
    Graph conflictGraph = new Graph();

    Node n1, n2;


    // At first this marks cycle nodes with true. Each pivot pass below then overwrites every cycle
    // node with a position number. Nodes not on the cycle return null from get.
    NodeMap mapScCycleSource = collectSourceNodes(originalCycle);

    EdgeMap eSourceToCandidate = graph.createEdgeMap();
    for (ListCell cell = splitCandidates.firstCell(); cell != null; cell = cell.succ()) {
      SubstructureCandidate subce = (SubstructureCandidate) cell.getInfo();
      subce.assignEdges(mapScCycleSource, eSourceToCandidate);
     if (AbortHandler.exitEarly) break;}

    // construct conflict graph
    for (ListCell cell = splitCandidates.firstCell(); cell != null; cell = cell.succ()) {
      SubstructureCandidate cPivot = (SubstructureCandidate) cell.getInfo();

      // number the cycle nodes by the edges of the pivot
      int out = -1;
      // This numbers the cycle in order: the k-th attachment of the pivot gets 2k, and nodes after
      // it get 2k+1. Nodes before the first attachment get -1. For example, with sources a,b,c,d,e
      // and attachments at b,d, this gives a=-1, b=0, c=1, d=2, e=3, and out ends at 1.
      for (EdgeCursor ecROut = originalCycle.edges(); ecROut.ok(); ecROut.next()) {
        Node s = ecROut.edge().source();
        // test if s is contained in outgoing pivot edges of pivot
        boolean bOutPivot = false;
        for (EdgeCursor ecOut = s.edges(); ecOut.ok(); ecOut.next()) {
          if (eSourceToCandidate.get(ecOut.edge()) == cPivot) {
            bOutPivot = true;
            break;}
          if (AbortHandler.exitEarly) break;}
        if (bOutPivot) { // node attached to the pivot
          mapScCycleSource.setInt(s, ++out * 2);
         if (AbortHandler.exitEarly) mapScCycleSource.setInt(s, out * 2 + 1);} else { // node between attachments
          mapScCycleSource.setInt(s, out * 2 + 1);
        }
        if (AbortHandler.exitEarly) break;}


      // compare with all "new" split candidates
      for (ListCell cc = cell.succ(); cc != null; cc = cc.succ()) {
        SubstructureCandidate oCand = (SubstructureCandidate) cc.getInfo();

        // Both bounds start outside the range of any position (0 .. 2*out+1), so the first
        // attachment sets both.
        int minCover = out * 4  + 1, maxCover = -3;
        boolean beforeInStart = false;
        for (EdgeCursor ecOut = oCand.edges(); ecOut.ok(); ecOut.next()) {
          Edge e = ecOut.edge();
          Node candidateEnd = e.source();
          if (mapScCycleSource.get(candidateEnd) != null) {
            int pos;
            // A negative position lies before the first attachment. It wraps into the same gap as
            // the nodes after the last attachment, so it gets the same number.
            if (mapScCycleSource.getInt(candidateEnd) < 0) {
              pos = out * 2  + 1;
           } else {
              pos = mapScCycleSource.getInt(candidateEnd);
              if (pos > 0 && pos < out * 2 ) {
                beforeInStart = true;}
            }
            maxCover = Math.max(maxCover, pos);
            minCover = Math.min(minCover, pos);
          }
          candidateEnd = e.target();
          if (mapScCycleSource.get(candidateEnd) != null) {
            int pos;
            if (mapScCycleSource.getInt(candidateEnd) < 0) {
              pos = out * 2 + 1;
           } else {
              pos = mapScCycleSource.getInt(candidateEnd);
              if (pos > 0 && pos < out * 2 ) {
                beforeInStart = true;}
            }
            maxCover = Math.max(maxCover, pos);
            minCover = Math.min(minCover, pos);
          }
          if (AbortHandler.exitEarly) break;}

        // conflict if the attachments of the candidate on the cycle overlap those of the pivot
        boolean hasConflict = (((maxCover + 1) / 2 - minCover / 2) > 1) && (minCover != 0 || maxCover < out * 2 || beforeInStart);
        if (hasConflict) {
          n1 = cPivot.getRepresentative();
          // Nodes are created lazily, so each candidate gets at most one node, and only candidates
          // with a conflict appear at all.
          if (n1 == null) {
            n1 = conflictGraph.createNode();
            cPivot.setRepresentative(n1);
          }
          n2 = oCand.getRepresentative();
          if (n2 == null) {
            n2 = conflictGraph.createNode();
            oCand.setRepresentative(n2);
          }
          conflictGraph.createEdge(n1, n2);
        }
        if (AbortHandler.exitEarly) break;}
      if (AbortHandler.exitEarly) break;}

    graph.disposeNodeMap(mapScCycleSource);
    graph.disposeEdgeMap(eSourceToCandidate);
    // Conflicting chains must go on opposite sides of the cycle. An odd cycle in the conflict
    // graph makes that split impossible.
    boolean hasOddConflict = !Bipartitions.isBipartite(conflictGraph);
    logDebugGraph(conflictGraph);

    return hasOddConflict;
  }


  /**
   * Splits the graph outside of the given cycle into chains.
   *
   * @param cycle edgelist of a simple cycle in graph
   * @return list of SubstructureCandidates, one for each chain.
   */
  YList splitIntoChains(EdgeList cycle) {
    YList lce = new YList();
    NodeMap splitCandCompID = graph.createNodeMap();

    // mark cycle nodes
    // hide cycle edges
    GraphHider ghCycle = new GraphHider(graph);
    for (EdgeCursor ec = cycle.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Marking sources marks every node because the cycle is oriented, so each node is the source
      // of exactly one cycle edge.
      splitCandCompID.setBool(e.source(), true);
      ghCycle.hide(e);
      if (AbortHandler.exitEarly) break;}


    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (AbortHandler.exitEarly) break;
     // A chord joins two cycle nodes. It is hidden here so the search below never reaches it
     // again.
     if (splitCandCompID.getBool(e.source()) && splitCandCompID.getBool(e.target())) {
        SubstructureCandidate sc = new SubstructureCandidate();
        sc.addEdge(e);
        ghCycle.hide(e);
        // an edge between two cycle nodes forms a chain of its own
        lce.push(sc);
      }
      if (AbortHandler.exitEarly) break;}

    // separate chains
    NodeMap visitedDuringSearch = graph.createNodeMap();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n1 = nc.node();
      if (AbortHandler.exitEarly) return lce;
     // The search starts only from nodes off the cycle. Cycle nodes are never expanded, so each
     // chain stops at its attachments, and one cycle node can belong to several chains.
     if (!splitCandCompID.getBool(n1) && !visitedDuringSearch.getBool(n1)) {
        // collect the component of n1 in a new split candidate
        visitedDuringSearch.setBool(n1, true);
        NodeList queue = new NodeList();
        queue.addLast(n1);
        SubstructureCandidate sc = new SubstructureCandidate();

        // BFS for all nodes and edges connected with a node from cycle
        while (!queue.isEmpty()) {
          n1 = queue.popNode();
          sc.addNode(n1);

          for (EdgeCursor ec = n1.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            Node n2 = e.opposite(n1);
            sc.addEdge(e);
            // Hiding each edge once it is taken removes it from the other end's adjacency, so no
            // edge joins two chains or is added twice.
            ghCycle.hide(e);
            if (AbortHandler.exitEarly) break;
           if (!splitCandCompID.getBool(n2) && !visitedDuringSearch.getBool(n2)) {
              visitedDuringSearch.setBool(n2, true);
              queue.addLast(n2);
            }
            if (AbortHandler.exitEarly) break;}
        }
        lce.push(sc);
      }
      if (AbortHandler.exitEarly) break;}
    // restore edges
    ghCycle.unhideAll();
    graph.disposeNodeMap(visitedDuringSearch);
    graph.disposeNodeMap(splitCandCompID);
    return lce;
  }


  /**
   * collects the sources of edges
   *
   * @param cycle cycle to access
   * @return map from nodes to true, if node is source of some edge in <code>cycle</code>
   */
  NodeMap collectSourceNodes(EdgeList cycle) {
    NodeMap nmC = graph.createNodeMap();
    for (EdgeCursor ec = cycle.edges(); ec.ok(); ec.next()) {
      if (AbortHandler.exitEarly) return nmC;
      nmC.setBool(ec.edge().source(), true);
      if (AbortHandler.exitEarly) break;}
    return nmC;
  }


  // methods for finding a cycle that generate splits

  /**
   * finds a cycle in the graph that may lead to splits
   * please call <code>isPlanar</code> to perform a test for planarity
   */
  public EdgeList findCycleEdges() {
    EdgeList firstCycle = Cycles.findCycle(graph, false);
    if (firstCycle.isEmpty()) {
      return firstCycle;
    }
    // Orientation must come first, because splitIntoChains marks cycle nodes by edge source.
    orientCycle(firstCycle);
    YList splitCandidates = splitIntoChains(firstCycle);
    // Nothing lies off the cycle, so the component is a plain cycle and is planar.
    if (splitCandidates.size() == 0) {
      return new EdgeList();
    } else
      if (splitCandidates.size() == 1) {
      // A single chain cannot conflict with anything, so the cycle is rerouted through it to
      // obtain one that does split the graph.
      return findSplitPath(firstCycle);
    } else {
        return firstCycle;
      }
  }


  /**
   * orients the cycle in a deterministic way, since some internal methods operate on the direction of the cycle
   *
   * @param cycle the cycle to orient
   */
  void orientCycle(EdgeList cycle) {
    if (cycle.size() > 1) {
      Edge e0 = (Edge) cycle.elementAt(0);
      Edge e1 = (Edge) cycle.elementAt(1);
      // decide orientation by edge direction of first two cycle edges
      if (e0.target() == e1.target() || e0.target() == e1.source()) {
        orientFromNode(cycle, e0.source());
        if (!AbortHandler.exitEarly) return;
      }
      orientFromNode(cycle, e0.target());
     if (!AbortHandler.exitEarly) return;}
    if (cycle.size() == 1) {
      // obviously a selfloop
      orientFromNode(cycle, cycle.firstEdge().source());
    }
  }


  /**
   * orients the cycle from the source node with consecutive edges from start to end
   *
   * @param cycle      a cycle of edges, with <code>startNode0</code> being an adjacent node of the first edge
   * @param startNode0 the node to start the orientation at
   */
  void orientFromNode(EdgeList cycle, Node startNode0) {
    EdgeCursor ec = cycle.edges();
    Edge ce = ec.edge();
    // The cycle must be non-empty. Each edge is reversed if needed, so it leaves the previous
    // edge's target.
    if (ce.source() != startNode0) {
      graph.reverseEdge(ce);
    }

    ec.next();
    while (ec.ok()) {
      Edge ce2 = ec.edge();
      if (ce2.source() != ce.target()) {
        graph.reverseEdge(ce2);
      }
      ce = ce2;
      ec.next();
     if (AbortHandler.exitEarly) break;}
  }


  /**
   * finds a split path for the cycle
   * the chain c0 between the first two cycle nodes of degree greater than 2 is replaced
   * by a path between these nodes that avoids the chain.
   * After finding a path the hidden elements are restored.
   *
   * @param cycle to split
   * @return the split path
   */
  EdgeList findSplitPath(EdgeList cycle) {
    ListCell fst = null, snd = null;
    for (ListCell cell = cycle.firstCell(); cell != null; cell = cell.succ()) {
      Node sStart = ((Edge) cell.getInfo()).source();
     if (AbortHandler.exitEarly) break;
     // Cycle nodes of degree above 2 are attachments. At least two must exist, or fst and snd stay
     // null below.
     if (sStart.degree() > 2) {
        if (fst == null) { // first stitching
          fst = cell;
        } else if (snd == null) {     // end of chain c0
          snd = cell;
        }
      }
      if (AbortHandler.exitEarly) break;}
    Node fstChainTarget = ((Edge) fst.getInfo()).source();
    Node sndChainStart = ((Edge) snd.getInfo()).source();

    // hide nodes from chain c0
    GraphHider ghPath = new GraphHider(graph);
    for (EdgeCursor ec = cycle.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (AbortHandler.exitEarly) break;
     // The contains check skips edges that are already hidden.
     if (graph.contains(e)) {
        ghPath.hide(e);
      }
      // Every cycle node except the two chain ends is hidden, so the path found cannot reuse the
      // cycle.
      if (fst.getInfo() != e && snd.getInfo() != e) {
        ghPath.hide(e.source());
      }
      if (AbortHandler.exitEarly) break;}

    EdgeList splitPath = Paths.findPath(graph, fstChainTarget, sndChainStart, false);

    // orient the path starting at the first chain node
    orientFromNode(splitPath, fstChainTarget);

    // copy predecessing chain edges
    for (ListCell cell = fst.pred(); cell != null; cell = cell.pred()) {
      splitPath.push(cell.getInfo());
      if (AbortHandler.exitEarly) return splitPath;
     if (AbortHandler.exitEarly) break;}

    // copy succeeding chain edges
    for (ListCell cell = snd; cell != null; cell = cell.succ()) {
      splitPath.addLast(cell.getInfo());
      if (AbortHandler.exitEarly) break;}

    // restore hidden chain from split component
    ghPath.unhideAll();
    return splitPath;
  }


  // log methods for debugging purposes


  void logDebugGraph(Graph g) {
  }


  void logDebug(String msg) {
  }


  void logEdges(EdgeList cycle) {
  }
}
