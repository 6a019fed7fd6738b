package y.layout.tree;

import graph.algo.GraphConnectivity;
import graph.algo.SpanningTrees;
import graph.algo.Trees;
import y.base.DataAcceptor;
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
import y.geom.OrientedRectangle;
import y.layout.AbstractLayoutStage;
import y.layout.EdgeBundleDescriptor;
import y.layout.EdgeBundling;
import y.layout.EdgeLabelLayout;
import y.layout.EdgeLayout;
import y.layout.LabelLayoutData;
import y.layout.LabelLayoutKeys;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.Layouter;
import y.layout.NodeLayout;
import y.layout.grouping.Grouping;
import y.util.DataProviderAdapter;
import y.util.DataProviders;
import y.util.GraphHider;
import y.util.GraphPartitionManager;
import y.util.Maps;

/**
 * Layout stage that hides all non-tree edges from its core layout algorithm,
 * so that the core layout algorithm only has to deal with a tree.
 * Afterwards, the hidden non-tree edges are routed and labeled separately.
 */
public class TreeReductionStage extends AbstractLayoutStage {

  /**
   * Edges whose provider value is true are hidden before the core layout runs and are afterwards
   * routed and labeled together with the computed non-tree edges.
   */
  public static final Object NON_TREE_EDGES_DPKEY = "TreeReductionStage#NON_TREE_EDGES_DPKEY";

  private Layouter nonTreeEdgeRouter;
  private Object nonTreeEdgeSelectionKey;
  private Layouter nonTreeEdgeLabelingAlgorithm;
  private Object nonTreeEdgeLabelSelectionKey;
  private boolean multiParentAllowed;
  private EdgeBundling edgeBundling = new EdgeBundling();
  private boolean hasNonTreeEdges;


  /**
   * Instantiates an empty instance. I.e. no core layout algorithm is yet set.
   */
  public TreeReductionStage() {
  }


  /**
   * Instantiates an instance with a preset core layout algorithm.
   */
  public TreeReductionStage(Layouter layouter) {
    super(layouter);
  }


  /**
   * Any graph is accepted because every edge outside a spanning tree is hidden from the core
   * layout algorithm.
   */
  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  /**
   * Links the components that share top-level group `group`, using one edge from the first
   * representative found to each other representative. Writing that representative back into
   * `representatives[k]` stops later nodes of component k from adding a second edge.
   */
  private static EdgeList connectGroupNodes(Node group, Grouping grouping, DataProvider part, Node[] representatives) {
    EdgeList result = new EdgeList();
    Graph g = grouping.getGraph();
    Node representative = null;
    for (NodeCursor nc = grouping.getDescendants(group).nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      if (!grouping.isGroupNode(node)) {
        int k = part.getInt(node);
        Node rep = representatives[k];
        if (representative == null) representative = rep;
        if (rep != representative) {
          result.add(g.createEdge(representative, rep));
          representatives[k] = representative;
        }
      }
    }
    return result;
  }

  private EdgeList connectComponents(LayoutGraph g) {
    EdgeList result = new EdgeList();
    // Ungrouped or already connected graphs need no extra edges, so an empty list is returned.
    if (!Grouping.isGrouped(g) || GraphConnectivity.isConnected(g)) {
      return result;
    }

    NodeMap part = Maps.createHashedNodeMap();
    int count = GraphConnectivity.connectedComponents(g, part);
    Node[] representatives = new Node[count];

    // Each partition is shown alone so that the representative search sees only that component.
    // All nodes must be unhidden again before the grouping below is built.
    GraphPartitionManager gpm = new GraphPartitionManager(g, part);
    // find a representative node for each subgraph
    for (int i = 0; i < count; i++) {
      Integer subgraph = new Integer(i);
      gpm.displayPartition(subgraph);
      // we need to consider the case of multi parent trees.
      representatives[i] = findComponentRepresentative(g);
    }
    gpm.unhideAll();

    Grouping grouping = new Grouping(g);
    // Only direct children of the root are used, so each top-level group links the components
    // found among its descendants.
    for (NodeCursor nc = grouping.getChildren(grouping.getRoot()).nodes(); nc.ok(); nc.next()) {
      Node group = nc.node();
      if (grouping.isGroupNode(group)) result.splice(connectGroupNodes(group, grouping, part, representatives));
    }
    grouping.dispose();

    return result;
  }

