/*
 * Wraps another ClusteringCore. First it finds chains, stars, cycles and, if enabled, cliques.
 * Each one is collapsed at once into its first node by rerouting or hiding edges and hiding the
 * other members, so later searches see the reduced graph. The wrapped core then clusters the
 * reduced graph. Afterwards the groups are undone last-first, and each member receives a copy of
 * its representative's AggregationInfo. The graph is changed during aggregate and restored before
 * it returns.
 */
package graph.algo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YList;
import y.util.DataProviderAdapter;

class SubstructureAggregationAlgorithm implements ClusteringCore {
  /**
   * Nodes flagged true under this key are given a value built from the node itself by
   * SubstructureDataProvider, instead of their type.
   */
  final static Object IGNORE_NODES_DPKEY = "SubstructureAggregationAlgorithm.IGNORE_NODES_DPKEY";
  private final ClusteringCore core;

  /**
   * Cliques are off by default; the other three kinds are on.
   */
  private boolean cliques;
  private boolean cycles = true;
  private boolean chains = true;
  private boolean stars = true;

  SubstructureAggregationAlgorithm(ClusteringCore core) {
    this.core = core;
  }

  public boolean isCliques() {
    return cliques;
  }

  public void setCliques(final boolean cliques) {
    this.cliques = cliques;
  }

  public boolean isChains() {
    return chains;
  }

  public void setChains(final boolean chains) {
    this.chains = chains;
  }

  public boolean isStars() {
    return stars;
  }

  public void setStars(final boolean stars) {
    this.stars = stars;
  }

  public boolean isCycles() {
    return cycles;
  }

  public void setCycles(final boolean cycles) {
    this.cycles = cycles;
  }

  public boolean accepts(final ClusterSettings settings) {
    return core.accepts(settings);
  }

  public boolean aggregate(Graph graph, NodeMap clusterMap, ClusterSettings settings) {
    final DataProvider nodeTypes;
    // Mode 0 ignores node types; any other mode reads them from the graph.
    if (settings.getMode() == 0) {
      nodeTypes = null;
    } else {
      nodeTypes = graph.getDataProvider(NodeAggregation.NODE_TYPE_DPKEY);
    }
    DataProvider ignoreProvider = graph.getDataProvider(IGNORE_NODES_DPKEY);
    final DataProvider combined = new SubstructureDataProvider(nodeTypes, ignoreProvider);
    final DataProvider eProvider = graph.getDataProvider(NodeAggregation.EDGE_DIRECTEDNESS_DPKEY);
    // addFirst reverses the list, so groups are undone last-collapsed-first. Each group then
    // restores onto the same graph state it saw when it collapsed.
    final YList removeAfterwards = new YList();
    // The size limit is at least 3; for example, a setting of 2 becomes 3.
    int maxSize = Math.max(3, settings.getMaxSize());
    if (chains) {
      for (Iterator iterator = Substructures.getChains(graph, maxSize, combined, eProvider).iterator(); iterator.hasNext(); ) {
        // Building a SubstructureGroup collapses it at once, which changes the graph for every
        // later search.
        removeAfterwards.addFirst(new SubstructureGroup((Substructure) iterator.next(), graph, SubstructureGroup.CHAIN_TYPE));
      }
    }
    if (stars) {
      for (Iterator iterator = Substructures.getStars(graph, maxSize, combined, eProvider).iterator(); iterator.hasNext(); ) {
        removeAfterwards.addFirst(new SubstructureGroup((Substructure) iterator.next(), graph, SubstructureGroup.STAR_TYPE));
      }
    }
    if (cycles) {
      for (Iterator iterator = Substructures.getCycles(graph, maxSize, combined, eProvider).iterator(); iterator.hasNext(); ) {
        removeAfterwards.addFirst(new SubstructureGroup((Substructure) iterator.next(), graph, SubstructureGroup.CYCLE_TYPE));
      }
    }
    if (cliques) {
      for (Iterator iterator = Substructures.getCliques(graph, maxSize, combined).iterator(); iterator.hasNext(); ) {
        removeAfterwards.addFirst(new SubstructureGroup((Substructure) iterator.next(), graph, SubstructureGroup.CLIQUE_TYPE));
      }
    }
    // collect chains a second time on the reduced graph
    if (chains) {
      for (Iterator iterator = Substructures.getChains(graph, maxSize, combined, eProvider).iterator(); iterator.hasNext(); ) {
        removeAfterwards.addFirst(new SubstructureGroup((Substructure) iterator.next(), graph, SubstructureGroup.CHAIN_TYPE));
      }
    }

    // The core sees only representatives and nodes outside any group.
    final boolean aggregated = core.aggregate(graph, clusterMap, settings);

    // Each apply reads the AggregationInfo the core stored for that group's representative.
    for (Iterator iterator = removeAfterwards.iterator(); iterator.hasNext(); ) {
      ((SubstructureGroup) iterator.next()).apply(graph, clusterMap, settings);
    }
    return aggregated;
  }

