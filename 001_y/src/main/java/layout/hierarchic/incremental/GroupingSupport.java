package layout.hierarchic.incremental;

import java.util.HashMap;
import java.util.Map;

import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.LayoutGraph;
import y.layout.grouping.Grouping;
import y.util.GraphHider;

/**
 * The group structure of the graph while it is laid out: the group nodes that hold nodes, each with
 * the nodes it holds and the layers they span; they are hidden while the layers are ordered and
 * placed.
 */
class GroupingSupport {
  private final LayoutGraph graph;
  private final LayoutDataProvider ldp;
  private final NodeList groupNodes = new NodeList();
  /**
   * Maps each group node with children to its GroupNodeInfo; isGroupNode tests this map.
   */
  private final Map infos = new HashMap();
  /**
   * Maps every node to its parent group, null at the top level; isDescendant walks it upward.
   */
  private final Map parents = new HashMap();
  private final GraphHider hider;
  /**
   * Maps a group node to the layer it was taken from, until insertGroupNodes puts it back.
   */
  private final Map removedFrom = new HashMap();

  GroupingSupport(LayoutGraph graph, LayoutDataProvider ldp) {
    this.graph = graph;
    this.ldp = ldp;
    this.hider = new GraphHider(graph);
    if (Grouping.isGrouped(graph)) {
      Grouping grouping = new Grouping(graph);
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        Node n = nc.node();
        parents.put(n, grouping.getParent(n));
        // An empty group stands in the layers like any node.
        if (grouping.isGroupNode(n) && grouping.hasChildren(n)) {
          groupNodes.add(n);
          GroupNodeInfo info = new GroupNodeInfo(n);
          info.nodes.addAll(grouping.getDescendants(n).nodes());
          infos.put(n, info);
        }
      }
      // The group structure now lives in the maps above; the Grouping is not used afterwards.
      grouping.dispose();
    }
  }

  boolean isActive() {
    return !groupNodes.isEmpty();
  }

  NodeList getGroupNodes() {
    return groupNodes;
  }

  boolean isGroupNode(Node node) {
    return infos.containsKey(node);
  }

  /** Whether the node lies (at any depth) in the group. */
  boolean isDescendant(Node node, Node group) {
    // Starts at the parent, so a group is not its own descendant. Stops at a top-level node, whose
    // parent is null.
    for (Node p = (Node) parents.get(node); p != null; p = (Node) parents.get(p)) {
      if (p == group) {
        return true;
      }
    }
    return false;
  }

  GroupNodeInfo getGroupNodeInfo(Node node) {
    // Gives null for a null node and for any node that is not a group with children.
    return node == null ? null : (GroupNodeInfo) infos.get(node);
  }

  void hideGroupNodes() {
    hider.hide(groupNodes);
  }

  void unhideGroupNodes() {
    hider.unhideAll();
  }

  /** Takes the group nodes that stand in a layer out of it. */
  void removeGroupNodes(Layers layers) {
    for (NodeCursor nc = groupNodes.nodes(); nc.ok(); nc.next()) {
      Node g = nc.node();
      for (int i = 0; i < layers.size(); i++) {
        // A group found in several layers is removed from each, and removedFrom keeps only the
        // last of them.
        if (layers.getLayer(i).getList().contains(g)) {
          layers.getLayer(i).remove(g);
          removedFrom.put(g, layers.getLayer(i));
        }
      }
    }
  }

  /** Puts the group nodes taken out by {@link #removeGroupNodes} back at the end of their layers. */
  void insertGroupNodes(Layers layers) {
    for (NodeCursor nc = groupNodes.nodes(); nc.ok(); nc.next()) {
      // Removing the entry makes a second insert add nothing.
      Layer layer = (Layer) removedFrom.remove(nc.node());
      if (layer != null) {
        // The group is appended at the end of the layer, not at its former position.
        layer.add(nc.node());
      }
    }
  }

  /** Counts in the nodes that now stand in a group's layers as its members. */
  void refreshLayers(Layers layers) {
    for (int i = 0; i < layers.size(); i++) {
      for (NodeCursor nc = layers.getLayer(i).getList().nodes(); nc.ok(); nc.next()) {
        GroupNodeInfo info = getGroupNodeInfo(ldp.getNodeData(nc.node()).getGroupNode());
        // The contains check keeps a member from being added twice; nodes without a group node are
        // skipped.
        if (info != null && !info.nodes.contains(nc.node())) {
          info.addNode(nc.node());
        }
      }
    }
  }

  /** Drops the members the graph no longer holds (removed dummy nodes), keeping nested groups. */
  void dropRemovedMembers(Layers layers) {
    for (NodeCursor nc = groupNodes.nodes(); nc.ok(); nc.next()) {
      GroupNodeInfo info = getGroupNodeInfo(nc.node());
      // Iterates a copy, since members are removed from info.nodes inside the loop.
      for (NodeCursor mc = new NodeList(info.nodes.nodes()).nodes(); mc.ok(); mc.next()) {
        // Nested group nodes stay members even while the graph does not hold them.
        if (!graph.contains(mc.node()) && !isGroupNode(mc.node())) {
          info.nodes.remove(mc.node());
        }
      }
    }
  }

  /** Sets each group's first and last layer from the layers of its members in the graph. */
  void refreshGroupLayers(Layers layers) {
    for (NodeCursor nc = groupNodes.nodes(); nc.ok(); nc.next()) {
      GroupNodeInfo info = getGroupNodeInfo(nc.node());
      // Reset first, so a group with no member in any layer ends with both null.
      info.firstLayer = info.lastLayer = null;
      for (NodeCursor mc = info.nodes.nodes(); mc.ok(); mc.next()) {
        // Nodes the graph does not hold, and nested groups, do not set the span.
        if (!graph.contains(mc.node()) || isGroupNode(mc.node())) {
          continue;
        }
        int l = ldp.getNodeData(mc.node()).getLayer();
        // Layer values out of range, such as -1, are ignored.
        if (l >= 0 && l < layers.size()) {
          if (info.firstLayer == null || info.firstLayer.getIndex() > l) {
            info.firstLayer = layers.getLayer(l);
          }
          if (info.lastLayer == null || info.lastLayer.getIndex() < l) {
            info.lastLayer = layers.getLayer(l);
          }
        }
      }
    }
  }
}
