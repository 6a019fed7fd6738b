package y.layout.orthogonal.edgelabel;

/**
 * A partition of the graph into parts laid out together; reset before each layout.
 */
public interface Partitioner {
  /**
   * Called before each layout to drop the parts of the last one.
   */
  void reset();
}
