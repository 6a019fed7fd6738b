package y.io.graphml.input;

import org.w3c.dom.Node;

/**
 * A request to turn an XML element into an object of a target type; a handler answers it by
 * setting the result.
 */
public class DeserializationEvent {
  private final GraphMLParseContext context;
  private final Node xmlNode;
  private final Class targetType;
  private Object result;
  /**
   * Set only by setResult and never cleared.
   */
  private boolean handled;

  public DeserializationEvent(GraphMLParseContext context, Node xmlNode, Class targetType) {
    this.context = context;
    this.xmlNode = xmlNode;
    this.targetType = targetType;
  }

  public GraphMLParseContext getContext() {
    return context;
  }

  public Node getXmlNode() {
    return xmlNode;
  }

  public Class getTargetType() {
    return targetType;
  }

  public Object getResult() {
    return result;
  }

  public void setResult(Object result) {
    this.result = result;
    // Any result, null included, marks the event handled, so isHandled tells a null answer apart
    // from no answer.
    this.handled = true;
  }

  public boolean isHandled() {
    return handled;
  }
}
