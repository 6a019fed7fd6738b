package y.layout.tree;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import graph.algo.Trees;
import y.base.DataAcceptor;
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
import y.geom.BorderLine;
import y.geom.YPoint;
import y.layout.CanonicMultiStageLayouter;
import y.layout.EdgeLabelOrientationSupport;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.PortCandidate;
import y.layout.PortConstraintKeys;
import y.util.DataProviderAdapter;
import y.util.Maps;

/**
 * The tree layouter that runs a node placer per node, bottom-up, and places the subtrees.
 * <p>
 * Every node is first put with its centre at the origin. Then each node's placer, leaves first,
 * moves the subtree shapes of the node's children around the node's own shape and returns the
 * merged shape. Last, from the root down, each node is moved by the moves of its own shape and
 * by those its ancestors' shapes made after they took it in, and each edge gets the bends its
 * parent's placer gave it.
 * </p>
 */
public class GenericTreeLayouter extends CanonicMultiStageLayouter
{
  /** Node to whether it is the root to use. */
  public static final Object SELECTED_ROOT_DPKEY = "y.layout.tree.GenericTreeLayouter.SELECTED_ROOT_DPKEY";
  /** Node to the comparator that orders its children. */
  public static final Object CHILD_COMPARATOR_DPKEY = "y.layout.tree.GenericTreeLayouter.CHILD_COMPARATOR_DPKEY";
  /** Node to its multi-parent descriptor. */
  public static final Object MULTI_PARENT_DESCRIPTOR_DPKEY = "y.layout.tree.GenericTreeLayouter.MULTI_PARENT_DESCRIPTOR_DPKEY";
  /** Node to the node placer for its subtree. */
  public static final Object NODE_PLACER_DPKEY = "y.layout.tree.GenericTreeLayouter.NODE_PLACER_DPKEY";
  /** Node to the port assignment for its edges. */
  public static final Object PORT_ASSIGNMENT_DPKEY = "y.layout.tree.GenericTreeLayouter.PORT_ASSIGNMENT_DPKEY";

  private NodePlacer defaultNodePlacer = new SimpleNodePlacer();
  private PortAssignment defaultPortAssignment = new DefaultPortAssignment(DefaultPortAssignment.MODE_NONE);
  private DataMap nodePlacers;
  private DataMap childComparators;
  private EdgeMap sourcePortConstraints;
  private EdgeMap sourcePortCandidates;
  private boolean integratedEdgeLabeling;
  private NodeMap compactStates;
  private final EdgeLabelOrientationSupport labelSupport = new EdgeLabelOrientationSupport();

  public void setDefaultNodePlacer(NodePlacer placer)
  {
    if (placer == null) throw new IllegalArgumentException("null");
    this.defaultNodePlacer = placer;
  }

  public PortAssignment getDefaultPortAssignment()
  {
    return defaultPortAssignment;
  }

  /**
   * Takes the source port constraints of edges during a layout; they are visible through
   * {@link y.layout.PortConstraint#getSPC} while the layout runs.
   */
  public DataAcceptor getSourcePortConstraintDataAcceptor()
  {
    return sourcePortConstraints;
  }

  /**
   * True for the helper nodes processors put in (at most 1 by 1): their placers center them
   * over their children.
   */
  static boolean isHelperNode(Node node, LayoutGraph graph)
  {
    // Any node of at most 1 by 1 counts, not only those a processor inserted.
    return graph.getWidth(node) <= 1 && graph.getHeight(node) <= 1;
  }

  /**
   * Sorts the edges of the list by the comparator given for the node: by the provider, else by
   * the child comparator of the layout, else by the comparator of the node's placer.
   */
  public void sortEdges(Node node, EdgeList edges, DataProvider comparators)
  {
    // The provider is only asked when one is passed. sortOutEdges passes none.
    Comparator c = comparators != null ? (Comparator) comparators.get(node) : null;
    if (c == null && childComparators != null) c = (Comparator) childComparators.get(node);
    // Only rotatable placers supply a comparator. Without any comparator the list keeps its order.
    if (c == null && nodePlacers != null && nodePlacers.get(node) instanceof AbstractRotatableNodePlacer) {
      c = ((AbstractRotatableNodePlacer) nodePlacers.get(node)).createComparator();
    }
    if (c != null) edges.sort(c);
  }