  public String toString() {
    return "SubstructureAggregationAlgorithm{" +
        "core=" + core +
        '}';
  }

  /**
   * Collapses its nodes in the constructor and undoes that in apply, keeping every touched edge
   * with its original endpoints.
   */
  private class SubstructureGroup {
    static final byte CLIQUE_TYPE = 1;
    static final byte STAR_TYPE = 2;
    static final byte CHAIN_TYPE = 3;
    static final byte CYCLE_TYPE = 4;
    private final NodeList nodes;
    private final Node representative;
    private final byte type;
    private final ArrayList restorableEdges;

    SubstructureGroup(Substructure substructure, Graph graph, byte type) {
      this(substructure.getNodes(), null, graph, type);
    }

    SubstructureGroup(NodeList nodes, Node representative, Graph graph, byte type) {
      this.nodes = nodes;
      this.type = type;

      // With no representative given, the first node of the list is used.
      if (representative == null) {
        representative = nodes.firstNode();
      }
      this.representative = representative;

      restorableEdges = new ArrayList();
      final Set nodeSet = new HashSet(nodes);

      // collapse all other nodes of the group into the representative
      for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
        Node next = nc.node();
        if (next == representative) {
          continue;
        }
        // Edges are copied into a list first because changeEdge and hide alter next's adjacency
        // while the loop runs.
        for (EdgeCursor ec = new EdgeList(next.edges()).edges(); ec.ok(); ec.next()) {
          Edge edge = ec.edge();
          // Endpoints are recorded before any change so restore can put them back.
          restorableEdges.add(new RestorableEdge(edge));
          if (edge.isSelfLoop()) {
            graph.changeEdge(edge, representative, representative);
          } else {
            // An edge between two group members is hidden, not moved. For example, in chain a-b-c
            // with representative a, processing b hides a-b and b-c.
            if (nodeSet.contains(edge.opposite(next))) {
              graph.hide(edge);
            } else {
              // reversed means next is the target. The other endpoint is kept and next is swapped
              // for the representative, so edge direction survives.
              boolean reversed = (edge.source() != next);
              graph.changeEdge(edge, reversed ? edge.source() : representative, reversed ? representative : edge.target());
            }
          }
        }
        // By this point every edge of next has been moved or hidden, so the node is hidden alone.
        graph.hide(next);
      }

    }

    /**
     * Unhides members and gives each, the representative included, its own copy of the
     * representative's info; then it restores edges. For stars with keepCenter, the first member
     * whose degree is above 1 gets the original info object back.
     */
    void apply(Graph graph, NodeMap clusterMap, ClusterSettings settings) {
      final AggregationInfo aggregationInfo = (AggregationInfo) clusterMap.get(representative);
      for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
        Node next = nc.node();
        // The representative was never hidden, so the check avoids unhiding a node that is
        // present.
        if (!graph.contains(next)) {
          graph.unhide(next);
        }
        clusterMap.set(next, new AggregationInfo(aggregationInfo));
      }

      for (Iterator iterator = restorableEdges.iterator(); iterator.hasNext(); ) {
        RestorableEdge restorableEdge = (RestorableEdge) iterator.next();
        restorableEdge.restore(graph);
      }

      if (settings.keepCenter() && type == STAR_TYPE) {
        Node center = null;
        for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
          Node node = nc.node();
          // Degree is read after edges are restored, so it reflects the original star.
          if (node.degree() > 1) {
            center = node;
            break;
          }
        }
        if (center != null) {
          clusterMap.set(center, aggregationInfo);
        }
      }
    }

  }

  /**
   * Snapshot of an edge's original endpoints, taken before the collapse changes them.
   */
  private static class RestorableEdge {
    private final Edge edge;
    private final Node source;
    private final Node target;

    RestorableEdge(Edge edge) {
      this.edge = edge;
      source = edge.source();
      target = edge.target();
    }

    void restore(Graph graph) {
      // The edge is unhidden first so it is back in the graph before its endpoints are reset.
      if (!graph.contains(edge)) {
        graph.unhide(edge);
      }
      if (edge.source() != source || edge.target() != target) {
        graph.changeEdge(edge, source, target);
      }
    }
  }

  private static class SubstructureDataProvider extends DataProviderAdapter {
    private final DataProvider nodeTypes;
    private final DataProvider ignoreFlags;

    SubstructureDataProvider(final DataProvider nodeTypes, final DataProvider ignoreFlags) {
      this.nodeTypes = nodeTypes;
      this.ignoreFlags = ignoreFlags;
    }

    /**
     * The ignore flag takes precedence over the node type; flagged nodes get a value built from
     * the node's string form.
     */
    public Object get(final Object dataHolder) {
      if (ignoreFlags != null && ignoreFlags.getBool(dataHolder)) {
        return "ignore-" + dataHolder;
      }
      if (this.nodeTypes != null) {
        return nodeTypes.get(dataHolder);
      } else {
        return null;
      }
    }
  }

}
