package y.view.hierarchy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.util.DataProviders;
import y.view.Graph2D;
import y.view.NodeRealizer;

/**
 * The nesting of the nodes of a graph: a group node holds its child nodes. Closing a group takes
 * its descendants (and the edges at them) out of the graph into the folder's inner graph, a copy
 * kept for display; opening the folder puts them back.
 */
public class HierarchyManager {
  public static boolean alternateFlow;

  /**
   * Keys are held weakly and values are WeakReferences, so the registry keeps neither graphs nor
   * managers alive.
   */
  private static final Map managers = new WeakHashMap();

  private final Graph root;
  /**
   * Node to parent group. Entries stay while the node sits in a folder and after it returns.
   */
  private final Map parents = new HashMap();
  /**
   * Open groups only. closeGroup moves a node from here to folders, and openFolder moves it back.
   */
  private final Set groups = new HashSet();
  private final Map folders = new HashMap();

  public HierarchyManager(Graph root) {
    this.root = root;
    managers.put(root, new WeakReference(this));
    // the graph keeps its manager alive; the registry holds it weakly, so neither keeps the other
    root.addDataProvider(HierarchyManager.class, DataProviders.createConstantDataProvider(this));
  }

  /** The manager of a graph or of one of its inner graphs, or null. */
  public static HierarchyManager getInstance(Graph graph) {
    // Inner graphs are registered on close and dropped on open, so they answer only while their
    // folder is closed.
    WeakReference ref = (WeakReference) managers.get(graph);
    return ref == null ? null : (HierarchyManager) ref.get();
  }

  /** Makes the group node the parent of the node. */
  public void setParentNode(Node node, Node group) {
    // A reparented node loses its old parent, but the old group stays a group node.
    parents.put(node, group);
    groups.add(group);
  }

  public boolean isGroupNode(Node node) {
    return groups.contains(node);
  }

  public boolean isFolderNode(Node node) {
    return folders.containsKey(node);
  }

  public Graph getInnerGraph(Node folder) {
    Folder f = (Folder) folders.get(folder);
    return f == null ? null : f.inner;
  }

  public boolean contains(Graph graph) {
    if (graph == root) {
      return true;
    }
    for (java.util.Iterator it = folders.values().iterator(); it.hasNext();) {
      if (((Folder) it.next()).inner == graph) {
        return true;
      }
    }
    return false;
  }

  public void closeGroup(Node group) {
    Folder f = new Folder();
    // Depth first, each node listed before its children.
    collectDescendants(group, f.nodes);
    Map copies = new HashMap();
    for (int i = 0; i < f.nodes.size(); i++) {
      Node v = (Node) f.nodes.get(i);
      Node c = f.inner.createNode();
      copies.put(v, c);
      if (root instanceof Graph2D) {
        NodeRealizer r = ((Graph2D) root).getRealizer(v);
        // Inner copies take only the size and place of the originals, not labels or colours.
        f.inner.getRealizer(c).setSize(r.getWidth(), r.getHeight());
        f.inner.getRealizer(c).setLocation(r.getX(), r.getY());
      }
      // v.edges() gives both directions. An edge between two descendants is kept only once.
      for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
        if (!f.edges.contains(ec.edge())) {
          f.edges.add(ec.edge());
        }
      }
    }
    for (int i = 0; i < f.edges.size(); i++) {
      Edge e = (Edge) f.edges.get(i);
      // Only edges with both ends inside get a copy. Edges to outside nodes are still taken out of
      // the graph.
      if (copies.containsKey(e.source()) && copies.containsKey(e.target())) {
        f.inner.createEdge((Node) copies.get(e.source()), (Node) copies.get(e.target()));
      }
      // Edges leave while both their ends are still in the graph. openFolder puts them back after
      // the nodes.
      root.removeEdge(e);
    }
    for (int i = 0; i < f.nodes.size(); i++) {
      root.removeNode((Node) f.nodes.get(i));
    }
    // From here on the node counts as a folder, not a group.
    groups.remove(group);
    folders.put(group, f);
    // Lets getInstance find this manager from the inner graph.
    managers.put(f.inner, new WeakReference(this));
    setClosed(group, true);
  }

  public void openFolder(Node folder) {
    // Only nodes closed by closeGroup may be passed. For any other node f is null and the call
    // throws.
    Folder f = (Folder) folders.remove(folder);
    // Reverse order of removal: nodes come back first, so every edge has its ends when it returns.
    for (int i = f.nodes.size() - 1; i >= 0; i--) {
      root.reInsertNode((Node) f.nodes.get(i));
    }
    for (int i = f.edges.size() - 1; i >= 0; i--) {
      root.reInsertEdge((Edge) f.edges.get(i));
    }
    // The inner graph is dropped; closing again builds a fresh one.
    managers.remove(f.inner);
    groups.add(folder);
    setClosed(folder, false);
  }

  private void collectDescendants(Node group, List result) {
    // Walks only nodes still in the graph, so the contents of a nested closed folder stay in that
    // folder.
    for (NodeCursor nc = root.nodes(); nc.ok(); nc.next()) {
      // Parents are compared by identity. Each level rescans all nodes.
      if (parents.get(nc.node()) == group) {
        result.add(nc.node());
        collectDescendants(nc.node(), result);
      }
    }
  }

  private void setClosed(Node node, boolean closed) {
    // Realizers without GroupFeature, including a default one made by getRealizer, get no state.
    if (root instanceof Graph2D && ((Graph2D) root).getRealizer(node) instanceof GroupFeature) {
      ((GroupFeature) ((Graph2D) root).getRealizer(node)).setGroupClosed(closed);
    }
  }

  private static final class Folder {
    final Graph2D inner = new Graph2D();
    final List nodes = new ArrayList();
    final List edges = new ArrayList();
  }
}
