package y.io.graphml.output;

/**
 * A request to write an object; the handler that writes it marks the event handled.
 */
public class SerializationEvent {
  private final GraphMLWriteContext context;
  private final XmlWriter writer;
  private final Object item;
  /**
   * Starts false. GraphMLWriteContext stops asking handlers as soon as it becomes true.
   */
  private boolean handled;

  public SerializationEvent(GraphMLWriteContext context, XmlWriter writer, Object item) {
    this.context = context;
    this.writer = writer;
    this.item = item;
  }

  public GraphMLWriteContext getContext() {
    return context;
  }

  public XmlWriter getWriter() {
    return writer;
  }

  public Object getItem() {
    return item;
  }

  public boolean isHandled() {
    return handled;
  }

  public void setHandled(boolean handled) {
    this.handled = handled;
  }
}
