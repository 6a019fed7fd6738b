package y.module;

/**
 * Conversions of option values for the layouters.
 */
class ModuleUtil {
  private ModuleUtil() {
  }

  /** Seconds to milliseconds. */
  static long toDuration(int seconds) {
    // The long literal makes the product a long, so 3,000,000 seconds give 3,000,000,000 ms
    // without int overflow.
    return seconds * 1000L;
  }
}
