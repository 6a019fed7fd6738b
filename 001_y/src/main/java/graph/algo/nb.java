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

/**
 * A decorator around core: each group's children are handed to core in turn, with the rest of the
 * graph hidden, and then the resulting aggregations are linked into a hierarchy.
 */
class nb implements ClusteringCore {

  private final ClusteringCore kb;
  private Graph nb_2;
  private GraphHider hb;
  private DataProvider mb;
  private DataProvider jb;
  private DataProvider gb;
  private HashMap lb;
  private HashMap ib;
  private Grouping fb;


  public nb(ClusteringCore core) {
    this.kb = core;
  }

  public boolean checkLimit(ClusterSettings settings) {
    return kb.checkLimit(settings);
  }

  public boolean checkLimitFor(Graph graph, NodeMap coords, ClusterSettings settings) {
    // A graph without any group node goes straight to core.
    if (!c(graph)) {
      return kb.checkLimitFor(graph, coords, settings);
    }
    fb = new Grouping(graph);
    if (!c(graph, coords, settings)) {
      fb.dispose();
      return false;
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      final Node v = nc.node();
      final boolean isGroupNode = fb.isGroupNode(v);
      if (AbortHandler.z) {
        return isGroupNode;
      }
      final NodeList children = isGroupNode ? fb.getChildren(v) : null;
      if (children != null && !children.isEmpty()) {
        final AggregationInfo assigned = (AggregationInfo) coords.get(v);
        // Each child aggregation is followed up to its topmost parent; the first child's topmost
        // aggregation decides between the two linking modes.
        final AggregationInfo topChildAggr = c((AggregationInfo) coords.get(children.firstNode()));
        if (topChildAggr.fixed) {
          // attach each child's topmost aggregation below topChildAggr once
          final HashSet reachable = new HashSet();
          for (NodeCursor nc2 = children.nodes(); nc2.ok(); nc2.next()) {
            AggregationInfo oldAggr = (AggregationInfo) coords.get(nc2.node());
            AggregationInfo parentAggr = oldAggr.getParentAggregation();
            while (parentAggr != null) {
              // The reachable set makes each aggregation get attached at most once, even when
              // children share ancestors. It also stops walks that reach an already visited chain.
              if (parentAggr == topChildAggr || !reachable.add(oldAggr)) {
                break;
              }
              oldAggr = parentAggr;
              parentAggr = parentAggr.getParentAggregation();
              if (AbortHandler.z) {
                break;
              }
            }
            if (reachable.add(oldAggr)) {
              // Hangs the child's topmost aggregation below the aggregation assigned to the group
              // node v.
              oldAggr.setParentAggregation(assigned);
            }
          }
        } else {
          topChildAggr.setParentAggregation(assigned);
        }
      }
      if (AbortHandler.z) {
        break;
      }
    }
    fb.dispose();
    return true;
  }

  public String toString() {
    return "RecursiveGroupAggregationAlgorithm{" + "core=" + kb + '}';
  }

  /**
   * Runs core once per group node, innermost first, and then once for the root level. The original
   * grouping providers are taken off the graph for the whole run and put back at the end.
   */
  private boolean c(Graph graph, NodeMap coords, ClusterSettings settings) {
    this.nb_2 = graph;
    hb = new GraphHider(graph);
    lb = new HashMap();
    ib = new HashMap();
    boolean success = true;
    final NodeMap isDescendant = graph.createNodeMap();
    final Object marker = new Object();
    b(fb.getRoot(), marker, isDescendant);
    s();
    final EdgeMap partner = graph.createEdgeMap();
    final NodeList groupNodes = fb.getDescendants(fb.getRoot());
    final AbortHandler abortHandler = AbortHandler.getFromGraph(graph);
    // Walks the descendants list backwards so that nested groups are processed before their
    // parents.
    for (ListCell cell = groupNodes.lastCell(); cell != null; cell = cell.pred()) {
      final Node candidate = (Node) cell.getInfo();
      if (b(candidate)) {
        // check() may abort by throwing, in which case hb, the maps and the removed providers are
        // not restored.
        abortHandler.check();
        final ClusteringCore core = d(candidate);
        c(candidate);
        if (core != null) {
          // Order matters here. First the boundary edges are redirected to the group, then the
          // group-only providers are installed, core runs, those providers are removed, and
          // finally the edges are moved back and hidden.
          r();
          b(candidate, fb);
          success &= core.checkLimitFor(graph, coords, settings);
          t();
          q();
        }
      }
      if (AbortHandler.z) {
        break;
      }
    }
    final ClusteringCore core = d(null);
    c(fb.getRoot());
    if (core != null) {
      abortHandler.check();
      r();
      b(fb.getRoot(), fb);
      success &= core.checkLimitFor(graph, coords, settings);
      t();
      q();
    }

    hb.unhideAll();
    graph.disposeEdgeMap(partner);
    p();
    graph.disposeNodeMap(isDescendant);
    return success;
  }

