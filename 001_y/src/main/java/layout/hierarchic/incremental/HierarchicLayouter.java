package layout.hierarchic.incremental;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import y.geom.YPoint;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.PortConstraint;
import y.layout.hierarchic.IncrementalHierarchicLayouter;
import y.util.DataProviderAdapter;
import y.util.Maps;

/**
 * The hierarchic layouter: assigns layers (honouring the layer constraints of a
 * {@link LayerConstraintFactory}), makes every edge point downward, splits long edges at the layers
 * between, orders each layer, places the nodes (swim lanes side by side) and routes the edges
 * downward through the layers; reversed edges are restored afterwards.
 */
public class HierarchicLayouter extends CanonicMultiStageLayouter {
  /** Node to its {@link IncrementalHint}. */
  public static final Object INCREMENTAL_NODES_DPKEY = "layout.hierarchic.incremental.HierarchicLayouter.INCREMENTAL_NODES_DPKEY";
  /** Graph to its {@link SequenceConstraints}. */
  public static final Object SEQUENCE_CONSTRAINTS_DPKEY = "layout.hierarchic.incremental.HierarchicLayouter.SEQUENCE_CONSTRAINTS_DPKEY";
  /** Node to its {@link SwimLaneDescriptor}. */
  public static final Object SWIMLANE_DESCRIPTOR_DPKEY = "layout.hierarchic.incremental.HierarchicLayouter.SWIMLANE_DESCRIPTOR_DPKEY";
  /** Graph to its {@link GroupingSupport}. */
  public static final Object GROUPING_SUPPORT_DPKEY = "layout.hierarchic.incremental.HierarchicLayouter.GROUPING_SUPPORT_DPKEY";
  /** The grouping-support key under its other name. */
  static final Object svc = GROUPING_SUPPORT_DPKEY;
  public static final String REVERSED_EDGE_GROUP_PREFIX = "HierarchicLayouter.REVERSED_EDGE_GROUP_PREFIX";

  // Obfuscator predicates: always false.
  static boolean alternateFlow;
  static boolean earlyExit;
  static boolean debug;
  static boolean guardFlag;
  static boolean z;

  private Layerer layerer = new ConstraintAwareLayerer();
  private Sequencer sequencer = new DefaultSequencer();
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

  protected boolean canLayoutCore(LayoutGraph graph) {
    return true;
  }

