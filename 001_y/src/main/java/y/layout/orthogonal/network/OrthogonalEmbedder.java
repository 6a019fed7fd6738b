/*
 * Runs the orthogonal network embedding as a fixed pipeline over a LayoutContext: initialize from
 * planar information, select a subgraph, subdivide edges along the ortho node tree, order edges
 * around nodes, route, optionally insert bends, then place subdivisions. The mode picks the
 * subgraph algorithm, and in mode 1 a non-planar result is undone and recomputed in mode 0. After
 * placement, each input edge's segments get copies of its edge layout descriptor and, if a
 * crossing cost helper is set, are reported to it. The abort handler is checked between stages,
 * and the time limit only decides whether bends are inserted.
 */
package y.layout.orthogonal.network;

import graph.algo.AbortHandler;
import graph.algo.GraphConnectivity;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.layout.orthogonal.EdgeLayoutDescriptor;
import y.layout.orthogonal.OrthogonalGroupLayouter;
import y.layout.orthogonal.edgelabel.EdgeDirectionMap;
import y.layout.orthogonal.edgelabel.TimeLimitable;
import y.layout.orthogonal.embedding.tree.OrthoNodeMap;
import y.layout.planar.Embedder;
import y.layout.planar.PlanarInformation;

public class OrthogonalEmbedder
  implements Embedder, TimeLimitable
{
  private Graph graph;
  private OrthoNodeMap nodeInfo;
  private PlanarInformation planarInfo;
  private LayoutContext context;
  private EdgeList inputEdges;
  private EdgeList resultEdges;
  private int mode = 0;
  private boolean bendsAllowed = true;
  private boolean resolveLoops = false;
  /**
   * Values for mode: 0 selects SubgraphLayouter and 1 selects SubgraphHeuristic;
   * createSubgraphAlgorithm throws for any other value.
   */
  public static final int SUBGRAPH_LAYOUTER = 0;
  public static final int SUBGRAPH_SELECTOR = 1;
  private long startTime;
  private AbortHandler abortHandler;
  /**
   * Long.MAX_VALUE is treated by isTimeExceeded as "no limit".
   */
  private long timeLimit = 9223372036854775807L;
  private EdgeDirectionMap crossingCostHelper;

  public OrthogonalEmbedder(LayoutContext context, EdgeList inputEdges)
  {
    setContext(context);
    this.inputEdges = inputEdges;
  }

  /**
   * setPlanarInformation must have been called first, since planarInfo is otherwise null.
   */
  public void dispose()
  {
    planarInfo.dispose();
  }

  public long getTimeLimit()
  {
    return this.timeLimit;
  }

  public void setMaximumDuration(long millis)
  {
    this.timeLimit = millis;
  }

  public void setContext(LayoutContext context)
  {
    this.context = context;
    this.graph = context.getGraph();
    this.nodeInfo = context.getNodeMap();
  }

  public void setPlanarInformation(PlanarInformation info)
  {
    this.planarInfo = info;
  }

  public LayoutContext getContext()
  {
    return this.context;
  }

  public void setMode(int mode)
  {
    this.mode = mode;
  }

  public int getMode()
  {
    return this.mode;
  }

  public void setBendsAllowed(boolean b)
  {
    this.bendsAllowed = b;
  }

  public boolean isBendsAllowed()
  {
    return this.bendsAllowed;
  }

  public void setResolveLoops(boolean resolveLoops)
  {
    this.resolveLoops = resolveLoops;
  }

  public boolean isResolveLoops()
  {
    return this.resolveLoops;
  }

  /**
   * Concatenates the edges of every biconnected component with more than one edge into a single
   * list and skips single-edge components. splice moves the edges out of the component lists.
   */
  private EdgeList biconnectedEdges()
  {
    boolean bk = LayoutContext.earlyExit;
    EdgeList selfloops = new EdgeList();
    EdgeList[] cc = GraphConnectivity.biconnectedComponents(this.graph);
    for (int i = 0; i < cc.length; i++) {
      EdgeList component = cc[i];
      if (bk) return component;
      if (component.size() <= 1) {
        continue;
      }
      selfloops.splice(component);
      if (bk) {
        break;
      }
    }
    return selfloops;
  }

  public void embed()
  {
    boolean bk = LayoutContext.earlyExit;

    this.startTime = System.currentTimeMillis();
    this.abortHandler = AbortHandler.getFromGraph(this.planarInfo.getGraph());
    // The input edges are snapshotted before subdivision, so the final loop visits only these
    // edges and not the segments created later.
    Edge[] edges = this.planarInfo.getGraph().getEdgeArray();

    this.context.initialize(this.planarInfo);
    this.abortHandler.check();

    EdgeList selfloops = biconnectedEdges();
    this.abortHandler.check();

    SubgraphAlgorithm sa = createSubgraphAlgorithm();

    sa.computeSubgraph(this.context);

    this.resultEdges = sa.getSubgraphEdges();

    // In mode 1, the heuristic's selection is tested for planarity and may be replaced.
    if (this.mode == 1)
    {
      applyRebuild(this.resultEdges);
    }
    this.abortHandler.check();

    EdgeSubdivider.subdivide(this.context);
    this.abortHandler.check();

    EdgeOrderer.orderAll(this.context);
    this.abortHandler.check();

    this.context.beginUpdate();
    this.abortHandler.check();

    EdgeRouter2 router = new EdgeRouter2(this.context);
    router.setBendsAllowed(this.bendsAllowed);
    router.setSubgraphEdges(this.resultEdges);
    router.route();

    // Bends are inserted into the edges from biconnectedEdges only when resolveLoops is set and
    // isTimeExceeded returns true, that is, while time remains.
    if ((isTimeExceeded(this.graph)) && (this.resolveLoops)) {
      BendInserter inserter = new BendInserter(this.context);
      inserter.insertBends(selfloops);
    }
    this.context.endUpdate();

    SubdivisionPlacer.place(this.context, this.inputEdges);
    // An edge that was not split has a null segment list and is skipped by both steps. The
    // crossing helper receives only non-auxiliary segments, and only when its count for the edge
    // is above zero.
    for (int i = 0; i < edges.length; i++) {
      Edge e = edges[i];
      EdgeList segments = this.context.getSegments(e);
      applyLayoutDescriptors(e, segments);
      if (this.crossingCostHelper != null) {
        if ((segments != null) && (this.crossingCostHelper.getCount(e) > 0))
        {
          this.crossingCostHelper.subdivide(e, filterNonBendEdges(segments)
            .toEdgeArray());
        }
      }
      if (bk) {
        Graph.toggleState = !Graph.toggleState;
        break;
      }
    }
  }

  /**
   * Returns false once the abort handler's check returns true. Otherwise it returns true for
   * graphs under 20 edges, for an unlimited run, or while elapsed time is below the limit.
   * Example: with a limit of 5000 ms, 3000 ms elapsed gives true and 6000 ms elapsed gives false.
   */
  private boolean isTimeExceeded(Graph graph)
  {
    if (this.abortHandler.check())
    {
      return false;
    }
    // small graphs and unlimited runs are always allowed
    if ((graph.edgeCount() >= 20) && (this.timeLimit != 9223372036854775807L))
    {
      long currentTime = System.currentTimeMillis();
      return this.timeLimit > currentTime - this.startTime;
    }
    return true;
  }

  /**
   * Keeps the non-auxiliary segments in their order. A null list stays null so callers can tell an
   * unsplit edge.
   */
  private EdgeList filterNonBendEdges(EdgeList segments)
  {
    boolean bk = LayoutContext.earlyExit;
    if (segments == null) {
      return null;
    }
    EdgeList bends = new EdgeList();
    for (EdgeCursor ec = segments.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (!this.context.isAuxiliaryEdge(e)) {
        bends.add(e);
      }
      if (bk) {
        break;
      }
    }
    return bends;
  }

  /**
   * The edge layout descriptor data provider must be registered as an EdgeMap, since it is cast
   * and queried without a check. Each segment gets its own copy of the descriptor with the
   * inner-end minimum lengths set to 0. Example with three segments: the first keeps the minimum
   * first length, the middle keeps neither, and the last keeps the minimum last length; a single
   * segment keeps both.
   */
  private void applyLayoutDescriptors(Edge e, EdgeList segments)
  {
    boolean bk = LayoutContext.earlyExit;
    EdgeMap descriptors = (EdgeMap)this.graph.getDataProvider(OrthogonalGroupLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY);

    EdgeLayoutDescriptor descriptor = (EdgeLayoutDescriptor)descriptors.get(e);

    EdgeList nonSelfloopSegments = filterNonBendEdges(segments);

    if ((descriptor == null) || (nonSelfloopSegments == null)) {
      return;
    }
    int counter = 0;
    for (EdgeCursor cit = nonSelfloopSegments.edges(); cit.ok(); cit.next()) {
      EdgeLayoutDescriptor newDescriptor = descriptor.createCopy();
      if (counter > 0) {
        newDescriptor.setMinimumFirstSegmentLength(0.0D);
      }
      if (counter < nonSelfloopSegments.size() - 1) {
        newDescriptor.setMinimumLastSegmentLength(0.0D);
      }
      descriptors.set(cit.edge(), newDescriptor);
      counter++;
      if (bk)
        break;
    }
  }

  /**
   * Creates a fresh instance on each call, so the rebuild in applyRebuild starts from an empty
   * selection.
   */
  private SubgraphAlgorithm createSubgraphAlgorithm()
  {
    switch (this.mode)
    {
    case 0:
      return new SubgraphLayouter();
    case 1:
      return new SubgraphHeuristic();
    }
    throw new RuntimeException("Bad subgraph algorithm!");
  }

  /**
   * Undoing the heuristic removes every reverse edge and unhides the selected edges before
   * selecting again with the layouter. The planarity test runs inside its own update, which is
   * ended whether or not the test passes.
   */
  private void applyRebuild(EdgeList resultEdges)
  {
    boolean bk = LayoutContext.earlyExit;
    this.context.beginUpdate();
    if (PlanarityTester.isPlanar(this.graph, this.nodeInfo))
    {
      this.context.endUpdate();
      return;
    }
    this.context.endUpdate();
    // not planar: undo the selection and recompute with mode 0
    Edge[] edges = this.graph.getEdgeArray();
    for (int i = 0; i < edges.length; i++) {
      Edge e = edges[i];
      if (bk) break;
      if (this.context.isReverseEdge(e))
      {
        this.graph.removeEdge(e);
      }
      if (bk) {
        break;
      }
    }
    restore:
    {
      for (EdgeCursor cit = this.resultEdges.edges(); cit.ok(); cit.next()) {
        this.graph.unhide(cit.edge());
        if (bk) break restore;
      }
      this.resultEdges = null;

      // Mode 0 makes createSubgraphAlgorithm below return SubgraphLayouter, and it stays 0 after
      // embed returns.
      setMode(0);
    }

    SubgraphAlgorithm sa = createSubgraphAlgorithm();
    sa.computeSubgraph(this.context);
    this.resultEdges = sa.getSubgraphEdges();
  }

  /**
   * Stored as given; null turns off crossing reporting in embed.
   */
  public void setCrossingCostHelper(EdgeDirectionMap acceptAllCrossingCostHelper)
  {
    this.crossingCostHelper = acceptAllCrossingCostHelper;
  }

  public EdgeDirectionMap getCrossingCostHelper()
  {
    return this.crossingCostHelper;
  }
}
