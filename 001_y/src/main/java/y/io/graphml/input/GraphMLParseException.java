package y.io.graphml.input;

/**
 * Thrown when a GraphML document can't be read.
 */
public class GraphMLParseException extends Exception {
  /**
   * Carries only a message, so XML parser errors survive only as their message text.
   */
  public GraphMLParseException(String message) {
    super(message);
  }
}
