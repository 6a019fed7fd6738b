/*
 * Orders PartialGroups.GroupItem objects by the left edge of their bounds when horizontal is true,
 * otherwise by the top edge, handing the two doubles to Comparators.compare.
 */
package app.layout.partial;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;

import y.util.Comparators;

//compares group items by the minimum x or y coordinate of their rectangles
class GroupCoordinateComparator implements Comparator {
  private final boolean horizontal;
  private final PartialGroups partialGroups;

  GroupCoordinateComparator(PartialGroups partialGroups, boolean horizontal) {
    this.partialGroups = partialGroups;
    this.horizontal = horizontal;
  }

  public int compare(final Object a, final Object b) {
    // Both arguments must be GroupItem instances, or the casts throw ClassCastException.
    final Rectangle2D b1 = ((PartialGroups.GroupItem)a).bounds;
    final Rectangle2D b2 = ((PartialGroups.GroupItem)b).bounds;
    // The other axis plays no part, so items sharing a minimum coordinate are not ordered against
    // each other.
    return Comparators.compare(horizontal ? b1.getMinX() : b1.getMinY(), horizontal ? b2.getMinX() : b2.getMinY());
  }
}
