package y.base;

/** Gives a value for a key (node, edge or any object). */
public interface DataProvider
{
  /**
   * Counterpart of DataAcceptor.set; the typed getters below return primitives directly.
   */
  Object get(Object key);

  int getInt(Object key);

  double getDouble(Object key);

  boolean getBool(Object key);
}
