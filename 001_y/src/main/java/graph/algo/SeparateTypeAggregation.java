package graph.algo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import y.base.DataProvider;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.util.GraphPartitionManager;

/**
 * Wraps a <code>ClusteringCore</code> algorithm and adds the ability to
 * aggregate nodes only within nodes of the same type.
 */
class SeparateTypeAggregation implements ClusteringCore {

  /**
   * This stands in for a null node type so that it can be collected as a distinct group. It is
   * turned back into null before displaying a partition.
   */
  private static final Object NULL_GROUP = new Object();


  private final ClusteringCore core;
  private boolean aggregateChildren;

  /**
   * If <code>true</code>, the graph is split by node type for all non-zero
   * flags of the settings, otherwise only for flags equal to <code>1</code>.
   */
  private boolean typeSpecific;

  /**
   * Sets the <code>ClusteringCore</code> to wrap.
   * @param core the <code>ClusteringCore</code> to wrap.
   */
  SeparateTypeAggregation(final ClusteringCore core) {
    this(core, false);
  }

  /**
   * Sets the <code>ClusteringCore</code> to wrap and whether it is applied
   * per node type for all non-zero flags.
   * @param core the <code>ClusteringCore</code> to wrap.
   * @param typeSpecific <code>true</code> to split by node type for all
   * non-zero flags
   */
  SeparateTypeAggregation(final ClusteringCore core, final boolean typeSpecific) {
    this.core = core;
    this.typeSpecific = typeSpecific;
  }

  /**
   * Returns <code>true</code> if the aggregations below the root are attached
   * individually after each node type.
   * @return <code>true</code> if the aggregations below the root are attached
   * individually.
   */
  public boolean isAggregateChildren() {
    return aggregateChildren;
  }

  /**
   * Configures if the aggregations below the root are attached individually
   * after each node type.
   * @param aggregateChildren if the aggregations below the root are attached
   * individually.
   */
  public void setAggregateChildren(final boolean aggregateChildren) {
    this.aggregateChildren = aggregateChildren;
  }

  public boolean accepts(final ClusterSettings settings) {
    return core.accepts(settings);
  }

  public boolean aggregate(final Graph g, final NodeMap ai,
      final ClusterSettings settings) {
    final DataProvider dpNodeType = g.getDataProvider(
        NodeAggregation.NODE_TYPE_DPKEY);
    final byte flags = settings.getFlags();
    // Without node types, with zero flags, or with flags other than 1 while not type specific, the
    // wrapped core runs on the whole graph. For example, flags 2 with typeSpecific false is not
    // split.
    if (!((dpNodeType != null && flags != 0 && (typeSpecific || flags == 1)))) {
      return core.aggregate(g, ai, settings);
    }
    //collect the distinct node types in order of first occurrence
    final List groups = new ArrayList();
    {
      HashSet nodetypes = new HashSet();
      for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
        Node n2 = nc.node();
        Object nodetype = dpNodeType.get(n2) == null ? NULL_GROUP : dpNodeType.
            get(n2);
        if (nodetypes.add(nodetype)) {
          groups.add(nodetype);
        }
      }
    }
    // Every type's result is attached under this shared info.
    final AggregationInfo dummyInfo = new AggregationInfo(null, true);
    final GraphPartitionManager man = new GraphPartitionManager(g, dpNodeType);
    for (Iterator j = groups.iterator(); j.hasNext(); ) {
      final Object nodeType = j.next();
      if (AbortHandler.abortFlag) {
        break;
      }
      man.displayPartition(NULL_GROUP.equals(nodeType) ? null : nodeType);
      // The first type that fails ends the check, and all partitions are shown again first.
      if (!core.aggregate(g, ai, settings)) {
        man.unhideAll();
        return false;
      }
      if (aggregateChildren) {
        AggregationGraph ag = new AggregationGraph(g, ai);
        for (NodeCursor nc2 = ag.childrenOf(ag.getRoot()).nodes();
            nc2.ok(); nc2.next()) {
          ag.infoOf(nc2.node()).setParentAggregation(dummyInfo);
          if (AbortHandler.abortFlag) {
            break;
          }
        }
        ag.dispose();
        if (AbortHandler.abortFlag) {
          break;
        }
      }
      else {
        // The partition is never empty, since its type was taken from one of its nodes.
        findRootAggregation((AggregationInfo) ai.get(g.firstNode())).
            setParentAggregation(dummyInfo);
        if (AbortHandler.abortFlag) {
          break;
        }
      }
    }
    // This restores all nodes hidden by the partition passes, including after an abort.
    man.unhideAll();
    return true;
  }

  /**
   * Follows the parent chain up to the topmost aggregation.
   * @param info the <code>AggregationInfo</code> for which to find the root.
   * @return the root of the <code>AggregationInfo</code> that is a parent of
   * <code>info</code>.
   */
  private static AggregationInfo findRootAggregation(final AggregationInfo info) {
    AggregationInfo root = info;
    while (root.getParentAggregation() != null) {
      root = root.getParentAggregation();
      if (AbortHandler.abortFlag) {
        break;
      }
    }
    return root;
  }

  public String toString() {
    return "SeparateTypeAggregation{" +
        "core=" + core +
        '}';
  }

  public boolean isTypeSpecific() {
    return typeSpecific;
  }

  public void setTypeSpecific(final boolean ts) {
    this.typeSpecific = ts;
  }

}
