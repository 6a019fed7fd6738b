package app.layout.partial;

import y.layout.organic.SmartOrganicLayouter;

/**
 * A {@link GridConfigurer} that applies the given spacings to a given instance of {@link SmartOrganicLayouter}
 */
class OrganicSpacingApplier implements GridConfigurer {
  private final SmartOrganicLayouter layouter;
  
  OrganicSpacingApplier(SmartOrganicLayouter o) {
    this.layouter = o;
  }
  
  public void apply(PortSideDistance minimumDistances) {
    // Only the side spacing is used here; the distance value is ignored.
    layouter.setMinimalNodeDistance(minimumDistances.getSide());
  }
}
