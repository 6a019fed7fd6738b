package y.io.graphml.output;

import java.util.ArrayList;
import java.util.List;

import y.base.Graph;

/**
 * The state of one write: the graph and the serialization handlers.
 */
public class GraphMLWriteContext {
  private final Graph graph;
  private final List handlers;

  public GraphMLWriteContext(Graph graph, List handlers) {
    this.graph = graph;
    // Copied, so handlers added to the writer later do not affect this write.
    this.handlers = new ArrayList(handlers);
  }

  public Graph getGraph() {
    return graph;
  }

  /**
   * Offers the item to the handlers in turn until one writes it.
   */
  public void serialize(XmlWriter writer, Object item) throws GraphMLWriteException {
    SerializationEvent e = new SerializationEvent(this, writer, item);
    // The first handler that marks the event handled wins. If none does, the item's toString goes
    // into the exception.
    for (int i = 0; i < handlers.size() && !e.isHandled(); i++) {
      ((SerializationHandler) handlers.get(i)).onHandleSerialization(e);
    }
    if (!e.isHandled()) {
      throw new GraphMLWriteException("no serializer for " + item);
    }
  }
}
