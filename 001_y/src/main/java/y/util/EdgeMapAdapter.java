package y.util;

import y.base.EdgeMap;

/** An edge map that supports nothing; subclasses override what they give and take. */
public class EdgeMapAdapter extends DataProviderAdapter implements EdgeMap
{
  /**
   * Setters throw as well; a subclass overrides the ones its values can take.
   */
  public void set(Object key, Object value) {
    throw new UnsupportedOperationException();
  }

  public void setInt(Object key, int value) {
    throw new UnsupportedOperationException();
  }

  public void setDouble(Object key, double value) {
    throw new UnsupportedOperationException();
  }

  public void setBool(Object key, boolean value) {
    throw new UnsupportedOperationException();
  }
}
