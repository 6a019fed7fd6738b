package y.io.graphml.input;

import org.w3c.dom.Node;

/**
 * Tells a listener which XML element of the document is being read.
 */
public class ParseEvent {
  private final GraphMLParseContext context;
  /**
   * The DOM node being read: the document itself for document events, otherwise an element.
   */
  private final Node element;

  public ParseEvent(GraphMLParseContext context, Node element) {
    this.context = context;
    this.element = element;
  }

  public GraphMLParseContext getContext() {
    return context;
  }

  public Node getElement() {
    return element;
  }
}
