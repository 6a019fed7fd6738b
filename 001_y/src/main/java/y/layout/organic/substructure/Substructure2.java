package y.layout.organic.substructure;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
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
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.Layouter;
import y.layout.PortConstraintKeys;
import y.layout.grouping.GroupingKeys;
import y.util.GraphHider;
import y.util.Maps;
import y.util.WrappedObjectDataProvider;

/**
 * This is the base class for an extension to the {@link
 * y.layout.organic.SmartOrganicLayouter} which can identify substructures
 * in the treated graph and layout its elements in a special way.
 * <p>
 * In addition to the {@link #createLayout()} method,
 * {@link #collectInternalNodes() collectInternalNodes} and {@link
 * #onPlaced(y.util.GraphHider,y.geom.YPoint) onPlaced} can be overwritten to adjust the
 * preprocessing of the internal nodes and postprocessing of the substructure.
 */
abstract class Substructure2 {

  /**
   * Marker returned by getEdgeGroup when no group id is present, so callers can compare ids
   * without null checks.
   */
  static final Object NONE = new Object();
  /** The edge group id this substructure stands for; NONE when it has none. */
  Object key = NONE;
  /**
   * The LayoutGraph that belongs to the currently treated subcomponent.
   */
  protected final LayoutGraph graph;

  /**
   * The NodeList instance used in the constructor.
   */
  protected final NodeList nodes;

  /**
   * The children of this composite subcomponent.
   * They may either be simple nodes or other composite subcomponents.
   */
  protected final List children;

  /**
   * Indicates whether a {@link FilterManager filter} needs to perform the
   * preprocessing or postprocessing
   */
  boolean dirty;

  /**
   * indicates whether this subcomponent must be laid out in a star-like style
   */
  protected boolean starStyle;

  /**
   * Data map that marks the nodes created as proxies.
   */
  private final DataMap proxyMarks;

  /**
   * Map that stores the parent ids of the created proxy nodes
   */
  private final NodeMap parentIdMap;

  /**
   * Data provider that maps the nodes of the group's subcomponent to their parent group ids.
   */
  private final DataProvider parentNodeIds;

  /**
   * Provides the source group ids of the edges
   */
  private final DataProvider sourceGroups;
  /**
   * Provides the target group ids of the edges
   */
  private final DataProvider targetGroups;

  private final WrappedObjectDataProvider nodeTypes;

  /**
   * The light-weight copy of the nodes of the subcomponent.
   * Most other Substructures see this as a normal leaf node.
   */
  protected Node proxyNode;

  /**
   * The edges, that originally incide to vertices of this subcomponent,
   * but are now incident to the proxy node.
   */
  protected EdgeList movedEdges;

  /**
   * The former endpoints of the moved edges.
   */
  EdgeMap originalEndpoints;

