package graph.layout.router.polyline;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import y.base.DataProvider;
import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.PortCandidate;
import y.layout.PortCandidateSet;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;

/**
 * What the router knows of the graph's ends during a run: the port candidates and constraints of
 * each edge end, the port candidate sets of the nodes, and the helper nodes and edges it adds to
 * the graph (obstacle nodes), which are no real nodes for the rules.
 */
class BundleManager {
  private final LayoutGraph graph;
  private final Set dummyNodes = new HashSet();
  private final Set dummyEdges = new HashSet();
  /**
   * Caches per node, including null for nodes without a port candidate set.
   */
  private final Map sideFilters = new HashMap();
  private final EdgeRouter router;
  private final Collection routedEdges;
  /** Edge to its request group. */
  private final Map requestGroups = new HashMap();

  BundleManager(LayoutGraph graph, EdgeRouter router, Collection routedEdges) {
    this.graph = graph;
    this.router = router;
    this.routedEdges = routedEdges;
    // Field initializers run before the constructor body wherever they stand, so the key maps
    // below already exist here.
    readKeys();
  }

  /** Edge end (edge, Boolean at source) to its edge group id; a bundle at that node claims it. */
  private final Map primaryKeys = new HashMap();
  /** Edge end to its port group id. */
  private final Map secondaryKeys = new HashMap();

  private void readKeys() {
    readKeys(primaryKeys, PortConstraintKeys.SOURCE_GROUPID_KEY, PortConstraintKeys.TARGET_GROUPID_KEY);
    readKeys(secondaryKeys, PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY, PortConstraintKeys.TARGET_PORT_GROUP_ID_DPKEY);
  }

  private void readKeys(Map keys, Object sourceKey, Object targetKey) {
    DataProvider sources = graph.getDataProvider(sourceKey);
    DataProvider targets = graph.getDataProvider(targetKey);
    for (y.base.EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if (sources != null && sources.get(edge) != null) {
        // Only non-null ids are stored, so a missing end reads back as null.
        keys.put(end(edge, true), sources.get(edge));
      }
      if (targets != null && targets.get(edge) != null) {
        keys.put(end(edge, false), targets.get(edge));
      }
    }
  }

  private static java.util.List end(Edge edge, boolean atSource) {
    // The list compares element by element, so two calls with the same edge and flag give equal
    // map keys.
    return java.util.Arrays.asList(new Object[]{edge, Boolean.valueOf(atSource)});
  }

  Object getPrimaryKey(Edge edge, boolean atSource) {
    return primaryKeys.get(end(edge, atSource));
  }

  void setPrimaryKey(Edge edge, Object key, boolean atSource) {
    primaryKeys.put(end(edge, atSource), key);
  }

  Object getSecondaryKey(Edge edge, boolean atSource) {
    return secondaryKeys.get(end(edge, atSource));
  }

  void setSecondaryKey(Edge edge, Object key, boolean atSource) {
    secondaryKeys.put(end(edge, atSource), key);
  }

  /** Whether an end of the edge belongs to an edge group (its route is shared with the group). */
  boolean isBundled(Edge edge) {
    return getPrimaryKey(edge, true) != null || getPrimaryKey(edge, false) != null;
  }

  /** Whether the edge is a helper edge or belongs to an edge group. */
  boolean isExcluded(Edge edge) {
    return isDummyEdge(edge) || isBundled(edge);
  }

  /** Whether the edge keeps its path in this run. */
  boolean isFixed(Edge edge) {
    // Membership in the collection passed in, which setRouted changes directly.
    return !routedEdges.contains(edge);
  }

  void setRouted(Edge edge, boolean routed) {
    if (routed) {
      routedEdges.add(edge);
    } else {
      routedEdges.remove(edge);
    }
  }