  /**
   * Sorts the out-edges of the node by the comparator the provider gives for it, else by the
   * given one.
   */
  public void sortChildren(Node node, DataProvider comparators, Comparator comparator)
  {
    // A null comparator from the provider falls back to the given one. If both are null, nothing
    // moves.
    Comparator c = comparators != null && comparators.get(node) != null ? (Comparator) comparators.get(node) : comparator;
    if (c != null) node.sortOutEdges(c);
  }

  /** Orders the out-edges of the node by its comparator. */
  void sortOutEdges(Node v)
  {
    EdgeList out = new EdgeList(v.outEdges());
    sortEdges(v, out, null);
    // Every out-edge is in the list, so indexOf never returns -1 here. Each compare scans the
    // list.
    v.sortOutEdges(new ListOrder(out));
  }

  /** A fresh shape of the node alone. */
  public SubtreeShape getNodeShape(Node node)
  {
    return new SubtreeShape((LayoutGraph) node.getGraph(), node);
  }

  public boolean isIntegratedEdgeLabeling()
  {
    return integratedEdgeLabeling;
  }

  /** The state of a node whose placer is a {@link CompactNodePlacer} during a layout, else null. */
  CompactNodePlacer.CompactNodeState getCompactNodeState(Node v)
  {
    return compactStates == null ? null : (CompactNodePlacer.CompactNodeState) compactStates.get(v);
  }

  EdgeLabelOrientationSupport getLabelSupport() { return labelSupport; }

  DataProvider getSourcePortConstraints() { return sourcePortConstraints; }

  /** The source port candidates of the edges during a layout, null without any. */
  EdgeMap getSourcePortCandidates() { return sourcePortCandidates; }

  protected boolean canLayoutCore(LayoutGraph graph)
  {
    // An empty graph is accepted and left as it is.
    return graph.nodeCount() == 0 || Trees.isTree(graph);
  }

