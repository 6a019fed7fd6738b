package y.layout.seriesparallel;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import graph.algo.AbortHandler;
import graph.algo.Cycles;
import graph.algo.GraphChecker;
import graph.algo.IndependentSets;
import graph.algo.Trees;
import y.base.DataMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.layout.AbstractLayoutStage;
import y.layout.EdgeLabelOrientationSupport;
import y.layout.LabelLayoutData;
import y.layout.LabelLayoutKeys;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.Layouter;
import y.layout.PortConstraintKeys;
import y.layout.PreferredPlacementDescriptor;
import y.layout.grouping.Grouping;
import y.layout.grouping.GroupingKeys;
import y.layout.grouping.InsetsGroupBoundsCalculator;
import y.layout.grouping.RecursiveGroupLayouter;
import graph.layout.router.polyline.EdgeRouter;
import y.util.DataProviderAdapter;
import y.util.DataProviders;
import y.util.GraphHider;
import y.util.Maps;

/**
 * Layout stage that reduces an arbitrary graph to a series-parallel subgraph, lays that out with
 * the core layouter, and then routes every remaining edge with a separate layouter. The graph is
 * mutated heavily in between (hidden edges, reversed edges, helper nodes and edges), and doLayout
 * restores it before the final routing pass.
 */
class SeriesParallelStage extends AbstractLayoutStage {
  private Object selectedEdgesKey;
  private Layouter layouter;
  private AbortHandler abortHandler;
  private EdgeSelectionSink selectionSink;


  public SeriesParallelStage() {
    EdgeRouter er = new EdgeRouter();
    // The default router is restricted to monotonic paths so that the edges routed afterwards
    // follow the flow of the series-parallel layout.
    er.getDefaultEdgeLayoutDescriptor().setMonotonicPathRestriction((byte) 3);
    layouter = er;

    selectedEdgesKey = Layouter.SELECTED_EDGES;
  }

  public boolean canLayout(LayoutGraph graph) {
    // every graph is accepted
    return true;
  }

  /**
   * Returns one incoming edge per node, the one with the lowest cost; ties keep the first edge
   * met. A node without incoming edges contributes null, so the list can hold nulls.
   */
  private static EdgeList collectMinInEdges(Graph graph, DataProvider edgeCostDP) {
    EdgeList edgesWithMinInCost = new EdgeList();
    NodeCursor nc = graph.nodes();
    for (; nc.ok(); nc.next()) {
      Node n = nc.node();
      Edge ed = null;
      for (EdgeCursor ec = n.inEdges(); ec.ok(); ec.next()) {
        if (ed == null || edgeCostDP.getDouble(ed) > edgeCostDP.getDouble(ec.edge())) {
          ed = ec.edge();
        }
      }

      edgesWithMinInCost.add(ed);
    }
    return edgesWithMinInCost;
  }

