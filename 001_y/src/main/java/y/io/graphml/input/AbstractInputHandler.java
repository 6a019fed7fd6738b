package y.io.graphml.input;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base of the handlers of <code>data</code> elements: the handler that accepts a key reads the
 * data of that key and stores the value at the element that owns it.
 */
public abstract class AbstractInputHandler {
  private boolean parseDefaultValue = true;

  protected AbstractInputHandler(ParsePrecedence precedence) {
  }

  public void setParseDefaultValue(boolean parseDefaultValue) {
    this.parseDefaultValue = parseDefaultValue;
  }

  public abstract boolean acceptKey(Element keyElement);

  protected abstract Object parseDataCore(GraphMLParseContext context, Node data) throws GraphMLParseException;

  protected abstract void setValue(GraphMLParseContext context, Object item, Object value);

  public abstract void applyDefault(GraphMLParseContext context);

  /**
   * Reads a <code>data</code> element of the current object and stores its value.
   */
  public void parseData(GraphMLParseContext context, Node data) throws GraphMLParseException {
    // parseDataCore runs first. If it throws, setValue is not called and the item stays unchanged.
    setValue(context, context.getCurrentObject(), parseDataCore(context, data));
  }
}