  /** The edge's layout descriptor, or the router's default one. */
  EdgeLayoutDescriptor getEdgeLayoutDescriptor(Edge edge) {
    // An entry set here wins, even a null one.
    if (descriptors.containsKey(edge)) {
      return (EdgeLayoutDescriptor) descriptors.get(edge);
    }
    DataProvider dp = graph.getDataProvider(EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    Object descriptor = dp != null ? dp.get(edge) : null;
    // The router's default applies only when there is no provider or it gives null.
    return descriptor != null ? (EdgeLayoutDescriptor) descriptor : router.getDefaultEdgeLayoutDescriptor();
  }

  /** Whether the graph gives port constraints. */
  boolean hasPortConstraints() {
    return graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY) != null
        || graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY) != null;
  }

  /** Whether the graph gives port candidates at edges. */
  boolean hasEdgePortCandidates() {
    return graph.getDataProvider(PortCandidate.SOURCE_PCLIST_DPKEY) != null
        || graph.getDataProvider(PortCandidate.TARGET_PCLIST_DPKEY) != null;
  }

  /**
   * The requests of the edge, made on first use: one from the obstacle of its source node to the
   * obstacle of its target node, with the ports its candidates and port constraints give.
   */
  PathRequestGroup getRequestGroup(Edge edge, GraphPartition partition) {
    // Cached per edge. setDescriptor and clearBundle drop the entry so the next call rebuilds it.
    PathRequestGroup group = (PathRequestGroup) requestGroups.get(edge);
    if (group == null) {
      EdgeLayoutDescriptor descriptor = getEdgeLayoutDescriptor(edge);
      group = new PathRequestGroup(edge, descriptor);
      // This manager must be a RoutingBundleManager at run time for the cast.
      group.add(new PathRequest(edge, nodeObstacle(partition, edge.source()), nodeObstacle(partition, edge.target()),
          (RoutingBundleManager) this, descriptor, (CellPortAssignment) getPortAssignment(edge)));
      requestGroups.put(edge, group);
    }
    return group;
  }

  private Obstacle nodeObstacle(GraphPartition partition, Node node) {
    // A linear search by obstacle data. A node without an obstacle in the partition gets a new one
    // from its rectangle.
    for (java.util.Iterator it = partition.getObstacles().iterator(); it.hasNext();) {
      Obstacle obstacle = (Obstacle) it.next();
      if (obstacle.getData() == node) {
        return obstacle;
      }
    }
    return new Obstacle(graph.getRectangle(node), node);
  }

  LayoutGraph getGraph() {
    return graph;
  }

  /** The port candidates the graph gives the edge end, or null. */
  Collection getPortCandidates(Edge edge, boolean atSource) {
    // Candidates set here win over the graph's, even null, which stands for none.
    if (candidates.containsKey(end(edge, atSource))) {
      return (Collection) candidates.get(end(edge, atSource));
    }
    DataProvider dp = graph.getDataProvider(atSource ? PortCandidate.SOURCE_PCLIST_DPKEY : PortCandidate.TARGET_PCLIST_DPKEY);
    return dp != null ? (Collection) dp.get(edge) : null;
  }

  /** The port constraint of the edge end, or null. */
  PortConstraint getPortConstraint(Edge edge, boolean atSource) {
    if (constraints.containsKey(end(edge, atSource))) {
      return (PortConstraint) constraints.get(end(edge, atSource));
    }
    return atSource ? PortConstraint.getSPC(graph, edge) : PortConstraint.getTPC(graph, edge);
  }

  /** The filter over the node's port candidate set, or null if the node has none. */
  PortSideFilter getPortSideFilter(Node node) {
    // containsKey lets a cached null be kept, so the provider is read once per node. A node of
    // another graph gets no filter.
    if (!sideFilters.containsKey(node)) {
      DataProvider dp = graph.getDataProvider(PortCandidateSet.NODE_DP_KEY);
      PortCandidateSet set = dp != null && node.getGraph() == graph ? (PortCandidateSet) dp.get(node) : null;
      sideFilters.put(node, set != null ? new PortSideFilter(set) : null);
    }
    return (PortSideFilter) sideFilters.get(node);
  }

  /** Creates a helper node at the given place; it is an obstacle, not an end of any edge. */
  Node createDummyNode(YPoint location) {
    Node node = graph.createNode();
    graph.setLocation(node, location.getX(), location.getY());
    // Helper nodes are recorded so that dispose can remove them.
    dummyNodes.add(node);
    return node;
  }

  /** Creates a helper edge between the nodes. */
  Edge createEdge(Node source, Node target) {
    Edge edge = graph.createEdge(source, target);
    dummyEdges.add(edge);
    return edge;
  }

  boolean isDummyNode(Node node) {
    return dummyNodes.contains(node);
  }

  boolean isDummyEdge(Edge edge) {
    return dummyEdges.contains(edge);
  }

  /** The bundles of this run, in the order they were made. */
  private final java.util.List bundles = new java.util.ArrayList();
  /** Edge to the first bundle that claimed one of its ends. */
  private final Map edgeBundles = new HashMap();

  /**
   * Makes a bundle (not using the source keys) of the edges routed in this run that meet at a node
   * with one port group id at that end; a single edge makes none.
   */
  void createPortGroupBundles() {
    Map groups = new java.util.LinkedHashMap();
    // Groups are keyed by the node at that end and its id, so the same id at different nodes gives
    // separate groups. Edges that are fixed in this run are skipped.
    for (java.util.Iterator it = secondaryKeys.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      java.util.List end = (java.util.List) entry.getKey();
      Edge edge = (Edge) end.get(0);
      if (isFixed(edge)) {
        continue;
      }
      Node node = ((Boolean) end.get(1)).booleanValue() ? edge.source() : edge.target();
      java.util.List groupKey = java.util.Arrays.asList(new Object[]{node, entry.getValue()});
      y.base.EdgeList edges = (y.base.EdgeList) groups.get(groupKey);
      if (edges == null) {
        groups.put(groupKey, edges = new y.base.EdgeList());
      }
      // An edge with both ends at one node under the same id is added once.
      if (!edges.contains(edge)) {
        edges.add(edge);
      }
    }
    for (java.util.Iterator it = groups.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      y.base.EdgeList edges = (y.base.EdgeList) entry.getValue();
      // A group of a single edge makes no bundle.
      if (edges.size() > 1) {
        java.util.List groupKey = (java.util.List) entry.getKey();
        registerBundle(new EdgeBundle((Node) groupKey.get(0), edges, false, false, groupKey.get(1), this));
      }
    }
  }

  void registerBundle(EdgeBundle bundle) {
    bundles.add(bundle);
    for (y.base.EdgeCursor ec = bundle.getEdges().edges(); ec.ok(); ec.next()) {
      // The first bundle to claim an edge keeps it; only setBundle replaces it.
      if (!edgeBundles.containsKey(ec.edge())) {
        edgeBundles.put(ec.edge(), bundle);
      }
    }
  }

  /** Whether any bundle was made in this run. */
  boolean isEnabled() {
    return !bundles.isEmpty();
  }

  java.util.List getBundles() {
    return bundles;
  }

  /** The bundle the edge belongs to, or null. */
  EdgeBundle getBundle(Edge edge) {
    return (EdgeBundle) edgeBundles.get(edge);
  }

  /** Edge to the descriptor set for this run. */
  private final Map descriptors = new HashMap();
  /** Edge end to the port candidates set for this run (null: none). */
  private final Map candidates = new HashMap();
  /** Edge end to the port constraint set for this run (null: none). */
  private final Map constraints = new HashMap();
  /** Helper edges to whether their direction counts. */
  private final Map directed = new HashMap();

  // The port group id of an end is its group key, its edge group id its side key.
  Object getGroupKey(Edge edge, boolean atSource) {
    return getSecondaryKey(edge, atSource);
  }

  void setGroupKey(Edge edge, Object key, boolean atSource) {
    setSecondaryKey(edge, key, atSource);
  }

  Object getSideKey(Edge edge, boolean atSource) {
    return getPrimaryKey(edge, atSource);
  }

  void setSideKey(Edge edge, Object key, boolean atSource) {
    setPrimaryKey(edge, key, atSource);
  }

  /** Whether the edge is routed in this run. */
  boolean isRoutable(Edge edge) {
    return !isFixed(edge);
  }

  EdgeLayoutDescriptor getDescriptor(Edge edge) {
    return getEdgeLayoutDescriptor(edge);
  }

  void setDescriptor(Edge edge, EdgeLayoutDescriptor descriptor) {
    descriptors.put(edge, descriptor);
    // A new descriptor makes the cached requests stale.
    requestGroups.remove(edge);
  }

  void setCandidates(Edge edge, java.util.List portCandidates, boolean atSource) {
    candidates.put(end(edge, atSource), portCandidates);
  }

  void setConstraint(Edge edge, PortConstraint constraint, boolean atSource) {
    constraints.put(end(edge, atSource), constraint);
  }

  void setDirected(Edge edge, boolean isDirected) {
    directed.put(edge, Boolean.valueOf(isDirected));
  }

  /** The port candidates of the edge's ends as they are now. */
  PortAssignment getPortAssignment(Edge edge) {
    return new CellPortAssignment(edge, this);
  }

  void setBundle(Edge edge, EdgeBundle bundle) {
    edgeBundles.put(edge, bundle);
  }

  /** Forgets the requests made for the edge, as its ends changed. */
  void clearBundle(Edge edge) {
    requestGroups.remove(edge);
  }

  /** The bundle at the other end of the edge, or null. */
  EdgeBundle getOtherBundle(Edge edge) {
    // The first bundle, other than the edge's own, that lists the edge.
    for (java.util.Iterator it = bundles.iterator(); it.hasNext();) {
      EdgeBundle bundle = (EdgeBundle) it.next();
      if (bundle != getBundle(edge) && bundle.getEdges().contains(edge)) {
        return bundle;
      }
    }
    return null;
  }

  Node createNode(YPoint location) {
    return createDummyNode(location);
  }

  /** Removes the helper nodes (and their edges) from the graph. */
  void dispose() {
    for (java.util.Iterator it = dummyNodes.iterator(); it.hasNext();) {
      Node node = (Node) it.next();
      // Nodes already gone from the graph are skipped. Removing a node takes its edges with it.
      if (node.getGraph() == graph) {
        graph.removeNode(node);
      }
    }
    dummyNodes.clear();
    dummyEdges.clear();
  }
}
