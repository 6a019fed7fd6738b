package y.layout.organic.spring;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;

/**
 * A node as the force models see it, with the current places of its neighbours.
 */
public class ModelNode {
  private final Node node;
  private final EmbeddingData data;

  ModelNode(Node node, EmbeddingData data) {
    this.node = node;
    this.data = data;
  }

  public Node getNode() {
    return node;
  }

  EmbeddingData.NodeData data() {
    // Looked up on each call, so it reflects the current data.
    return data.getNodeData(node);
  }

  EmbeddingData staticData() {
    return data;
  }

  /** The mean current length of the node's edges (0 without edges). */
  public double getMeanEdgeLength() {
    EmbeddingData.NodeData own = data.getNodeData(node);
    double sum = 0;
    int count = 0;
    for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      EmbeddingData.NodeData other = data.getNodeData(e.opposite(node));
      // Skips self-loops, whose far end is this node itself.
      if (other != own) {
        sum += Math.hypot(other.getX() - own.getX(), other.getY() - own.getY());
        count++;
      }
    }
    // Edges of length 30 and 50 give 40; a node with only self-loops gives 0.
    return count == 0 ? 0 : sum / count;
  }
}
