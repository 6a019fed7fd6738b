/*
 * Holds one value per RouterSegment in a HashMap. defined is true for any segment, set or not, and
 * get returns null for a segment that was never set.
 */
package y.layout.router;

import java.util.HashMap;

import y.util.DataProviderAdapter;

class SegmentValueProvider extends DataProviderAdapter {

  private HashMap values;

  public SegmentValueProvider() {
    values = new HashMap();
  }

  public boolean defined(Object item) {
    if (item instanceof RouterSegment) {
      return true;
    }
    return false;
  }

  public Object get(Object item) {
    return values.get(item);
  }

  public void set(RouterSegment segment, Object val) {
    values.put(segment, val);
  }
}