  protected void doLayoutCore(LayoutGraph graph) {
    final NodeMap nodeData = Maps.createHashedNodeMap();
    final EdgeMap edgeData = Maps.createHashedEdgeMap();
    DataProvider laneDp = graph.getDataProvider(SWIMLANE_DESCRIPTOR_DPKEY);
    DataProvider hintDp = graph.getDataProvider(INCREMENTAL_NODES_DPKEY);
    EdgeLayoutDescriptor eld = new EdgeLayoutDescriptor();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      nodeData.set(n, new NodeDataContainer.TypedNodeData((byte) 0, new NodeLayoutDescriptor(),
          laneDp == null ? null : (SwimLaneDescriptor) laneDp.get(n),
          hintDp == null ? null : (IncrementalHint) hintDp.get(n)));
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      edgeData.set(ec.edge(), new EdgeDataWrappers.BaseEdgeData(eld, 0, null, null, 1, 0));
    }
    final LayoutDataProvider ldp = new LayoutDataProvider() {
      public NodeData getNodeData(Node node) {
        return (NodeData) nodeData.get(node);
      }

      public EdgeData getEdgeData(Edge edge) {
        return (EdgeData) edgeData.get(edge);
      }
    };
    final GroupingSupport groupingSupport = new GroupingSupport(graph, ldp);
    final SequenceConstraints sequenceConstraints = SequenceConstraints.forGraph(graph);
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
    try {
      DefaultLayers layers = new DefaultLayers(nodeData);
      DefaultItemFactory itemFactory = new DefaultItemFactory(graph, ldp, nodeData, edgeData);
      NodeMap restored = Maps.createHashedNodeMap();
      // The layer constraints of a group's members act through the group node while layering.
      final DataProvider ids = graph.getDataProvider(NODE_ID_DPKEY);
      IncrementalConstraintHandler constraintHandler = new IncrementalConstraintHandler();
      constraintHandler.prepare(graph, new DataProviderAdapter() {
        public Object get(Object node) {
          GroupNodeInfo info = groupingSupport.getGroupNodeInfo((Node) node);
          if (info == null) {
            return null;
          }
          ArrayList memberIds = new ArrayList();
          for (NodeCursor nc = info.nodes.nodes(); nc.ok(); nc.next()) {
            memberIds.add(ids == null || ids.get(nc.node()) == null ? nc.node() : ids.get(nc.node()));
          }
          return new Object[]{memberIds, info.nodes};
        }
      }, true);
      new IncrementalLayerer(this, new RestoredNodesLayerer(restored), hintDp, restored, true, (byte) 18)
          .assignLayers(graph, layers, ldp);
      constraintHandler.restore(graph);
      EdgeDirectionReverser reverser = new EdgeDirectionReverser();
      reverser.normalizeEdges(graph, ldp);
      LongEdgeRouter longEdgeRouter = new LongEdgeRouter();
      longEdgeRouter.routeLongEdges(graph, layers, ldp, itemFactory);

      sequencer.sequenceNodeLayers(graph, layers, ldp, itemFactory);
      SwimLaneAssigner swimLanes = new SwimLaneAssigner();

      HierarchicSplineRouter splineRouter = new HierarchicSplineRouter(graph, ldp);
      splineRouter.setClusterState(createClusterState(null, GraphIndexer.index(graph)));
      splineRouter.setSegmentRegistry(GraphIndexer.index(graph));
      splineRouter.setSwimLaneModel(swimLanes);
      splineRouter.setDistanceCalculator(new DefaultDrawingDistanceCalculator());
      splineRouter.prepare();
      placeNodes(graph, layers, ldp, swimLanes);
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        int ls = ldp.getNodeData(e.source()).getLayer(), lt = ldp.getNodeData(e.target()).getLayer();
        graph.setPoints(e, new YList());
        if (ls == lt) {
          graph.setSourcePointRel(e, YPoint.ORIGIN);
          graph.setTargetPointRel(e, YPoint.ORIGIN);
        }
      }
      assignPorts(graph, ldp);
      longEdgeRouter.restoreEdgePaths(graph, ldp, splineRouter);
      splineRouter.route();
      splineRouter.restoreRoutingStyles();
      reverser.restoreEdgeDirections(graph, ldp);
    } finally {
      graph.removeDataProvider(GROUPING_SUPPORT_DPKEY);
      graph.removeDataProvider(SEQUENCE_CONSTRAINTS_DPKEY);
    }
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
    double[] laneWidth = new double[swimLanes.getLaneCount() + 1];
    for (int l = 0; l < layers.size(); l++) {
      double[] w = new double[laneWidth.length];
      for (NodeCursor nc = layers.getLayer(l).getList().nodes(); nc.ok(); nc.next()) {
        w[laneOf(ldp, nc.node())] += graph.getWidth(nc.node()) + minimalNodeDistance;
      }
      for (int i = 0; i < w.length; i++) {
        laneWidth[i] = Math.max(laneWidth[i], w[i]);
      }
    }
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
      for (int i = 1; i < x.length; i++) {
        x[i] = x[i - 1] + laneWidth[i - 1];
      }
      for (NodeCursor nc = layers.getLayer(l).getList().nodes(); nc.ok(); nc.next()) {
        Node n = nc.node();
        int lane = laneOf(ldp, n);
        graph.setCenter(n, x[lane] + graph.getWidth(n) / 2, y + height / 2);
        x[lane] += graph.getWidth(n) + minimalNodeDistance;
      }
      y += height + minimalLayerDistance;
    }
  }

  /**
   * Spreads the ends of each node's edges to the layer above (below) over the middle slot of its
   * top (bottom) side, centred, in the order of the far ends from left to right.
   */
  private static void assignPorts(final LayoutGraph graph, LayoutDataProvider ldp) {
    GraphStateCapture state = GraphStateCapture.capture(graph);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      final Node n = nc.node();
      SlotProvider slots = new IncrementalNodeSlots(n, graph, state, ldp);
      for (int side = 0; side <= 2; side += 2) {
        EdgeList ends = new EdgeList();
        for (EdgeCursor ec = side == 0 ? n.inEdges() : n.outEdges(); ec.ok(); ec.next()) {
          if (ldp.getNodeData(ec.edge().opposite(n)).getLayer() != ldp.getNodeData(n).getLayer()) {
            ends.add(ec.edge());
          }
        }
        ends.sort(new java.util.Comparator() {
          public int compare(Object a, Object b) {
            return Double.compare(graph.getCenterX(((Edge) a).opposite(n)), graph.getCenterX(((Edge) b).opposite(n)));
          }
        });
        SlotDescriptor slot = slots.getMiddleSlot(side);
        for (EdgeCursor ec = ends.edges(); ec.ok(); ec.next()) {
          slot.appendEdge(ec.edge());
          slots.addEdge(ec.edge());
        }
        slot.setStart(0);
        slot.setStart(Math.max(0, (slots.getExtent(side) - slot.getEndOffset()) / 2));
        for (EdgeCursor ec = ends.edges(); ec.ok(); ec.next()) {
          double offset = slot.advanceOffset();
          YPoint port = new YPoint(slot.getXAt(offset), slot.getYAt(offset));
          if (side == 0) {
            graph.setTargetPointAbs(ec.edge(), port);
          } else {
            graph.setSourcePointAbs(ec.edge(), port);
          }
        }
      }
    }
  }

  private static int laneOf(LayoutDataProvider ldp, Node n) {
    SwimLaneDescriptor sl = ldp.getNodeData(n).getSwimLaneDescriptor();
    return sl == null ? 0 : sl.getComputedLaneIndex() + 1;
  }

  /**
   * How a node or edge enters an incremental layout; {@link #NONE} leaves it to the layerer.
   */
  public static class IncrementalHint {
    public static final IncrementalHint NONE = new IncrementalHint((byte) 1);

    final byte kind;
    final byte e;

    IncrementalHint(byte kind) {
      this.kind = kind;
      this.e = kind;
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
      Object data = owner.nodeData.get(node);
      if (data instanceof IncrementalLayerData) {
        ((IncrementalLayerData) data).addLayer(this);
        ((IncrementalLayerData) data).setLayerIndex(nodes.size() - 1);
      }
    }

    public void remove(Node node) {
      nodes.remove(node);
      setNodeOrder(nodes);
    }

    public void remove() {
      owner.list.remove(this);
    }

    public byte getType() {
      return type;
    }

    public int getIndex() {
      return owner.list.indexOf(this);
    }

    public void setNodeOrder(NodeList order) {
      // The order may be this layer's own list, reordered in place.
      NodeList copy = new NodeList(order.nodes());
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
      graph.setSize(bend, 1, 1);
      nodeData.set(bend, new NodeDataContainer.EdgeOnlyData(edge, lane));
      layer.add(bend);
      return bend;
    }

    public Edge createDummyEdge(Node source, Node target, Edge original, boolean atSource, boolean atTarget) {
      Edge dummy = graph.createEdge(source, target);
      EdgeData data = new EdgeDataWrappers.EdgeCopyData(IncrementalHierarchicLayouter.getOriginalEdge(original, ldp), ldp.getEdgeData(original));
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
      for (NodeCursor nc = new NodeList(layer.getList()).nodes(); nc.ok(); nc.next()) {
        for (EdgeCursor ec = new EdgeList(below ? nc.node().outEdges() : nc.node().inEdges()).edges(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          Node far = e.opposite(nc.node());
          if (filter.getBool(e) || ldp.getNodeData(far).getLayer() == layer.getIndex()
              || ldp.getNodeData(far).getLayer() == inserted.getIndex()) {
            continue;
          }
          Node source = e.source(), target = e.target();
          Node dummy = createBendNode(inserted, e, ldp.getNodeData(nc.node()).getSwimLaneDescriptor());
          infos.add(new EdgeRestoreInfo(e, source, target, edgeData, edgeData.get(e), dummy));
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
        int layer = 0;
        for (EdgeCursor ec = n.inEdges(); ec.ok(); ec.next()) {
          if (!open.contains(ec.edge().source()) && ec.edge().source() != n) {
            layer = Math.max(layer, ldp.getNodeData(ec.edge().source()).getLayer() + 1);
          }
        }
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
   * Longest-path layering over the graph with its back edges (found depth first) turned, nodes of a
   * same-layer constraint merged, below/above constraints kept as minimal distances, top and
   * bottom constraints applied last.
   */
  static class ConstraintAwareLayerer implements Layerer {
    public void assignLayers(LayoutGraph graph, Layers layers, LayoutDataProvider ldp) {
      Node[] nodes = graph.getNodeArray();
      int n = nodes.length;
      int[] rep = new int[graph.N()];
      for (int i = 0; i < n; i++) {
        rep[nodes[i].index()] = nodes[i].index();
      }
      // (from, to, distance): layer(to) >= layer(from) + distance
      List arcs = new ArrayList();
      boolean[] onStack = new boolean[graph.N()], done = new boolean[graph.N()];
      for (int i = 0; i < n; i++) {
        dfs(nodes[i], onStack, done, arcs);
      }
      DataProvider ids = graph.getDataProvider(Layouter.NODE_ID_DPKEY);
      DataProvider memento = graph.getDataProvider(LayerConstraintFactory.LAYER_CONSTRAINTS_MEMENTO_DPKEY);
      Map byId = new HashMap();
      for (int i = 0; i < n; i++) {
        byId.put(ids == null ? nodes[i] : ids.get(nodes[i]), nodes[i]);
      }
      List tops = new ArrayList(), bottoms = new ArrayList();
      DataMap constraints = memento == null ? null : (DataMap) memento.get(graph);
      if (constraints != null) {
        for (int i = 0; i < n; i++) {
          YList list = (YList) constraints.get(ids == null ? nodes[i] : ids.get(nodes[i]));
          for (YCursor c = list == null ? null : list.cursor(); c != null && c.ok(); c.next()) {
            DefaultLayerConstraint lc = (DefaultLayerConstraint) c.current();
            Node ref = (Node) byId.get(lc.referenceId);
            if (lc.type == 2) {
              tops.add(nodes[i]);
            } else if (lc.type == -2) {
              bottoms.add(nodes[i]);
            } else if (ref == null) {
              continue;
            } else if (lc.type == 0) {
              rep[find(rep, nodes[i].index())] = find(rep, ref.index());
            } else if (lc.type == 1) {
              arcs.add(new int[]{ref.index(), nodes[i].index(), lc.minDistance});
            } else {
              arcs.add(new int[]{nodes[i].index(), ref.index(), lc.minDistance});
            }
          }
        }
      }
      int[] layer = new int[graph.N()];
      // Relaxation; at most n rounds, so conflicting constraints end it too.
      for (int round = 0; round <= n; round++) {
        boolean changed = false;
        for (int a = 0; a < arcs.size(); a++) {
          int[] arc = (int[]) arcs.get(a);
          int from = find(rep, arc[0]), to = find(rep, arc[1]);
          if (from != to && layer[to] < layer[from] + arc[2]) {
            layer[to] = layer[from] + arc[2];
            changed = true;
          }
        }
        if (!changed) {
          break;
        }
      }
      int max = 0;
      for (int i = 0; i < n; i++) {
        max = Math.max(max, layer[find(rep, nodes[i].index())]);
      }
      int[] result = new int[graph.N()];
      for (int i = 0; i < n; i++) {
        Node v = nodes[i];
        result[v.index()] = tops.contains(v) ? -1 : bottoms.contains(v) ? max + 1 : layer[find(rep, v.index())];
      }
      // Top nodes go to layer -1, bottom ones to max + 1; the layers are then counted from 0.
      int offset = tops.isEmpty() ? 0 : 1;
      for (int i = 0, count = max + 1 + offset + (bottoms.isEmpty() ? 0 : 1); i < count; i++) {
        layers.insert((byte) 0, layers.size());
      }
      for (int i = 0; i < n; i++) {
        layers.getLayer(result[nodes[i].index()] + offset).add(nodes[i]);
      }
    }

    private static int find(int[] rep, int i) {
      while (rep[i] != i) {
        i = rep[i];
      }
      return i;
    }

    private static void dfs(Node v, boolean[] onStack, boolean[] done, List arcs) {
      if (done[v.index()]) {
        return;
      }
      done[v.index()] = true;
      onStack[v.index()] = true;
      for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
        Node w = ec.edge().target();
        if (onStack[w.index()]) {
          arcs.add(new int[]{w.index(), v.index(), 1});
        } else if (w != v) {
          arcs.add(new int[]{v.index(), w.index(), 1});
          dfs(w, onStack, done, arcs);
        }
      }
      onStack[v.index()] = false;
    }
  }
}
