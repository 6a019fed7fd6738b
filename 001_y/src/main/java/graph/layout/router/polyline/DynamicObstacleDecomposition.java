/*
 * Splits a rectangular area into a grid whose lines are the area's borders and every obstacle's
 * borders, then answers the path search's cell queries: all cells, the cells meeting a rectangle,
 * a cell's edge-adjacent neighbours and the obstacles covering a cell. The obstacle list passed in
 * is kept and added to. Adding an obstacle grows the area and rebuilds the whole grid, so cells
 * obtained before are not part of the new one.
 */
package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import y.geom.YRectangle;

/**
 * Divides an area into cells along the borders of all obstacles: every border coordinate
 * becomes a grid line, so each cell lies wholly inside or wholly outside each obstacle.
 */
class DynamicObstacleDecomposition implements Partition {
  private final List obstacles;
  private double[] xs;
  private double[] ys;
  private PartitionCell[][] cells;

  private YRectangle area;

  DynamicObstacleDecomposition(List obstacles, YRectangle area) {
    this.obstacles = obstacles;
    build(area);
  }

  /**
   * Adds the obstacle (if not yet known) and divides the plane anew, the area grown to hold it with the given
   * margin; the cells are new.
   */
  void addObstacle(Obstacle obstacle, double margin) {
    // A known obstacle is not listed twice, but the grid is still rebuilt, since the margin may
    // grow the area.
    if (!obstacles.contains(obstacle)) {
      obstacles.add(obstacle);
    }
    YRectangle r = obstacle.getBounds();
    // Area x 0..100, obstacle x 120..150 and margin 10 give a new x range of 0..160.
    double minX = Math.min(area.getX(), r.getX() - margin);
    double minY = Math.min(area.getY(), r.getY() - margin);
    double maxX = Math.max(area.getX() + area.getWidth(), r.getX() + r.getWidth() + margin);
    double maxY = Math.max(area.getY() + area.getHeight(), r.getY() + r.getHeight() + margin);
    build(new YRectangle(minX, minY, maxX - minX, maxY - minY));
  }

  private void build(YRectangle area) {
    this.area = area;
    // The sets sort the coordinates and drop duplicates, so xs and ys rise strictly; the binary
    // searches in getNeighbors depend on this.
    TreeSet xSet = new TreeSet();
    TreeSet ySet = new TreeSet();
    xSet.add(area.getX());
    xSet.add(area.getX() + area.getWidth());
    ySet.add(area.getY());
    ySet.add(area.getY() + area.getHeight());
    for (int i = 0; i < obstacles.size(); i++) {
      YRectangle r = ((Obstacle) obstacles.get(i)).getBounds();
      xSet.add(r.getX());
      xSet.add(r.getX() + r.getWidth());
      ySet.add(r.getY());
      ySet.add(r.getY() + r.getHeight());
    }
    xs = toArray(xSet);
    ys = toArray(ySet);
    // n distinct coordinates give n - 1 columns: area 0..100 with an obstacle at 20..50 gives xs
    // {0, 20, 50, 100} and three columns.
    cells = new PartitionCell[xs.length - 1][ys.length - 1];
    for (int i = 0; i < xs.length - 1; i++) {
      for (int k = 0; k < ys.length - 1; k++) {
        cells[i][k] = new PartitionCell(xs[i], ys[k], xs[i + 1] - xs[i], ys[k + 1] - ys[k], this);
      }
    }
  }

  private static double[] toArray(TreeSet set) {
    double[] result = new double[set.size()];
    int i = 0;
    for (Object value : set) {
      result[i++] = ((Double) value).doubleValue();
    }
    return result;
  }

  /** All cells, column by column. */
  List getCells() {
    ArrayList result = new ArrayList();
    for (int i = 0; i < cells.length; i++) {
      result.addAll(Arrays.asList(cells[i]));
    }
    return result;
  }

  /** The cells that intersect or touch the area. */
  public List getCells(YRectangle area) {
    ArrayList result = new ArrayList();
    for (int i = 0; i < cells.length; i++) {
      for (int k = 0; k < cells[i].length; k++) {
        PartitionCell c = cells[i][k];
        // The comparisons are inclusive, so a cell that only shares a border line with the area is
        // returned too.
        if (c.getMinX() <= area.getX() + area.getWidth() && c.getMaxX() >= area.getX()
            && c.getMinY() <= area.getY() + area.getHeight() && c.getMaxY() >= area.getY()) {
          result.add(c);
        }
      }
    }
    return result;
  }

  public List getNeighbors(PartitionCell cell) {
    // A cell's minimum corner is one of the grid coordinates, so the searches return its column
    // and row; neighbours are added above, right, below, then left.
    int i = Arrays.binarySearch(xs, cell.getMinX());
    int k = Arrays.binarySearch(ys, cell.getMinY());
    ArrayList result = new ArrayList(4);
    if (k > 0) {
      result.add(cells[i][k - 1]);
    }
    if (i + 1 < cells.length) {
      result.add(cells[i + 1][k]);
    }
    if (k + 1 < cells[i].length) {
      result.add(cells[i][k + 1]);
    }
    if (i > 0) {
      result.add(cells[i - 1][k]);
    }
    return result;
  }

  public List getObstacles(PartitionCell cell) {
    ArrayList result = new ArrayList();
    // Each cell lies wholly inside or outside each obstacle, so testing its center decides
    // coverage.
    double cx = (cell.getMinX() + cell.getMaxX()) * 0.5;
    double cy = (cell.getMinY() + cell.getMaxY()) * 0.5;
    for (int i = 0; i < obstacles.size(); i++) {
      Obstacle o = (Obstacle) obstacles.get(i);
      if (o.getBounds().contains(cx, cy)) {
        result.add(o);
      }
    }
    return result;
  }
}