  /**
   * Expects only one component to be visible. Multi-parent duplicates are hidden first, so such a
   * component can still count as a tree and yield its root. Otherwise the first node is used.
   * Everything hidden here is unhidden before returning.
   */
  private Node findComponentRepresentative(LayoutGraph g) {
    Node representative;
    GraphHider hider = new GraphHider(g);

    if (isMultiParentAllowed()) {
      MultiParentTreeHelper.hideDuplicateNodes(g, hider, null);
    }
    if (Trees.isTree(g)) {
      representative = Trees.getRoot(g);
    } else {
      representative = g.firstNode();
    }
    hider.unhideAll();
    return representative;
  }


  /**
   * The order matters: marked edges are hidden and group nodes with children are hidden before the
   * spanning tree is computed. Temporary edges are removed before the core layout runs. Edges
   * connecting components survive the core layout and are removed only after all non-tree edges
   * are restored.
   */
  public void doLayout(final LayoutGraph graph) {
    EdgeList hiddenNonTreeEdges;
    EdgeList spanningTreeEdges;
    EdgeList nonTreeEdges;
    EdgeCursor ec;

    // hide the edges marked as non-tree edges in the original graph
    DataProvider structureDp = graph.getDataProvider(NON_TREE_EDGES_DPKEY);
    hiddenNonTreeEdges = new EdgeList();
    if (structureDp != null) {
      for (ec = graph.edges(); ec.ok(); ec.next()) {
        if (structureDp.getBool(ec.edge())) {
          graph.hide(ec.edge());
          hiddenNonTreeEdges.add(ec.edge());
        }
      }
    }

    EdgeList disconnectingEdges = connectComponents(graph);

    // Detect and hide non-empty group nodes.
    NodeList emptyGroups = collectNonEmptyGroupNodes(graph);
    GraphHider hiderGroups = null;
    if (!emptyGroups.isEmpty()) {
      hiderGroups = new GraphHider(graph);
      hiderGroups.hide(emptyGroups);
    }

    // Makes the graph connected so a single spanning tree exists. These edges are removed again
    // before the core layout runs.
    spanningTreeEdges = GraphConnectivity.makeConnected(graph);

    boolean multiParent = isMultiParentAllowed();
    nonTreeEdges = computeNonTreeEdges(graph, multiParent);
    GraphHider hider = new GraphHider(graph);

    // "Temporarily" hide the non-tree edges.
    hider.hide(nonTreeEdges);

    if (multiParent) {
      // fall back to a plain spanning tree if the core layout algorithm cannot handle the result
      if (!canLayoutCore(graph)) {
        hider.unhideEdges(nonTreeEdges);
        nonTreeEdges = computeNonTreeEdges(graph, false);
        hider.hide(nonTreeEdges);
      }
    }

    // Checked with the non-tree edges hidden. This is true when what remains is still not a plain
    // tree, and it then disables bundled routing.
    hasNonTreeEdges = !Trees.isTree(graph);

    // Remove temporarily introduced edges.
    for (ec = spanningTreeEdges.edges(); ec.ok(); ec.next()) {
      graph.removeEdge(ec.edge());
    }

    // Unhide the group nodes, but hide their edges as non-tree edges.
    if (hiderGroups != null) {
      // Group nodes come back, but all their edges are hidden and handled as non-tree edges, so
      // the core layout algorithm sees no edges at group nodes.
      hiderGroups.unhideAll();
      for (NodeCursor nc = emptyGroups.nodes(); nc.ok(); nc.next()) {
        for (EdgeCursor anc = nc.node().edges(); anc.ok(); anc.next()) {
          Edge curEdge = anc.edge();
          nonTreeEdges.add(curEdge);
          hider.hide(curEdge);
        }
      }
    }

    // Now the graph has its non tree edges hidden.
    // The core layout algorithm may do its job.
    doLayoutCore(graph);

    // Restore the non-tree edges.
    hider.unhideEdges(nonTreeEdges);
    // Restore the edges marked as non-tree edges.
    for (ec = hiddenNonTreeEdges.edges(); ec.ok(); ec.next()) {
      graph.unhide(ec.edge());
    }

    // Remove the edges that connected the components.
    for (ec = disconnectingEdges.edges(); ec.ok(); ec.next()) {
      graph.removeEdge(ec.edge());
    }

    // process all non-tree edges
    nonTreeEdges.splice(hiddenNonTreeEdges);

    if (!nonTreeEdges.isEmpty()) {
      DataAcceptor selector = null;
      if (nonTreeEdgeSelectionKey != null) {
        Object o = graph.getDataProvider(nonTreeEdgeSelectionKey);
        // The user provider is written only if it can accept data. It only ever receives true
        // values and is never cleared.
        if (o instanceof DataAcceptor) {
          selector = (DataAcceptor)o;
        }
      }

      EdgeMap selectedEdges = graph.createEdgeMap();
      for (ec = nonTreeEdges.edges(); ec.ok(); ec.next()) {
        selectedEdges.setBool(ec.edge(), true);
        if (selector != null) {
          selector.setBool(ec.edge(), true);
        }
      }
      // route these edges
      routeNonTreeEdges(graph, selectedEdges);
      // label these edges
      labelNonTreeEdges(graph, nonTreeEdges);
      graph.disposeEdgeMap(selectedEdges);
    }
  }

