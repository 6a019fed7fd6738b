package y.layout.orthogonal.biconnected;

import y.layout.planar.Embedder;

/**
 * An embedder of the orthogonal layout: it turns the graph of a planar information into a planar
 * embedding, crossings becoming nodes.
 */
public interface EmbeddingStrategy extends Embedder {
}