  /**
   * Hides every edge of the graph that is not in the given set. Edges that are already hidden are
   * not visited.
   */
  private static void hideEdgesNotIn(LayoutGraph graph, GraphHider gh, Set edges) {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      if (!edges.contains(ec.edge())) {
        gh.hide(ec.edge());
      }
    }
  }

  /**
   * Tests only the edges that are currently visible. Callers hide everything outside the candidate
   * set first, so this checks whether that set alone is series-parallel. Each call also polls the
   * abort handler.
   */
  private boolean isFeasible(LayoutGraph graph, GroupedSeriesParallelHelper gsph) {
    abortHandler.check();
    return SeriesParallelDecomposition.decomposeInto(graph, null, gsph);
  }

  /**
   * Tries to swap each non-original series edge leaving a sink node for one of that node's
   * original out-edges. A swap is kept only if the graph stays series-parallel, and the replaced
   * edge is then deleted from the graph. Because it runs until a full pass finds nothing, a long
   * run can repeat the expensive check many times.
   */
  private void removeRedundantEdges(LayoutGraph graph, NodeList leafNodes,
                                    Set spe, DataProvider edgeCostDP, GroupedSeriesParallelHelper gsph) 
  {
    NodeList lastLinks = new NodeList();
    NodeMap outEdgesCopy = Maps.createHashedNodeMap();
    NodeMap lastEdges = Maps.createHashedNodeMap();
    for (NodeCursor nc = leafNodes.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      EdgeList outEdges = new EdgeList();
      for (EdgeCursor ec = n.outEdges(); ec.ok(); ec.next()) {
        Edge oe = ec.edge();
        // The cost map holds true only for edges that existed on entry, so a false value marks an
        // edge added by this stage.
        if (edgeCostDP.getBool(oe)) {
          outEdges.add(oe);
        } else if (spe.contains(oe)) {
          // collect high cost edges
          lastLinks.add(n);
          lastEdges.set(n, oe);
        }
      }
      outEdgesCopy.set(n, outEdges);
    }

    GraphHider gh = new GraphHider(graph);

    // hide all edges outside the series-parallel set
    hideEdgesNotIn(graph, gh, spe);

    // A successful swap can make other swaps feasible, so the passes repeat until one finds
    // nothing. The loop also stops when the abort handler fires.
    boolean redundancyDetected = true;
    while (redundancyDetected && !abortHandler.check()) {
      redundancyDetected = false;
      // check for redundancy by replacing a high cost edge with a low cost edge
      for (NodeCursor nc = lastLinks.nodes(); nc.ok(); nc.next()) {
        Node n = nc.node();
        Edge he = (Edge) lastEdges.get(n);
        EdgeList el = (EdgeList) outEdgesCopy.get(n);
        for (EdgeCursor ec = el.edges(); ec.ok(); ec.next()) {
          Edge oe = ec.edge();
          gh.unhideEdge(oe);
          // hide high cost edge
          gh.hide(he);
          // check if graph is still spg
          boolean feasible = isFeasible(graph, gsph);
          gh.unhideEdge(he);
          if (feasible) {
            // it is, so the high cost edge can be removed
            spe.add(oe);
            // Only one swap per node is kept; the break leaves the inner loop so the removed edge
            // is not touched again.
            lastLinks.removeAt(nc);
            graph.removeEdge(he);

            redundancyDetected = true;
            break;
          }
          // otherwise hide the low cost edge again and try the next one
          gh.hide(oe);
        }
      }
    }
    gh.unhideAll();
  }

  /**
   * Tries to re-anchor each candidate edge so that it starts at the limit node. The new edge is
   * kept, and the old one removed, only if the series-parallel check still succeeds. A null limit
   * node cannot occur here unless the candidate list is empty.
   */
  private void tryConnectToNode(LayoutGraph graph, EdgeList candidateEdges, Node limitNode, 
                                final Set spe, GroupedSeriesParallelHelper gsph) 
  {
    GraphHider gh = new GraphHider(graph);
    hideEdgesNotIn(graph, gh, spe);

    boolean redundancyDetected = true;
    while (redundancyDetected && !abortHandler.check()) {
      redundancyDetected = false;
      // try to let each edge start at the limit node instead
      for (EdgeCursor candidateCursor = candidateEdges.edges(); candidateCursor.ok(); candidateCursor.next()) {
        Edge ed = candidateCursor.edge();
        if (ed.source() != limitNode) {
          // The old edge is hidden on the graph itself, not through gh, so unhideAll does not
          // bring it back by mistake.
          graph.hide(ed);
          Edge ne = graph.createEdge(limitNode, ed.target());
          boolean feasible = isFeasible(graph, gsph);
          graph.unhide(ed);
          if (feasible) {
            // add the edge
            spe.add(ne);
            candidateEdges.removeAt(candidateCursor);
            graph.removeEdge(ed);
            redundancyDetected = true;
          } else {
            graph.removeEdge(ne);
          }
        }
      }
    }
    gh.unhideAll();
  }

  /**
   * Greedily adds back original edges that are outside the series-parallel set, one at a time in
   * edge order. Each edge is kept only if the set plus that edge stays series-parallel, so the
   * result depends on that order.
   */
  private void addFeasibleEdges(LayoutGraph graph, 
                                final Set spe, DataProvider edgeCostDP, GroupedSeriesParallelHelper gsph) 
  {
    EdgeList edgesWithMaxCost = new EdgeList();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (edgeCostDP.getBool(e) && !spe.contains(e)) {
        // collect original edges outside the series-parallel set
        edgesWithMaxCost.add(e);
      }
    }

    GraphHider gh = new GraphHider(graph);
    // hide all edges outside the series-parallel set
    hideEdgesNotIn(graph, gh, spe);
    // re-add the ignored edges to the graph
    for (EdgeCursor vec = edgesWithMaxCost.edges(); vec.ok(); vec.next()) {
      Edge e = vec.edge();
      gh.unhideEdge(e);
      if (isFeasible(graph, gsph)) {
        // re-adding was possible without destroying the series-parallel nature
        spe.add(e);
      } else {
        gh.hide(e);
      }
    }
    gh.unhideAll();
  }

  /**
   * Graphs that are empty, have no edges, or are already series-parallel go straight to the core
   * layout without any transformation.
   */
  public void doLayout(LayoutGraph graph) {
    if (graph == null || graph.isEmpty() || graph.edgeCount() == 0
        || new SeriesParallelLayouter().isSeriesParallel(graph)) {
      doLayoutCore(graph);
      return;
    }

    abortHandler = AbortHandler.getFromGraph(graph);
    // the feasibility checks below are expensive, so they are only performed for small graphs
    boolean heavyChecks = graph.edgeCount() < 300;
    // a helper for grouped graphs is only needed if the checks are performed
    final GroupedSeriesParallelHelper gsph = heavyChecks && !Grouping.isFlat(graph) ? new GroupedSeriesParallelHelper(graph, null) : null;

    // nodes without an explicit id use themselves as id
    final DataProvider originalIds = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    if (originalIds != null) {
      // Nodes without an id fall back to the node itself, so the code below, which may create new
      // nodes, never sees a null id. The original provider is put back after the group layout.
      graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, new DataProviderAdapter() {
        public Object get(Object nodeId) {
          Object id = originalIds.get(nodeId);
          if (id == null) {
            id = nodeId;
          }
          return id;
        }
      });
    }

    // mark all original edges so that introduced edges can be removed afterwards
    final EdgeMap edgeCostDP = Maps.createHashedEdgeMap();
    // The cost map doubles as an "original edge" marker. Every edge created later reads false, and
    // the cleanup below removes exactly those edges.
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      edgeCostDP.setBool(ec.edge(), true);
    }

    // hide group nodes and collect the edges at them
    final Set edgesAtGroups = new HashSet();
    // Group nodes are hidden during the core layout. Their edges are collected so that they end up
    // in the routed selection at the end.
    GraphHider groupHider = hideGroupEdges(graph, edgesAtGroups);

    // reverse all edges that lie on cycles
    final EdgeMap cyclicEdges = Maps.createHashedEdgeMap();
    // Every edge on a cycle is reversed, not just one edge per cycle. Reversal also flips the edge
    // layout, and the edges are reversed back after the layout.
    Cycles.findCycleEdges(graph, cyclicEdges);
    final EdgeList reversedEdges = new EdgeList();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (cyclicEdges.getBool(e)) {
        reverseEdge(e, graph);
        reversedEdges.add(e);
      }
    }

    final EdgeMap reversedEdgesMap = Maps.createHashedEdgeMap();
    for (EdgeCursor ec = reversedEdges.edges(); ec.ok(); ec.next()) {
      reversedEdgesMap.setBool(ec.edge(), true);
    }

    // labels of reversed edges need reversed preferred placement descriptors
    final DataProvider originalLabelLayouts = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
    final EdgeLabelOrientationSupport elos = new PortAwareLabelOrientation();
    // The label descriptors are swapped only while the edges are reversed. The original provider
    // is put back afterwards.
    if (originalLabelLayouts != null && !reversedEdges.isEmpty()) {
      // resolve ambiguous descriptors before the edges are treated as reversed
      elos.replaceAmbiguousLabelDescriptors(graph);

      // pregenerate the labels of reversed edges
      final DataMap reversedLabelLayouts = Maps.createHashedDataMap();
      for (EdgeCursor ec = reversedEdges.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        reversedLabelLayouts.set(e, reverseLabelLayouts((LabelLayoutData[]) originalLabelLayouts.get(e)));
      }

      graph.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY, new DataProviderAdapter() {
        public Object get(Object o) {
          if (reversedEdgesMap.getBool(o)) {
            return reversedLabelLayouts.get(o);
          }
          return originalLabelLayouts.get(o);
        }
      });
    }

    // collect all source nodes to find out if there are multiple source nodes, so
    // we can connect them to another
    final NodeList sourceNodes = new NodeList();
    final EdgeList nullLinks = new EdgeList();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      // For a source node, try to hang it below another predecessor of one of its successors. The
      // first connecting edge that keeps the graph acyclic is kept as a null link. Each attempt
      // runs a full cycle check.
      if (n.inDegree() == 0) {
        // ok, it is a source node
        // check if node is connected...
        boolean reachable = false;
        for (NodeCursor nc2 = n.successors(); nc2.ok() && !reachable; nc2.next()) {
          // ...by traversing predecessors of successors
          for (NodeCursor nc3 = nc2.node().predecessors(); nc3.ok() && !reachable; nc3.next()) {
            Node pr = nc3.node();
            if (pr != n) {
              Edge e = graph.createEdge(pr, n);
              if (GraphChecker.isCyclic(graph)) {
                graph.removeEdge(e);
              } else {
                nullLinks.add(e);
                reachable = true;
              }
            }
          }
        }
        if (!reachable) {
          sourceNodes.add(n);
        }
      }
    }
    Node defaultSourceNode = null;
    // With two or more unconnected sources a synthetic root is added, and it is removed again at
    // the end. With exactly one, that node is the source; with none, defaultSourceNode is null.
    if (sourceNodes.size() > 1) {
      // if there is more than one source node, add a default one and connect
      // all original source nodes to it so that we have only one source
      defaultSourceNode = graph.createNode();
      for (NodeCursor nc = sourceNodes.nodes(); nc.ok(); nc.next()) {
        graph.createEdge(defaultSourceNode, nc.node());
      }
    } else {
      defaultSourceNode = sourceNodes.firstNode();
    }

    // pick one incoming edge per node
    final EdgeList edgesWithMinInCost = collectMinInEdges(graph, DataProviders.createConstantDataProvider(new Integer(1)));
    GraphHider gh = new GraphHider(graph);
    final Set minInEdges = new HashSet(edgesWithMinInCost);

    // hide all edges that have not min cost
    hideEdgesNotIn(graph, gh, minInEdges);

    // now collect all sink nodes
    final NodeList sinkNodes = Trees.getLeafNodes(graph, true);

    // unhide the hidden edges again
    gh.unhideAll();

    // edges that make up the series-parallel part of the graph
    final Set spe = new HashSet(edgesWithMinInCost);

    // look for a sink node that is reached by many other sink nodes
    Node splitNode = findSplitNode(sinkNodes);
    // a new sink node is only introduced if no split node was found
    Node sinkNode = splitNode == null ? graph.createNode() : null;

    // add 'inverted tree edges' from the sink nodes to the split node or the new sink node
    EdgeList invertedTreeEdges = connectToNode(splitNode == null ? sinkNode : splitNode, sinkNodes, graph, spe);

    // Only in the split-node case: each inverted edge leaf→split is replaced by a forward edge
    // leaf→newSink whenever that keeps the set series-parallel.
    if (sinkNode == null && heavyChecks && !abortHandler.check()) {
      // introduce extra sink node behind the split node
      sinkNode = graph.createNode();
      // add forward edge
      spe.add(graph.createEdge(splitNode, sinkNode));

      // hide all edges which do not belong to the SP-guaranteeing set.
      hideEdgesNotIn(graph, gh, spe);
      boolean redundancyDetected = true;

      while (redundancyDetected && !abortHandler.check()) {
        redundancyDetected = false;
        hideEdgesNotIn(graph, gh, spe);

        // consult all edges of the 'Inverted' i.e. tree like edges
        for (EdgeCursor ec = invertedTreeEdges.edges(); ec.ok(); ec.next()) {
          Edge oe = ec.edge();
          // hide edge
          gh.hide(oe);
          // add forward edge
          Edge fe = graph.createEdge(oe.source(), sinkNode);
          // check if graph is still spg
          boolean feasible = isFeasible(graph, gsph);
          gh.unhideEdge(oe);
          if (feasible) {
            // success? remove inverted tree arc and add forward edge to SPE
            graph.removeEdge(oe); // leave the graph
            // Removing the element at the cursor while iterating is how every loop in this class
            // drops processed items.
            invertedTreeEdges.removeAt(ec); // leave the list

            spe.add(fe);

            redundancyDetected = true;
          } else {
            graph.removeEdge(fe);
          }
        }

        // This runs once per pass, so each later pass starts by hiding again through the same
        // hider.
        gh.unhideAll();
      }
    }

    // Chains are built on the forest edges, not on spe. This is why it happens after the sink
    // edges are added, yet ignores them.
    final List chains = collectChains(graph, minInEdges);

    // add a conflict-free subset of the chain edges to the series-parallel set
    addChainEdges(graph, reversedEdges, spe, chains);

    if (heavyChecks && !abortHandler.check()) {
      removeRedundantEdges(graph, sinkNodes, spe, edgeCostDP, gsph);
      tryConnectToNode(graph, nullLinks, defaultSourceNode, spe, gsph);
      addFeasibleEdges(graph, spe, edgeCostDP, gsph);
    }

    // finally, hide all edges outside the series-parallel set for the core layout
    hideEdgesNotIn(graph, gh, spe);

    // swap port constraints attached to reversed edges so we can leave edges <i>in place</i>
    DataProvider psp = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
    DataProvider ptp = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
    // Reversed edges read the source and target values the other way round, so each one keeps the
    // constraints of its real ends without being reversed back. The originals are restored after
    // the core layout.
    if (!(psp == null && ptp == null) && !reversedEdges.isEmpty()) {
      graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, markedSwitchProvider(reversedEdgesMap, psp, ptp));
      graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, markedSwitchProvider(reversedEdgesMap, ptp, psp));
    }
    // swap port group ids attached to reversed edges so we can leave edges <i>in place</i>
    DataProvider pgsp = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY);
    DataProvider pgtp = graph.getDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY);
    if (!(pgsp == null && pgtp == null) && !reversedEdges.isEmpty()) {
      graph.addDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY,
          markedSwitchProvider(reversedEdgesMap, pgsp, pgtp));
      graph.addDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY,
          markedSwitchProvider(reversedEdgesMap, pgtp, pgsp));
    }


    doLayoutCore(graph);

    // restore graph
    gh.unhideAll();
    // All of the restored providers were only replaced if some edge was reversed, so they are only
    // restored in that case too.
    if (!reversedEdges.isEmpty()) {
      if (psp != null) {
        graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, psp);
      } else {
        graph.removeDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
      }
      if (ptp != null) {
        graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, ptp);
      } else {
        graph.removeDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
      }
      if (pgsp != null) {
        graph.addDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY, pgsp);
      } else {
        graph.removeDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY);
      }
      if (pgtp != null) {
        graph.addDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY, pgtp);
      } else {
        graph.removeDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY);
      }

      if (originalLabelLayouts != null && !reversedEdges.isEmpty()) {
        graph.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY, originalLabelLayouts);
        // restore the layout descriptor set by the ELOS instance
        elos.resetAmbiguousLabelDescriptors(graph);
      }
    }
    // Groups must be visible again before their bounds are computed. Ids are restored only after
    // the group layout, which may still need the fallback ids.
    unhideIfPresent(groupHider);
    layoutGroups(graph);
    if (originalIds != null) {
      graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, originalIds);
    }

    // restore edge directions
    reverseAll(graph, reversedEdges);

    // remove introduced edges
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      if (!edgeCostDP.getBool(ec.edge())) {
        graph.removeEdge(ec.edge());
      }
    }
    if (sourceNodes.size() > 1) {
      graph.removeNode(defaultSourceNode);
    }
    if (sinkNode != null) {
      graph.removeNode(sinkNode);
    }

    // route all edges outside the series-parallel set and all edges at group nodes
    DataProvider selectedEdges = new DataProviderAdapter() {
      // Selected edges are those outside the series-parallel set, plus any edge at a group node,
      // since those were hidden during the core layout. Removed helper edges are no longer in the
      // graph, so their spe entries have no effect.
      public boolean getBool(Object item) {
        return !spe.contains(item) || edgesAtGroups.contains(item);
      }
    };
    doLayoutWithSelection(graph, selectedEdges);

    // This fails with a NullPointerException unless a sink has been set on this path.
    selectionSink.setSavedProvider(selectedEdges);

    if (gsph != null) {
      gsph.dispose();
    }
  }

  private static LabelLayoutData[] reverseLabelLayouts(LabelLayoutData[] lds) {
    LabelLayoutData[] reverse = new LabelLayoutData[lds.length];
    for (int i = 0; i < lds.length; i++) {
      reverse[i] = reverseLabelLayout(lds[i]);
    }
    return reverse;
  }

  /**
   * Mirrors a descriptor for an edge whose direction is flipped. Source and target swap, left and
   * right swap when measured relative to the flow, and a flow-relative angle turns by half a turn
   * (for example 0.3 becomes 0.3+π). Only ends that are set as at-target or at-source are changed.
   */
  private static LabelLayoutData reverseLabelLayout(LabelLayoutData ld) {
    final PreferredPlacementDescriptor ppd = ld.getPreferredPlacementDescriptor();
    final PreferredPlacementDescriptor nppd = new PreferredPlacementDescriptor(ppd);
    if (ppd.isAtTarget()) {
      nppd.setPlaceAlongEdge((byte) 1);
    } else if (ppd.isAtSource()) {
      nppd.setPlaceAlongEdge((byte) 2);
    }

    if (ppd.isSideRelativeToEdgeFlow()) {
      if (ppd.isLeftOfEdge()) {
        nppd.setSideOfEdge((byte) -128);
      } else if (ppd.isRightOfEdge()) {
        nppd.setSideOfEdge((byte) 64);
      }
    }

    if (ppd.isAngleRelativeToEdgeFlow()) {
      double angle = ppd.getAngle();

      final double PI = Math.PI;

      nppd.setAngle(angle + PI);
    }

    return new LabelLayoutData(ld.getBounds(), nppd);
  }

  /**
   * For marked items it returns the value from the second provider, otherwise from the first.
   * Either provider may be null, which yields null.
   */
  private static DataProvider markedSwitchProvider(final DataProvider isMarkedDP,
                                                   final DataProvider nonMarkedValueDP, final DataProvider markedValueDP) {
    return new DataProviderAdapter() {
      public Object get(Object o) {
        if (isMarkedDP.getBool(o)) {
          return markedValueDP == null ? null : markedValueDP.get(o);
        }
        return nonMarkedValueDP == null ? null : nonMarkedValueDP.get(o);
      }
    };
  }

  /**
   * Picks the leaf reached by the most other leaves. Ties go to the leaf with the larger in-degree
   * minus out-degree. The node is returned only if at least half of the other leaves reach it;
   * with 5 leaves it needs best ≥ 2. With a single leaf best is 0 ≥ 0, so that leaf is returned.
   */
  private Node findSplitNode(NodeList leafNodes) {
    Set ns = new HashSet(leafNodes);

    Node splitNode = null;
    int best = 0;
    for (NodeCursor nc = leafNodes.nodes(); nc.ok(); nc.next()) {
      Node nd = nc.node();
      int count = 0;
      for (NodeCursor nc2 = nd.predecessors(); nc2.ok(); nc2.next()) {
        if (ns.contains(nc2.node())) {
          ++count;
        }
      }
      if (splitNode == null || count > best || (count == best && (nd.inDegree() - nd.outDegree() > splitNode.inDegree() - splitNode.outDegree()))) {
        splitNode = nd;
        best = count;
      }
    }

    if (best >= (leafNodes.size() - 1) * 0.5d) {
      return splitNode;
    }
    // the split node must be reached by at least half of the other leaf nodes
    return null;
  }

  /**
   * Connects every leaf to the given node and puts the edge into the series set. Only newly
   * created edges are returned, so an existing edge is never removed later as an inverted edge.
   */
  private EdgeList connectToNode(Node splitNode, NodeList leafNodeList, LayoutGraph graph, Set delegatedEdges) {
    EdgeList invertedTreeEdgeList = new EdgeList();
    for (NodeCursor nc = leafNodeList.nodes(); nc.ok(); nc.next()) {
      Node nd = nc.node();
      if (nd.equals(splitNode)) {
        continue;
      }
      // don't re-add an existing edge
      Edge e = nd.getEdgeTo(splitNode);
      if (e == null) {
        e = graph.createEdge(nd, splitNode);
        invertedTreeEdgeList.add(e);
      }
      delegatedEdges.add(e);
    }
    return invertedTreeEdgeList;
  }

  /**
   * Builds maximal paths whose inner nodes have at most one series in-edge and one series
   * out-edge. Endpoints are added to ignore only when they end the path, so a branching node can
   * still start or join other chains. For each chain it also gathers the non-series edges between
   * its nodes.
   */
  private List collectChains(LayoutGraph graph, Set series) {
    List chains = new ArrayList();

    // collect all chains of nodes that have at most one incoming and
    // one outgoing series edge
    Set ignore = new HashSet();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      if (ignore.add(n) && hasSingleSeriesDegree(n, series)) {
        SeriesChain c = new SeriesChain(n);
        // extend chain arcs backward and forward
        if (countInSelected(n, series) > 0) {
          Node start = firstInSelectedEdge(n, series).source();
          while (countInSelected(start, series) > 0 && hasSingleSeriesDegree(start, series)) {
            ignore.add(start);
            c.prependNode(start);
            start = firstInSelectedEdge(start, series).source();
          }
          c.prependNode(start);
          if (countInSelected(start, series) == 0) {
            // it is necessary to add element here, too, 
            // since we may reach it from another node in the chain now
            ignore.add(start);
          }
        }

        if (countOutSelected(n, series) > 0) {
          Node end = firstOutSelectedEdge(n, series).target();
          while (countOutSelected(end, series) > 0 && hasSingleSeriesDegree(end, series)) {
            ignore.add(end);
            c.appendNode(end);
            end = firstOutSelectedEdge(end, series).target();
          }
          c.appendNode(end);
          if (countOutSelected(end, series) == 0) {
            // it is necessary to add element here, too, 
            // since we may reach it from another node in the chain now
            ignore.add(end);
          }
        }

        NodeList chain = c.getNodes();

        final Set crns = new HashSet(chain);

        // now collect all not-spe-edges between chain nodes and add them as chain edges
        for (NodeCursor nodeCursor = chain.nodes(); nodeCursor.ok(); nodeCursor.next()) {
          Node cn = nodeCursor.node();
          for (EdgeCursor ec = cn.edges(); ec.ok(); ec.next()) {
            Edge adjacentEdge = ec.edge();
            if (!series.contains(adjacentEdge) && crns.contains(adjacentEdge.opposite(cn))) {
              c.addChainEdge(adjacentEdge);
            }
          }
        }

        chains.add(c);
      }
    }
    return chains;
  }
  
  private static boolean hasSingleSeriesDegree(Node n, Set series) {
    return countInSelected(n, series) < 2 && countOutSelected(n, series) < 2;
  }

  private static int countInSelected(Node n, Set series) {
    int count = 0;
    for (EdgeCursor iec = n.inEdges(); iec.ok(); iec.next()) {
      if (series.contains(iec.edge())) {
        ++count;
      }
    }
    return count;
  }

  private static int countOutSelected(Node n, Set series) {
    int count = 0;
    for (EdgeCursor iec = n.outEdges(); iec.ok(); iec.next()) {
      if (series.contains(iec.edge())) {
        ++count;
      }
    }
    return count;
  }
  private static Edge firstInSelectedEdge(Node n, Set set) {
    for (EdgeCursor ec = n.inEdges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (set.contains(e)) {
        return e;
      }
    }
    return null;
  }
  
  private static Edge firstOutSelectedEdge(Node n, Set set) {
    for (EdgeCursor ec = n.outEdges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (set.contains(e)) {
        return e;
      }
    }
    return null;
  }
  
  /**
   * For each chain, edges whose position spans overlap build a conflict graph; an edge spanning
   * indices 1..4 conflicts with one spanning 2..5. Edges pointing backwards along the chain are
   * reversed first and added to the reversal list. Only an independent set is added to the series
   * set.
   */
  private void addChainEdges(LayoutGraph graph, EdgeList etr, Set series, List chains) {
    // for each chain, add a set of pairwise non-conflicting chain edges to the series set
    for (Iterator cit = chains.iterator(); cit.hasNext(); ) {
      SeriesChain chain = (SeriesChain) cit.next();
      Graph conflicts = new Graph();

      final EdgeList[] incidents = new EdgeList[chain.getNodes().size()];
      Map nodes2Edges = new HashMap(); // map conflict nodes to their corresponding chain edges
      Map edges2Nodes = new HashMap(); // map chain edges to their corresponding conflict nodes

      for (EdgeCursor ec = chain.getChainEdges().edges(); ec.ok(); ec.next()) {
        // for all chain edges
        Edge ce = ec.edge();

        // create a node for their corresponding edge
        final Node ceNode = conflicts.createNode();
        nodes2Edges.put(ceNode, ce);
        edges2Nodes.put(ce, ceNode);

        // determine the chain positions of the end nodes of the edge
        int from = chain.indexOfNode(ce.source());
        int to = chain.indexOfNode(ce.target());
        if (from > to) {
          reverseEdge(ce, graph);
          etr.add(ce);
          int h = from;
          from = to;
          to = h;
        }

        // all nodes between from and to have a parallel path section that
        // crosses the current edge
        Set le = new HashSet();
        for (int i = from; i <= to; i++) {
          EdgeList current = incidents[i];
          if (current != null) {
            for (EdgeCursor cur = current.edges(); cur.ok(); cur.next()) {
              Edge pairedEdge = cur.edge();
              if (le.add(pairedEdge)) {
                // Overlapping edges that share their start or their end index do not conflict,
                // because they can nest in parallel.
                if (chain.indexOfNode(pairedEdge.source()) != from && chain.indexOfNode(pairedEdge.target()) != to) {
                  // two edges only conflict if they do not emerge from the same
                  // chain node and do not incide to one
                  conflicts.createEdge(ceNode, (Node) edges2Nodes.get(pairedEdge));
                }
              }
            }
          }
          if (current == null) {
            // current bundle not initialized
            current = new EdgeList();
            incidents[i] = current;
          }
          current.add(ce);
        }
      }

      // select an independent set of the conflict graph, i.e. edges
      // that shall be part of the series block
      final NodeList is = IndependentSets.getIndependentSet(conflicts);
      for (NodeCursor ncn = is.nodes(); ncn.ok(); ncn.next()) {
        series.add((Edge) nodes2Edges.get(ncn.node()));
      }
    }
  }

  private static void reverseAll(LayoutGraph graph, EdgeList edgesToReverse) {
    // reverse the given edges together with their layouts
    if (edgesToReverse != null && !edgesToReverse.isEmpty()) {
      for (EdgeCursor ec2 = edgesToReverse.edges(); ec2.ok(); ec2.next()) {
        reverseEdge(ec2.edge(), graph);
      }
    }
  }

  private static void reverseEdge(Edge edgeToReverse, LayoutGraph graph) {
    LayoutTool.reverseEdgeLayout(graph.getEdgeLayout(edgeToReverse));
    graph.reverseEdge(edgeToReverse);
  }

  /**
   * Returns null for a flat graph. Otherwise every group node is hidden, and all its edges are
   * added to the given set.
   */
  private static GraphHider hideGroupEdges(LayoutGraph graph, Set excludedEdges) {
    GraphHider gh;
    if (!Grouping.isFlat(graph)) {
      // hide all group nodes and collect the edges at them
      gh = new GraphHider(graph);
      Grouping grouping = new Grouping(graph);
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        Node n = nc.node();
        if (grouping.hasChildren(n)) {
          for (EdgeCursor ec = n.edges(); ec.ok(); ec.next()) {
            excludedEdges.add(ec.edge());
          }
          gh.hide(n);
        }
      }
      grouping.dispose();
    } else {
      gh = null;
    }
    return gh;
  }

  private static void unhideIfPresent(GraphHider gh) {
    if (gh != null) {
      gh.unhideAll();
    }
  }

  private static class MyGroupBoundsCalculator extends InsetsGroupBoundsCalculator {
    public Rectangle2D calculateBounds(LayoutGraph graph, Node groupNode, NodeList children) {
      // The group layouter shows only the group's children here, so the box of the visible graph
      // encloses them and the edges between them; it is enlarged only to the group's minimum size.
      Rectangle2D bb = LayoutTool.getBoundingBox(graph, graph.nodes(), graph.edges(), false, false, true);
      return GroupedSeriesParallelHelper.enforceMinimumSize(graph, groupNode, bb.getX(), bb.getY(), bb.getWidth(), bb.getHeight());
    }
  }

  protected void layoutGroups(LayoutGraph graph) {
    // compute the group bounds without moving the group contents
    RecursiveGroupLayouter rlc = new RecursiveGroupLayouter(RecursiveGroupLayouter.NULL_LAYOUTER);
    rlc.setConsiderEmptyGroupsEnabled(false);
    rlc.setGroupBoundsCalculator(new MyGroupBoundsCalculator());
    rlc.doLayout(graph);
  }

  /**
   * The routing selection is placed under the selected-edges key, and any user provider there is
   * restored afterwards. With a null key the layouter gets no selection at all.
   */
  protected void doLayoutWithSelection(LayoutGraph graph, DataProvider selection) {
    DataProvider userSelection = null;
    if (selectedEdgesKey != null) { // use selection
      // get possible user selection
      userSelection = graph.getDataProvider(selectedEdgesKey);
      graph.addDataProvider(selectedEdgesKey, selection);
    }

    if (layouter instanceof EdgeRouter) {
      EdgeRouter er = (EdgeRouter) layouter;
      // An EdgeRouter is limited to the selected edges, so the series-parallel edges that were
      // already placed keep their paths.
      er.setSphereOfAction((byte) 2);
      er.setSelectedEdgesDpKey(selectedEdgesKey);
    }
    layouter.doLayout(graph);

    graph.removeDataProvider(selectedEdgesKey);

    if (userSelection != null) {
      graph.addDataProvider(selectedEdgesKey, userSelection);
    }

  }

  EdgeSelectionSink getSelectionSink() {
    return selectionSink;
  }

  void setSelectionSink(EdgeSelectionSink s) {
    this.selectionSink = s;
  }

  /**
   * An ordered node path; indexOfNode gives each node's position along it, and -1 when the node is
   * absent.
   */
  private static class SeriesChain {
    private final NodeList nodes = new NodeList();
    private final EdgeList chainEdges = new EdgeList();
    private final Set chainEdgeSet = new HashSet();

    public SeriesChain(Node n) {
      nodes.add(n);
    }

    public void prependNode(Node n) {
      nodes.addFirst(n);
    }

    public void appendNode(Node n) {
      nodes.addLast(n);
    }

    public NodeList getNodes() {
      return nodes;
    }

    public EdgeList getChainEdges() {
      return chainEdges;
    }

    public void addChainEdge(Edge edge) {
      // use a set to avoid adding edges twice, as each edge is seen from both end nodes
      if (chainEdgeSet.add(edge)) {
        chainEdges.add(edge);
      }
    }

    public int indexOfNode(Node n) {
      return nodes.indexOf(n);
    }
  }

  public Layouter getLayouter() {
    return layouter;
  }

  public void setLayouter(Layouter layouter) {
    this.layouter = layouter;
  }

  public Object getSelectedEdgesKey() {
    return selectedEdgesKey;
  }

  public void setSelectedEdgesKey(Object selectedEdgesKey) {
    this.selectedEdgesKey = selectedEdgesKey;
  }

  private static class PortAwareLabelOrientation extends EdgeLabelOrientationSupport {

    /**
     * Descriptors anchored at a port are turned into plain along-edge placements, so that the
     * reversal above can swap their ends.
     */
    protected PreferredPlacementDescriptor createNonAmbiguous(PreferredPlacementDescriptor ppd) {
      PreferredPlacementDescriptor npd = super.createNonAmbiguous(ppd);

      if (npd.isAtSourcePort()) {
        npd.setPlaceAlongEdge((byte) 1);
      } else if (npd.isAtTargetPort()) {
        npd.setPlaceAlongEdge((byte) 2);
      }
      return npd;
    }
  }

}
