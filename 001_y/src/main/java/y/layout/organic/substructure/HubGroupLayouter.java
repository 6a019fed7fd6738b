/*
 * Lays out the neighbours of a hub node. Each neighbour is bucketed by the edge group of its
 * connection to the hub, so that neighbours in the same group end up adjacent and their edges are
 * bundled. The constructor finds the hub, removes it from the passed member list and builds the
 * groups. createLayout returns a copier whose HubCopier adds centerNode to the copied members.
 * redirectEdges creates centerNode and reattaches moved edges to it; dissolve later bends each
 * grouped edge through a point beside its group and deletes centerNode, so redirectEdges must run
 * before dissolve for any bends to appear.
 */
package y.layout.organic.substructure;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YPoint;
import y.geom.YVector;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.organic.SmartOrganicLayouter;
import y.util.Comparators;
import y.util.GraphHider;
import y.util.Maps;

class HubGroupLayouter extends Substructure2 {

  /**
   * Helper node set by redirectEdges and removed by dissolve. It stays null when there are no
   * groups or no moved edges, and then HubCopier and dissolve skip their extra steps.
   */
  private Node centerNode;

  /**
   * The first member with more than one edge; groupByHub and dissolve reach each other member
   * through its edge to this node.
   */
  private final Node hub;

  private final SmartOrganicLayouter layouter;

  HubGroupLayouter(NodeList oms, LayoutGraph graph, SmartOrganicLayouter main) {
    super(oms, graph);
    this.layouter = main;
    // Must run before groupByHub, which looks up each member's edge to the hub.
    hub = findHub();
    // the hub is not a regular member of the group
    oms.remove(hub);
    groupByHub();

    // Marked dirty only when groupByHub kept at least one group.
    dirty = children.isEmpty() == false;
  }

  private void groupByHub() {
    if (!hasGroups()) {
      return;
    }
    boolean groupedNodes = false;
    HashMap mapping = new HashMap();
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      Edge e = hub.getEdge(node);
      // The edge direction decides which end's group value is read: true is passed when the hub is
      // the source.
      Object edgeGroup = getEdgeGroup(e, e.source() == hub);

      if (!mapping.containsKey(edgeGroup)) {
        final NodeGroup group = new NodeGroup(edgeGroup, node);
        mapping.put(edgeGroup, group);
        children.add(group);
        continue;
      }
      ((NodeGroup) mapping.get(edgeGroup)).addNode(node);
      // Only a second node joining a real edge group counts; one member per group, or members that
      // share only the NONE bucket, leave nothing to bundle.
      if (edgeGroup != NONE) {
        groupedNodes = true;
      }
    }

