package graph.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.util.Maps;

/**
 * Aggregates the nodes of a graph into a hierarchy of groups with one of the strategies of
 * {@link AggregationStrategies}. The keys name the providers the strategies read from the graph.
 */
public class NodeAggregation {
  /** Node type (any object); nodes of different types are aggregated apart if the flags ask. */
  public static final Object NODE_TYPE_DPKEY = "y.algo.NodeAggregation.NODE_TYPE_DPKEY";
  /** Node center (YPoint), used by the HIERARCHICAL and KMEANS strategies. */
  public static final Object NODE_CENTER_DPKEY = "y.algo.NodeAggregation.NODE_CENTER_DPKEY";
  /** Nodes (boolean) that stay on top of an already aggregated graph. */
  public static final Object TOP_LEVEL_NODES_DPKEY = "y.algo.NodeAggregation.TOP_LEVEL_NODES_DPKEY";
  /** Edge direction (double): 0 undirected, above 0 source to target, below 0 reversed. */
  public static final Object EDGE_DIRECTEDNESS_DPKEY = "y.algo.NodeAggregation.EDGE_DIRECTEDNESS_DPKEY";
  public static final Object EDGE_WEIGHT_DPKEY = "y.algo.NodeAggregation.EDGE_WEIGHT_DPKEY";
  public static final Object NODE_WEIGHT_DPKEY = "y.algo.NodeAggregation.NODE_WEIGHT_DPKEY";

  /** The strategy names, in the order of AggregationStrategies.getStrategies(). */
  public static final String[] STRATEGIES = {"PAGE_RANK_TOP", "LOUVAIN", "PRIORITY_BASED",
      "LABEL_PROPAGATION", "EDGE_BETWEENNESS", "HIERARCHICAL", "KMEANS"};

  private final ClusteringCore strategy;
  private boolean substructures;
  private int nodeLimit = 10;
  private int depth = 3;
  private int minDegree = 2;
  private int maxDegree = 10;
  private byte mode;
  private byte flags;
  private boolean strict;

  /** @throws IllegalArgumentException for a name not in STRATEGIES */
  public NodeAggregation(String strategy) {
    // A null or unknown name gives -1 and the exception below.
    int index = Arrays.asList(STRATEGIES).indexOf(strategy);
    if (index < 0) {
      throw new IllegalArgumentException("Unknown aggregation strategy: " + strategy);
    }
    // The cast requires every entry of getStrategies() to be a ClusteringCore.
    this.strategy = (ClusteringCore) AggregationStrategies.getStrategies().get(index);
  }

  /** Most children a group should get, and levels of the priority based clustering. */
  public void setLimits(int nodeLimit, int depth, int minDegree, int maxDegree) {
    this.nodeLimit = nodeLimit;
    this.depth = depth;
    this.minDegree = minDegree;
    this.maxDegree = maxDegree;
  }

  /**
   * Mode 0 ignores node centers and types; flags 1 aggregates each node type apart, flags 2
   * splits groups by type; strict keeps the node limit exact.
   */
  public void setOptions(byte mode, byte flags, boolean strict) {
    this.mode = mode;
    this.flags = flags;
    this.strict = strict;
  }

  /** Whether chains, stars and cycles are first collapsed into one node each. */
  public void setSubstructures(boolean substructures) {
    this.substructures = substructures;
  }

  /**
   * Returns for each node the path of its groups from the top down, such as "g0/g2"; the groups
   * are numbered in the order they are met. Returns null if the strategy does not apply to the
   * graph (for example, no node centers for KMEANS).
   */
  public Map aggregate(Graph graph) {
    ClusterSettings settings = new ClusterSettings(graph);
    settings.setNodeLimit(nodeLimit);
    settings.setDepth(depth);
    settings.setMode(mode);
    settings.setFlags(flags);
    settings.setStrict(strict);
    settings.setDegrees(minDegree, maxDegree);
    // The substructure wrapper takes the chosen strategy, and accepts() is asked of the wrapper.
    ClusteringCore core = substructures ? new SubstructureAggregationAlgorithm(strategy) : strategy;
    if (!core.accepts(settings)) {
      return null;
    }
    NodeMap infos = Maps.createHashedNodeMap();
    core.aggregate(graph, infos, settings);
    // Group names are shared across all nodes, so a group keeps one name wherever it appears. A
    // first node under groups A, B gives g0/g1; a later one under A, C gives g0/g2.
    HashMap ids = new HashMap();
    // Keeps the entries in the order of graph.nodes().
    Map result = new LinkedHashMap();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      ArrayList path = new ArrayList();
      AggregationInfo info = (AggregationInfo) infos.get(nc.node());
      // Starts at the parent, so the node's own aggregation is never part of the path. A node
      // without info or parent maps to an empty string.
      for (info = info == null ? null : info.getParentAggregation(); info != null; info = info.getParentAggregation()) {
        // Inserting at the front turns the bottom-up walk into a top-down path.
        path.add(0, info);
      }
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < path.size(); i++) {
        if (!ids.containsKey(path.get(i))) {
          ids.put(path.get(i), "g" + ids.size());
        }
        sb.append(i > 0 ? "/" : "").append(ids.get(path.get(i)));
      }
      result.put(nc.node(), sb.toString());
    }
    return result;
  }
}
