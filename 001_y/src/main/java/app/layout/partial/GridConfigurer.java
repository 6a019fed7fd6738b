package app.layout.partial;

/**
 * Applies the settings of a {@link PortSideDistance} to a layout algorithm.
 */
interface GridConfigurer {
  /**
   * Implementations take a distance object and apply it to their layout algorithm.
   */
  public void apply(PortSideDistance minimalDistance);
}
