/*
 * Wraps another clustering core so that a grouped graph is aggregated one group level at a time,
 * and then links the per-level results into one hierarchy. aggregate() builds a Grouping, and
 * aggregateGroups() then does one run per level. Each run hides everything except one group's
 * children, lifts edges that cross into visible subgroups onto the subgroup nodes, installs
 * grouping providers for that level and runs the wrapped core; the root level runs last. The
 * original grouping providers are removed for the whole pass and put back at the end, while the
 * per-level providers and edge changes are undone after each run. The fields carry state shared by
 * the helpers during one call, so calls on one instance must not overlap.
 */
package graph.algo;

import java.util.HashMap;
import java.util.HashSet;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.layout.grouping.Grouping;
import y.layout.grouping.GroupingKeys;
import y.util.DataProviderAdapter;
import y.util.GraphHider;
import y.util.Maps;

class RecursiveGroupAggregationAlgorithm implements ClusteringCore {

  /**
   * Wrapped core that does the clustering; coreFor() returns it for every level, and it is used
   * directly when the graph has no group nodes.
   */
  private final ClusteringCore core;
  private Graph graph;
  private GraphHider hider;
  private DataProvider nodeIds;
  private DataProvider parentNodeIds;
  private DataProvider groupFlags;
  /**
   * Map each redirected edge to its original source or target; redirectBorderEdges() fills them
   * and restoreBorderEdges() reads them back.
   */
  private HashMap oldSources;
  private HashMap oldTargets;
  /**
   * Created in aggregate() and disposed there on both the failure path and the normal path; the
   * helpers read the hierarchy from it.
   */
  private Grouping grouping;


  public RecursiveGroupAggregationAlgorithm(ClusteringCore core) {
    this.core = core;
  }

  public boolean accepts(ClusterSettings settings) {
    return core.accepts(settings);
  }

