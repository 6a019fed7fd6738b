package y.option;

/**
 * Tests option values for equality.
 */
final class ValueComparison {
  private ValueComparison() {
  }

  /** Whether both values are equal (arrays by their elements). */
  static boolean compare(Object a, Object b) {
    // Equal exactly when differs is false, so two nulls count as equal.
    return !ValueUtil.differs(a, b);
  }
}