  /**
   * Creates a new substructure for the given nodes of the given graph.
   */
  protected Substructure2(NodeList nodes, LayoutGraph graph) {
    // The list is kept as given, not copied; later changes to it by the caller show up in every
    // pass over the nodes.
    this.nodes = nodes;
    this.children = new ArrayList();

    this.graph = graph;
    // Any of these providers may be absent; each use below checks for null first, except
    // nodeTypes, which must wrap a NodeMap when present.
    this.parentNodeIds = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    this.parentIdMap = (NodeMap) graph.getDataProvider(FilterManager.PARENT_ID_MAP_KEY);
    this.proxyMarks = (DataMap) graph.getDataProvider(FilterManager.PROXY_MARK_KEY);

    this.nodeTypes = (WrappedObjectDataProvider) graph.getDataProvider(Layouter.NODE_TYPE_DPKEY);
    this.sourceGroups = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY);
    this.targetGroups = graph.getDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY);
  }

  /**
   * Reads the source or target group id of the edge, falling back to NONE when the provider is
   * missing or holds no value.
   */
  Object getEdgeGroup(Edge e, boolean sourceGroup) {
    DataProvider dp = sourceGroup ? sourceGroups : targetGroups;
    if (dp != null) {
      Object id = dp.get(e);
      if (id != null) {
        return id;
      }
    }
    return NONE;
  }

  /**
   * True if at least one of the edge group providers is registered, even if it holds no ids.
   */
  boolean hasGroups() {
    return sourceGroups != null || targetGroups != null;
  }

  /**
   * Creates a new node and initializes its group id, if the given node is not <code>null</code>.
   *
   * @param original node to be used as prototype
   * @return a new node as a copy from the original one.
   */
  Node getCopy(Node original) {
    // The copy starts at 1 by 1 so it has a usable size before place() gives it the enclosing
    // square.
    Node copy = graph.createNode();
    // ensure valid size
    graph.setSize(copy, 1, 1);

    if (original != null) {
      // The parent group id is passed to the copy only when both the source provider and the
      // target map exist.
      if (parentNodeIds != null && parentIdMap != null) {
        parentIdMap.set(copy, parentNodeIds.get(original));
      }
    }

    if (proxyMarks != null) {
      proxyMarks.setBool(copy, true);
    }
    return copy;
  }

  /**
   * The initial placing method.
   * Creates a new proxy node, redirects the edges assigned to this subcomponent,
   * lays out the subcomponent and hides its nodes.
   */
  public void place(GraphHider hider) {
    // The first node serves as prototype for the parent id; an empty list passes null, so no id is
    // copied.
    proxyNode = getCopy(nodes.firstNode());
    if (nodeTypes != null) {
      Object type = commonValue(nodes, nodeTypes);
      // The type is set only when all typed nodes agree; mixed types leave the proxy untyped.
      if (type != null) {
        ((NodeMap) nodeTypes.getWrappingProvider()).set(proxyNode, type);
      }
    }

    // redirect the external edges to the proxy node.
    redirectEdges();

    // Layout must run before measuring, since the enclosing square is taken from the placed nodes.
    createLayout().layoutSubcomponent(this);
    YRectangle receiverArea = getEnclosingRectangle();
    graph.setSize(proxyNode, receiverArea);
    graph.setLocation(proxyNode, receiverArea.getLocation());
    // From here on, node centers are offsets from this point; dissolve() adds the proxy's final
    // center back.
    YPoint center = graph.getCenter(proxyNode);

    // shift the coordinates of the nodes, so that they are relative to the center of the proxy node.
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      double xo = graph.getCenterX(n) - center.getX();
      double yo = graph.getCenterY(n) - center.getY();
      graph.setCenter(n, xo, yo);
    }

    // Hiding comes last, after the offsets are stored, so the nodes keep relative coordinates
    // while hidden.
    hider.hide(nodes);
  }

  /**
   * Returns the square around the round area centered at the center of the nodes' bounding box
   * that can receive all of this substructure's nodes.
   *
   * @return the square around the round area that can receive all of this substructure's nodes.
   */
  protected YRectangle getEnclosingRectangle() {
    // The circle is centered on the bounding box center, not the mean of the node centers.
    Rectangle2D nodeBox = LayoutTool.getBoundingBox(graph, nodes.nodes());
    double centerX = nodeBox.getCenterX();
    double centerY = nodeBox.getCenterY();
    double radius = 0.0;
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      YPoint center = graph.getCenter(n);
      // Each node adds its center distance plus half its diameter; for example, distance 30 and
      // diameter 20 give a radius of at least 40, which is an 80 by 80 square.
      radius = Math.max(radius, YPoint.distance(centerX, centerY, center.getX(), center.getY()) + 0.5 * SubstructureMetrics.getNodeDiameter(graph, n));
    }
    return new YRectangle(centerX - radius, centerY - radius, radius * 2, radius * 2);
  }

  /**
   * Whether this creator can be executed at the moment.
   */
  protected boolean isApplicable() {
    return true;
  }

  /**
   * Returns the common value from the specified data provider for all nodes of the given list or <code>null</code> if the values are not equal.
   * Nodes without a value are ignored.
   */
  private static Object commonValue(NodeList sub, DataProvider dp) {
    // A null value counts as absent, so one node with a type and the rest without still yields
    // that type.
    Object commonValue = null;
    for (NodeCursor nc = sub.nodes(); nc.ok(); nc.next()) {
      Object value = dp.get(nc.node());
      if (value != null) {
        if (commonValue == null) {
          commonValue = value;
        } else if (!commonValue.equals(value)) {
          return null;
        }
      }
    }
    return commonValue;
  }

  /**
   * Redirects all non-internal edges to incide to a {@link #proxyNode}.
   * Collects {@link #collectInternalNodes()} the graph elements and sets {@link #movedEdges}.
   */
  public void redirectEdges() {
    // This call also fills movedEdges, so it must come before the null check below.
    HashSet internalNodes = collectInternalNodes();
    if (this.movedEdges != null) {
      this.originalEndpoints = Maps.createHashedEdgeMap();
      for (EdgeCursor ec = movedEdges.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        // Both ends cannot be internal, since collectInternalNodes only adds edges leaving the
        // node set.
        if (internalNodes.contains(e.source())) {
          originalEndpoints.set(e, e.source());
          graph.changeEdge(e, proxyNode, e.target());
        } else {
          originalEndpoints.set(e, e.target());
          graph.changeEdge(e, e.source(), proxyNode);
        }
      }
    }
  }

  /**
   * Hook that collects the internal nodes of this substructure and the edges that connect them to other nodes.
   *
   * @return the internal nodes of this substructure.
   */
  protected HashSet collectInternalNodes() {
    // Calling this twice adds the edges to movedEdges again, because the list is not cleared.
    HashSet internalNodes = new HashSet(nodes);
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      // Each node lists its own external edges, so an edge reaches the list once per internal
      // endpoint.
      for (EdgeCursor ec = n.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        if (!internalNodes.contains(e.opposite(n))) {
          if (movedEdges == null) {
            movedEdges = new EdgeList();
          }
          movedEdges.add(e);
        }
      }
    }
    return internalNodes;
  }

  /**
   * Creates the layouter that arranges the nodes of this substructure.
   *
   * @return the layouter used to place the nodes of this substructure.
   */
  abstract SubgraphLayouter createLayout();

  /**
   * Reconnects the moved edges from the {@link #proxyNode} to their original endpoints.
   */
  public void restoreEdges() {
    // Needs the originalEndpoints written by redirectEdges; the edges must still touch the proxy
    // node.
    if (movedEdges != null) {
      for (EdgeCursor ec = movedEdges.edges(); ec.ok(); ec.next()) {
        Edge incumbent = ec.edge();
        Node original = (Node) originalEndpoints.get(incumbent);
        if (incumbent.source() == proxyNode) {
          graph.changeEdge(incumbent, original, incumbent.target());
        } else if (incumbent.target() == proxyNode) {
          graph.changeEdge(incumbent, incumbent.source(), original);
        } else {
          throw new IllegalStateException("Neither source nor target are equal to the proxy node");
        }
      }
    }
  }

  /**
   * Is called shortly after this substructure was layouted and the
   * layout coordinates have been assigned to the graph's points.
   * This supplies an opportunity to perform additional placement tasks.
   *
   * @param newCenter new center coordinates of this subcomponent.
   */
  protected void onPlaced(GraphHider hider, YPoint newCenter) {
  }

  /**
   * Removes the {@link #proxyNode}, restores its {@link #movedEdges edges} and
   * invokes the {@link #onPlaced(y.util.GraphHider,y.geom.YPoint)} hook.
   *
   * @param hider the graph hider to unhide the nodes and restore their edges.
   */
  public void dissolve(GraphHider hider) {
    // Unhide first so the restored edges can reach their original endpoints again.
    hider.unhideNodes(nodes, true);
    restoreEdges();
    // The center is read before the proxy is removed, because the nodes hold offsets relative to
    // it.
    YPoint center = graph.getCenter(proxyNode);
    shiftNodes(center);
    graph.removeNode(proxyNode);
    onPlaced(hider, center);
  }

  /**
   * Moves the nodes by the coordinates of the given center.
   */
  private void shiftNodes(YPoint newCenter) {
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      graph.setCenter(node, newCenter.x + graph.getCenterX(node), newCenter.y + graph.getCenterY(node));
    }
  }

  /**
   * Overwrite this method to perform additional processing prior to hiding.
   */
  public void beforeHide(GraphHider hider) {
  }

  /**
   * Overwrite this method to perform additional processing after hiding.
   */
  public void afterHide(GraphHider hider) {
  }

  /**
   * Overwrite this method to perform additional processing after laying out the graph.
   */
  public void afterLayout(GraphHider hider) {
  }
}
