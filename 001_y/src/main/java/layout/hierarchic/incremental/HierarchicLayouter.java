package layout.hierarchic.incremental;

import java.util.ArrayList;
import java.util.List;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.geom.LineSegment;
import y.geom.YPoint;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LabelLayoutData;
import y.layout.LabelLayoutKeys;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.NodeHalo;
import y.layout.OrientationLayouter;
import y.layout.PortCandidateSet;
import y.layout.PortConstraint;
import y.layout.PreferredPlacementDescriptor;
import y.layout.hierarchic.ConstraintLayerer;
import y.layout.hierarchic.IncrementalHierarchicLayouter;
import y.util.DataProviderAdapter;
import y.util.Maps;

/**
 * The hierarchic layouter: assigns layers (honouring the layer constraints of a
 * {@link LayerConstraintFactory}), makes every edge point downward, splits long edges at the layers
 * between, orders each layer (honouring the sequence constraints of a
 * {@link SequenceConstraintFactory}), places the nodes (swim lanes side by side) and routes the
 * edges downward through the layers; reversed edges are restored afterwards. Each step is one of
 * the stages of this package.
 */
public class HierarchicLayouter extends CanonicMultiStageLayouter {
  /** Node to its {@link IncrementalHint}. */
  public static final Object INCREMENTAL_NODES_DPKEY = "layout.hierarchic.incremental.HierarchicLayouter.INCREMENTAL_NODES_DPKEY";
  /** Graph to its {@link SequenceConstraints}. */
  public static final Object SEQUENCE_CONSTRAINTS_DPKEY = "layout.hierarchic.incremental.HierarchicLayouter.SEQUENCE_CONSTRAINTS_DPKEY";
  /** Node to its {@link SwimLaneDescriptor}. */
  public static final Object SWIMLANE_DESCRIPTOR_DPKEY = "layout.hierarchic.incremental.HierarchicLayouter.SWIMLANE_DESCRIPTOR_DPKEY";
  /** Edge to its thickness (a double; 0 where none is given): its ports keep that much more room. */
  public static final Object EDGE_THICKNESS_DPKEY = "layout.hierarchic.incremental.HierarchicLayouter.EDGE_THICKNESS_DPKEY";
  /** Graph to its {@link GroupingSupport}. */
  public static final Object GROUPING_SUPPORT_DPKEY = "layout.hierarchic.incremental.HierarchicLayouter.GROUPING_SUPPORT_DPKEY";
  public static final String REVERSED_EDGE_GROUP_PREFIX = "HierarchicLayouter.REVERSED_EDGE_GROUP_PREFIX";

  // Obfuscator predicates: always false.
  static boolean alternateFlow;
  static boolean earlyExit;
  static boolean debug;
  static boolean guardFlag;
  static boolean z;

  /**
   * Defaults are the constraint-aware layerer and the barycenter-based sequencer.
   */
  private Layerer layerer = new ConstraintAwareLayerer();
  private Sequencer sequencer = new DefaultSequencer();
  private static final double GROUP_INSET = 10;
  private static final double LABEL_GAP = 2;

  private final EdgeLayoutDescriptor edgeLayoutDescriptor = new EdgeLayoutDescriptor();
  /**
   * Layer gap 40 and node gap 20 unless set.
   */
  private double minimalLayerDistance = 40;
  private double minimalNodeDistance = 20;

  public Layerer getLayerer() {
    return layerer;
  }

  public void setLayerer(Layerer layerer) {
    this.layerer = layerer;
  }

  public Sequencer getSequencer() {
    return sequencer;
  }

  public void setSequencer(Sequencer sequencer) {
    this.sequencer = sequencer;
  }

  /** The drawing settings of the edges (segment lengths, distances, routing style). */
  public EdgeLayoutDescriptor getEdgeLayoutDescriptor() {
    return edgeLayoutDescriptor;
  }

  public void setMinimalLayerDistance(double d) {
    this.minimalLayerDistance = d;
  }

  public void setMinimalNodeDistance(double d) {
    this.minimalNodeDistance = d;
  }

  /**
   * Creates a factory for layer constraints on the nodes of the given graph (by their
   * {@link Layouter#NODE_ID_DPKEY} ids, else the nodes themselves); the next layout honours them.
   */
  public LayerConstraintFactory createLayerConstraintFactory(y.base.Graph graph) {
    return new HierarchicConstraintFactory(graph);
  }

  /**
   * Creates a factory for sequence constraints (one node before another in its layer, a node
   * first or last) on the nodes of the given graph, by their {@link Layouter#NODE_ID_DPKEY} ids,
   * else the nodes themselves; the next layout honours them.
   */
  public SequenceConstraintFactory createSequenceConstraintFactory(y.base.Graph graph) {
    return new DefaultSequenceConstraintFactory(graph);
  }

  protected boolean canLayoutCore(LayoutGraph graph) {
    return true;
  }