  protected void doLayoutCore(final LayoutGraph graph)
  {
    if (graph.nodeCount() == 0) return;
    if (!Trees.isTree(graph)) throw new y.base.WrongGraphStructure("Graph is not a tree");
    // A node selected at SELECTED_ROOT_DPKEY comes first. Otherwise the tree's own root is used.
    Node root = RootFinder.find(graph, SELECTED_ROOT_DPKEY);
    if (root == null) root = Trees.getRoot(graph);
    // Points every edge away from the root. The finally block turns the reversed ones back,
    // layouts included.
    EdgeList reversed = Trees.directTree(graph, root);

    DataProvider spcOld = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
    // A copy goes in as the provider, so constraints given through the acceptor during the layout
    // never reach the caller's provider. The finally block puts the caller's provider back.
    sourcePortConstraints = Maps.createHashedEdgeMap();
    if (spcOld != null) {
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) sourcePortConstraints.set(ec.edge(), spcOld.get(ec.edge()));
    }
    graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, sourcePortConstraints);
    DataProvider spcList = graph.getDataProvider(PortCandidate.SOURCE_PCLIST_DPKEY);
    sourcePortCandidates = spcList == null ? null : Maps.createHashedEdgeMap();
    // Runs only when candidates exist. Without them, sourcePortCandidates stays null.
    for (EdgeCursor ec = graph.edges(); ec.ok() && spcList != null; ec.next()) sourcePortCandidates.set(ec.edge(), spcList.get(ec.edge()));
    nodePlacers = Maps.createHashedDataMap();
    DataMap portAssignments = Maps.createHashedDataMap();
    childComparators = Maps.createHashedDataMap();
    DataProvider placerDp = graph.getDataProvider(NODE_PLACER_DPKEY);
    DataProvider portDp = graph.getDataProvider(PORT_ASSIGNMENT_DPKEY);
    DataProvider comparatorDp = graph.getDataProvider(CHILD_COMPARATOR_DPKEY);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      Object placer = placerDp != null ? placerDp.get(v) : null;
      // Nodes without a placer from the provider, or with null, get the default.
      nodePlacers.set(v, placer != null ? placer : defaultNodePlacer);
      Object ports = portDp != null ? portDp.get(v) : null;
      portAssignments.set(v, ports != null ? ports : defaultPortAssignment);
      childComparators.set(v, comparatorDp != null ? comparatorDp.get(v) : null);
    }
    compactStates = Maps.createHashedNodeMap();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (nodePlacers.get(nc.node()) instanceof CompactNodePlacer) {
        compactStates.set(nc.node(), new CompactNodePlacer.CompactNodeState((CompactNodePlacer) nodePlacers.get(nc.node())));
      }
    }
    GraphPreparer preparer = new GraphPreparer(this);
    TreeLayoutContext context = null;
    try {
      // Prepares the graph before any processor is made. applyPlacement in the finally block gets
      // the context this returns.
      context = preparer.layout(graph);
      List processors = new ArrayList();
      // Processors are made top-down and may change the three maps in preProcess. The loop at the
      // end runs postProcess in the reverse order.
      for (NodeCursor nc = topDown(root).nodes(); nc.ok(); nc.next()) {
        Processor p = placer(nc.node()).createProcessor(this, graph, nc.node());
        if (p != null) {
          p.preProcess(nodePlacers, portAssignments, childComparators);
          processors.add(p);
        }
      }
      // Taken after preProcess, so it covers the graph as the processors left it.
      NodeList order = topDown(root);
      NodeMap connectors = Maps.createHashedNodeMap();
      for (NodeCursor nc = order.nodes(); nc.ok(); nc.next()) {
        Node v = nc.node();
        sortOutEdges(v);
        // Every node starts with its centre at the origin. All later moves are offsets from there.
        graph.setCenter(v, 0, 0);
        PortAssignment ports = (PortAssignment) portAssignments.get(v);
        (ports != null ? ports : defaultPortAssignment).assignPorts(graph, v);
        // Runs top-down, so every child's connector side is set before any placement below reads
        // it.
        placer(v).determineChildConnectors(v, connectors);
      }
      final NodeMap subtreeShapes = Maps.createHashedNodeMap();
      DataProvider nodeShapes = new DataProviderAdapter() {
        public Object get(Object node) {
          return new SubtreeShape(graph, (Node) node);
        }
      };
      Node[] nodes = order.toNodeArray();
      // Backwards through the breadth-first order, so each child is placed before its parent reads
      // its shape.
      for (int i = nodes.length - 1; i >= 0; i--) {
        Node v = nodes[i];
        // The root gets orientation 0. Every other node gets the side its parent's placer chose.
        byte orientation = (byte) (v == root ? 0 : connectors.getInt(v));
        subtreeShapes.set(v, placer(v).placeSubtree(nodeShapes, subtreeShapes, graph, v, orientation));
      }
      NodeMap delta = Maps.createHashedNodeMap();
      for (int i = 0; i < nodes.length; i++) {
        Node v = nodes[i];
        SubtreeShape s = (SubtreeShape) subtreeShapes.get(v);
        YPoint inherited = YPoint.ORIGIN;
        if (v != root) {
          Node p = v.firstInEdge().source();
          SubtreeShape ps = (SubtreeShape) subtreeShapes.get(p);
          YPoint pd = (YPoint) delta.get(p);
          // NaN means the parent's shape never took this child in. The parent's final offset then
          // stands in, so only the ancestors' moves reach the child.
          double mx = Double.isNaN(s.mergeOffsetX) ? ps.offsetX : s.mergeOffsetX;
          double my = Double.isNaN(s.mergeOffsetY) ? ps.offsetY : s.mergeOffsetY;
          // The moves the parent's shape made after taking this child in, plus the moves of
          // everything above it. Example: parent total (50, 10) and merge offset (20, 0) give (30,
          // 10).
          inherited = new YPoint(pd.x - mx, pd.y - my);
        }
        delta.set(v, new YPoint(s.offsetX + inherited.x, s.offsetY + inherited.y));
        // The node started at the origin, so its centre is its total move.
        graph.setCenter(v, s.offsetX + inherited.x, s.offsetY + inherited.y);
        if (v != root) {
          Edge e = v.firstInEdge();
          List points = new ArrayList();
          YPoint source = graph.getSourcePointAbs(e);
          for (int j = 0; j < s.bends.size(); j++) {
            YPoint b = (YPoint) s.bends.get(j);
            b = new YPoint(b.x + inherited.x, b.y + inherited.y);
            // Leading bends that land on the source port are dropped.
            if (!points.isEmpty() || !b.equals(source)) {
              points.add(b);
            }
          }
          YPoint port = s.getPortOffset();
          // Detour points are relative to the root node, so they take the node's own total move.
          // They are added in reverse order.
          for (int j = s.detour.size() - 1; j >= 0; j--) {
            YPoint b = (YPoint) s.detour.get(j);
            points.add(new YPoint(b.x + s.offsetX + inherited.x, b.y + s.offsetY + inherited.y));
          }
          graph.setPoints(e, points);
          // Example: a 40 by 20 node connected on side 1 gets the port (20, 0).
          graph.setTargetPointRel(e, port);
        }
      }
      // Undoes in the reverse order of preProcess.
      for (int i = processors.size() - 1; i >= 0; i--) {
        ((Processor) processors.get(i)).postProcess();
      }
    } finally {
      graph.removeDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
      if (spcOld != null) graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, spcOld);
      // Runs even when the layout throws.
      preparer.applyPlacement(context, graph);
      compactStates = null;
      sourcePortConstraints = null;
      nodePlacers = null;
      childComparators = null;
      for (EdgeCursor ec = reversed.edges(); ec.ok(); ec.next()) {
        LayoutTool.reverseEdgeLayout(graph.getLayout(ec.edge()));
        graph.reverseEdge(ec.edge());
      }
    }
  }

  private NodePlacer placer(Node v)
  {
    CompactNodePlacer.CompactNodeState state = getCompactNodeState(v);
    if (state != null && state.getNodePlacer() != null) return state.getNodePlacer();
    NodePlacer placer = (NodePlacer) nodePlacers.get(v);
    return placer != null ? placer : defaultNodePlacer;
  }

  /** The nodes of the tree from the root, breadth first. */
  private static NodeList topDown(Node root)
  {
    // The list grows while it is walked, which gives breadth-first order.
    NodeList order = new NodeList(root);
    for (int i = 0; i < order.size(); i++) {
      order.addAll(((Node) order.get(i)).successors());
    }
    return order;
  }

  /** Orders edges as they stand in a list. */
  private static class ListOrder implements Comparator
  {
    private final List order;

    ListOrder(List order)
    {
      this.order = order;
    }

    public int compare(Object o1, Object o2)
    {
      return order.indexOf(o1) - order.indexOf(o2);
    }
  }

  /**
   * The shape of a placed subtree, in the coordinates of the layout: its bounds, its border
   * lines seen from the four sides (0 north, 1 east, 2 south, 3 west), the box of its root node,
   * the point where the edge from the parent connects and the moves made so far.
   */
  public static class SubtreeShape
  {
    double minX, minY, maxX, maxY;
    final BorderLine[] borders = new BorderLine[4];
    double nodeX, nodeY, nodeW, nodeH;
    double connectorX, connectorY;
    /**
     * 0 north, 1 east, 2 south, 3 west. The default 0 puts the port at the top centre.
     */
    int connectorSide;
    /** The moves of this shape so far. */
    public double offsetX, offsetY;
    /** The moves of the shape that took this one in, at the time it did; NaN before. */
    double mergeOffsetX = Double.NaN, mergeOffsetY = Double.NaN;
    /** The bends the parent's placer gave the edge to the root, layout coordinates. */
    List bends = new ArrayList();
    /** The bends around the root node to its port, relative to the root node's centre. */
    List detour = new ArrayList();
    BorderLine connectorBorder;

    final Node node;

    SubtreeShape(LayoutGraph graph, Node node)
    {
      this.node = node;
      nodeW = graph.getWidth(node);
      nodeH = graph.getHeight(node);
      nodeX = graph.getX(node);
      nodeY = graph.getY(node);
      minX = nodeX;
      minY = nodeY;
      maxX = nodeX + nodeW;
      maxY = nodeY + nodeH;
      // North and south lines run over x at a height. East and west lines run over y at an x.
      borders[0] = new BorderLine(minX, maxX, minY);
      borders[1] = new BorderLine(minY, maxY, maxX);
      borders[2] = new BorderLine(minX, maxX, maxY);
      borders[3] = new BorderLine(minY, maxY, minX);
      connectorX = nodeX + nodeW / 2;
      // The connector starts at the top centre of the node.
      connectorY = nodeY;
    }

    public double getOriginX()
    {
      return nodeX;
    }

    public double getOriginY()
    {
      return nodeY;
    }

    public double getMinX()
    {
      return minX;
    }

    public double getMinY()
    {
      return minY;
    }

    public double getMaxX()
    {
      return maxX;
    }

    public double getMaxY()
    {
      return maxY;
    }

    /** Widens the shape to take in the given box. */
    public void addBoundsToShape(double x, double y, double w, double h)
    {
      minX = Math.min(minX, x);
      minY = Math.min(minY, y);
      maxX = Math.max(maxX, x + w);
      maxY = Math.max(maxY, y + h);
      // The north and west lines keep the smallest value. The east and south lines keep the
      // largest.
      borders[0].setMinValue(x, x + w, y);
      borders[1].setMaxValue(y, y + h, x + w);
      borders[2].setMaxValue(x, x + w, y + h);
      borders[3].setMinValue(y, y + h, x);
    }

    /** The root node of the shape. */
    Node getRoot()
    {
      return node;
    }

    /** Widens the shape to take in the segment. */
    public void addLineSegment(double x1, double y1, double x2, double y2)
    {
      // A horizontal or vertical segment becomes a box of zero height or width.
      addBoundsToShape(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** The port of the edge from the parent, relative to the root node's centre. */
    YPoint getPortOffset()
    {
      return new YPoint(connectorPortX() - (nodeX + nodeW / 2), connectorPortY() - (nodeY + nodeH / 2));
    }

    private double connectorPortX()
    {
      return connectorSide == 1 ? nodeX + nodeW : connectorSide == 3 ? nodeX : nodeX + nodeW / 2;
    }

    private double connectorPortY()
    {
      return connectorSide == 2 ? nodeY + nodeH : connectorSide == 0 ? nodeY : nodeY + nodeH / 2;
    }

    /** Bounds of a shape. */
    static class Bounds
    {
      double minX, minY, maxX, maxY;

      Bounds(double minX, double minY, double maxX, double maxY)
      {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
      }

      /** The smallest y. */
      double getMinY()
      {
        return minY;
      }

      /** The height. */
      double getHeight()
      {
        return maxY - minY;
      }

      /** The placer's view whose bounds these are, written on each change; null for a copy. */
      SubtreeBounds owner;

      /** Widens the bounds to take in the box. */
      void extend(double x1, double x2, double y1, double y2)
      {
        set(Math.min(minX, x1), Math.max(maxX, x2), Math.min(minY, y1), Math.max(maxY, y2));
      }

      void move(double dx, double dy)
      {
        set(minX + dx, maxX + dx, minY + dy, maxY + dy);
      }

      /**
       * Takes x1, x2, y1, y2, unlike the constructor's minX, minY, maxX, maxY. Each change is also
       * written to the owner, if there is one.
       */
      void set(double x1, double x2, double y1, double y2)
      {
        minX = x1;
        maxX = x2;
        minY = y1;
        maxY = y2;
        if (owner != null) {
          owner.minX = x1;
          owner.maxX = x2;
          owner.minY = y1;
          owner.maxY = y2;
        }
      }
    }

    /** The box of the root node in a placer's view, read and moved in place. */
    static class NodeBox
    {
      final SubtreeBounds owner;

      NodeBox(SubtreeBounds owner)
      {
        this.owner = owner;
      }

      double getMinX() { return owner.nodeX; }

      double getMaxX() { return owner.nodeX + owner.nodeW; }

      double getMinY() { return owner.nodeY; }

      double getMaxY() { return owner.nodeY + owner.nodeH; }

      double getCenterX() { return owner.getNodeCenterX(); }

      /**
       * Moves the node box only. The bounds and border lines stay where they are.
       */
      void move(double dx, double dy)
      {
        owner.nodeX += dx;
        owner.nodeY += dy;
      }
    }
  }
}
