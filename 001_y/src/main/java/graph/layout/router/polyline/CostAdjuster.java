/*
 * Declares a hook that changes the cost of a cell entrance within a path search context, given a
 * byte mode.
 */
package graph.layout.router.polyline;

interface CostAdjuster
{
  public static final byte MODE_NONE = 0;
  public static final byte MODE_FIRST = 1;
  public static final byte MODE_SECOND = 2;

  public abstract void adjustCost(CellEntrance entrance, PathSearchContext context, byte mode);
}
