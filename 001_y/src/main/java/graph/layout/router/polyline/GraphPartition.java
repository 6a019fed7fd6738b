package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import y.base.Node;
import y.geom.YRectangle;

/**
 * The partition the path search runs on: extensions add obstacles, the plane around them is
 * divided into cells, and each cell is finalized once, which hands it to the extensions.
 */
public class GraphPartition implements Partition {
  private final List extensions = new ArrayList();
  private final List obstacles = new ArrayList();
  private DynamicObstacleDecomposition decomposition;
  private double margin;

  public void addExtension(GraphPartitionExtension extension) {
    extensions.add(extension);
  }

  /** Lets the extensions add their obstacles, then divides the area around them into cells. */
  public void init(PathSearchConfiguration configuration, double margin) {
    // Extensions run first because they add obstacles through createObstacle, and the bounds below
    // are taken only over the obstacles that exist once this loop ends.
    for (Iterator it = extensions.iterator(); it.hasNext();) {
      ((GraphPartitionExtension) it.next()).preparePartition(configuration, this);
    }
    this.margin = margin;
    // With no obstacles all bounds stay 0, so a margin of 10 gives the area (-10, -10, 20, 20)
    // around the origin.
    double minX = 0, minY = 0, maxX = 0, maxY = 0;
    for (int i = 0; i < obstacles.size(); i++) {
      YRectangle r = ((Obstacle) obstacles.get(i)).getBounds();
      // The first obstacle sets the bounds and later ones only widen them; obstacles spanning x 0
      // to 30 and 50 to 80 with margin 5 give x from -5 and width 90.
      minX = i == 0 ? r.getX() : Math.min(minX, r.getX());
      minY = i == 0 ? r.getY() : Math.min(minY, r.getY());
      maxX = i == 0 ? r.getX() + r.getWidth() : Math.max(maxX, r.getX() + r.getWidth());
      maxY = i == 0 ? r.getY() + r.getHeight() : Math.max(maxY, r.getY() + r.getHeight());
    }
    decomposition = new DynamicObstacleDecomposition(obstacles,
        new YRectangle(minX - margin, minY - margin, maxX - minX + 2 * margin, maxY - minY + 2 * margin));
  }

  /** The decomposition of the plane into cells. */
  public Partition getPartition() {
    return decomposition;
  }

  /** The margin kept around the obstacles. */
  double getMargin() {
    return margin;
  }

  public Obstacle createObstacle(YRectangle bounds, Object data) {
    Obstacle obstacle = new Obstacle(bounds, data);
    obstacles.add(obstacle);
    return obstacle;
  }

  public List getObstacles() {
    return obstacles;
  }

  /** All cells; each is finalized on first use. */
  public List getCells() {
    return finalized(decomposition.getCells());
  }

  public List getCells(YRectangle area) {
    return finalized(decomposition.getCells(area));
  }

  public List getNeighbors(PartitionCell cell) {
    return finalized(decomposition.getNeighbors(cell));
  }

  public List getObstacles(PartitionCell cell) {
    // This lookup does not finalize the cell.
    return decomposition.getObstacles(cell);
  }

  /** The nodes whose obstacles cover the cell. */
  public List getNodes(PartitionCell cell) {
    ArrayList nodes = new ArrayList();
    for (Iterator it = getObstacles(cell).iterator(); it.hasNext();) {
      Object data = ((Obstacle) it.next()).getData();
      if (data instanceof Node) {
        nodes.add(data);
      }
    }
    return nodes;
  }

  private List finalized(List cells) {
    for (Iterator it = cells.iterator(); it.hasNext();) {
      PartitionCell cell = (PartitionCell) it.next();
      // The state is created on first sight, and the flag makes each extension see a cell once
      // until clear resets it.
      if (cell.getPartitionState() == null) {
        cell.setPartitionState(new CellPartitionInfo.State());
      }
      if (!cell.getPartitionState().finalized) {
        cell.getPartitionState().finalized = true;
        for (Iterator ext = extensions.iterator(); ext.hasNext();) {
          ((GraphPartitionExtension) ext.next()).onCellFinalized(cell);
        }
      }
    }
    // The same list is returned, after all its cells are finalized.
    return cells;
  }

  /** Unlocks all finalized cells and lets the extensions clean up. */
  public void clear() {
    // Before init there is no decomposition, so only the extension cleanup runs.
    if (decomposition != null) {
      for (Iterator it = decomposition.getCells().iterator(); it.hasNext();) {
        PartitionCell cell = (PartitionCell) it.next();
        if (cell.getPartitionState() != null && cell.getPartitionState().finalized) {
          cell.getPartitionState().finalized = false;
          for (Iterator ext = extensions.iterator(); ext.hasNext();) {
            ((GraphPartitionExtension) ext.next()).onCellUnlocked(cell);
          }
        }
      }
    }
    // Cleanup comes after the unlock pass so extensions still hold their data while onCellUnlocked
    // runs.
    for (Iterator ext = extensions.iterator(); ext.hasNext();) {
      ((GraphPartitionExtension) ext.next()).cleanup();
    }
  }
}
