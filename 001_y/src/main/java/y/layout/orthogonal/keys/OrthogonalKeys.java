package y.layout.orthogonal.keys;

/**
 * Data provider keys of the orthogonal layout.
 */
public interface OrthogonalKeys {
  /** Nodes (non-null values) at which the labels of an edge's end are placed. */
  Object MARKED_NODES_KEY = "y.layout.orthogonal.keys.OrthogonalKeys.MARKED_NODES_KEY";
}
