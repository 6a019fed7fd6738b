package y.io.graphml.output;

/**
 * Thrown when a graph can't be written as GraphML.
 */
public class GraphMLWriteException extends Exception {
  /**
   * Thrown when no serialization handler accepts an item, or by a handler itself.
   */
  public GraphMLWriteException(String message) {
    super(message);
  }
}
