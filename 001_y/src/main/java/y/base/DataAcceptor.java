package y.base;

/** Takes a value for a key (node, edge or any object). */
public interface DataAcceptor
{
  /**
   * Takes any object as key; the typed setters below take primitives directly.
   */
  void set(Object key, Object value);

  void setInt(Object key, int value);

  void setDouble(Object key, double value);

  void setBool(Object key, boolean value);
}
