package y.io.graphml.input;

/**
 * Turns an XML element into an object of the requested type.
 */
public interface DeserializationHandler {
  /**
   * A handler that produces the object marks the event handled, and later handlers are then not
   * asked.
   */
  void onHandleDeserialization(DeserializationEvent e) throws GraphMLParseException;
}
