package layout.hierarchic.incremental;

import y.base.Node;
import y.base.NodeList;

/**
 * A group node of the layered graph: the nodes it holds and the first and last layer they lie in.
 */
class GroupNodeInfo {
  final Node groupNode;
  final NodeList nodes = new NodeList();
  /**
   * Both stay null until refreshGroupLayers finds a member in a layer.
   */
  Layer firstLayer;
  Layer lastLayer;

  GroupNodeInfo(Node groupNode) {
    this.groupNode = groupNode;
  }

  void addNode(Node node) {
    nodes.add(node);
  }
}
