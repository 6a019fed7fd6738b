/*
 * Keeps the changing state of one search: cost totals, a penalty, visited and reserved cells,
 * blocked and excluded keys, cell weights, the source and target cells and a terminated flag. The
 * sets and the weight map stay null until their first add, so the has... queries report whether
 * anything was ever added, not whether a set is non-empty. Weights are stored by key, and
 * getCellWeight turns a cell into its key through the router context. copyOf gives a copy whose
 * sets are separate from the original.
 */
package graph.layout.router.polyline;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import y.base.DataMap;
import y.util.Maps;

/**
 * Holds the modifiable state of a search: costs, visited and reserved cells,
 * blocked and excluded objects, cell weights and whether the search is terminated.
 */
class SearchState 
{
  /**
   * Used only to turn a cell into its key for weight lookups.
   */
  private final CellPathRouter context;
  private double primaryCost;
  private double secondaryCost;
  private double penalty;
  private HashSet visitedCells;
  private HashSet reservedCells;
  private HashSet excludedObjects;
  private HashSet blockedObjects;
  private DataMap cellWeights;
  private boolean terminated;
  private PartitionCell sourceCell;
  private PartitionCell targetCell;

  
  /**
   * Creates a new search state instance for the given context.
   */
  SearchState(CellPathRouter context) {
    this.context = context;
  }


  public PartitionCell getSourceCell() {
    return sourceCell;
  }


  public void setSourceCell(PartitionCell sourceCell) {
    this.sourceCell = sourceCell;
  }


  public PartitionCell getTargetCell() {
    return targetCell;
  }


  public void setTargetCell(PartitionCell targetCell) {
    this.targetCell = targetCell;
  }


  public boolean isTerminated() {
    return terminated;
  }


  public void setTerminated(boolean terminated) {
    this.terminated = terminated;
  }


  public double getPrimaryCost() {
    return primaryCost;
  }


  public void setPrimaryCost(double primaryCost) {
    this.primaryCost = primaryCost;
  }


  public double getSecondaryCost() {
    return secondaryCost;
  }
  

  public void setSecondaryCost(double secondaryCost) {
    this.secondaryCost = secondaryCost;
  }


  public double getPenalty() {
    return penalty;
  }


  public void setPenalty(double penalty) {
    this.penalty = penalty;
  }


  public void addVisitedCell(PartitionCell cell) {
    if (visitedCells == null) {
      visitedCells = new HashSet();
    }
    visitedCells.add(cell);
  }
  
  
  public boolean isVisited(PartitionCell cell) {
    return visitedCells != null && visitedCells.contains(cell);
  }
  
  
  public boolean hasVisitedCells() {
    return visitedCells != null;
  }

  
  public void addReservedCell(PartitionCell cell) {
    if (reservedCells == null) {
      reservedCells = new HashSet();
    }
    reservedCells.add(cell);    
  }


  public boolean isReserved(PartitionCell cell) {
    return reservedCells != null && reservedCells.contains(cell);
  }
  
  
  public boolean hasReservedCells() {
    return reservedCells != null;
  }

  
  /**
   * Blocked and excluded entries are keys, not cells, so a query must pass the same kind of key
   * that was added.
   */
  public void addBlockedObject(Object cellKey) {
    if (blockedObjects == null) {
      blockedObjects = new HashSet();
    }
    blockedObjects.add(cellKey);
  }


  public void addExcludedObject(Object cellKey) {
    if (excludedObjects == null) {
      excludedObjects = new HashSet();
    }
    excludedObjects.add(cellKey);
  }
  

  public boolean isExcluded(Object cellKey) {
    return excludedObjects != null && excludedObjects.contains(cellKey);
  }
  

  public boolean isBlocked(Object cellKey) {
    return blockedObjects != null && blockedObjects.contains(cellKey);
  }  
  
  
  /**
   * Returns false for a null or empty list and true only if every element is excluded. For
   * example, for [a, b] with only a excluded, the loop stops at b and returns false.
   */
  public boolean allExcluded(List cells) {
    if (cells != null && !cells.isEmpty()) {
      Iterator iterator = cells.iterator();
      while (iterator.hasNext()) {
        if (!isExcluded(iterator.next())) {
          return false;
        }
      }
      return true;
    }
    return false;
  }


  public void setCellWeight(Object cellKey, int weight) {
    if (cellWeights == null) {
      cellWeights = Maps.createHashedDataMap();
    }
    cellWeights.setInt(cellKey, weight);
  }


  public int getCellWeight(PartitionCell cell) {
    // A terminated search, or one with no weights set, weighs every cell 0.
    if (terminated || cellWeights == null) {
      return 0;
    }
    Object cellKey = context.getCellKey(cell);
    // A cell whose key has no entry defaults to 1. For example, after setCellWeight(k, 3), a cell
    // that maps to k weighs 3 and every other cell weighs 1.
    if (cellWeights.get(cellKey) != null) {
      return cellWeights.getInt(cellKey);
    } else {
      return 1;
    }
  }


  public boolean hasExtraCost(PartitionCell cell) {
    // A stored weight of 0 gives false here, while unweighted cells give true once any weight has
    // been set.
    return !isTerminated() && getCellWeight(cell) > 0;
  }
  
  
  /**
   * Returns a new search state instance with same state as the specified one.
   */
  static SearchState copyOf(SearchState source) {
    // The copy's costs, penalty, cell weights and source and target cells are left at null or
    // zero, so its getCellWeight returns 0 until new weights are set.
    SearchState result = new SearchState(source.context);
    result.terminated = source.terminated;
    result.visitedCells = source.visitedCells != null ? new HashSet(source.visitedCells) : null;
    result.reservedCells = source.reservedCells != null ? new HashSet(source.reservedCells) : null;
    result.excludedObjects = source.excludedObjects != null ? new HashSet(source.excludedObjects) : null;
    result.blockedObjects = source.blockedObjects != null ? new HashSet(source.blockedObjects) : null;
    return result;
  }

}
