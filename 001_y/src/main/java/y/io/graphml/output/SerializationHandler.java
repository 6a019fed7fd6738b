package y.io.graphml.output;

/**
 * Writes an object as XML.
 */
public interface SerializationHandler {
  /**
   * Must call setHandled(true) after writing, or the next handler writes the item as well.
   */
  void onHandleSerialization(SerializationEvent e) throws GraphMLWriteException;
}
