package y.layout.router;

import java.util.HashMap;

import y.util.DataProviderAdapter;

class SegmentDataMap extends DataProviderAdapter
{
  private HashMap dataMap = new HashMap();

  public SegmentDataMap()
  {
  }

  /**
   * True for every key of type RouterSegment, even one never put; get then returns null.
   */
  public boolean defined(Object key)
  {
    if ((key instanceof RouterSegment)) {
      return true;
    }
    return false;
  }

  public Object get(Object key)
  {
    return this.dataMap.get(key);
  }

  public void put(RouterSegment key, Object value)
  {
    this.dataMap.put(key, value);
  }
}
