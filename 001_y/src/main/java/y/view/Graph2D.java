/*
 * Extends a layout graph so that each node and edge has a realizer, created lazily in hash maps
 * keyed by the item and returned as its layout. Layout code therefore reads and moves the same
 * objects that get painted. The selection is one set holding nodes and edges alike, and the
 * cursors filter the graph's own order against it.
 */
package y.view;

import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.DefaultLayoutGraph;
import y.layout.EdgeLayout;
import y.layout.NodeLayout;

/**
 * A layout graph that shows itself: each node's layout is its {@link NodeRealizer} and each
 * edge's its {@link EdgeRealizer}, made on first use. It keeps a selection and the URL it was
 * read from.
 */
public class Graph2D extends DefaultLayoutGraph {
  private final Map nodeRealizers = new HashMap();
  private final Map edgeRealizers = new HashMap();
  private final Set selected = new HashSet();
  private URL url;

  public NodeLayout getNodeLayout(Object node) {
    // The argument must be a Node, or the cast fails.
    return getRealizer((Node) node);
  }

  public EdgeLayout getEdgeLayout(Object edge) {
    return getRealizer((Edge) edge);
  }

  public NodeRealizer getRealizer(Node v) {
    NodeRealizer r = (NodeRealizer) nodeRealizers.get(v);
    if (r == null) {
      // Going through setRealizer binds the new realizer's node back-reference.
      setRealizer(v, r = new GenericNodeRealizer());
    }
    return r;
  }

  public void setRealizer(Node v, NodeRealizer r) {
    // Replaces any earlier realizer of the node.
    r.setNode(v);
    nodeRealizers.put(v, r);
  }

  public EdgeRealizer getRealizer(Edge e) {
    EdgeRealizer r = (EdgeRealizer) edgeRealizers.get(e);
    if (r == null) {
      r = new EdgeRealizer();
      r.setEdge(e);
      edgeRealizers.put(e, r);
    }
    return r;
  }

  public URL getURL() {
    return url;
  }

  public void setURL(URL url) {
    this.url = url;
  }

  public void setSelected(Node v, boolean selected) {
    select(v, selected);
  }

  public void setSelected(Edge e, boolean selected) {
    select(e, selected);
  }

  private void select(Object item, boolean on) {
    if (on) {
      // Adding an item twice, or removing an unselected one, has no effect, as with any set.
      selected.add(item);
    } else {
      selected.remove(item);
    }
  }

  public void unselectAll() {
    // Clears nodes and edges together.
    selected.clear();
  }

  /** The selected nodes, in graph order. */
  public NodeCursor selectedNodes() {
    // Visits every graph node, not just the selected ones, and returns a snapshot list, so a later
    // change of the selection does not disturb the returned cursor.
    NodeList list = new NodeList();
    for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
      if (selected.contains(nc.node())) {
        list.add(nc.node());
      }
    }
    return list.nodes();
  }

  /** The selected edges, in graph order. */
  public EdgeCursor selectedEdges() {
    EdgeList list = new EdgeList();
    for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
      if (selected.contains(ec.edge())) {
        list.add(ec.edge());
      }
    }
    return list.edges();
  }
}