  private static NodeList collectNonEmptyGroupNodes(LayoutGraph g) {
    NodeList result = new NodeList();
    if (!Grouping.isGrouped(g)) return result;

    Grouping grouping = new Grouping(g);
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      if (grouping.isGroupNode(n)) {
        NodeList children = grouping.getChildren(n);
        if (!children.isEmpty()) result.add(n);
      }
    }
    grouping.dispose();
    return result;
  }

  // Route all edges that have been hidden from the core layout algorithm
  protected void routeNonTreeEdges(final LayoutGraph graph, EdgeMap selectedEdges) {
    // Bundling is used only when more than one selected edge is bundled and the remaining
    // structure was a tree.
    boolean useBundles = countBundledEdges(graph, getEdgeBundling(), selectedEdges) > 1 && !hasNonTreeEdges;

    // With no router and no bundling, the edges keep the paths they had before the core layout.
    if (nonTreeEdgeRouter == null && !useBundles)
      return;
    DataProvider oldSelectionDp = null;
    if (useBundles) {
      DataProvider oldBundleDp = graph.getDataProvider(BundledEdgeRouter.EDGE_BUNDLING_DPKEY);
      // make sure the edge bundling is available for the bundled edge router
      graph.addDataProvider(BundledEdgeRouter.EDGE_BUNDLING_DPKEY, DataProviders.createConstantDataProvider(getEdgeBundling()));
      BundledEdgeRouter ber = new BundledEdgeRouter();
      ber.setSelectedEdges(selectedEdges);
      ber.doLayout(graph);

      // mark self-loops and selected edges that are not bundled for routing
      EdgeMap selectBundledEdges = Maps.createHashedEdgeMap();
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        if (e.isSelfLoop() || selectedEdges.getBool(e) && !getEdgeBundleDescriptor(graph, e).isBundled()) {
          selectBundledEdges.setBool(e, true);
        }
      }
      // register the marked edges for the selected edges router key
      if (nonTreeEdgeSelectionKey != null) {
        oldSelectionDp = graph.getDataProvider(nonTreeEdgeSelectionKey);
        graph.addDataProvider(nonTreeEdgeSelectionKey, selectBundledEdges);
      }
      if (nonTreeEdgeRouter != null) {
        // make sure the StraightlineRouter also handles the marked edges correctly
        if (nonTreeEdgeRouter instanceof StraightlineRouter)
          ((StraightlineRouter)nonTreeEdgeRouter).selectedEdges = selectBundledEdges;
        // route the edges ...
        nonTreeEdgeRouter.doLayout(graph);
      }
      // Restores any bundling provider that the constant provider replaced.
      graph.removeDataProvider(BundledEdgeRouter.EDGE_BUNDLING_DPKEY);
      if (oldBundleDp != null) graph.addDataProvider(BundledEdgeRouter.EDGE_BUNDLING_DPKEY, oldBundleDp);
    } else {
      if (nonTreeEdgeSelectionKey != null) {
        oldSelectionDp = graph.getDataProvider(nonTreeEdgeSelectionKey);
        graph.addDataProvider(nonTreeEdgeSelectionKey, selectedEdges);
      }
      // make sure the StraightlineRouter handles the edges
      if ((nonTreeEdgeRouter != null) && (nonTreeEdgeRouter instanceof StraightlineRouter))
        ((StraightlineRouter)nonTreeEdgeRouter).selectedEdges = selectedEdges;
      // Never null here, because the early return covers a null router without bundling.
      nonTreeEdgeRouter.doLayout(graph);
    }
    // clean up
    graph.removeDataProvider(nonTreeEdgeSelectionKey);
    if (oldSelectionDp != null) {
      graph.addDataProvider(nonTreeEdgeSelectionKey, oldSelectionDp);
    }
  }

  // Label all edges that have been hidden from the core layout algorithm
  private void labelNonTreeEdges(LayoutGraph layoutGraph, EdgeList nonTreeEdges) {
    // Without a labeling algorithm, labels of non-tree edges are left as they are.
    if (nonTreeEdgeLabelingAlgorithm == null) return;

    boolean doOptimizeLabels = false;
    DataMap selectLabels = Maps.createHashedDataMap();
    EdgeCursor ec;

    // prepare labels that shall be labeled
    for (ec = nonTreeEdges.edges(); ec.ok(); ec.next()) {
      EdgeLabelLayout[] ellArray = layoutGraph.getEdgeLabelLayout(ec.edge());
      for (int i = 0; i < ellArray.length; i++) {
        selectLabels.setBool(ellArray[i], true);
        doOptimizeLabels = true;
      }
    }

    // The labeler runs only if at least one non-tree edge has a label.
    if (doOptimizeLabels) {
      // register the labels that shall be optimized
      DataProvider oldDp = null;
      if (nonTreeEdgeLabelSelectionKey != null) {
        oldDp = layoutGraph.getDataProvider(nonTreeEdgeLabelSelectionKey);
        layoutGraph.addDataProvider(nonTreeEdgeLabelSelectionKey, selectLabels);
      }
      // call the labeler
      nonTreeEdgeLabelingAlgorithm.doLayout(layoutGraph);
      // transfer the new label layouts into the label layout data
      DataProvider labelLayoutDp = layoutGraph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
      if (labelLayoutDp != null) {
        for (ec = nonTreeEdges.edges(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          EdgeLabelLayout[] ellArray = layoutGraph.getEdgeLabelLayout(e);
          if ((ellArray != null) && (ellArray.length > 0)) {
            LabelLayoutData[] lldArray = (LabelLayoutData[])labelLayoutDp.get(e);
            // Edges whose label data count differs from their label count are skipped, which keeps
            // index i valid for both arrays.
            if (lldArray.length != ellArray.length)
              continue;
            // Update labels
            EdgeLayout el = layoutGraph.getEdgeLayout(e);
            NodeLayout srcNl = layoutGraph.getNodeLayout(e.source());
            NodeLayout tgtNl = layoutGraph.getNodeLayout(e.target());
            for (int i = 0; i < ellArray.length; i++) {
              // Recomputes each label box from its model parameter and the new edge path, and
              // stores it as the label layout data.
              OrientedRectangle oldBounds = ellArray[i].getLabelModel().getLabelPlacement(
                  ellArray[i].getOrientedBox().getSize(), el, srcNl, tgtNl, ellArray[i].getModelParameter());
              lldArray[i].setBounds(oldBounds);
            }
          }
        }
      }
      // restore the previous label selection
      layoutGraph.removeDataProvider(nonTreeEdgeLabelSelectionKey);
      if (oldDp != null) {
        layoutGraph.addDataProvider(nonTreeEdgeLabelSelectionKey, oldDp);
      }
    }
  }

  /**
   * Returns whether or not multi-parent structures in the input graph shall be allowed.
   */
  public boolean isMultiParentAllowed() {
    return multiParentAllowed;
  }

  /**
   * Sets whether or not multi-parent structures in the input graph shall be allowed.
   * If they are allowed, a spanning tree that prefers edges at multi-parent nodes is
   * laid out with the core layout algorithm. The remaining edges are routed as non-tree
   * edges using the layouter specified by {@link #setNonTreeEdgeRouter(Layouter)}.
   */
  public void setMultiParentAllowed(final boolean multiParentAllowed) {
    this.multiParentAllowed = multiParentAllowed;
  }

  /**
   * Returns the layout algorithm that is used to layout all edges not processed
   * by the core layout algorithm.
   */
  public Layouter getNonTreeEdgeRouter() {
    return nonTreeEdgeRouter;
  }

  /**
   * Sets the layout algorithm that shall be used to layout all edges not
   * processed by the core layout algorithm.
   * By default the layout algorithm is set to <code>null</code>.
   */
  public void setNonTreeEdgeRouter(final Layouter nonTreeEdgeRouter) {
    this.nonTreeEdgeRouter = nonTreeEdgeRouter;
  }

  /**
   * Returns the key that denotes the data provider, whose &quot;true&quot;
   * entries fed to the layout algorithm set for non-tree edges will include
   * the set of those edges at runtime, that cannot be processed by the
   * core layout algorithm.
   * Note that if the data provider which is registered to the key can be
   * casted to a {@link y.base.DataAcceptor}, it may be used for storing
   * the non-tree edges.
   */
  public Object getNonTreeEdgeSelectionKey() {
    return nonTreeEdgeSelectionKey;
  }

  /**
   * Sets the key that denotes the data provider, whose &quot;true&quot;
   * entries fed to the layout algorithm set for non-tree edges will include
   * the set of those edges at runtime, that cannot be processed by the
   * core layout algorithm.
   * The default value is <code>null</code>.
   * In this case, no data provider is set up to indicate to the layout
   * algorithm for non-tree edges which edges actually belong to its job.
   */
  public void setNonTreeEdgeSelectionKey(final Object nonTreeEdgeSelectionKey) {
    this.nonTreeEdgeSelectionKey = nonTreeEdgeSelectionKey;
  }

  /**
   * Returns the edge labeling algorithm that shall be used to optimally label the
   * edges temporarily hidden from the core layout algorithm.
   */
  public Layouter getNonTreeEdgeLabelingAlgorithm() {
    return nonTreeEdgeLabelingAlgorithm;
  }

  /**
   * Sets the edge labeling algorithm that shall be used to optimally label the
   * edges temporarily hidden from the core layout algorithm.
   * Note that by default, no labeling is applied at all.
   */
  public void setNonTreeEdgeLabelingAlgorithm(final Layouter nonTreeEdgeLabelingAlgorithm) {
    this.nonTreeEdgeLabelingAlgorithm = nonTreeEdgeLabelingAlgorithm;
  }

  /**
   * Returns the key that denotes the data provider, whose &quot;true&quot;
   * entries fed to the edge labeling algorithm set for non-tree edges each
   * denote an edge label that belongs to the edges that were not processed by
   * the core layout algorithm.
   */
  public Object getNonTreeEdgeLabelSelectionKey() {
    return nonTreeEdgeLabelSelectionKey;
  }

  /**
   * Sets the key that denotes the data provider, whose &quot;true&quot;
   * entries fed to the edge labeling algorithm set for non-tree edges each
   * denote an edge label that belongs to the edges that were not processed by
   * the core layout algorithm.
   * The default value is <code>null</code>.
   * In this case, no data provider is set up to indicate to the layout
   * algorithm for non-tree edges which labels belong to edges that are not
   * processed.
   */
  public void setNonTreeEdgeLabelSelectionKey(final Object nonTreeEdgeLabelDpKey) {
    this.nonTreeEdgeLabelSelectionKey = nonTreeEdgeLabelDpKey;
  }

  /**
   * Creates a router that resets the paths of the selected non-tree edges.
   *
   * @return a straightline layouter
   */
  public Layouter createStraightlineRouter() {
    // This instance has no selected edges until this stage assigns them while it serves as the
    // non-tree router. Before that, its doLayout does nothing.
    return new StraightlineRouter();
  }

  /**
   * Routes the selected edges as straight lines by resetting their paths.
   */
  static class StraightlineRouter implements Layouter {
    // indicates which edges are to be routed
    DataProvider selectedEdges;

    public boolean canLayout(LayoutGraph graph) {
      return true;
    }

    public void doLayout(LayoutGraph graph) {
      if (selectedEdges == null) return;
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        if (selectedEdges.getBool(ec.edge()))
          LayoutTool.resetPath(graph, ec.edge());
      }
    }
  }

  private static boolean hasMultiParentEndpoint(Edge edge, final DataProvider node2MultiParentRep) {
    return node2MultiParentRep.get(edge.source()) != null || node2MultiParentRep.get(edge.target()) != null;
  }

  /**
   * In multi-parent mode, edges touching a multi-parent node get weight 1.0 and all others 10.0.
   * The minimum spanning tree therefore keeps the former wherever it can. If any such edge still
   * ends up outside the tree, the call is repeated once in plain mode.
   */
  private static EdgeList computeNonTreeEdges(LayoutGraph g, boolean multiParent) {
    EdgeList nonTreeEdges;
    if (multiParent) {
      GraphHider hider = new GraphHider(g);
      final NodeMap node2MultiParentRep = Maps.createHashedNodeMap();
      MultiParentTreeHelper.hideDuplicateNodes(g, hider, node2MultiParentRep);

      // compute a spanning tree that is used by the core layout algorithm. it prefers
      // edges with an endpoint at one of the multi-parent nodes.
      EdgeList mst = SpanningTrees.minimum(g, new DataProviderAdapter() {
        public double getDouble(Object o) { return hasMultiParentEndpoint((Edge)o, node2MultiParentRep) ? 1.0 : 10.0;}
      });

      // All edges not part of the spanning tree are hidden from the core layout.
      // If one of them touches a multi-parent node, fall back to a plain spanning tree.
      nonTreeEdges = new EdgeList(g.edges());
      nonTreeEdges.removeAll(mst);
      boolean ignoreMultiParentsSolves = true;
      for (EdgeCursor ec = nonTreeEdges.edges(); ec.ok(); ec.next()) {
        if (hasMultiParentEndpoint(ec.edge(), node2MultiParentRep)) {
          ignoreMultiParentsSolves = false;
          break;
        }
      }
      hider.unhideAll();
      if (ignoreMultiParentsSolves) {
        return nonTreeEdges;
      } else {
        return computeNonTreeEdges(g,false);
      }
    } else {
      // compute any spanning tree.
      EdgeList mst = SpanningTrees.uniform(g);
      nonTreeEdges = new EdgeList(g.edges());
      nonTreeEdges.removeAll(mst);
    }
    return nonTreeEdges;
  }

  /**
   * Only compared against 1 by the caller. Fewer than two selected edges yield 0. Without a
   * descriptor provider, the result is the total edge count if the default bundles, else 0. For
   * example, 3 selected edges out of 10 with a bundling default yield 10.
   */
  private static int countBundledEdges(LayoutGraph graph, EdgeBundling bundling, EdgeMap selectedEdges) {
    DataProvider ddp = graph.getDataProvider(EdgeBundling.EDGE_BUNDLE_DESCRIPTOR_DPKEY);
    int numberOfEdges = 0;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (selectedEdges.getBool(e)) {
        numberOfEdges++;
      }
    }

    if (numberOfEdges <= 1) {
      return 0;
    } else if (numberOfEdges > 1 && ddp == null) {
      return bundling.getDefaultBundleDescriptor().isBundled() ? graph.edgeCount() : 0;
    }
    int bundled = 0;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Object o = ddp.get(e);
      if (selectedEdges.getBool(e)) {
        if (o != null) {
          bundled += ((EdgeBundleDescriptor)o).isBundled() ? 1 : 0;
        } else {
          bundled += bundling.getDefaultBundleDescriptor().isBundled() ? 1 : 0;
        }
      }
    }
    return bundled;
  }

  private EdgeBundleDescriptor getEdgeBundleDescriptor(final LayoutGraph graph, final Edge e) {
    DataProvider ddp = graph.getDataProvider(EdgeBundling.EDGE_BUNDLE_DESCRIPTOR_DPKEY);
    if (ddp != null) {
      Object o = ddp.get(e);
      if (o != null) {
        return (EdgeBundleDescriptor)o;
      }
    }
    // Edges without their own descriptor get a new descriptor built from the default one.
    return new EdgeBundleDescriptor(edgeBundling.getDefaultBundleDescriptor());
  }

  /**
   * Returns the edge bundle configuration that is used, if the
   * tree reduction stage routes the edges bundle-wise.
   * @return the edge bundle configuration that is used, if the
   *         tree reduction stage routes the edges bundle-wise.
   */
  public EdgeBundling getEdgeBundling() {
    return edgeBundling;
  }

}
