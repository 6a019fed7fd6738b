package app.layout.partial;

import java.util.Comparator;

import y.geom.PlaneObject;
import y.geom.YRectangle;
import y.layout.Direction;
import y.util.Comparators;

/**
 * Compares plane objects by the position of their bounding boxes along a
 * given direction.
 */
class DirectionComparator implements Comparator {
  private final Direction direction;

  /**
   * Instructs this comparator to compare objects based on the given
   * direction.
   */
  DirectionComparator(Direction direction) {
    this.direction = direction;
  }

  /**
   * Objects must be PlaneObjects, or a ClassCastException results.
   */
  public int compare(Object o1, Object o2) {
    return Comparators.compare(getSortKey(o1), getSortKey(o2));
  }

  /**
   * LEFT and UP negate the far edge, so objects reaching further in the given direction sort
   * first. Example: with LEFT, x=10 w=5 gives -15, which sorts before x=0 w=5, which gives -5.
   */
  private double getSortKey(Object node) {
    final YRectangle nodeBounds = ((PlaneObject) node).getBoundingBox();
    if (direction == Direction.RIGHT) {
      return nodeBounds.getX();
    } else if (direction == Direction.LEFT) {
      return -(nodeBounds.getX() + nodeBounds.getWidth());
    } else if (direction == Direction.DOWN) {
      return nodeBounds.getY();
    } else if (direction == Direction.UP) {
      return -(nodeBounds.getY() + nodeBounds.getHeight());
    }
    throw new IllegalArgumentException("Unknown direction: " + direction);
  }
}
