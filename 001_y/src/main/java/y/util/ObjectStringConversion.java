package y.util;

/** The converter of strings to strings, numbers, booleans and characters. */
public class ObjectStringConversion implements ObjectStringConverter
{
  private static final ObjectStringConversion INSTANCE = new ObjectStringConversion();

  public static ObjectStringConverter getInstance() {
    return INSTANCE;
  }

  /** Throws IllegalArgumentException for a type it cannot make or a string it cannot read. */
  public Object convertToObject(String s, Class type) {
    // String and Object targets get the string unchanged.
    if (type == String.class || type == Object.class) return s;
    // Numbers are trimmed first. A malformed one throws NumberFormatException, which is an
    // IllegalArgumentException.
    if (type == Integer.class || type == int.class) return Integer.valueOf(s.trim());
    if (type == Long.class || type == long.class) return Long.valueOf(s.trim());
    if (type == Double.class || type == double.class) return Double.valueOf(s.trim());
    if (type == Float.class || type == float.class) return Float.valueOf(s.trim());
    // Any text but "true", in any case, gives false.
    if (type == Boolean.class || type == boolean.class) return Boolean.valueOf(s.trim());
    // A char needs exactly one character, untrimmed, so a lone space counts.
    if ((type == Character.class || type == char.class) && s.length() == 1) return Character.valueOf(s.charAt(0));
    throw new IllegalArgumentException("cannot convert to " + type);
  }
}
