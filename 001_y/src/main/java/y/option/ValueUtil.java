/*
 * Equality for option values, with Object arrays compared element by element.
 */
package y.option;

import java.util.Arrays;

/**
 * Compares option values; arrays by their elements.
 */
final class ValueUtil {
  private ValueUtil() {
  }

  static boolean differs(Object a, Object b) {
    if (a == b) {
      return false;
    }
    // Two distinct arrays {"x"} and {"x"} count as equal here.
    if (a instanceof Object[] && b instanceof Object[]) {
      return !Arrays.equals((Object[]) a, (Object[]) b);
    }
    return a == null || !a.equals(b);
  }
}
