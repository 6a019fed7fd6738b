package y.layout.orthogonal.edgelabel;

import java.util.ArrayList;
import java.util.List;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YDimension;
import y.geom.YPoint;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LabelLayoutKeys;
import y.layout.LayoutGraph;
import y.layout.orthogonal.EdgeLayoutDescriptor;
import y.layout.orthogonal.bend.NodeHaloLayout;
import y.layout.orthogonal.bend.OrthogonalBendLayouter;
import y.layout.orthogonal.bend.PathMergingLayouter;
import y.layout.orthogonal.nodesplit.BendCostCalculator;
import y.layout.orthogonal.nodesplit.SplitGraphRouter;
import y.layout.planar.Embedder;
import y.layout.planar.PlanarInformation;

/**
 * The core of the orthogonal layout as the partition layout configures it: self loops are set
 * aside, the embedder planarizes the graph (crossings become nodes), the substructure hider (if
 * any) puts its hidden cycles back, a node of more than four edges is split into a ring of nodes
 * (the split graph router lays out the split graph in the graph's stead and maps it back; the bend
 * cost calculator routes it; only such a node takes the box of its ring), the routing hook gives
 * the edges their directions and bends, the bend layouter places nodes and
 * bends on the grid. With edge labels (and a path-merging label handler) each label first gets a
 * node of its own on its edge, placed with the rest, and the handler puts the label there. Then the embedder's changes are undone,
 * each crossed edge gets the joined path of its pieces, and self loops leave and enter the freest
 * side of their node.
 */
public class OrthogonalLayouter extends CanonicMultiStageLayouter {
  /**
   * Grid unit for the label handler, for the size of split nodes and for the distances of self
   * loops.
   */
  private int gridSpacing = 25;
  private boolean reverseEdges;
  private EdgeLayoutDescriptor edgeLayoutDescriptor;
  private EdgeDirectionMap postProcessor;
  private NodeLabelCrossings graphSetup;
  private Partitioner partitioner;
  private SubstructureHider router;
  private long timeLimit = Long.MAX_VALUE;
  private Embedder embedder;
  private RoutingHook routingHook;
  private OrthogonalBendLayouter bendLayouter;
  private PathMergingLayouter pathMerging;
  private boolean edgeLabelsPresent;
  private boolean labelAware;

  public void setGridSpacing(int gridSpacing) {
    this.gridSpacing = gridSpacing;
  }

  public void setReverseEdges(boolean reverseEdges) {
    this.reverseEdges = reverseEdges;
  }

  public void setEdgeLayoutDescriptor(EdgeLayoutDescriptor edgeLayoutDescriptor) {
    this.edgeLayoutDescriptor = edgeLayoutDescriptor;
  }

  public void setPostProcessor(EdgeDirectionMap postProcessor) {
    this.postProcessor = postProcessor;
  }

  public void setGraphSetup(NodeLabelCrossings graphSetup) {
    this.graphSetup = graphSetup;
  }

  public void setPartitioner(Partitioner partitioner) {
    this.partitioner = partitioner;
  }

  public void setRouter(SubstructureHider router) {
    this.router = router;
  }

  public void setTimeLimit(long timeLimit) {
    this.timeLimit = timeLimit;
  }

  public void setEmbedder(Embedder embedder) {
    this.embedder = embedder;
  }

  public void setRoutingHook(RoutingHook routingHook) {
    this.routingHook = routingHook;
  }

  public void setBendLayouter(OrthogonalBendLayouter bendLayouter) {
    this.bendLayouter = bendLayouter;
  }

  public void setPathMerging(PathMergingLayouter pathMerging) {
    this.pathMerging = pathMerging;
  }

  public void setEdgeLabelsPresent(boolean edgeLabelsPresent) {
    this.edgeLabelsPresent = edgeLabelsPresent;
  }

  public void setLabelAware(boolean labelAware) {
    this.labelAware = labelAware;
  }