    // Without any real group of two or more nodes, all groups are dropped and the members are
    // treated as ungrouped.
    if (!groupedNodes) {
      children.clear();
      return;
    }
    if (children.size() > 1) {
      //order the groups by size, groups without an edge group count as empty
      Collections.sort(children, new Comparator() {
        public int compare(Object o1, Object o2) {
          NodeGroup g1 = (NodeGroup) o1;
          NodeGroup g2 = (NodeGroup) o2;
          // Example: groups A with 3 nodes, NONE with 5 and B with 2 sort as A, B, NONE.
          final int type1 = g1.getKey() == NONE ? 0 : g1.getNodeCount();
          final int type2 = g2.getKey() == NONE ? 0 : g2.getNodeCount();
          //we want the larger groups to come first in the list!
          return -Comparators.compare(type1, type2);
        }
      });

      //now build up the index map (used for the node sort)
      final NodeMap node2GroupIndex = Maps.createHashedNodeMap();
      for (int i = 0; i < children.size(); i++) {
        NodeGroup group = (NodeGroup) children.get(i);
        for (NodeCursor nc = group.getNodes(); nc.ok(); nc.next()) {
          node2GroupIndex.setInt(nc.node(), i);
        }
      }

      //and finally sort the nodes by the indices
      Collections.sort(nodes, new Comparator() {
        // Collections.sort is stable, so members keep their previous relative order within each
        // group.
        public int compare(Object o1, Object o2) {
          return Comparators.compare(node2GroupIndex.getInt(o1), node2GroupIndex.getInt(o2));
        }
      });
    }
  }

  private Node findHub() {
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      if (n.degree() > 1) {
        return n;
      }
    }
    return null;
  }

  SubgraphLayouter createLayout() {
    GraphCopier layout = new HubCopier();
    layout.setCoreLayouter(SubstructureUtils.getCoreLayouter(layouter));
    // children is non-empty once grouping succeeded, so this comparator also orders nodes by group
    // rank.
    layout.setNodeComparator(SubgraphLayouter.createComparator(this));
    return layout;
  }

  public void redirectEdges() {
    super.redirectEdges();
    if (children.isEmpty() || movedEdges == null) {
      return;
    }
    centerNode = getCopy(nodes.firstNode());
    for (EdgeCursor it = movedEdges.edges(); it.ok(); it.next()) {
      Edge moved = it.edge();
      Node target = (Node) originalEndpoints.get(moved);
      // The new edge keeps the moved edge's direction: an edge that left the proxy becomes an edge
      // from its stored endpoint to centerNode.
      if (moved.source() == proxyNode) {
        graph.createEdge(target, centerNode);
      } else {
        graph.createEdge(centerNode, target);
      }
    }
  }

  public void dissolve(GraphHider hider) {
    super.dissolve(hider);

    if (centerNode != null) {
      YPoint center = graph.getCenter(centerNode);
      for (Iterator groups = children.iterator(); groups.hasNext();) {
        NodeGroup group = (NodeGroup) groups.next();
        if (group.getKey() == NONE) {
          continue;
        }
        YPoint groupCenter = SubstructureUtils.getCenter(group.getNodes(), graph);
        double dist = center.distanceTo(groupCenter);
        // Groups within this distance of the center use their own center as the bend point;
        // farther ones get a point pushed outward.
        if (dist > MIN_PULL_DISTANCE) {
          YVector newpos = new YVector(center, groupCenter);
          newpos.norm();
          newpos.scale(dist * PULL_FRACTION);
          // Example: center (0,0) and group center (40,0) give distance 40 and a unit vector (1,0)
          // scaled to 10, so the bend point is (50,0).
          groupCenter = YVector.add(groupCenter, newpos);
        }

        for (NodeCursor nc = group.getNodes(); nc.ok(); nc.next()) {
          Edge e = nc.node().getEdge(hub);
          EdgeLayout el = graph.getEdgeLayout(e);

          // Every edge from this group to the hub gets the same bend, which bundles them.
          el.addPoint(groupCenter.getX(), groupCenter.getY());
        }
      }
      // Removing the helper also removes the edges redirectEdges attached to it.
      graph.removeNode(centerNode);
    }
  }

  private class HubCopier extends GraphCopier {
    protected void prepareCopy(Substructure2 root, LayoutGraph mainGraph) {
      if (HubGroupLayouter.this.centerNode != null) {
        // Adding centerNode to the members puts it into the copied subgraph, so the core layout
        // places it among the group nodes.
        HubGroupLayouter.this.nodes.add(HubGroupLayouter.this.centerNode);
      }
      DataProvider secondary = SubstructureUtils.getSecondaryProvider(root);
      if (secondary != null) {
        // Registered only while this copy runs; finishCopy removes it again.
        mainGraph.addDataProvider(GraphCopier.SECONDARY_DPKEY, secondary);
      }
      super.prepareCopy(root, mainGraph);
    }

    protected void finishCopy(Substructure2 root, LayoutGraph mainGraph, LayoutGraph copy) {
      super.finishCopy(root, mainGraph, copy);
      if (mainGraph.getDataProvider(GraphCopier.SECONDARY_DPKEY) != null) {
        mainGraph.removeDataProvider(GraphCopier.SECONDARY_DPKEY);
      }
    }
  }

  /**
   * Distance below which a group's bend point is not pushed outward.
   */
  private static final double MIN_PULL_DISTANCE = 10.0d;

  /**
   * Share of the center-to-group distance added beyond the group center.
   */
  private static final double PULL_FRACTION = 0.25d;
}
