package y.util;

import y.base.DataProvider;

/** A data provider that supports nothing; subclasses override the getters they give. */
public class DataProviderAdapter implements DataProvider
{
  public Object get(Object key) {
    // Every getter throws, so a subclass overrides only the ones it supports.
    throw new UnsupportedOperationException();
  }

  public int getInt(Object key) {
    throw new UnsupportedOperationException();
  }

  public double getDouble(Object key) {
    throw new UnsupportedOperationException();
  }

  public boolean getBool(Object key) {
    throw new UnsupportedOperationException();
  }
}