  /**
   * True only when the graph is grouped and at least one node is flagged as a group.
   */
  private static boolean c(Graph graph) {
    if (!Grouping.isGrouped(graph)) {
      return false;
    }
    final DataProvider gn = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      final boolean isGroupNode = gn.getBool(nc.node());
      if (AbortHandler.z) {
        return isGroupNode;
      }
      if (isGroupNode) {
        return true;
      }
      if (AbortHandler.z) {
        break;
      }
    }
    return false;
  }

  /**
   * Returns the same core for every group, including null for the root level.
   */
  private ClusteringCore d(Node group) {
    return kb;
  }

  /**
   * Shows only the direct children of the group, together with the edges between them.
   */
  private void c(Node group) {
    hb.hideAll();
    hb.unhideNodes(fb.getChildren(group), true);
  }

  private boolean b(Node node) {
    return fb.hasChildren(node);
  }

  private void b(Node group, Object mark, NodeMap isDescendant) {
    final NodeList children = fb.getChildren(group);
    for (NodeCursor nc = children.nodes(); nc.ok(); nc.next()) {
      final Node child = nc.node();
      isDescendant.set(child, mark);
      if (b(child)) {
        b(child, child, isDescendant);
      }
      if (AbortHandler.z) {
        break;
      }
    }
  }

  /**
   * Keeps the grouping providers so that p() can reinstall them after all the per-group runs.
   */
  private void s() {
    gb = nb_2.getDataProvider(GroupingKeys.GROUP_DPKEY);
    mb = nb_2.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    jb = nb_2.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    nb_2.removeDataProvider(GroupingKeys.GROUP_DPKEY);
    nb_2.removeDataProvider(GroupingKeys.NODE_ID_DPKEY);
    nb_2.removeDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
  }

  private void t() {
    if (nb_2.getDataProvider(GroupingKeys.GROUP_DPKEY) != null) {
      nb_2.removeDataProvider(GroupingKeys.GROUP_DPKEY);
      nb_2.removeDataProvider(GroupingKeys.NODE_ID_DPKEY);
      nb_2.removeDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    }
  }

  /**
   * Installs providers that show only this single group to core. Node ids are still read through
   * the saved mb.
   */
  private void b(Node group, Grouping grouping) {
    final NodeMap gn = Maps.createHashedNodeMap();
    final NodeMap pn = Maps.createHashedNodeMap();
    boolean hasGroups = false;
    for (NodeCursor c = nb_2.nodes(); c.ok(); c.next()) {
      final Node n = c.node();
      // a "private group provider" consists of:
      // * the current group node is key in gn
      // * pn maps each child node to the ID of the group node
      if (b(n) && n == group) {
        hasGroups = true;
        gn.setBool(n, true);
        for (NodeCursor children = grouping.getChildren(n).nodes(); children.ok(); children.next()) {
          pn.set(children.node(), mb.get(n));
          if (AbortHandler.z) {
            break;
          }
        }
      }
      if (AbortHandler.z) {
        break;
      }
    }
    if (hasGroups) {
      nb_2.addDataProvider(GroupingKeys.GROUP_DPKEY, gn);
      nb_2.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, pn);
      nb_2.addDataProvider(GroupingKeys.NODE_ID_DPKEY, new DataProviderAdapter() {
        public Object get(Object nn) {
          return mb.get(nn);
        }
      });
    }
  }

  private void p() {
    nb_2.addDataProvider(GroupingKeys.GROUP_DPKEY, gb);
    nb_2.addDataProvider(GroupingKeys.NODE_ID_DPKEY, mb);
    nb_2.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, jb);
  }

  /**
   * For each visible group, edges crossing its border are temporarily attached to the group node
   * itself. The old end point is recorded in ib or lb so that q() can undo the change.
   */
  private void r() {
    for (NodeCursor nc = nb_2.nodes(); nc.ok(); nc.next()) {
      final Node group = nc.node();
      if (b(group)) {
        for (EdgeCursor ec2 = fb.getEdgesGoingIn(group).edges(); ec2.ok(); ec2.next()) {
          final Edge g = ec2.edge();
          final Node n = g.target();
          if (n != group) {
            if (g.source().getGraph() != null) {
              // visible source: attach the edge to the group node
              ib.put(g, g.target());
              b(g, g.source(), group);
              if (g.getGraph() == null) {
                nb_2.unhide(g);
              }
            } else {
              // hidden source: redirect only if its representative in the parent group is visible
              final Node n1 = fb.getRepresentative(g.source(), fb.getParent(group));
              // An edge whose source is not visible at this level is kept only if the source is
              // represented by a visible node in the parent group.
              if (n1 != null && n1.getGraph() != null) {
                ib.put(g, g.target());
                b(g, g.source(), group);
              }
            }
          }
          if (AbortHandler.z) {
            break;
          }
        }
        for (EdgeCursor ec3 = fb.getEdgesGoingOut(group).edges(); ec3.ok(); ec3.next()) {
          final Edge g2 = ec3.edge();
          final Node n3 = g2.source();
          if (n3 != group) {
            if (g2.target().getGraph() != null) {
              // visible target: attach the edge to the group node
              lb.put(g2, g2.source());
              b(g2, group, g2.target());
              if (g2.getGraph() == null) {
                nb_2.unhide(g2);
              }
            } else {
              // hidden target: redirect only if its representative in the parent group is visible
              final Node n4 = fb.getRepresentative(g2.target(), fb.getParent(group));
              if (n4 != null && n4.getGraph() != null) {
                lb.put(g2, g2.source());
                b(g2, group, g2.target());
              }
            }
          }
          if (AbortHandler.z) {
            break;
          }
        }
      }
      if (AbortHandler.z) {
        break;
      }
    }
  }

  // moves redirected edges back to their recorded end points and hides them
  private void q() {
    // Iterates over a copy of the edge list because hiding edges changes the graph's own edge
    // list.
    final EdgeList al = new EdgeList(nb_2.edges());
    EdgeCursor heIt = al.edges();
    for (; heIt.ok(); heIt.next()) {
      final Edge g = heIt.edge();
      final Node n = (Node) lb.get(g);
      if (n != null) {
        b(g, n, g.target());
        if (g.getGraph() != null) {
          nb_2.hide(g);
        }
      }
      if (AbortHandler.z) {
        break;
      }
    }
    heIt = al.edges();
    for (; heIt.ok(); heIt.next()) {
      final Edge g2 = heIt.edge();
      final Node n2 = (Node) ib.get(g2);
      if (n2 != null) {
        b(g2, g2.source(), n2);
        if (g2.getGraph() != null) {
          nb_2.hide(g2);
        }
      }
      if (AbortHandler.z) {
        break;
      }
    }
  }

  // changes the edge's end points, temporarily unhiding the edge and its old end points
  private void b(Edge e, Node s, Node t) {
    boolean sourceHidden = false;
    final Node source = e.source();
    if (source.getGraph() == null) {
      nb_2.unhide(source);
      sourceHidden = true;
    }
    boolean targetHidden = false;
    final Node target = e.target();
    if (target.getGraph() == null) {
      nb_2.unhide(target);
      targetHidden = true;
    }
    boolean edgeHidden = false;
    if (e.getGraph() == null) {
      nb_2.unhide(e);
      edgeHidden = true;
    }
    nb_2.changeEdge(e, s, t);
    if (edgeHidden) {
      nb_2.hide(e);
    }
    if (sourceHidden) {
      nb_2.hide(source);
    }
    if (targetHidden) {
      nb_2.hide(target);
    }
  }

  /**
   * Returns the topmost ancestor of aggr, or aggr itself when it has no parent.
   */
  private static AggregationInfo c(AggregationInfo aggr) {
    AggregationInfo result = aggr;
    while (result.getParentAggregation() != null) {
      result = result.getParentAggregation();
      if (AbortHandler.z) {
        break;
      }
    }
    return result;
  }
}