  protected void doLayoutCore(LayoutGraph graph) {
    // Hashed maps, so the nodes and edges the stages create later can get data too.
    final NodeMap nodeData = Maps.createHashedNodeMap();
    final EdgeMap edgeData = Maps.createHashedEdgeMap();
    DataProvider laneDp = graph.getDataProvider(SWIMLANE_DESCRIPTOR_DPKEY);
    DataProvider hintDp = graph.getDataProvider(INCREMENTAL_NODES_DPKEY);
    EdgeLayoutDescriptor eld = edgeLayoutDescriptor;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      nodeData.set(n, new NodeDataContainer.HaloNodeData(new NodeLayoutDescriptor(),
          laneDp == null ? null : (SwimLaneDescriptor) laneDp.get(n),
          hintDp == null ? null : (IncrementalHint) hintDp.get(n), NodeHalo.getHalo(graph, n)));
    }
    DataProvider thickness = graph.getDataProvider(EDGE_THICKNESS_DPKEY);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      // Thickness is 0 where no provider is given. Every edge shares the one edge layout
      // descriptor of this layouter.
      edgeData.set(ec.edge(), new EdgeDataWrappers.BaseEdgeData(eld, thickness == null ? 0 : thickness.getDouble(ec.edge()), null, null, 1, 0));
    }
    final LayoutDataProvider ldp = new LayoutDataProvider() {
      public NodeData getNodeData(Node node) {
        return (NodeData) nodeData.get(node);
      }

      public EdgeData getEdgeData(Edge edge) {
        return (EdgeData) edgeData.get(edge);
      }
    };
    // Built before any node is hidden, so it sees every group and member.
    final GroupingSupport groupingSupport = new GroupingSupport(graph, ldp);
    final SequenceConstraints sequenceConstraints = SequenceConstraints.forGraph(graph);
    // Both providers are removed in the finally block, whether the layout succeeds or throws.
    graph.addDataProvider(GROUPING_SUPPORT_DPKEY, new DataProviderAdapter() {
      public Object get(Object dataHolder) {
        return groupingSupport;
      }
    });
    graph.addDataProvider(SEQUENCE_CONSTRAINTS_DPKEY, new DataProviderAdapter() {
      public Object get(Object dataHolder) {
        return sequenceConstraints;
      }
    });
    // Alternative group bounds and edge paths, given as drawn, are turned into the top-to-bottom
    // frame of the core.
    OrientationProviderSwitch orientationSwitch = new OrientationProviderSwitch();
    // Only an OrientationLayouter gives the orientation and mirror mask the switch needs.
    if (isOrientationLayouterEnabled() && getOrientationLayouter() instanceof OrientationLayouter) {
      OrientationLayouter orientation = (OrientationLayouter) getOrientationLayouter();
      orientationSwitch.installProviders(graph, orientation.getOrientation(), orientation.getMirrorMask());
    }
    try {
      DefaultLayers layers = new DefaultLayers(nodeData);
      DefaultItemFactory itemFactory = new DefaultItemFactory(graph, ldp, nodeData, edgeData);
      NodeMap restored = Maps.createHashedNodeMap();
      EdgeDirectionReverser reverser = new EdgeDirectionReverser();
      // Leaves at undirected edges are hidden while the layers are built, then put beside, above
      // or below their neighbour.
      IncrementalLayerAssigner layerAssigner = new IncrementalLayerAssigner(reverser, groupingSupport, ldp, graph);
      layerAssigner.hideSameLayerLeaves(graph, hintDp);
      // The layer constraints of a group's members act through the group node while layering.
      final DataProvider ids = nodeIds(graph);
      IncrementalConstraintHandler constraintHandler = new IncrementalConstraintHandler();
      // For a group node this gives its members' ids and the members themselves; for other nodes
      // it gives null.
      constraintHandler.prepare(graph, new DataProviderAdapter() {
        public Object get(Object node) {
          GroupNodeInfo info = groupingSupport.getGroupNodeInfo((Node) node);
          if (info == null) {
            return null;
          }
          ArrayList memberIds = new ArrayList();
          for (NodeCursor nc = info.nodes.nodes(); nc.ok(); nc.next()) {
            memberIds.add(ids.get(nc.node()));
          }
          return new Object[]{memberIds, info.nodes};
        }
      }, true);
      new IncrementalLayerer(this, new RestoredNodesLayerer(restored), hintDp, restored, true, (byte) 18)
          .assignLayers(graph, layers, ldp);
      // Restored right after layering, so a group stands for its members only while the layers are
      // assigned.
      constraintHandler.restore(graph);
      // Group nodes stand in no layer: they are hidden while the layers are ordered and placed.
      groupingSupport.hideGroupNodes();
      new IncrementalGroupLayerer().layerIncrementally(graph, layers, ldp);
      layerAssigner.insertAndAssignLayers(graph, layers);
      SameLayerEdgeRegistrar sameLayerEdges = new SameLayerEdgeRegistrar(ldp);
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        sameLayerEdges.register(graph, ec.edge());
      }
      reverser.normalizeEdges(graph, ldp);
      // The spline edges are marked while the long edges are still whole.
      SwimLaneAssigner swimLanes = new SwimLaneAssigner();
      HierarchicSplineRouter splineRouter = new HierarchicSplineRouter(graph, ldp);
      GraphIndexer labelIndex = GraphIndexer.index(graph);
      splineRouter.setClusterState(createClusterState(null, labelIndex));
      splineRouter.setSegmentRegistry(labelIndex);
      splineRouter.setSwimLaneModel(swimLanes);
      splineRouter.setDistanceCalculator(new DefaultDrawingDistanceCalculator());
      splineRouter.prepare();
      LongEdgeRouter longEdgeRouter = new LongEdgeRouter();
      // Long edges are split before port constraints and sequencing, so both of these see the bend
      // nodes and edge pieces as well.
      longEdgeRouter.routeLongEdges(graph, layers, ldp, itemFactory);
      // Edge ends at nodes with port candidates take the constraint of their best candidate.
      EdgePortConstraintAssigner portConstraints = new EdgePortConstraintAssigner((byte) 0, 0, ldp,
          graph.getDataProvider(PortCandidateSet.NODE_DP_KEY));
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        portConstraints.assignPortConstraints(ec.edge(), graph, itemFactory);
      }

      sequencer.sequenceNodeLayers(graph, layers, ldp, itemFactory);
      layerAssigner.placeSameLayerNodes(graph, layers, sameLayerEdges);
      placeNodes(graph, layers, ldp, swimLanes);
      // Bends are cleared. A same-layer edge keeps its ports at the node centres, since
      // assignPorts leaves it out.
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        int ls = ldp.getNodeData(e.source()).getLayer(), lt = ldp.getNodeData(e.target()).getLayer();
        graph.setPoints(e, new YList());
        if (ls == lt) {
          graph.setSourcePointRel(e, YPoint.ORIGIN);
          graph.setTargetPointRel(e, YPoint.ORIGIN);
        }
      }
      // Needs the final node positions from placeNodes; clearLayers then starts from the ports set
      // here.
      assignPorts(graph, ldp, minimalNodeDistance);
      clearLayers(graph, layers, ldp);
      longEdgeRouter.restoreEdgePaths(graph, ldp, splineRouter);
      List endLabels = placeEndLabels(graph, ldp, labelIndex);
      placeSameLayerLabels(graph, ldp, labelIndex, nodeData);
      splineRouter.route();
      splineRouter.restoreRoutingStyles();
      // Directions are restored only after routing, which runs on the downward edges.
      reverser.restoreEdgeDirections(graph, ldp);
      layerAssigner.reverseSameLayerEdges(graph);
      placePortLabels(graph, ldp);
      // Group nodes come back before placeGroupNodes sizes them over their members.
      groupingSupport.unhideGroupNodes();
      placeGroupNodes(graph, groupingSupport);
      // Runs last, so the end labels are made absolute at the final node centres.
      fixEndLabels(endLabels);
    } finally {
      // Runs even when a stage throws, so the graph keeps no providers of this layout.
      orientationSwitch.restoreProviders(graph);
      graph.removeDataProvider(GROUPING_SUPPORT_DPKEY);
      graph.removeDataProvider(SEQUENCE_CONSTRAINTS_DPKEY);
    }
  }

  /** Each node's {@link Layouter#NODE_ID_DPKEY} id, or the node itself where it has none. */
  static DataProvider nodeIds(LayoutGraph graph) {
    DataProvider ids = graph.getDataProvider(NODE_ID_DPKEY);
    // An absent id provider is replaced by one giving null for every node, so the adapter always
    // gets a provider.
    return new NodeIdAdapter(BpmnLaneHelper.get(graph), ids != null ? ids : new DataProviderAdapter() {
      public Object get(Object dataHolder) {
        return null;
      }
    });
  }

  /** The state that brackets temporary changes of the graph, over its captured state and label index. */
  ClusterState createClusterState(GraphStateCapture capture, GraphIndexer indexer) {
    return new ClusterState(capture, indexer);
  }

  /**
   * Puts layer i below layer i - 1, each node centred on its layer's middle line, the nodes of a
   * layer left to right in their order; swim lanes stand side by side, each as wide as its widest
   * layer.
   */
  private void placeNodes(LayoutGraph graph, Layers layers, LayoutDataProvider ldp, SwimLaneAssigner swimLanes) {
    swimLanes.assignSwimLanes(layers, ldp);
    swimLanes.orderNodesBySwimLane(graph, layers, ldp);
    // Index 0 holds nodes without a lane; lane k sits at index k + 1, as laneOf gives it.
    double[] laneWidth = new double[swimLanes.getLaneCount() + 1];
    for (int l = 0; l < layers.size(); l++) {
      double[] w = new double[laneWidth.length];
      for (NodeCursor nc = layers.getLayer(l).getList().nodes(); nc.ok(); nc.next()) {
        double[] reach = reach(graph, nc.node(), ldp);
        // Each node adds its reach both ways, the node distance, and the room its end labels need
        // up to the next node.
        w[laneOf(ldp, nc.node())] += reach[0] + reach[1] + minimalNodeDistance + endLabelRoom(graph, nc.node(), nc);
      }
      for (int i = 0; i < w.length; i++) {
        laneWidth[i] = Math.max(laneWidth[i], w[i]);
      }
    }
    // Lanes start after the width of the laneless nodes. For example, widths 30, 100 and 80 give
    // lane bounds starting at 30 and at 130.
    double lanePosition = laneWidth[0];
    for (int i = 1; i < laneWidth.length; i++) {
      swimLanes.getLaneDescriptor(i - 1).setComputedLaneBounds(lanePosition, laneWidth[i]);
      lanePosition += laneWidth[i];
    }
    double y = 0;
    for (int l = 0; l < layers.size(); l++) {
      double height = 0;
      for (NodeCursor nc = layers.getLayer(l).getList().nodes(); nc.ok(); nc.next()) {
        height = Math.max(height, graph.getHeight(nc.node()));
      }
      double[] x = new double[laneWidth.length];
      // Each lane starts where the previous lane's width ends, the same in every layer.
      for (int i = 1; i < x.length; i++) {
        x[i] = x[i - 1] + laneWidth[i - 1];
      }
      for (NodeCursor nc = layers.getLayer(l).getList().nodes(); nc.ok(); nc.next()) {
        Node n = nc.node();
        int lane = laneOf(ldp, n);
        double[] reach = reach(graph, n, ldp);
        if (ldp.getNodeData(n).getType() == 1) {
          // A long edge's bend node spans its layer: the edge passes the layer upright, at its place.
          graph.setSize(n, graph.getWidth(n), height);
        }
        // The left reach moves the centre right; for example, reach 15 at lane start 30 puts the
        // centre at 45.
        graph.setCenter(n, x[lane] + reach[0], y + height / 2);
        x[lane] += reach[0] + reach[1] + minimalNodeDistance + endLabelRoom(graph, n, nc);
      }
      // Each layer is as tall as its tallest node, and the next layer starts the layer distance
      // below it.
      y += height + minimalLayerDistance;
    }
  }

  /** Gives each group node the bounds of its contents, with an inset, inner groups first. */
  private static void placeGroupNodes(LayoutGraph graph, final GroupingSupport groupingSupport) {
    NodeList groups = new NodeList(groupingSupport.getGroupNodes().nodes());
    // Fewer members first. An inner group holds fewer descendants than the group around it, so it
    // is sized first.
    groups.sort(new java.util.Comparator() {
      public int compare(Object a, Object b) {
        return groupingSupport.getGroupNodeInfo((Node) a).nodes.size() - groupingSupport.getGroupNodeInfo((Node) b).nodes.size();
      }
    });
    for (NodeCursor nc = groups.nodes(); nc.ok(); nc.next()) {
      GroupNodeInfo info = groupingSupport.getGroupNodeInfo(nc.node());
      java.awt.geom.Rectangle2D box = null;
      for (NodeCursor mc = info.nodes.nodes(); mc.ok(); mc.next()) {
        // Members the graph no longer holds are skipped; an inner group counts with the bounds it
        // has already been given.
        if (!graph.contains(mc.node())) {
          continue;
        }
        y.geom.YRectangle r = graph.getRectangle(mc.node());
        java.awt.geom.Rectangle2D member = new java.awt.geom.Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
        box = box == null ? member : box.createUnion(member);
      }
      // A group with no member in the graph keeps its bounds.
      if (box != null) {
        // For example, contents at (100, 50) sized 80 x 40 give the group (90, 40) sized 100 x 60.
        graph.setLocation(nc.node(), box.getX() - GROUP_INSET, box.getY() - GROUP_INSET);
        graph.setSize(nc.node(), box.getWidth() + 2 * GROUP_INSET, box.getHeight() + 2 * GROUP_INSET);
      }
    }
  }

  /**
   * How far a node reaches left (index 0) and right (1) of its centre: half its width, or as far
   * as the outermost port of its edges lies outside ({@link SameLayerSpacing#getExtremePortOffset}).
   */
  private static double[] reach(LayoutGraph graph, Node n, LayoutDataProvider ldp) {
    double half = graph.getWidth(n) / 2;
    double min = Math.min(SameLayerSpacing.getExtremePortOffset(n, graph, true, ldp, true),
        SameLayerSpacing.getExtremePortOffset(n, graph, false, ldp, true));
    double max = Math.max(SameLayerSpacing.getExtremePortOffset(n, graph, true, ldp, false),
        SameLayerSpacing.getExtremePortOffset(n, graph, false, ldp, false));
    // A port outside the node widens the reach. For example, width 40 with a port at -30 gives a
    // left reach of 30 and a right reach of 20.
    return new double[]{Math.max(half, -min), Math.max(half, max)};
  }

  /**
   * The room the end labels of the same-layer edges between a node and the next one of its layer
   * need: their widths with the label spacing and a margin on either side, as
   * {@link NodeLabelCluster} looks for it.
   */
  private static double endLabelRoom(LayoutGraph graph, Node n, NodeCursor layerCursor) {
    // The shared cursor moves to the next node and back, so the caller's loop stays where it was;
    // at the layer's end it stays on the last node.
    layerCursor.next();
    Node next = layerCursor.ok() ? layerCursor.node() : null;
    if (next != null) {
      layerCursor.prev();
    } else {
      layerCursor.toLast();
    }
    DataProvider labels = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
    double room = 0;
    // Only edges between the node and its next neighbour count. There are none for the last node,
    // or when no label provider exists.
    for (EdgeCursor ec = n.edges(); ec.ok() && next != null && labels != null; ec.next()) {
      LabelLayoutData[] lds = ec.edge().opposite(n) == next ? (LabelLayoutData[]) labels.get(ec.edge()) : null;
      for (int i = 0; lds != null && i < lds.length; i++) {
        if (isEndLabel(lds[i].getPreferredPlacementDescriptor())) {
          // For example, two end labels 30 and 20 wide give 30 + 10 + 20 + 10 + 10 = 80.
          room += lds[i].getWidth() + 10;
        }
      }
    }
    return room == 0 ? 0 : room + 10;
  }

  /** Whether the label prefers the source or target end of its edge, not a port. */
  private static boolean isEndLabel(PreferredPlacementDescriptor ppd) {
    return (ppd.isAtSource() || ppd.isAtTarget()) && !ppd.isAtSourcePort() && !ppd.isAtTargetPort();
  }

  /**
   * Puts the labels that prefer an end of an edge between layers beside the edge's first or last
   * segment, just outside the node: an {@link EdgeLabelPlacement} for each end, in the label
   * index, where the spline router finds them. Their locations stay relative to the node's centre
   * until {@link #fixEndLabels} makes them absolute.
   */
  private static List placeEndLabels(LayoutGraph graph, LayoutDataProvider ldp, GraphIndexer index) {
    List placements = new ArrayList();
    DataProvider labels = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
    for (EdgeCursor ec = graph.edges(); ec.ok() && labels != null; ec.next()) {
      Edge e = ec.edge();
      LabelLayoutData[] lds = (LabelLayoutData[]) labels.get(e);
      // Same-layer edges are left to placeSameLayerLabels.
      if (lds == null || ldp.getNodeData(e.source()).getLayer() == ldp.getNodeData(e.target()).getLayer()) {
        continue;
      }
      EdgeLabelPlacement[] ends = new EdgeLabelPlacement[2];
      for (int i = 0; i < lds.length; i++) {
        PreferredPlacementDescriptor ppd = lds[i].getPreferredPlacementDescriptor();
        if (isEndLabel(ppd)) {
          // A reversed edge runs from its target now: a label at its source stands at the present target.
          int end = ppd.isAtSource() != ldp.getEdgeData(e).isReversed() ? 0 : 1;
          // All labels at one end share one placement.
          if (ends[end] == null) {
            ends[end] = new EdgeLabelPlacement(null, end == 0 ? e.source() : e.target(), e, graph, ldp, end == 0);
          }
          ends[end].addLabel(lds[i]);
        }
      }
      for (int end = 0; end < 2; end++) {
        if (ends[end] != null) {
          // The source end takes side 2 (below) and the target end side 0 (above), as edges run
          // downward here; a port on the left or right side overrides that.
          placeBeside(graph, ends[end], end == 0 ? graph.getSourcePointAbs(e) : graph.getTargetPointAbs(e), end == 0 ? 2 : 0);
          ends[end].addTo(index);
          placements.add(ends[end]);
        }
      }
    }
    return placements;
  }

  /**
   * Puts the labels of a placement next to the port, outside the node: above (side 0) or below
   * (side 2) it for a port on the top or bottom side, left (3) or right (1) of one on a side.
   */
  private static void placeBeside(LayoutGraph graph, EdgeLabelPlacement placement, YPoint port, int verticalSide) {
    Node n = placement.getNode();
    y.geom.YRectangle box = graph.getRectangle(n);
    // A port strictly between the top and bottom, at or beyond the left or right border, counts as
    // a side port.
    boolean onSide = port.y > box.y && port.y < box.y + box.height && (port.x <= box.x || port.x >= box.x + box.width);
    placement.setSide((byte) (!onSide ? verticalSide : port.x <= box.x ? 3 : 1));
    switch (placement.getSide()) {
      case 0:
        // Above the node: the labels' lower edge sits LABEL_GAP (2) above the node's top.
        placement.setPosition(port.x - placement.getLeftOffset(), box.y - LABEL_GAP - placement.getBoundsHeight());
        break;
      case 2:
        placement.setPosition(port.x - placement.getLeftOffset(), box.y + box.height + LABEL_GAP);
        break;
      case 3:
        placement.setPosition(box.x - LABEL_GAP - placement.getBoundsWidth(), port.y - placement.getLeftOffset());
        break;
      default:
        placement.setPosition(box.x + box.width + LABEL_GAP, port.y - placement.getLeftOffset());
    }
  }

  /** Makes the end-label locations, relative to their node's centre so far, absolute. */
  private static void fixEndLabels(List placements) {
    for (int i = 0; i < placements.size(); i++) {
      EdgeLabelPlacement placement = (EdgeLabelPlacement) placements.get(i);
      y.base.Graph graph = placement.getNode().getGraph();
      // The centre is read now, after the group nodes are placed and the edges routed.
      YPoint center = ((LayoutGraph) graph).getCenter(placement.getNode());
      for (java.util.Iterator it = placement.labelIterator(); it.hasNext(); ) {
        LabelLayoutData ld = (LabelLayoutData) it.next();
        ld.setLocation(ld.getX() + center.x, ld.getY() + center.y);
      }
      placement.restoreLabelOrientation();
    }
  }

  /**
   * Puts the end labels of each same-layer edge on the edge, in the first free stretch of its
   * layer's middle line from that end on: a {@link NodeLabelCluster} of the labels, anchored at a
   * node standing for the edge while it is placed; the nodes of the layer are what the stretch must
   * avoid. A reversed edge runs from its target now: its labels at the source start there.
   */
  private static void placeSameLayerLabels(LayoutGraph graph, LayoutDataProvider ldp, GraphIndexer index, NodeMap nodeData) {
    DataProvider labels = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
    for (EdgeCursor ec = graph.edges(); ec.ok() && labels != null; ec.next()) {
      Edge e = ec.edge();
      LabelLayoutData[] lds = (LabelLayoutData[]) labels.get(e);
      int layer = ldp.getNodeData(e.source()).getLayer();
      // Self-loops and edges between layers have no same-layer labels to place here.
      if (lds == null || e.isSelfLoop() || layer != ldp.getNodeData(e.target()).getLayer()) {
        continue;
      }
      List sites = new ArrayList();
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        // Nodes without data are skipped; each node of the layer adds its left and right border.
        if (ldp.getNodeData(nc.node()) != null && ldp.getNodeData(nc.node()).getLayer() == layer) {
          sites.add(new Double(graph.getX(nc.node())));
          sites.add(new Double(graph.getX(nc.node()) + graph.getWidth(nc.node())));
        }
      }
      double[] siteArray = new double[sites.size()];
      for (int i = 0; i < siteArray.length; i++) {
        siteArray[i] = ((Double) sites.get(i)).doubleValue();
      }
      // Sorted borders; for example, nodes at 0–40 and 100–160 give 0, 40, 100, 160.
      java.util.Arrays.sort(siteArray);
      for (int end = 0; end < 2; end++) {
        ArrayList endLabels = new ArrayList();
        for (int i = 0; i < lds.length; i++) {
          PreferredPlacementDescriptor ppd = lds[i].getPreferredPlacementDescriptor();
          // End 0 takes the labels at the source, and end 1 every other end label.
          if (isEndLabel(ppd) && (end == 0 ? ppd.isAtSource() : !ppd.isAtSource())) {
            endLabels.add(lds[i]);
          }
        }
        if (endLabels.isEmpty()) {
          continue;
        }
        // The anchor exists only while its cluster is placed; it is removed with its data right
        // after.
        Node anchor = graph.createNode();
        nodeData.set(anchor, new NodeDataContainer.EdgeOnlyData(e, null));
        index.setClusterLabels(anchor, endLabels);
        // A reversed edge swaps its ends: its source labels start at the present target.
        boolean fromSource = (end == 0) != ldp.getEdgeData(e).isReversed();
        NodeLabelCluster cluster = new NodeLabelCluster(anchor, ldp, graph.getSourcePointAbs(e), graph.getTargetPointAbs(e), fromSource, index, e);
        if (cluster.isPlaced() && cluster.findFreeSlot(siteArray)) {
          cluster.placeAt(graph.getCenterY(e.source()));
        }
        // Cleared before the anchor is removed, so no label list outlives its node.
        index.setClusterLabels(anchor, null);
        graph.removeNode(anchor);
        nodeData.set(anchor, null);
      }
    }
  }

  /**
   * Puts each edge label that prefers the edge's source or target port beside that port, just
   * outside the node (above a port on the top side, below one on the bottom side): a
   * {@link LabelPlacement} in the port's slot of the node's {@link LabelPlacement.NodePortSlots}.
   */
  private static void placePortLabels(LayoutGraph graph, LayoutDataProvider ldp) {
    DataProvider labels = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
    NodeMap slots = Maps.createHashedNodeMap();
    for (EdgeCursor ec = graph.edges(); ec.ok() && labels != null; ec.next()) {
      Edge e = ec.edge();
      LabelLayoutData[] lds = (LabelLayoutData[]) labels.get(e);
      for (int i = 0; lds != null && i < lds.length; i++) {
        // A label at both ports goes to the source port only.
        boolean atSource = lds[i].getPreferredPlacementDescriptor().isAtSourcePort();
        if (!atSource && !lds[i].getPreferredPlacementDescriptor().isAtTargetPort()) {
          continue;
        }
        Node n = atSource ? e.source() : e.target();
        LabelPlacement.NodePortSlots nodeSlots = (LabelPlacement.NodePortSlots) slots.get(n);
        if (nodeSlots == null) {
          // Each node gets one slot set, made at its first port label and shared by all its edges.
          slots.set(n, nodeSlots = LabelPlacement.createSlots(n, ldp, graph, LABEL_GAP));
        }
        LabelPlacement.PortSlot slot = nodeSlots.getSlot(e);
        // An edge without a slot at the node keeps its label where it is.
        if (slot != null) {
          LabelPlacement placement = new LabelPlacement(lds[i], false, slot, slot.getPosition(), e, graph);
          double portY = (atSource ? graph.getSourcePointRel(e) : graph.getTargetPointRel(e)).getY();
          // Above a port with negative relative y, below otherwise. For example, node height 40,
          // label height 10 and gap 2 give ±27.
          placement.setOffset((portY < 0 ? -1 : 1) * (graph.getHeight(n) / 2 + placement.getHeight() / 2 + LABEL_GAP));
          placement.placeLabel();
        }
      }
    }
  }

  /**
   * Spreads the ends of each node's edges to the layer above (below) over the middle slot of its
   * top (bottom) side, centred (closer together where the side is too short for the slot's
   * spacing), in the order of the far ends from left to right; an end with a
   * port constraint goes to the constraint's side, one with a strong constraint keeps its port. An
   * end on the left or right side is reached from the middle of the gap to the far end's layer,
   * along a line half the node distance beside the node, so that it passes no node of its layer.
   */
  private static void assignPorts(final LayoutGraph graph, LayoutDataProvider ldp, double nodeDistance) {
    GraphStateCapture state = GraphStateCapture.capture(graph);
    // For each layer index, the highest top and the lowest bottom of its nodes.
    java.util.Map tops = new java.util.HashMap(), bottoms = new java.util.HashMap();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Integer layer = Integer.valueOf(ldp.getNodeData(nc.node()).getLayer());
      double top = graph.getY(nc.node()), bottom = top + graph.getHeight(nc.node());
      tops.put(layer, Double.valueOf(tops.containsKey(layer) ? Math.min(top, ((Double) tops.get(layer)).doubleValue()) : top));
      bottoms.put(layer, Double.valueOf(bottoms.containsKey(layer) ? Math.max(bottom, ((Double) bottoms.get(layer)).doubleValue()) : bottom));
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      final Node n = nc.node();
      SlotProvider slots = new IncrementalNodeSlots(n, graph, state, ldp);
      for (int side = 0; side <= 3; side++) {
        EdgeList ends = new EdgeList();
        for (EdgeCursor ec = n.edges(); ec.ok(); ec.next()) {
          // Same-layer edges, and ends with a strong constraint (side -1), get no port here.
          if (ldp.getNodeData(ec.edge().opposite(n)).getLayer() != ldp.getNodeData(n).getLayer()
              && sideOf(ldp, ec.edge(), n) == side) {
            ends.add(ec.edge());
          }
        }
        final boolean across = side % 2 == 0;
        // Ordered by the far node's x on the top and bottom sides and by its y on the left and
        // right sides, so the ends do not cross.
        ends.sort(new java.util.Comparator() {
          public int compare(Object a, Object b) {
            Node na = ((Edge) a).opposite(n), nb = ((Edge) b).opposite(n);
            return across ? Double.compare(graph.getCenterX(na), graph.getCenterX(nb))
                : Double.compare(graph.getCenterY(na), graph.getCenterY(nb));
          }
        });
        if (ends.isEmpty()) {
          continue;
        }
        SlotDescriptor slot = slots.getMiddleSlot(side);
        for (EdgeCursor ec = ends.edges(); ec.ok(); ec.next()) {
          slot.appendEdge(ec.edge());
          slots.addEdge(ec.edge());
        }
        // Start at 0, so the end offset can be compared with the side's extent.
        slot.setStart(0);
        if (slot.getEndOffset() > slots.getExtent(side)) {
          // too many ends for the side at the usual spacing: they share the side evenly
          slot.setSpacing(slots.getExtent(side) / ends.size());
        }
        // Centres the ends; for example, extent 60 with ends spanning 20 starts at 20. The start
        // is never below 0.
        slot.setStart(Math.max(0, (slots.getExtent(side) - slot.getEndOffset()) / 2));
        for (EdgeCursor ec = ends.edges(); ec.ok(); ec.next()) {
          double offset = slot.advanceOffset();
          YPoint port = new YPoint(slot.getXAt(offset), slot.getYAt(offset));
          if (ec.edge().target() == n) {
            graph.setTargetPointAbs(ec.edge(), port);
          } else {
            graph.setSourcePointAbs(ec.edge(), port);
          }
          // Ends on the left or right side get two bends: out beside the node, then to the middle
          // of the layer gap.
          if (side % 2 == 1) {
            Integer layer = Integer.valueOf(ldp.getNodeData(n).getLayer());
            Integer far = Integer.valueOf(ldp.getNodeData(ec.edge().opposite(n)).getLayer());
            boolean above = far.intValue() < layer.intValue();
            // When the far end lies above, the bend is midway between the far layer's bottom and
            // this layer's top; for example, bottom 100 and top 140 give 120.
            double gap = above ? (((Double) bottoms.get(far)).doubleValue() + ((Double) tops.get(layer)).doubleValue()) / 2
                : (((Double) bottoms.get(layer)).doubleValue() + ((Double) tops.get(far)).doubleValue()) / 2;
            // Half the node distance outward; for example, 10 to the right of a right-side port at
            // node distance 20.
            double x = port.x + (side == 1 ? nodeDistance : -nodeDistance) / 2;
            YList points = graph.getPointList(ec.edge());
            // At the target the bends run from the gap in to the port; at the source they run from
            // the port out to the gap, which addFirst in reverse order gives.
            if (ec.edge().target() == n) {
              points.add(new YPoint(x, gap));
              points.add(new YPoint(x, port.y));
            } else {
              points.addFirst(new YPoint(x, gap));
              points.addFirst(new YPoint(x, port.y));
            }
            graph.setPoints(ec.edge(), points);
          }
        }
      }
    }
  }

  /**
   * Where an edge leaves the bottom (enters the top) of a node lower than its layer and would run
   * from there through another node of that layer, it first goes straight down (up) to the
   * layer's bottom (top), so that it passes the layer beside that layer's nodes.
   */
  private static void clearLayers(LayoutGraph graph, Layers layers, LayoutDataProvider ldp) {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      for (int end = 0; end < 2; end++) {
        Node n = end == 0 ? e.source() : e.target();
        int layer = ldp.getNodeData(n).getLayer();
        // Only the default end of a downward edge counts here: the bottom at the source and the
        // top at the target (2 - 2 * end).
        if (layer == ldp.getNodeData(e.opposite(n)).getLayer() || sideOf(ldp, e, n) != 2 - 2 * end) {
          continue;
        }
        YList path = graph.getPathList(e);
        YPoint port = (YPoint) (end == 0 ? path.first() : path.last());
        // The first segment out of the node runs from the port to the next point of the path.
        LineSegment first = new LineSegment(port, (YPoint) path.get(end == 0 ? 1 : path.size() - 2));
        double border = port.y;
        boolean crosses = false;
        for (NodeCursor nc = layers.getLayer(layer).getList().nodes(); nc.ok(); nc.next()) {
          Node m = nc.node();
          // Starts from the port's y, so the border never lies above the port at the source or
          // below it at the target.
          border = end == 0 ? Math.max(border, graph.getY(m) + graph.getHeight(m)) : Math.min(border, graph.getY(m));
          // Only real nodes (type 0) other than the end's own node count as in the way.
          crosses |= m != n && ldp.getNodeData(m).getType() == 0 && first.intersects(graph.getRectangle(m));
        }
        if (crosses) {
          YList points = graph.getPointList(e);
          if (end == 0) {
            // The new bend keeps the port's x, so the edge leaves straight down or enters straight
            // from above.
            points.addFirst(new YPoint(port.x, border));
          } else {
            points.add(new YPoint(port.x, border));
          }
          graph.setPoints(e, points);
        }
      }
    }
  }

  /** The side (0 top, 1 right, 2 bottom, 3 left) an edge end goes to; -1 where its port is fixed. */
  private static int sideOf(LayoutDataProvider ldp, Edge e, Node n) {
    PortConstraint pc = e.source() == n ? ldp.getEdgeData(e).getSPC() : ldp.getEdgeData(e).getTPC();
    if (pc != null && pc.isStrong()) {
      return -1;
    }
    if (pc == null || pc.getSide() == 0) {
      // With no constraint, or no side given, a downward edge enters at the top and leaves at the
      // bottom.
      return e.target() == n ? 0 : 2;
    }
    return pc.isAtNorth() ? 0 : pc.isAtEast() ? 1 : pc.isAtSouth() ? 2 : 3;
  }

  private static int laneOf(LayoutDataProvider ldp, Node n) {
    SwimLaneDescriptor sl = ldp.getNodeData(n).getSwimLaneDescriptor();
    // Shifted by one, so 0 means no lane.
    return sl == null ? 0 : sl.getComputedLaneIndex() + 1;
  }

  /**
   * How a node or edge enters an incremental layout; {@link #NONE} leaves it to the layerer.
   */
  public static class IncrementalHint {
    public static final IncrementalHint NONE = new IncrementalHint((byte) 1);

    final byte kind;

    IncrementalHint(byte kind) {
      this.kind = kind;
    }
  }

  /**
   * The nodes and edges hidden while the core layerer runs.
   */
  static class HiddenElements {
    final List hiddenNodes = new ArrayList();
    final List hiddenEdges = new ArrayList();
    final List deferredEdges = new ArrayList();
  }

  /**
   * The layers as a list; each node's data learns its layer and position.
   */
  static class DefaultLayers implements Layers {
    private final List list = new ArrayList();
    private final NodeMap nodeData;

    DefaultLayers(NodeMap nodeData) {
      this.nodeData = nodeData;
    }

    public int size() {
      return list.size();
    }

    public Layer getLayer(int index) {
      return (Layer) list.get(index);
    }

    /**
     * index may equal size() to append, as List.add allows.
     */
    public Layer insert(byte type, int index) {
      Layer layer = new DefaultLayer(this, type);
      list.add(index, layer);
      return layer;
    }

    public void remove(int index) {
      list.remove(index);
    }

    public Layers createInstance() {
      return new DefaultLayers(nodeData);
    }
  }

  static class DefaultLayer implements Layer {
    private final DefaultLayers owner;
    private final byte type;
    private final NodeList nodes = new NodeList();
    private y.layout.grid.RowDescriptor row;

    DefaultLayer(DefaultLayers owner, byte type) {
      this.owner = owner;
      this.type = type;
    }

    public NodeList getList() {
      return nodes;
    }

    public void add(Node node) {
      nodes.add(node);
      // Only IncrementalLayerData learns its layer and position; other data is left as it is.
      Object data = owner.nodeData.get(node);
      if (data instanceof IncrementalLayerData) {
        ((IncrementalLayerData) data).addLayer(this);
        ((IncrementalLayerData) data).setLayerIndex(nodes.size() - 1);
      }
    }

    public void remove(Node node) {
      nodes.remove(node);
      // Re-adding all the nodes renumbers the positions after the removed one.
      setNodeOrder(nodes);
    }

    public void remove() {
      owner.list.remove(this);
    }

    public byte getType() {
      return type;
    }

    public int getIndex() {
      // Gives -1 once the layer has been removed from its owner.
      return owner.list.indexOf(this);
    }

    public void setNodeOrder(y.base.YList order) {
      // The order may be this layer's own list, reordered in place.
      NodeList copy = new NodeList(order);
      nodes.clear();
      for (NodeCursor nc = copy.nodes(); nc.ok(); nc.next()) {
        add(nc.node());
      }
    }

    public y.layout.grid.RowDescriptor getRow() {
      return row;
    }

    public void setRow(y.layout.grid.RowDescriptor row) {
      this.row = row;
    }
  }

  /**
   * The default sequencing: the barycenter {@link LayerSorter} inside the node sequencer (blocks of
   * like leaves are ordered as one) and the layer sequencer (port groups at north or south ports
   * get layers of their own); the swim lanes are assigned once the layering is complete.
   */
  static class DefaultSequencer implements Sequencer, LayerPostProcessor {
    private final Sequencer stages = new IncrementalLayerSequencer(new IncrementalNodeSequencer(new LayerSorter(), false), this);
    private LayoutDataProvider ldp;

    public void sequenceNodeLayers(LayoutGraph graph, Layers layers, LayoutDataProvider ldp, ItemFactory itemFactory) {
      // Set before the stages run, since process reads it.
      this.ldp = ldp;
      stages.sequenceNodeLayers(graph, layers, ldp, itemFactory);
    }

    public void process(Layers layers) {
      new SwimLaneAssigner().assignSwimLanes(layers, ldp);
    }
  }

  /**
   * Creates the bend nodes, edge pieces and edge-group nodes the stages insert, each with its data;
   * the edge pieces carry the data of the edge they stand for.
   */
  static class DefaultItemFactory implements LayerItemFactory {
    private final LayoutGraph graph;
    private final LayoutDataProvider ldp;
    private final NodeMap nodeData;
    private final EdgeMap edgeData;

    DefaultItemFactory(LayoutGraph graph, LayoutDataProvider ldp, NodeMap nodeData, EdgeMap edgeData) {
      this.graph = graph;
      this.ldp = ldp;
      this.nodeData = nodeData;
      this.edgeData = edgeData;
    }

    public Node createBendNode(Layer layer, Edge edge, SwimLaneDescriptor lane) {
      Node bend = graph.createNode();
      // Bend nodes are 1 by 1; placeNodes stretches them to the layer height.
      graph.setSize(bend, 1, 1);
      nodeData.set(bend, new NodeDataContainer.EdgeOnlyData(edge, lane));
      layer.add(bend);
      return bend;
    }

    public Edge createDummyEdge(Node source, Node target, Edge original, boolean atSource, boolean atTarget) {
      Edge dummy = graph.createEdge(source, target);
      EdgeData data = new EdgeDataWrappers.EdgeCopyData(IncrementalHierarchicLayouter.getOriginalEdge(original, ldp), ldp.getEdgeData(original));
      // A piece takes the original port constraint only at an end it shares with the original
      // edge.
      if (atSource && ldp.getEdgeData(original).getSPC() != null) {
        data = ((PortAwareEdgeData) data).withPortConstraint(true, ldp.getEdgeData(original).getSPC());
      }
      if (atTarget && ldp.getEdgeData(original).getTPC() != null) {
        data = ((PortAwareEdgeData) data).withPortConstraint(false, ldp.getEdgeData(original).getTPC());
      }
      edgeData.set(dummy, data);
      return dummy;
    }

    public Node createEdgeGroupNode(Layer layer, Edge edge) {
      Node node = graph.createNode();
      graph.setSize(node, 1, 1);
      nodeData.set(node, new NodeDataContainer.NodeEdgeBasicData(null, edge, null));
      layer.add(node);
      return node;
    }

    public void setTemporaryPortConstraint(Edge edge, boolean atSource, PortConstraint constraint) {
      edgeData.set(edge, ((PortAwareEdgeData) ldp.getEdgeData(edge)).withPortConstraint(atSource, constraint));
    }

    public YList rerouteEdges(Layer layer, boolean below, Layer inserted, DataProvider filter) {
      YList infos = new YList();
      // Iterates copies, since changeEdge alters the node's edge lists inside the loop.
      for (NodeCursor nc = new NodeList(layer.getList()).nodes(); nc.ok(); nc.next()) {
        for (EdgeCursor ec = new EdgeList(below ? nc.node().outEdges() : nc.node().inEdges()).edges(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          Node far = e.opposite(nc.node());
          // Filtered edges, and edges whose far end lies in this layer or the inserted one, are
          // not rerouted.
          if (filter.getBool(e) || ldp.getNodeData(far).getLayer() == layer.getIndex()
              || ldp.getNodeData(far).getLayer() == inserted.getIndex()) {
            continue;
          }
          Node source = e.source(), target = e.target();
          Node dummy = createBendNode(inserted, e, ldp.getNodeData(nc.node()).getSwimLaneDescriptor());
          // The restore info keeps the old ends and data, so the split can be undone.
          infos.add(new EdgeRestoreInfo(e, source, target, edgeData, edgeData.get(e), dummy));
          // Below: the edge now ends at the bend, and a piece runs on to the old target. Above: a
          // piece runs from the old source to the bend, and the edge starts there.
          if (below) {
            createDummyEdge(dummy, target, e, false, true);
            graph.changeEdge(e, source, dummy);
          } else {
            createDummyEdge(source, dummy, e, true, false);
            graph.changeEdge(e, dummy, target);
          }
        }
      }
      return infos;
    }
  }

  /**
   * Puts each node restored after the core layering (flagged in the given map) one layer below
   * the deepest of its layered predecessors, in a new last layer where needed.
   */
  static class RestoredNodesLayerer implements Layerer {
    private final NodeMap restored;

    RestoredNodesLayerer(NodeMap restored) {
      this.restored = restored;
    }

    public void assignLayers(LayoutGraph graph, Layers layers, LayoutDataProvider ldp) {
      NodeList open = new NodeList();
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        if (restored.getBool(nc.node())) {
          open.add(nc.node());
        }
      }
      while (!open.isEmpty()) {
        // A node whose restored predecessors are all placed goes next; on a cycle the first one.
        Node n = open.firstNode();
        for (NodeCursor nc = open.nodes(); nc.ok(); nc.next()) {
          if (!hasOpenPredecessor(nc.node(), open)) {
            n = nc.node();
            break;
          }
        }
        open.remove(n);
        // Layer 0 for a node with no placed predecessor; self-loops never count.
        int layer = 0;
        for (EdgeCursor ec = n.inEdges(); ec.ok(); ec.next()) {
          if (!open.contains(ec.edge().source()) && ec.edge().source() != n) {
            // One layer below the deepest placed predecessor; predecessors in layers 2 and 5 give
            // 6.
            layer = Math.max(layer, ldp.getNodeData(ec.edge().source()).getLayer() + 1);
          }
        }
        // Appends layers until the chosen one exists; for example, 3 layers and target layer 4 add
        // two.
        while (layers.size() <= layer) {
          layers.insert((byte) 0, layers.size());
        }
        layers.getLayer(layer).add(n);
        restored.setBool(n, false);
      }
    }

    private static boolean hasOpenPredecessor(Node n, NodeList open) {
      for (EdgeCursor ec = n.inEdges(); ec.ok(); ec.next()) {
        if (open.contains(ec.edge().source()) && ec.edge().source() != n) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * The {@link ConstraintLayerer} over the constraints of the graph's {@link LayerConstraintFactory}
   * (the edges it turns are turned back; {@link EdgeDirectionReverser} turns them later); nodes
   * placed at the top go to a layer above all others, nodes placed at the bottom below all.
   */
  static class ConstraintAwareLayerer implements Layerer {
    public void assignLayers(LayoutGraph graph, Layers layers, LayoutDataProvider ldp) {
      Node[] nodes = graph.getNodeArray();
      DataProvider ids = nodeIds(graph);
      DataProvider memento = graph.getDataProvider(LayerConstraintFactory.LAYER_CONSTRAINTS_MEMENTO_DPKEY);
      // Without a memento there are no constraints, and only ConstraintLayerer's own layering
      // applies.
      DataMap constraints = memento == null ? null : (DataMap) memento.get(graph);
      ConstraintLayerer.ConstraintFactory cf = ConstraintLayerer.createConstraintFactory(graph);
      List tops = new ArrayList(), bottoms = new ArrayList();
      for (int i = 0; i < nodes.length && constraints != null; i++) {
        Object id = ids.get(nodes[i]);
        // Constraints are keyed by node id; a node without a list has none.
        YList list = (YList) constraints.get(id);
        for (YCursor c = list == null ? null : list.cursor(); c != null && c.ok(); c.next()) {
          DefaultLayerConstraint lc = (DefaultLayerConstraint) c.current();
          if (lc.type == 2) {
            tops.add(nodes[i]);
          } else if (lc.type == -2) {
            bottoms.add(nodes[i]);
          } else if (lc.type == 0) {
            cf.addPlaceNodeInSameLayerConstraint(lc.referenceId, id);
          } else if (lc.type == 1) {
            cf.addPlaceNodeBelowConstraint(lc.referenceId, id, lc.minDistance, lc.weight);
          } else {
            // Any other type, which is -1 among the DefaultLayerConstraint types, places the node
            // above.
            cf.addPlaceNodeAboveConstraint(lc.referenceId, id, lc.minDistance, lc.weight);
          }
        }
      }
      NodeMap layer = Maps.createHashedNodeMap();
      EdgeList reversed = new EdgeList();
      // count is the number of layers; reversed receives the edges the layerer turned.
      int count = new ConstraintLayerer().assignNodeLayer(graph, layer, reversed);
      cf.dispose();
      for (EdgeCursor ec = reversed.edges(); ec.ok(); ec.next()) {
        graph.reverseEdge(ec.edge());
      }
      // Top nodes go to layer -1, bottom ones to count; the layers are then counted from 0.
      int offset = tops.isEmpty() ? 0 : 1;
      // For example, 3 layers with both top and bottom nodes make 5: tops in 0, layered nodes in
      // 1–3, bottoms in 4.
      for (int i = 0, all = count + offset + (bottoms.isEmpty() ? 0 : 1); i < all; i++) {
        layers.insert((byte) 0, layers.size());
      }
      for (int i = 0; i < nodes.length; i++) {
        Node v = nodes[i];
        // A node marked both top and bottom goes to the top.
        layer.setInt(v, (tops.contains(v) ? -1 : bottoms.contains(v) ? count : layer.getInt(v)) + offset);
      }
      // Each layer starts in the order of the nodes as drawn.
      new NodeOrdering().sort(graph, nodes, layer);
      for (int i = 0; i < nodes.length; i++) {
        layers.getLayer(layer.getInt(nodes[i])).add(nodes[i]);
      }
    }
  }
}
