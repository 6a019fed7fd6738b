package y.layout.multipage;

import java.util.HashMap;
import java.util.Map;

import y.base.Edge;
import y.base.Node;

/**
 * The infos of the nodes and edges of the input graph, of its working copy and of the pages,
 * and the input elements by id. A node or edge and its copies share one info.
 */
public class LayoutContext {
  /**
   * Keyed by nodes of any graph (the input, its copies, the pages), so many nodes can map to one
   * shared info.
   */
  private final Map nodeInfos = new HashMap();
  private final Map edgeInfos = new HashMap();
  private final Map originalNodes = new HashMap();
  private final Map originalEdges = new HashMap();

  public NodeInfo getNodeInfo(Node node) {
    return (NodeInfo) nodeInfos.get(node);
  }

  public EdgeInfo getEdgeInfo(Edge edge) {
    return (EdgeInfo) edgeInfos.get(edge);
  }

  /** The id that stands for the node on every page. */
  public Object getWrapper(Node node) {
    return getNodeInfo(node).getId();
  }

  /** The input node of the given id, <code>null</code> for the id of a connector or proxy. */
  public Node getOriginalNode(Object id) {
    return (Node) originalNodes.get(id);
  }

  /** The input edge of the given id. */
  public Edge getOriginalEdge(Object id) {
    return (Edge) originalEdges.get(id);
  }

  void setNodeInfo(Node node, NodeInfo info) {
    nodeInfos.put(node, info);
    // Only the input node itself, with a normal info, is registered under its id. Copies share the
    // info but are not the represented node, so they never replace it in the lookup.
    if (node == info.getRepresentedNode() && info.getType() == NodeInfo.TYPE_NORMAL) {
      originalNodes.put(info.getId(), node);
    }
  }

  void setEdgeInfo(Edge edge, EdgeInfo info) {
    edgeInfos.put(edge, info);
    // Cut halves are of connector type and so never register, which keeps getOriginalEdge pointing
    // at the input edge.
    if (edge == info.getRepresentedEdge() && info.getType() == EdgeInfo.TYPE_NORMAL) {
      originalEdges.put(info.getId(), edge);
    }
  }
}
