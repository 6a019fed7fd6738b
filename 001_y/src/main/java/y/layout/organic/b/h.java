package y.layout.organic.b;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;

/**
 * A node as the force models see it, with the current places of its neighbours.
 */
public class h {
  private final Node node;
  private final sb data;

  h(Node node, sb data) {
    this.node = node;
    this.data = data;
  }

  public Node n() {
    return node;
  }

  sb._b data() {
    return data.c(node);
  }

  sb staticData() {
    return data;
  }

  /** The mean current length of the node's edges (0 without edges). */
  public double t() {
    sb._b own = data.c(node);
    double sum = 0;
    int count = 0;
    for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      sb._b other = data.c(e.opposite(node));
      if (other != own) {
        sum += Math.hypot(other.e() - own.e(), other.j() - own.j());
        count++;
      }
    }
    return count == 0 ? 0 : sum / count;
  }
}
