package y.io.gml;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the parsers of one GML item: holds the item's attributes, key to value (a String or a
 * Number), and reads them typed. A missing attribute reads as "", 0 or false.
 */
public abstract class ItemParser {
  protected Map attributes = new HashMap();

  public abstract void setAttributes(Map attributes);

  public abstract void resetItem();

  protected String getString(String key) {
    Object o = attributes.get(key);
    return o == null ? "" : o.toString();
  }

  protected int getInt(String key) {
    Object o = attributes.get(key);
    // Numbers convert directly, and doubles are truncated. Text is trimmed and parsed, and throws
    // NumberFormatException if it is not an integer.
    return o instanceof Number ? ((Number) o).intValue() : o == null ? 0 : Integer.parseInt(o.toString().trim());
  }

  protected double getDouble(String key) {
    Object o = attributes.get(key);
    return o instanceof Number ? ((Number) o).doubleValue() : o == null ? 0 : Double.parseDouble(o.toString().trim());
  }

  protected boolean getBoolean(String key) {
    Object o = attributes.get(key);
    if (o instanceof Number) {
      return ((Number) o).intValue() != 0;
    }
    // A number is true when non-zero. Text is true only for "1" or "true" in any case, so "yes" or
    // "2" read false.
    return o != null && ("1".equals(o.toString().trim()) || "true".equalsIgnoreCase(o.toString().trim()));
  }
}