  /**
   * Without both, the layout is refused, even for a graph without edges.
   */
  protected boolean canLayoutCore(LayoutGraph graph) {
    return embedder != null && bendLayouter != null;
  }

  protected void doLayoutCore(LayoutGraph graph) {
    // Self loops take no part in planarization or bend placement; they are hidden here and laid
    // out last.
    EdgeList loops = new EdgeList();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      if (ec.edge().isSelfLoop()) {
        loops.add(ec.edge());
      }
    }
    for (EdgeCursor ec = loops.edges(); ec.ok(); ec.next()) {
      graph.hide(ec.edge());
    }
    // Taken before embedding: an edge split at crossings leaves the graph, and joinPieces finds it
    // through this list.
    EdgeList edges = new EdgeList(graph.edges());
    // With no edges left (none, or only self loops) the core steps are skipped; the loops are
    // still placed below.
    if (graph.edgeCount() > 0) {
      PlanarInformation planarInfo = new PlanarInformation(graph);
      // the label handler follows the edges through the planarization, then gives each label a node
      EdgeLabelHandler labels = null;
      DataProvider labelData = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
      // All three are needed; without any of them no label gets a node.
      if (edgeLabelsPresent && pathMerging != null && labelData != null) {
        labels = pathMerging;
        // The handler gets a direction map of its own when none was set.
        if (labels.edgeSides == null) {
          labels.setEdgeDirections(new EdgeDirectionMap());
        }
        labels.edgeSides.prepare(graph, null);
        labels.initialize(planarInfo, labelData, gridSpacing);
      }
      embedder.setPlanarInformation(planarInfo);
      embedder.embed();
      // Built after embedding, so it sees crossings as nodes.
      LayoutContext context = new LayoutContext(planarInfo);
      if (router != null) {
        router.embedSubstructures(context, planarInfo);
      }
      // Comes after the substructures are put back and the context exists, which setEdgeSides
      // reads.
      if (labels != null) {
        labels.setEdgeSides(context);
        labels.reserveLabelSpace();
      }
      // nodes of more than four edges become rings of split nodes, laid out in their stead
      NodeSplitter splitter = null;
      // Only out-edges count: a node with three in-edges and three out-edges is not split. The
      // first node found makes one splitter for the whole graph and ends the search.
      for (NodeCursor nc = graph.nodes(); nc.ok() && splitter == null; nc.next()) {
        if (nc.node().outDegree() > 4) {
          splitter = new SplitGraphRouter();
          splitter.setPlanarInformation(planarInfo);
          splitter.setMode(SplitGraphRouter.MODE_NODE_BOX);
          ((SplitGraphRouter) splitter).setNodeSize(gridSpacing);
          splitter.reset();
          // From here on, the hook and the bend layouter work on the split graph's planar
          // information, not the graph's.
          context = new LayoutContext(splitter.getPlanarInformation());
        }
      }
      // a split graph is routed by the bend cost calculator, which keeps bends out of the node rings
      RoutingHook hook = splitter != null ? new BendCostCalculator() : routingHook;
      if (hook != null) {
        hook.bind(context);
        hook.reset();
      }
      // Attach first, then finish; both see the split graph's context when there is one.
      bendLayouter.onAttach(context);
      bendLayouter.onFinish();
      if (splitter != null) {
        // The sizes are saved before run(), which gives every node the box of its split points.
        NodeMap sizes = graph.createNodeMap();
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
          sizes.set(nc.node(), graph.getSize(nc.node()));
        }
        splitter.run();
        // the router boxes every node by its split points; a node that was not split keeps its size
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
          // Same test as for the split: out-degree at most four.
          if (nc.node().outDegree() <= 4) {
            // setSize keeps the upper-left corner, so the centre is read first and set back.
            YPoint center = graph.getCenter(nc.node());
            graph.setSize(nc.node(), (YDimension) sizes.get(nc.node()));
            graph.setCenter(nc.node(), center);
          }
        }
        graph.disposeNodeMap(sizes);
        // the label handler reads the directions of the graph's own edges, which only the split
        // graph's context got: they are those of the edges' paths now
        if (labels != null) {
          for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            // Example: a path (0,0),(0,10),(20,10) reads as "_>".
            labels.layoutContext.setDirections(ec.edge(), directions(graph.getPathList(ec.edge())));
          }
        }
      }
      NodeList labelNodes = new NodeList();
      if (labels != null) {
        labels.placeLabels(new NodeHaloLayout());
        labels.postProcessLabels();
        labels.resetLabelDescriptors();
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
          // Nodes that carry a label are the label nodes; they are removed after the pieces are
          // joined.
          if (labels.nodeLabels.get(nc.node()) != null) {
            labelNodes.add(nc.node());
          }
        }
        labels.dispose();
      }
      embedder.dispose();
      joinPieces(graph, planarInfo, edges);
      // Removed only now, since the joined paths are read from pieces that run through these
      // nodes.
      for (NodeCursor nc = labelNodes.nodes(); nc.ok(); nc.next()) {
        graph.removeNode(nc.node());
      }
    }
    // one loop after the other, so that each counts the loops placed before it
    for (EdgeCursor ec = loops.edges(); ec.ok(); ec.next()) {
      graph.unhide(ec.edge());
      // Unhidden first: loop() reads the node's edges and skips only this one.
      graph.setPath(ec.edge(), loop(graph, ec.edge(), gridSpacing));
    }
  }

  /**
   * Puts each edge that crossings split back with the joined path of its pieces (a crossing where
   * the path goes straight on is no bend), then removes the pieces and the crossing nodes.
   */
  private static void joinPieces(LayoutGraph graph, PlanarInformation planarInfo, EdgeList edges) {
    for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // An edge still in the graph was never split, and its own path stands.
      if (graph.contains(e)) {
        continue;
      }
      List points = new ArrayList();
      // Copied, since the pieces are removed below.
      EdgeList pieces = new EdgeList(planarInfo.getCurrentPath(e));
      for (EdgeCursor pc = pieces.edges(); pc.ok(); pc.next()) {
        List path = graph.getPathList(pc.edge());
        // A later piece starts where the one before ends (the crossing), so its first point is
        // skipped. Example: (0,0)-(10,0) and (10,0)-(20,0) give (0,0),(20,0).
        for (int j = points.isEmpty() ? 0 : 1; j < path.size(); j++) {
          addTurn(points, (YPoint) path.get(j));
        }
      }
      for (EdgeCursor pc = pieces.edges(); pc.ok(); pc.next()) {
        // A piece that is already gone is not removed again.
        if (graph.contains(pc.edge())) {
          graph.removeEdge(pc.edge());
        }
      }
      graph.reInsertEdge(e);
      graph.setPath(e, points);
    }
    NodeList crossings = new NodeList();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      // Every node that is not an original vertex goes: crossings and any other node the
      // planarization added.
      if (!planarInfo.isVertex(nc.node())) {
        crossings.add(nc.node());
      }
    }
    for (NodeCursor nc = crossings.nodes(); nc.ok(); nc.next()) {
      graph.removeNode(nc.node());
    }
  }

  /** Adds a point of a route, dropping the previous one where the route goes straight on. */
  public static void addTurn(List points, YPoint p) {
    // With fewer than two points, the new one is only appended.
    int n = points.size();
    if (n >= 2) {
      YPoint a = (YPoint) points.get(n - 2), b = (YPoint) points.get(n - 1);
      // For three points on one line the middle one is dropped: (0,0),(0,5), then (0,9), gives
      // (0,0),(0,9). A route turning back along the line collapses too: (0,0),(0,5), then (0,2),
      // gives (0,0),(0,2).
      if ((a.x == b.x && b.x == p.x) || (a.y == b.y && b.y == p.y)) {
        points.remove(n - 1);
      }
    }
    points.add(p);
  }

  /** The directions of a path's segments as symbols (see {@link EdgeDirection#valueOf(char)}). */
  private static String directions(List path) {
    StringBuffer symbols = new StringBuffer();
    for (int i = 1; i < path.size(); i++) {
      YPoint p = (YPoint) path.get(i - 1), q = (YPoint) path.get(i);
      // Zero-length steps give no symbol.
      if (!p.equals(q)) {
        // A slanted step goes by its larger offset, and a tie counts as horizontal: (0,0) to (3,3)
        // reads '>'.
        symbols.append(Math.abs(q.x - p.x) >= Math.abs(q.y - p.y) ? (q.x > p.x ? '>' : '<') : (q.y > p.y ? '_' : '^'));
      }
    }
    // An empty path, a single point or only repeated points read ">".
    return symbols.length() > 0 ? symbols.toString() : ">";
  }

  /**
   * A loop out of and back into the side of the node where the fewest edges leave, of those the one
   * with the fewest loops placed before: a loop nests around others rather than cross an edge.
   */
  private static List loop(LayoutGraph graph, Edge e, double g) {
    // A self loop, so source and target are both v.
    Node v = e.source();
    YPoint c = graph.getCenter(v);
    // Sides by index: 0 is +x, 1 is +y, 2 is -x, 3 is -y.
    int[] used = new int[4], loopEnds = new int[4];
    for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
      if (ec.edge() != e) {
        List path = graph.getPathList(ec.edge());
        // The point next to v on the edge. A placed self loop is met twice among v's edges and
        // counts 2 on its side, hence k = loopEnds / 2 below.
        YPoint p = (YPoint) path.get(ec.edge().source() == v ? 1 : path.size() - 2);
        // the side the point lies most off the centre: a loop's bends lie a little aside too
        int at = Math.abs(p.x - c.x) >= Math.abs(p.y - c.y) ? (p.x > c.x ? 0 : 2) : (p.y > c.y ? 1 : 3);
        used[at]++;
        loopEnds[at] += ec.edge().isSelfLoop() ? 1 : 0;
      }
    }
    int side = 0;
    for (int i = 1; i < 4; i++) {
      int edges = used[i] - loopEnds[i], fewest = used[side] - loopEnds[side];
      // Fewest non-loop edges wins, then fewest loops, then the lower index, so side 0 wins a full
      // tie.
      side = edges < fewest || edges == fewest && loopEnds[i] < loopEnds[side] ? i : side;
    }
    // the side's direction and the one across it; the loop leaves and enters through the side, a
    // quarter grid (at most a third of the side) from its middle, and reaches half a grid out, into
    // the room between the grid's cells; from a node larger than its cell, half that distance
    // beyond the side; around the k loops the side has already, a quarter grid further out and
    // wider (up to half as wide again)
    double sx = side == 0 ? 1 : side == 2 ? -1 : 0, sy = side == 1 ? 1 : side == 3 ? -1 : 0;
    double along = sx != 0 ? graph.getWidth(v) : graph.getHeight(v);
    int k = loopEnds[side] / 2;
    // Example with g = 25 and a 30 by 30 node: k = 0 gives q = 6.25 and r = 18.125, which is 3.125
    // beyond the side. With one loop there already, q = 7.8125 and r = 25.15625.
    double q = Math.min(g / 4, (sx != 0 ? graph.getHeight(v) : graph.getWidth(v)) / 3) * (1 + k / (2.0 * (k + 1)));
    // If the node is less than g along this direction, r = g / 2 (12.5 for g = 25).
    double r = (along < g ? g / 2 : (along + q) / 2) + k * g / 4;
    List points = new ArrayList();
    // The first and last points lie q off the centre, on either side of the line through the
    // centre towards the side; (sx, sy) turned a quarter turn gives that offset.
    points.add(new YPoint(c.x - sy * q, c.y + sx * q));
    points.add(new YPoint(c.x + sx * r - sy * q, c.y + sy * r + sx * q));
    points.add(new YPoint(c.x + sx * r + sy * q, c.y + sy * r - sx * q));
    points.add(new YPoint(c.x + sy * q, c.y - sx * q));
    return points;
  }
}
