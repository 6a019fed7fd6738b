package y.layout.orthogonal.edgelabel;

import y.base.Edge;
import y.base.Node;

/**
 * Changes of the cyclic order of the edges at a node of an embedding.
 */
class Embeddings {
  /** Moves the edge leaving the node right after (or before) the reference edge leaving it too. */
  static void placeEdge(Node v, Edge e, Edge reference, boolean after) {
    // Both edges must leave v and differ; otherwise the order is left as it is.
    if (e != reference && e.source() == v && reference.source() == v) {
      // Source and target stay the same; 0 puts e after the reference at v, 1 before it.
      v.getGraph().changeEdge(e, v, reference, after ? 0 : 1, e.target(), null, 0);
    }
  }
}
