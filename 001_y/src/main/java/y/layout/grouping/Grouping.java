package y.layout.grouping;

import java.util.HashMap;
import java.util.Map;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;

/**
 * The group hierarchy of a graph, read from the data providers at {@link GroupingKeys}. The
 * root of the hierarchy is <code>null</code>: top level nodes have the parent
 * <code>null</code>, and the children of <code>null</code> are the top level nodes.
 */
public class Grouping {
  private final Graph graph;
  /**
   * Every node has an entry here, null for top level nodes.
   */
  private final Map parents = new HashMap();
  /**
   * Always holds the key null, for the top level list.
   */
  private final Map children = new HashMap();
  private final Map groups = new HashMap();

  public Grouping(Graph graph) {
    this.graph = graph;
    DataProvider ids = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    DataProvider parentIds = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    DataProvider groupFlags = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    // When two nodes share an id, the later one in graph order wins.
    Map byId = new HashMap();
    if (ids != null) {
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        Object id = ids.get(nc.node());
        if (id != null) {
          byId.put(id, nc.node());
        }
      }
    }
    // The top level list exists even for an empty graph.
    children.put(null, new NodeList());
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      Object parentId = parentIds != null ? parentIds.get(v) : null;
      // A parent id that matches no node makes the node top level.
      Node parent = parentId != null ? (Node) byId.get(parentId) : null;
      parents.put(v, parent);
      // Child lists keep graph order.
      childList(parent).add(v);
      // Flags are copied now, so later changes to the provider are not seen.
      groups.put(v, Boolean.valueOf(groupFlags != null && groupFlags.getBool(v)));
    }
  }

  /**
   * Whether the graph carries the three keys of a grouping.
   */
  public static boolean isGrouped(Graph graph) {
    return graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY) != null
        && graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY) != null
        && graph.getDataProvider(GroupingKeys.GROUP_DPKEY) != null;
  }

  /**
   * Whether no node of the graph lies in a group.
   */
  public static boolean isFlat(Graph graph) {
    // Without all three keys the graph counts as flat.
    if (!isGrouped(graph)) {
      return true;
    }
    DataProvider parentIds = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      // Any non-null parent id counts, even one that matches no node.
      if (parentIds.get(nc.node()) != null) {
        return false;
      }
    }
    return true;
  }

  private NodeList childList(Node parent) {
    NodeList list = (NodeList) children.get(parent);
    if (list == null) {
      list = new NodeList();
      children.put(parent, list);
    }
    return list;
  }

  public Graph getGraph() {
    return graph;
  }

  /**
   * Returns the root of the hierarchy, <code>null</code>.
   */
  public Node getRoot() {
    return null;
  }

  public Node getParent(Node node) {
    return (Node) parents.get(node);
  }

  public boolean isGroupNode(Node node) {
    // False for nodes unknown at construction.
    return Boolean.TRUE.equals(groups.get(node));
  }

  public boolean hasChildren(Node node) {
    NodeList list = (NodeList) children.get(node);
    // False for leaves and unknown nodes; for null, true only if there are top level nodes.
    return list != null && !list.isEmpty();
  }

  /**
   * Returns a new list of the direct children of the node (of the top level for
   * <code>null</code>).
   */
  public NodeList getChildren(Node node) {
    NodeList list = (NodeList) children.get(node);
    return list != null ? new NodeList(list.nodes()) : new NodeList();
  }

  /**
   * Returns all nodes below the node, each group before its children.
   */
  public NodeList getDescendants(Node node) {
    NodeList result = new NodeList();
    NodeList list = (NodeList) children.get(node);
    if (list != null) {
      for (NodeCursor nc = list.nodes(); nc.ok(); nc.next()) {
        result.add(nc.node());
        // Preorder: each node comes before its own descendants.
        result.addAll(getDescendants(nc.node()));
      }
    }
    return result;
  }

  /**
   * Whether <code>ancestor</code> lies above <code>node</code>; the root lies above every node.
   */
  private boolean isDescendant(Node node, Node ancestor) {
    // Starts at the parent, so a node is never its own descendant.
    for (Node p = getParent(node); p != null; p = getParent(p)) {
      if (p == ancestor) {
        return true;
      }
    }
    // The top was reached without meeting ancestor, which is true only for the root.
    return ancestor == null;
  }

  /**
   * Returns the edges that enter the group from outside.
   */
  public EdgeList getEdgesGoingIn(Node group) {
    EdgeList result = new EdgeList();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Edges from the group node itself don't count. For the root every node lies inside, so the
      // list is empty.
      if (isDescendant(e.target(), group) && !isDescendant(e.source(), group) && e.source() != group) {
        result.add(e);
      }
    }
    return result;
  }

  /**
   * Returns the edges that leave the group to the outside.
   */
  public EdgeList getEdgesGoingOut(Node group) {
    EdgeList result = new EdgeList();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Edges to the group node itself don't count. For the root the list is always empty.
      if (isDescendant(e.source(), group) && !isDescendant(e.target(), group) && e.target() != group) {
        result.add(e);
      }
    }
    return result;
  }

  /**
   * Returns the node on the way from <code>node</code> up to <code>ancestor</code> that is a
   * direct child of <code>ancestor</code>, or <code>null</code> if <code>ancestor</code> isn't
   * above <code>node</code>.
   */
  public Node getRepresentative(Node node, Node ancestor) {
    // Starts with the node itself, so a direct child is its own representative. For null it
    // returns the top level node above the node.
    for (Node v = node; v != null; v = getParent(v)) {
      if (getParent(v) == ancestor) {
        return v;
      }
    }
    return null;
  }

  /**
   * Returns the deepest group that lies above both nodes (<code>null</code> for the root).
   */
  public Node getNearestCommonAncestor(Node n1, Node n2) {
    // Starts at the parent of n1, so if n1 is itself above n2 the answer is the group above n1,
    // not n1.
    for (Node p = getParent(n1); p != null; p = getParent(p)) {
      if (isDescendant(n2, p)) {
        return p;
      }
    }
    return null;
  }

  /**
   * Whether both ends of the edge have the same parent.
   */
  public boolean isNormalEdge(Edge e) {
    // Top level nodes share the parent null, so edges between them are normal.
    return getParent(e.source()) == getParent(e.target());
  }

  /**
   * Frees the hierarchy.
   */
  public void dispose() {
    // Afterwards every query answers as it does for an unknown node.
    parents.clear();
    children.clear();
    groups.clear();
  }
}
