package y.util;

/** Turns a string into an object of a given type. */
public interface ObjectStringConverter
{
  /**
   * ObjectStringConversion throws IllegalArgumentException when it cannot convert.
   */
  Object convertToObject(String s, Class type);
}