  /**
   * The linking loop below casts coords values to AggregationInfo for each group node and its
   * first child, so after the per-level runs coords must map these nodes to one.
   */
  public boolean aggregate(Graph graph, NodeMap coords, ClusterSettings settings) {
    if (!hasGroupNodes(graph)) {
      return core.aggregate(graph, coords, settings);
    }
    grouping = new Grouping(graph);
    if (!aggregateGroups(graph, coords, settings)) {
      grouping.dispose();
      return false;
    }
    // Each group node with children is hooked into the aggregation hierarchy above its children's
    // results.
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      final Node v = nc.node();
      final boolean isGroupNode = grouping.isGroupNode(v);
      if (AbortHandler.exitEarly) {
        return isGroupNode;
      }
      final NodeList children = isGroupNode ? grouping.getChildren(v) : null;
      if (children != null && !children.isEmpty()) {
        final AggregationInfo assigned = (AggregationInfo) coords.get(v);
        // Only the first child's chain is climbed to find the common top; when that top is not
        // fixed, giving it the group's aggregation as parent hangs the whole level below the
        // group.
        final AggregationInfo topChildAggr = topmost((AggregationInfo) coords.get(children.firstNode()));
        // In the fixed case, each child's chain is climbed until it meets topChildAggr or an
        // aggregation already seen, and the node reached is reparented only if it is new. Example:
        // two children whose aggregations share parent x: the first walk reparents x to assigned,
        // and the second finds x already in reachable and changes nothing.
        if (topChildAggr.fixed) {
          // attach each child's topmost aggregation below topChildAggr once
          final HashSet reachable = new HashSet();
          for (NodeCursor nc2 = children.nodes(); nc2.ok(); nc2.next()) {
            AggregationInfo oldAggr = (AggregationInfo) coords.get(nc2.node());
            AggregationInfo parentAggr = oldAggr.getParentAggregation();
            while (parentAggr != null) {
              if (parentAggr == topChildAggr || !reachable.add(oldAggr)) {
                break;
              }
              oldAggr = parentAggr;
              parentAggr = parentAggr.getParentAggregation();
              if (AbortHandler.exitEarly) {
                break;
              }
            }
            if (reachable.add(oldAggr)) {
              oldAggr.setParentAggregation(assigned);
            }
          }
        } else {
          topChildAggr.setParentAggregation(assigned);
        }
      }
      if (AbortHandler.exitEarly) {
        break;
      }
    }
    grouping.dispose();
    return true;
  }

  public String toString() {
    return "RecursiveGroupAggregationAlgorithm{" + "core=" + core + '}';
  }

  /**
   * success is the AND of all runs, so one failing run makes the result false but the remaining
   * levels still run; the descendant list is walked from its last entry to its first.
   */
  private boolean aggregateGroups(Graph graph, NodeMap coords, ClusterSettings settings) {
    this.graph = graph;
    hider = new GraphHider(graph);
    oldSources = new HashMap();
    oldTargets = new HashMap();
    boolean success = true;
    final NodeMap isDescendant = graph.createNodeMap();
    final Object marker = new Object();
    markDescendants(grouping.getRoot(), marker, isDescendant);
    // Removing the original providers before the loop lets installGroupProviders() present just
    // one level to the core at a time.
    saveGroupingProviders();
    final EdgeMap partner = graph.createEdgeMap();
    final NodeList groupNodes = grouping.getDescendants(grouping.getRoot());
    final AbortHandler abortHandler = AbortHandler.getFromGraph(graph);
    for (ListCell cell = groupNodes.lastCell(); cell != null; cell = cell.pred()) {
      final Node candidate = (Node) cell.getInfo();
      if (hasChildren(candidate)) {
        // check() may abort by throwing, in which case hider, the maps and the removed providers are
        // not restored.
        abortHandler.check();
        final ClusteringCore core = coreFor(candidate);
        // Per level: show only this group's children, lift crossing edges, install providers, run
        // the core, then undo providers and edges so the next level starts from the same state.
        showChildren(candidate);
        if (core != null) {
          redirectBorderEdges();
          installGroupProviders(candidate, grouping);
          success &= core.aggregate(graph, coords, settings);
          removeGroupProviders();
          restoreBorderEdges();
        }
      }
      if (AbortHandler.exitEarly) {
        break;
      }
    }
    final ClusteringCore core = coreFor(null);
    showChildren(grouping.getRoot());
    if (core != null) {
      abortHandler.check();
      redirectBorderEdges();
      installGroupProviders(grouping.getRoot(), grouping);
      success &= core.aggregate(graph, coords, settings);
      removeGroupProviders();
      restoreBorderEdges();
    }

    // unhideAll() brings back everything hidden through hider, and the originally removed grouping
    // providers are re-added last.
    hider.unhideAll();
    graph.disposeEdgeMap(partner);
    restoreGroupingProviders();
    graph.disposeNodeMap(isDescendant);
    return success;
  }

  /**
   * isGrouped() guards the provider lookup; the scan returns true at the first node flagged as a
   * group.
   */
  private static boolean hasGroupNodes(Graph graph) {
    if (!Grouping.isGrouped(graph)) {
      return false;
    }
    final DataProvider gn = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      final boolean isGroupNode = gn.getBool(nc.node());
      if (AbortHandler.exitEarly) {
        return isGroupNode;
      }
      if (isGroupNode) {
        return true;
      }
      if (AbortHandler.exitEarly) {
        break;
      }
    }
    return false;
  }

  /**
   * The group argument is ignored, so every level, including the root passed as null, gets the
   * same wrapped core.
   */
  private ClusteringCore coreFor(Node group) {
    return core;
  }

  /**
   * Hides all nodes and edges, then unhides the group's children; with the flag set, the edges
   * among them come back too.
   */
  private void showChildren(Node group) {
    hider.hideAll();
    hider.unhideNodes(grouping.getChildren(group), true);
  }

  private boolean hasChildren(Node node) {
    return grouping.hasChildren(node);
  }

  /**
   * Direct children get mark, and subgroups are recursed into with the subgroup node itself as
   * mark, so each node maps to its parent group, or to marker for the root's children.
   */
  private void markDescendants(Node group, Object mark, NodeMap isDescendant) {
    final NodeList children = grouping.getChildren(group);
    for (NodeCursor nc = children.nodes(); nc.ok(); nc.next()) {
      final Node child = nc.node();
      isDescendant.set(child, mark);
      if (hasChildren(child)) {
        markDescendants(child, child, isDescendant);
      }
      if (AbortHandler.exitEarly) {
        break;
      }
    }
  }

  /**
   * Keeps the grouping providers so that restoreGroupingProviders() can reinstall them after all the per-group runs.
   */
  private void saveGroupingProviders() {
    groupFlags = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    nodeIds = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    parentNodeIds = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    graph.removeDataProvider(GroupingKeys.GROUP_DPKEY);
    graph.removeDataProvider(GroupingKeys.NODE_ID_DPKEY);
    graph.removeDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
  }

  /**
   * The GROUP_DPKEY check skips removal when installGroupProviders() added nothing, because the
   * originals were already removed by saveGroupingProviders().
   */
  private void removeGroupProviders() {
    if (graph.getDataProvider(GroupingKeys.GROUP_DPKEY) != null) {
      graph.removeDataProvider(GroupingKeys.GROUP_DPKEY);
      graph.removeDataProvider(GroupingKeys.NODE_ID_DPKEY);
      graph.removeDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    }
  }

  /**
   * Installs providers that show only this single group to core. Node ids are still read through
   * the saved nodeIds.
   */
  private void installGroupProviders(Node group, Grouping grouping) {
    final NodeMap gn = Maps.createHashedNodeMap();
    final NodeMap pn = Maps.createHashedNodeMap();
    boolean hasGroups = false;
    for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
      final Node n = c.node();
      // a "private group provider" consists of:
      // * the current group node is key in gn
      // * pn maps each child node to the ID of the group node
      if (hasChildren(n) && n == group) {
        hasGroups = true;
        gn.setBool(n, true);
        for (NodeCursor children = grouping.getChildren(n).nodes(); children.ok(); children.next()) {
          pn.set(children.node(), nodeIds.get(n));
          if (AbortHandler.exitEarly) {
            break;
          }
        }
      }
      if (AbortHandler.exitEarly) {
        break;
      }
    }
    if (hasGroups) {
      graph.addDataProvider(GroupingKeys.GROUP_DPKEY, gn);
      graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, pn);
      // Id lookups go to the saved original provider, so the ids stored in pn match those the core
      // reads for the group node.
      graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, new DataProviderAdapter() {
        public Object get(Object nn) {
          return nodeIds.get(nn);
        }
      });
    }
  }

  private void restoreGroupingProviders() {
    graph.addDataProvider(GroupingKeys.GROUP_DPKEY, groupFlags);
    graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, nodeIds);
    graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parentNodeIds);
  }

  /**
   * For each visible group, edges crossing its border are temporarily attached to the group node
   * itself. The old end point is recorded in oldTargets or oldSources so that restoreBorderEdges() can undo the change.
   */
  private void redirectBorderEdges() {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      final Node group = nc.node();
      if (hasChildren(group)) {
        for (EdgeCursor ec2 = grouping.getEdgesGoingIn(group).edges(); ec2.ok(); ec2.next()) {
          final Edge g = ec2.edge();
          final Node n = g.target();
          // Example: an edge u -> w, with w inside a visible subgroup G and u visible on this
          // level, becomes u -> G, so the core sees u connected to G.
          if (n != group) {
            if (g.source().getGraph() != null) {
              // visible source: attach the edge to the group node
              oldTargets.put(g, g.target());
              changeEdge(g, g.source(), group);
              // An edge redirected here is unhidden so it takes part in the core run;
              // restoreBorderEdges() hides it again.
              if (g.getGraph() == null) {
                graph.unhide(g);
              }
            } else {
              // hidden source: redirect only if its representative in the parent group is visible
              final Node n1 = grouping.getRepresentative(g.source(), grouping.getParent(group));
              // In this branch the edge keeps its hidden state, because changeEdge() hides it
              // again after the change.
              if (n1 != null && n1.getGraph() != null) {
                oldTargets.put(g, g.target());
                changeEdge(g, g.source(), group);
              }
            }
          }
          if (AbortHandler.exitEarly) {
            break;
          }
        }
        for (EdgeCursor ec3 = grouping.getEdgesGoingOut(group).edges(); ec3.ok(); ec3.next()) {
          final Edge g2 = ec3.edge();
          final Node n3 = g2.source();
          if (n3 != group) {
            if (g2.target().getGraph() != null) {
              // visible target: attach the edge to the group node
              oldSources.put(g2, g2.source());
              changeEdge(g2, group, g2.target());
              if (g2.getGraph() == null) {
                graph.unhide(g2);
              }
            } else {
              // hidden target: redirect only if its representative in the parent group is visible
              final Node n4 = grouping.getRepresentative(g2.target(), grouping.getParent(group));
              if (n4 != null && n4.getGraph() != null) {
                oldSources.put(g2, g2.source());
                changeEdge(g2, group, g2.target());
              }
            }
          }
          if (AbortHandler.exitEarly) {
            break;
          }
        }
      }
      if (AbortHandler.exitEarly) {
        break;
      }
    }
  }

  // moves redirected edges back to their recorded end points and hides them
  private void restoreBorderEdges() {
    // Iterates a copy of the visible edges so that hiding during the walk does not disturb the
    // iteration. Sources are restored first and targets second; an edge found in both maps is
    // hidden by the first pass, and changeEdge() handles it while hidden in the second.
    final EdgeList al = new EdgeList(graph.edges());
    EdgeCursor heIt = al.edges();
    for (; heIt.ok(); heIt.next()) {
      final Edge g = heIt.edge();
      final Node n = (Node) oldSources.get(g);
      if (n != null) {
        changeEdge(g, n, g.target());
        if (g.getGraph() != null) {
          graph.hide(g);
        }
      }
      if (AbortHandler.exitEarly) {
        break;
      }
    }
    heIt = al.edges();
    for (; heIt.ok(); heIt.next()) {
      final Edge g2 = heIt.edge();
      final Node n2 = (Node) oldTargets.get(g2);
      if (n2 != null) {
        changeEdge(g2, g2.source(), n2);
        if (g2.getGraph() != null) {
          graph.hide(g2);
        }
      }
      if (AbortHandler.exitEarly) {
        break;
      }
    }
  }

  // changes the edge's end points, temporarily unhiding the edge and its old end points
  private void changeEdge(Edge e, Node s, Node t) {
    // Hidden old end points and a hidden edge are unhidden only around graph.changeEdge() and
    // hidden again right after, so their visibility ends up as it was.
    boolean sourceHidden = false;
    final Node source = e.source();
    if (source.getGraph() == null) {
      graph.unhide(source);
      sourceHidden = true;
    }
    boolean targetHidden = false;
    final Node target = e.target();
    if (target.getGraph() == null) {
      graph.unhide(target);
      targetHidden = true;
    }
    boolean edgeHidden = false;
    if (e.getGraph() == null) {
      graph.unhide(e);
      edgeHidden = true;
    }
    graph.changeEdge(e, s, t);
    if (edgeHidden) {
      graph.hide(e);
    }
    if (sourceHidden) {
      graph.hide(source);
    }
    if (targetHidden) {
      graph.hide(target);
    }
  }

  /**
   * Follows parent links to the aggregation that has no parent; if aggr has none, aggr itself is
   * returned.
   */
  private static AggregationInfo topmost(AggregationInfo aggr) {
    AggregationInfo result = aggr;
    while (result.getParentAggregation() != null) {
      result = result.getParentAggregation();
      if (AbortHandler.exitEarly) {
        break;
      }
    }
    return result;
  }
}
