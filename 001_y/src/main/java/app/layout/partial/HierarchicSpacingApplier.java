package app.layout.partial;

import y.layout.hierarchic.IncrementalHierarchicLayouter;

/**
 * A {@link GridConfigurer} that applies the given spacings to a given instance of
 * {@link y.layout.hierarchic.IncrementalHierarchicLayouter}
 */
class HierarchicSpacingApplier implements GridConfigurer {
  private final IncrementalHierarchicLayouter layouter;
  
  HierarchicSpacingApplier(IncrementalHierarchicLayouter h) {
    this.layouter = h;
  }

  public void apply(PortSideDistance minimumDistances) {
    // The layer distance is the larger of the two values. Example: side 10, distance 20 gives 20.
    layouter.setMinimumLayerDistance(
        Math.max(minimumDistances.getSide(), minimumDistances.getDistance()));
    layouter.setNodeToNodeDistance(minimumDistances.getSide());
  }
}
