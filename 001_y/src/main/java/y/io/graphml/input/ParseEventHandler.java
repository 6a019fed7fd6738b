package y.io.graphml.input;

/**
 * Keeps the listeners of parse events.
 */
public interface ParseEventHandler {
  /**
   * GraphMLParser hands out its event multicaster through this interface.
   */
  void addParseEventListener(ParseEventListener l);

  void removeParseEventListener(ParseEventListener l);
}
