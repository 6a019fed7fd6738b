/*
 * Adds a cost to cell entrances that lead away from the path's target, measured in the rows and
 * columns of a partition grid. The grid is fetched once per configuration in initialize and
 * dropped in cleanup. The penalty and the on/off decision are read again for each path request
 * from the current edge's penalty settings. addEnterIntervalCosts asks isReentering whether the
 * step from the entrance's cell into nextCell goes against the direction between the path's source
 * and target cells, and if so replaces all of that cell's costs.
 */
package graph.layout.router.polyline;

import java.util.Arrays;

import y.layout.grid.PartitionGrid;

/**
 * Extension that penalizes paths which reenter a partition grid cell.
 */
class ReentrancePenaltyExtension extends PathSearchExtension
{
  private double reentrancePenalty;
  private boolean penalizeReentrance;
  private PartitionGrid partitionGrid;
  
  protected void cleanup() {
    super.cleanup();
    partitionGrid = null;
  }

  
  protected void initialize(PathSearchConfiguration preparedContext) {
    super.initialize(preparedContext);
    partitionGrid = PartitionGrid.getPartitionGrid(preparedContext.getGraph());
  }
  
  
  protected void initializeCurrentPathRequest(PathSearchContext context) {
    super.initializeCurrentPathRequest(context);
    
    reentrancePenalty = getContext().getCurrentEdgeLayoutDescriptor().getPenaltySettings().getPartitionGridCellReentrancePenalty();
    // Without a grid, or with a penalty of zero or less, no cost is ever changed for this request.
    penalizeReentrance = partitionGrid != null && reentrancePenalty > 0.0d;
  }
  
  
  /**
   * Sets all edge costs to the reentrance penalty if the specified entrance leads away from the
   * row or column of the path's target.
   */
  void addEnterIntervalCosts(CellEntrance currentEntrance, PartitionCell nextCell, OrthogonalInterval[] enterIntervals, EdgeCellInfo[] edgeCellInfos, double[] costs, double[] heuristicCosts) {
    double limit = 0;
    // Entrances without an enter direction are never penalized.
    if (penalizeReentrance && currentEntrance.getEnterDirection() != null) {
      if (isReentering(currentEntrance, nextCell)) {  
        limit = reentrancePenalty;
      }
    }
    // The limit is passed to recordCost() even when it is 0.
    recordCost("punish reentering partition grid cells", limit, false); 
    if (limit > 0) {
      // Every entry is overwritten with the penalty rather than increased by it, and
      // heuristicCosts stays unchanged.
      Arrays.fill(costs, limit);
    }
  }
  
  
  /**
   * Returns whether the supplied entrance leads away from the path's source or target connection.
   */
  private boolean isReentering(CellEntrance entrance, PartitionCell sourceCell) {
    // Only the first source cell and the first target cell of the context decide the wanted
    // direction.
    PartitionCell pathSourceCell = getContext().getSourceCell(0);
    int pathSourceRowIndex = getRowIndex(pathSourceCell);
    int pathSourceColumnIndex = getColumnIndex(pathSourceCell);
    PartitionCell pathTargetCell = getContext().getTargetCell(0);
    int pathTargetRowIndex = getRowIndex(pathTargetCell);
    int pathTargetColumnIndex = getColumnIndex(pathTargetCell);
    PartitionCell enterCell = entrance.getCell();
    // Example: the source is in row 1 and the target is in row 3, so row indices should grow.
    // Moving from an entrance cell in row 2 to a nextCell in row 1 makes 1 < 2 true, so the step
    // counts as reentering. When the source and target share a row or column, the entrance cell's
    // index is compared with both the target's index and nextCell's index.
    return (pathSourceRowIndex < pathTargetRowIndex &&
       getRowIndex(sourceCell) < getRowIndex(enterCell))
    || (pathSourceRowIndex > pathTargetRowIndex &&
       getRowIndex(sourceCell) > getRowIndex(enterCell))
    || (pathSourceRowIndex == pathTargetRowIndex &&
       getRowIndex(enterCell) > pathTargetRowIndex &&
       getRowIndex(enterCell) > getRowIndex(sourceCell))
    || (pathSourceRowIndex == pathTargetRowIndex &&
       getRowIndex(enterCell) < pathTargetRowIndex &&
       getRowIndex(enterCell) < getRowIndex(sourceCell))
    || (pathSourceColumnIndex < pathTargetColumnIndex &&
       getColumnIndex(sourceCell) < getColumnIndex(enterCell))
    || (pathSourceColumnIndex > pathTargetColumnIndex &&
       getColumnIndex(sourceCell) > getColumnIndex(enterCell))
    || (pathSourceColumnIndex == pathTargetColumnIndex &&
       getColumnIndex(enterCell) > pathTargetColumnIndex &&
       getColumnIndex(enterCell) > getColumnIndex(sourceCell))
    || (pathSourceColumnIndex == pathTargetColumnIndex &&
       getColumnIndex(enterCell) < pathTargetColumnIndex &&
       getColumnIndex(enterCell) < getColumnIndex(sourceCell));
  }

  
  private int getRowIndex(PartitionCell cell) {
    // A cell without this data gets row -1, and that value still takes part in the comparisons
    // above.
    Integer rowIndexObj = (Integer)cell.getData(PartitionCellKeys.PARTITION_GRID_ROW_INDEX_KEY);
    return rowIndexObj != null ? rowIndexObj.intValue() : -1;
  }

  
  private int getColumnIndex(PartitionCell cell) {
    Integer columnIndexObj = (Integer)cell.getData(PartitionCellKeys.PARTITION_GRID_COLUMN_INDEX_KEY);
    return columnIndexObj != null ? columnIndexObj.intValue() : -1;
  }
}
