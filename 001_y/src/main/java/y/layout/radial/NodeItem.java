package y.layout.radial;

import y.base.Node;

/**
 * A node on its radial layer.
 */
class NodeItem extends RadialItem {

  private final Node node;

  NodeItem(int layerIndex, int position, Node node) {
    // The base constructor takes position first, then layer index.
    super(position, layerIndex);
    this.node = node;
  }

  Node getNode() {
    return node;
  }
}
