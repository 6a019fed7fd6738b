package app.layout.partial;

/**
 * Dummy implementation of {@link GridConfigurer} whose
 * {@link #apply(PortSideDistance) apply} method is empty.
 */
class NoOpGridConfigurer implements GridConfigurer {
  /**
   * Used where no grid applies.
   */
  public void apply(PortSideDistance minimalDistance) {
    //nothing to do
  }
}
