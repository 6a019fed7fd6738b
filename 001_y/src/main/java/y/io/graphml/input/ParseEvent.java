package y.io.graphml.input;

import org.w3c.dom.Node;

/**
 * Tells a listener which XML element of the document is being read.
 */
public class ParseEvent {
  private final GraphMLParseContext context;

  public ParseEvent(GraphMLParseContext context, Node element) {
    this.context = context;
  }

  public GraphMLParseContext getContext() {
    return context;
  }
}
