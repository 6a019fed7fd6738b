package y.option;

/**
 * Has a list of allowed values.
 */
interface EnumHolder {
  /**
   * The implementation shown returns its own array, not a copy.
   */
  Object[] getEnum();
}
