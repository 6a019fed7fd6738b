/*
 * Stores one value per node in a HashMap and serves it as a data provider.
 */
package y.layout.router;

import java.util.HashMap;

import y.base.Node;
import y.util.DataProviderAdapter;

class NodeValueProvider extends DataProviderAdapter {

  private HashMap values;

  public NodeValueProvider() {
    values = new HashMap();
  }

  /**
   * Reports any Node as defined even if set was never called for it; get then returns null.
   */
  public boolean defined(Object item) {
    if (item instanceof Node) {
      return true;
    }
    return false;
  }

  public Object get(Object item) {
    return values.get(item);
  }

  public void set(Node node, Object val) {
    values.put(node, val);
  }
}
