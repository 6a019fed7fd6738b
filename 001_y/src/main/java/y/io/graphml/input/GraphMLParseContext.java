package y.io.graphml.input;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;

import y.base.Graph;

/**
 * The state of one parse: the graph being filled, the element being read and the
 * deserialization handlers.
 */
public class GraphMLParseContext {
  private final Graph graph;
  private final List handlers;
  /**
   * A stack of data owners. The last entry is the innermost owner being read.
   */
  private final LinkedList objects = new LinkedList();

  public GraphMLParseContext(Graph graph, List handlers) {
    this.graph = graph;
    // Copied, so handlers added to the parser after this parse starts are not asked.
    this.handlers = new ArrayList(handlers);
  }

  public Graph getGraph() {
    return graph;
  }

  /**
   * Returns the graph element (node, edge or graph) whose XML element is being read.
   */
  public Object getCurrentObject() {
    // Null outside parseData, when no owner has been pushed.
    return objects.isEmpty() ? null : objects.getLast();
  }

  void pushObject(Object o) {
    objects.addLast(o);
  }

  void popObject() {
    // Called only after a matching pushObject. On an empty stack, removeLast throws
    // NoSuchElementException.
    objects.removeLast();
  }

  /**
   * Asks the handlers in turn until one produces an object of the target type.
   */
  public Object deserialize(GraphMLParseContext context, Node xmlNode, Class targetType) throws GraphMLParseException {
    DeserializationEvent e = new DeserializationEvent(context, xmlNode, targetType);
    // The first handler that marks the event handled wins, and the rest are skipped.
    for (int i = 0; i < handlers.size() && !e.isHandled(); i++) {
      ((DeserializationHandler) handlers.get(i)).onHandleDeserialization(e);
    }
    if (!e.isHandled()) {
      throw new GraphMLParseException("no deserializer for " + xmlNode.getNodeName() + " as " + targetType.getName());
    }
    return e.getResult();
  }
}
