package y.io;

import java.awt.Color;

/**
 * Helpers of the GML format.
 */
public class GMLIOHandler {
  private GMLIOHandler() {
  }

  /**
   * Decodes "#RRGGBB" or "#RRGGBBAA"; anything else throws NumberFormatException.
   */
  public static Color decodeColor(String s) {
    // The leading # is optional.
    String hex = s.startsWith("#") ? s.substring(1) : s;
    if (hex.length() != 6 && hex.length() != 8) {
      throw new NumberFormatException("not a colour: " + s);
    }
    int rgb = Integer.parseInt(hex.substring(0, 6), 16);
    // Alpha comes from the last two digits, or 255 (opaque) if they are absent. For example,
    // #FF000080 is red with alpha 128.
    int alpha = hex.length() == 8 ? Integer.parseInt(hex.substring(6), 16) : 255;
    return new Color((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, alpha);
  }
}
