package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import y.base.EdgeCursor;

/**
 * Path search extension that calculates the penalty for not properly maintaining the minimal distance between two edges as
 * specified by the penalty settings.
 */
class MinimalEdgeDistanceExtension extends PathSearchExtension {
  // minimal distance penalty to apply
  private double minimalDistancePenalty;
  // costs for the border interval of the entered cell
  private double[] borderCosts;
  // costs of the candidate intervals in the entered cell
  private double[] candidateCosts;
  // costs of the candidate intervals in the target cell
  private double[] targetCandidateCosts;
  // obstruction information for the candidate intervals
  private boolean[] obstructed;
  // index of the interval handled by the next calculateCosts call
  private int nextIntervalIndex;
  // costs accumulated along the previous cells for the collected candidate intervals
  private double[] previousCellCosts;
  /**
   * Candidate intervals collected for the accumulated-cost pass; their positions in the interval
   * array go into collectedIndices under the same index.
   */
  private ArrayList collectedCandidates;
  // indices of the collected candidate intervals in the interval array
  private int[] collectedIndices;
  /**
   * Accumulated costs of the candidates; the last used slot belongs to the enter interval.
   */
  private double[] accumulatedCosts;
  /**
   * Costs of the candidates and the enter interval in a single previous cell.
   */
  private double[] singleCellCosts;
  /**
   * Path sharing is on by default.
   */
  private boolean pathSharingEnabled = true;
  // temporary variable that is reused when creating lists of "used" intervals for a specific entrance and destination cell
  private ArrayList usedIntervalsBuffer;
  // whether minimal edge distance penalties apply to the current path request
  private boolean penaltyActive;
  // temporary variable for computing border intervals
  private OrthogonalInterval[] borderIntervalBuffer;
  // cache for temporary interval arrays indexed by size
  private ArrayList intervalArrayCache;

  /**
   * Returns whether the intervals used in previous cells of a path are taken into account.
   */
  public boolean isPathSharingEnabled() {
    return pathSharingEnabled;
  }

  /**
   * Sets whether the intervals used in previous cells of a path are taken into account.
   */
  public void setPathSharingEnabled(boolean pathSharingEnabled) {
    this.pathSharingEnabled = pathSharingEnabled;
  }

  /**
   * Initializes this {@link PathSearchExtension}.
   */
  protected void initialize(PathSearchConfiguration configuration) {
    super.initialize(configuration);

    // Starting size of 15 slots; addEnterIntervalCosts grows these arrays when a
    // request brings more intervals.
    previousCellCosts = new double[15];
    // The border buffers hold exactly one interval and never grow.
    borderCosts = new double[1];
    candidateCosts = new double[15];
    targetCandidateCosts = new double[15];
    obstructed = new boolean[15];

    borderIntervalBuffer = new OrthogonalInterval[1];
    usedIntervalsBuffer = new ArrayList(15);
    collectedCandidates = new ArrayList(15);
    collectedIndices = new int[15];
    accumulatedCosts = new double[15];
    singleCellCosts = new double[15];

    intervalArrayCache = new ArrayList(15);
  }

  /**
   * This extension is aware of the penalty setting for the minimal distance between edges.
   */
  protected void initializeCurrentPathRequest(PathSearchContext context) {
    super.initializeCurrentPathRequest(context);

    EdgeLayoutDescriptor edgeDesc = context.getCurrentEdgeLayoutDescriptor();
    // The penalty is read again for each request from that edge's descriptor.
    minimalDistancePenalty = edgeDesc.getPenaltySettings().getMinimalEdgeToEdgeDistancePenalty();

    // With a grid, edges can share grid lines even when the minimal distance is 0, so the penalty
    // still applies.
    boolean gridEnabled = getConfiguration().getEdgeRouter().getGrid() != null;
    // if no grid is used and the edge has a minimal edge distance of 0, the computation is disabled
    penaltyActive = minimalDistancePenalty > 0 &&
        (edgeDesc.getMinimalEdgeToEdgeDistance() > 0 || gridEnabled);
  }

  /**
   * Performs the cleanup of this {@link PathSearchExtension}, avoiding memory leaks.
   */
  protected void cleanup() {
    super.cleanup();

    // All buffers are released so the extension holds no per-run data; initialize must run again
    // before the next use.
    previousCellCosts = null;
    borderCosts = null;
    candidateCosts = null;
    targetCandidateCosts = null;
    obstructed = null;
    borderIntervalBuffer = null;
    usedIntervalsBuffer = null;
    collectedCandidates = null;
    collectedIndices = null;
    accumulatedCosts = null;
    singleCellCosts = null;
    intervalArrayCache = null;
  }

  /**
   * Computes all possible penalty costs for the given entrances on the given partition cell positions to send edges to the given
   * next partition cell.
   */
  void addEnterIntervalCosts(CellEntrance currentEntrance, PartitionCell nextCell,
                                    OrthogonalInterval[] enterIntervals, EdgeCellInfo[] edgeCellInfos,
                                    double[] costs, double[] heuristicCosts) {
    // Without an enter direction, as at the start entrance, or with the penalty disabled, the cost
    // is reported as 0.
    if (penaltyActive && currentEntrance.getEnterDirection() != null) {
      // resize arrays if necessary, plus some slack values to avoid re-allocation
      if (candidateCosts.length <= enterIntervals.length) {
        // Grows by at least 10 slots to reduce later reallocation; for example 15 slots and 18
        // intervals give 25. The new arrays start zeroed, so no reset is needed.
        int newLength = Math.max(candidateCosts.length + 10, enterIntervals.length + 1);
        // The <= test keeps the arrays longer than enterIntervals, which leaves room for the extra
        // enter interval slot used in computeAccumulatedCosts.
        candidateCosts = new double[newLength];
        targetCandidateCosts = new double[newLength];
        obstructed = new boolean[newLength];
        previousCellCosts = new double[newLength];
        collectedCandidates = new ArrayList(newLength);
        collectedIndices = new int[newLength];
        accumulatedCosts = new double[newLength];
        singleCellCosts = new double[newLength];
        if (z) {
          Arrays.fill(obstructed, false);
        }
      } else {
        // reset the obstruction flags
        Arrays.fill(obstructed, false);
      }

      // retrieve the intervals already used in the entered cell and in the target cell
      List entranceUsedIntervals = null;
      List destinationUsedIntervals = null;
      // Used intervals come from the artificial entrance's cell map, which calculateHeuristicCosts
      // fills in.
      if (pathSharingEnabled && currentEntrance.sharingStart != null) {
        // Either lookup yields null for a cell missing from the map, and computeIntervalPenalties
        // treats null as no used intervals.
        entranceUsedIntervals = (List) currentEntrance.sharingStart.usedIntervalsByCell.get(currentEntrance.getCell());
        destinationUsedIntervals = (List) currentEntrance.sharingStart.usedIntervalsByCell.get(nextCell);
      }

      // At least one enter interval and one edge cell info must be passed, since the first of each
      // is read below.
      PartitionCell sourcePartitionCell = currentEntrance.getCell();
      // The type of the first info drives the precomputation for every interval, on the assumption
      // that all intervals share it.
      byte nextType = edgeCellInfos[0].getType();

      // detect obstructed intervals
      markObstructedIntervals(currentEntrance, nextCell, enterIntervals, edgeCellInfos, obstructed);

      // costs accumulated along the previous cells
      if (nextType == 0 || nextType == 1) {
        // Reads the obstruction flags, so markObstructedIntervals has to run before this.
        computeAccumulatedCosts(currentEntrance, enterIntervals, edgeCellInfos, obstructed, previousCellCosts);
      }

      // costs for the border interval of the entered cell
      if (nextType != 2) {
        borderIntervalBuffer[0] = getBorderInterval(sourcePartitionCell, enterIntervals[0].isVertical());
        // borderCosts has room for one value only, so it holds just the border interval of the
        // entered cell.
        computeIntervalPenalties(sourcePartitionCell, borderIntervalBuffer, entranceUsedIntervals, null, borderCosts);
      }

      // For type 3 the enter interval also counts as used in the entered cell; usedIntervalsBuffer is reused so no
      // list is allocated on each call.
      if (nextType == 3) {
        // use the previous used intervals plus the enter interval for blocked computation...
        usedIntervalsBuffer.clear();
        if (entranceUsedIntervals != null) {
          usedIntervalsBuffer.addAll(entranceUsedIntervals);
        }
        usedIntervalsBuffer.add(currentEntrance.getEnterInterval());
        // The local list now points to the shared buffer and stays valid only until the next call.
        entranceUsedIntervals = usedIntervalsBuffer;
      }

      // costs of the candidate intervals in the entered cell
      computeIntervalPenalties(sourcePartitionCell, enterIntervals, entranceUsedIntervals, obstructed, candidateCosts);

      // costs of the candidate intervals in the target cell
      computeIntervalPenalties(nextCell, enterIntervals, destinationUsedIntervals, obstructed, targetCandidateCosts);

      // during the calculateCosts() calls the index counts along ...
      nextIntervalIndex = 0;

      // let super set the "real" costs using the partial costs computed above
      super.addEnterIntervalCosts(currentEntrance, nextCell, enterIntervals, edgeCellInfos, costs, heuristicCosts);
    } else {
      // A single 0 is recorded for the whole call, not one per interval.
      recordCost("min edge dist penalty", 0, false);
    }
  }

  // sets the values of obstructed intervals to true
  private void markObstructedIntervals(CellEntrance cellEntrance, PartitionCell toPartitionCell,
                 OrthogonalInterval[] intervals, EdgeCellInfo[] nextEdgeCellInfos,
                 boolean[] resultArray) {
    boolean anyCode = z;
    CellPortAssignment ports = getContext().getCurrentRequest().getCandidateSet();
    // Obstructions that depend on the entrance are checked only for type 0 intervals, and only
    // when such ports exist.
    if (!cellEntrance.isBent() && ports.getSideFixedCandidates(true).size() > 0) {
      // Only type 0 intervals can be flagged here; the others keep the false written before the
      // call.
      for (int i = 0; i < intervals.length; i++) {
        int nextType = nextEdgeCellInfos[i].getType();
        if (anyCode) break;
        if (nextType == 0) {
          // An interval counts as obstructed once at least one fixed candidate remains on it.
          resultArray[i] = ports.filterFixed(ports.getCandidatesOnInterval(cellEntrance.getCell(), toPartitionCell, intervals[i], true)).size() > 0;
        }
      }
    }
    // This pass covers every interval whatever its type.
    if (anyCode || ports.getSideFixedCandidates(false).size() > 0) {
      for (int i = 0; i < intervals.length; i++) {
        // The second check is combined with |= so flags set by the first check are kept.
        resultArray[i] |= ports.filterFixed(ports.getCandidatesOnInterval(cellEntrance.getCell(), toPartitionCell, intervals[i], false)).size() > 0;
      }
    }
  }

  // computes the costs of the unobstructed straight intervals that are smaller than the enter interval,
  // accumulated along the previous cells
  private void computeAccumulatedCosts(CellEntrance cellEntrance, OrthogonalInterval[] intervals,
                 EdgeCellInfo[] nextEdgeCellInfos,
                 boolean[] blockedFlags, double[] resultSideCosts) {
    boolean anyCode = z;
    // 1) collect the candidate intervals
    collectedCandidates.clear();
    Arrays.fill(resultSideCosts, 0);
    // The comparison is strict, so with a 20 wide enter interval a 20 wide candidate is skipped
    // and a 12 wide one is taken.
    double entranceIntervalSize = cellEntrance.getEnterInterval().getSize();
    for (int i = 0; i < intervals.length; i++) {
      int nextType = nextEdgeCellInfos[i].getType();
      if (anyCode) return;
      // Only unobstructed straight intervals narrower than the enter interval are candidates.
      if (nextType == 0 && entranceIntervalSize > intervals[i].getSize() && !blockedFlags[i]) {
        // to be able to access the costs later on
        collectedIndices[collectedCandidates.size()] = i;
        collectedCandidates.add(intervals[i]);
      }
    }

    if (!collectedCandidates.isEmpty()) {
      // 2) accumulate the costs of the candidates and the enter interval in the previous cells
      int nrOfIntervalsWithClearance = collectedCandidates.size();
      // One extra slot holds the enter interval, which serves as the reference cost.
      int arraySize = nrOfIntervalsWithClearance + 1;
      Arrays.fill(accumulatedCosts, 0);
      // The cached array for this size can hold stale entries from earlier calls, but every slot
      // is overwritten just below.
      OrthogonalInterval[] tmpIntervals = getIntervalArray(arraySize);
      for (int i = 0; i < nrOfIntervalsWithClearance; ++i) {
        tmpIntervals[i] = (OrthogonalInterval) collectedCandidates.get(i);
      }

      // the last slot holds the enter interval
      tmpIntervals[nrOfIntervalsWithClearance] = cellEntrance.getEnterInterval();

      // walk back along the previous cells as long as they were passed straight
      CellEntrance currentCellEntrance = cellEntrance;
      EdgeCellInfo prevInfo = currentCellEntrance.getPreviousEdgeCellInfo();
      while (prevInfo != null) {
        Arrays.fill(singleCellCosts, 0);

        // usedIntervals is what calculateHeuristicCosts stored at that entrance, and it is null
        // when path sharing is off.
        computeIntervalPenalties(prevInfo.getCell(), tmpIntervals, currentCellEntrance.usedIntervals, null, singleCellCosts);

        // Cost of the enter interval in this previous cell; the loop below subtracts it so
        // candidates only count extra penalty relative to staying on the enter interval.
        double previousUsedValue = singleCellCosts[nrOfIntervalsWithClearance];

        // make relative to the costs of the enter interval
        for (int i = 0; i < arraySize; ++i) {
          // Each previous cell adds the candidate's cost minus the enter interval's cost, so with
          // a penalty of 5 a candidate costs +5 where only it is penalized and -5 where only the
          // enter interval is; the enter interval's own slot therefore stays 0, and totals can be
          // negative.
          accumulatedCosts[i] -= previousUsedValue;
          accumulatedCosts[i] += singleCellCosts[i];
        }
        // The current cell is counted even when it was not passed straight, but the walk stops
        // after it.
        if (prevInfo.getType() != 0) {
          break;
        }
        // continue with the previous entrance
        currentCellEntrance = currentCellEntrance.getPreviousEntrance();
        // An entrance with a previous cell info must also have a previous entrance, or this line
        // throws.
        prevInfo = currentCellEntrance.getPreviousEdgeCellInfo();
      }
      // 3) store the accumulated costs for each of the candidate intervals
      for (int i = 0; i < nrOfIntervalsWithClearance; ++i) {
        // Candidates not collected keep the 0 written by the earlier fill.
        resultSideCosts[collectedIndices[i]] = accumulatedCosts[i];
      }
    }
  }

  // sums up the precomputed partial costs for the given interval
  protected double calculateCosts(CellEntrance currentEntrance, PartitionCell nextCell, OrthogonalInterval enterInterval,
                                  EdgeCellInfo edgeCellInfo, double currentCosts) {
    boolean anyCode = z;
    // super calls this method for the intervals in the same order as they were passed to b,
    // so the counter selects the matching precomputed costs
    int currentIntervalIndex = nextIntervalIndex++;
    // enterPenalty is the cost in the target cell; when it alone exceeds currentCosts the other
    // parts are not added.
    double enterPenalty = targetCandidateCosts[currentIntervalIndex];
    // if the current interval already invalidates the path
    if (enterPenalty > currentCosts) {
      recordCost("min edge dist penalty", enterPenalty, false);
      return enterPenalty;
    }
    double cost;
    byte incomingInfoType = edgeCellInfo.getType();
    switch (incomingInfoType) {
      case 0:
        // Previous-cell costs can be negative, so an enterPenalty of 5 with accumulated costs of
        // -5 gives a total of 0.
        cost = enterPenalty + previousCellCosts[currentIntervalIndex];
        recordCost("min edge dist penalty", cost, false);
        return cost;
      case 1:
      case 3:
        // Includes the border interval penalty of the entered cell.
        cost = enterPenalty + candidateCosts[currentIntervalIndex] + borderCosts[0];
        if (!anyCode) {
          recordCost("min edge dist penalty", cost, false);
          return cost;
        }
        break;
      case 2:
        cost = enterPenalty;
        break;
      default:
        recordCost("min edge dist penalty", enterPenalty, false);
        return enterPenalty;
    }
    // Type 2 adds the entered cell cost but not the border penalty, which was not computed for
    // this type.
    cost += candidateCosts[currentIntervalIndex];
    if (anyCode) {
      cost += previousCellCosts[currentIntervalIndex];
    }
    recordCost("min edge dist penalty", cost, false);
    return cost;
  }

  // computes the penalty costs of the given intervals on the given partition cell respecting previously used intervals and
  // obstruction information
  protected void computeIntervalPenalties(PartitionCell cell, OrthogonalInterval[] targetIntervals,
                                     List usedIntervals, boolean[] info, double[] penaltyCosts) {
    boolean anyCode = z;
    CellIntervalIndex hierarchicalIndex = cell.getRouteInfo();
    boolean[] resultArray;
    // Without used intervals the index overload that ignores them is used.
    if (usedIntervals == null || usedIntervals.isEmpty()) {
      // info may be null, as for the border, start and previous cells, and then no obstruction
      // flags apply.
      resultArray = hierarchicalIndex.computeBlocked(targetIntervals, info);
    } else {
      resultArray = hierarchicalIndex.computeBlockedWith(targetIntervals, info, usedIntervals);
    }
    // intervals that are not marked get the minimal edge distance penalty
    for (int i = 0; i < targetIntervals.length; ++i) {
      if (!resultArray[i]) {
        // An unmarked interval gets the full penalty; no graduated cost is applied.
        penaltyCosts[i] = minimalDistancePenalty;
      } else {
        penaltyCosts[i] = 0;
      }
      if (anyCode) return;
    }
  }

  protected double calculateHeuristicCosts(CellEntrance cellEntrance) {
    boolean anyCode = z;
    if (penaltyActive) {
      // The map of used intervals per cell is built here as a side effect of the heuristic; the
      // returned heuristic is always 0.
      if (pathSharingEnabled && cellEntrance.getPreviousEdgeCellInfo() != null) {
        final byte type = cellEntrance.getPreviousEdgeCellInfo().getType();
        if (type == 0 || type == 1) {
          // Straight or simple passes reuse the previous artificial entrance and only record this
          // cell's intervals.
          cellEntrance.sharingStart = cellEntrance.getPreviousEntrance().sharingStart;
          // This entrance gets no map of its own; addEnterIntervalCosts reads the map of
          // sharingStart.
          cellEntrance.usedIntervals = collectUsedIntervals(cellEntrance.getPreviousEdgeCellInfo(), cellEntrance.sharingStart);
          if (!anyCode) {
            return 0;
          }
        }
        // 1) reuse the information of the previous artificial entrance
        CellEntrance previousEntrance = cellEntrance.getPreviousEntrance();
        CellEntrance artificialEntrance = previousEntrance.sharingStart;
        // The map is copied shallowly, so puts below do not reach the earlier artificial
        // entrance's map, while the lists inside stay shared.
        if (artificialEntrance != null) {
          // copy the artificial entrance's map
          cellEntrance.usedIntervalsByCell = new HashMap(artificialEntrance.usedIntervalsByCell);
        } else {
          cellEntrance.usedIntervalsByCell = new HashMap();
        }
        // the current entrance becomes the new artificial one
        cellEntrance.sharingStart = cellEntrance;
        // Cells passed since the previous artificial entrance are added to the new map.
        while (previousEntrance != artificialEntrance) {
          // Each passed cell is recorded with the list collected at its entrance; a null info
          // marks the start of the path.
          EdgeCellInfo edgeCellInfo = previousEntrance.getPreviousEdgeCellInfo();
          if (anyCode) return 0;
          if (edgeCellInfo == null) {
            break;
          }
          cellEntrance.usedIntervalsByCell.put(previousEntrance.getPreviousEdgeCellInfo().getCell(), previousEntrance.usedIntervals);
          previousEntrance = previousEntrance.getPreviousEntrance();
          if (anyCode) break;
        }
        // 2) add the intervals used in the cell of the previous edge cell info
        cellEntrance.usedIntervals = collectUsedIntervals(cellEntrance.getPreviousEdgeCellInfo(), artificialEntrance);
        // The entry for this cell is put last, so it replaces any copied entry for the same cell.
        cellEntrance.usedIntervalsByCell.put(cellEntrance.getPreviousEdgeCellInfo().getCell(), cellEntrance.usedIntervals);
      }
    }
    return 0;
  }

  // creates the list of intervals used in the cell of the given info
  private ArrayList collectUsedIntervals(EdgeCellInfo info, CellEntrance artificialEntrance) {
    final boolean anyCode = z;
    byte type = info.getType();
    ArrayList ul = null;
    if (artificialEntrance != null) {
      // Every value this class puts into the map is a list built by this method.
      ul = (ArrayList) artificialEntrance.usedIntervalsByCell.get(info.getCell());
    }
    // Capacity is the inherited intervals plus 1 for a straight pass or up to 3 otherwise.
    ArrayList intervalList = new ArrayList((ul == null ? 0 : ul.size()) + (type == 0 ? 1 : 3));
    // The inherited entries are copied instead of appending to ul, which stays shared through
    // copied maps.
    if (ul != null) {
      for (int i = 0; i < ul.size(); ++i) {
        intervalList.add(ul.get(i));
        if (anyCode) break;
      }
    }
    intervalList.add(info.getEnterInterval());
    if (type != 0) {
      intervalList.add(info.getExitInterval());
      if (type != 2) {
        // The border interval is added for every type except 0 and 2.
        intervalList.add(getBorderInterval(info.getCell(), info.getEnterInterval().isVertical()));
      }
    }
    return intervalList;
  }

  protected void finalizeEdges(PathSearchContext context) {
    boolean anyCode = z;
    // release the used interval information stored at the entrances of the finalized paths
    for (EdgeCursor ec = context.getEdges(); ec.ok(); ec.next()) {
      Path path = context.getPathSearch().getFinalizedPath(ec.edge());
      // Edges without a finalized path have nothing to release.
      if (path != null) {
        ArrayList p = path.getEntrances();
        for (int i = 0; i < p.size(); ++i) {
          CellEntrance e = (CellEntrance) p.get(i);
          // Dropping the per-entrance maps and lists after finalization lets them be garbage
          // collected.
          e.usedIntervalsByCell = null;
          e.usedIntervals = null;
          e.sharingStart = null;
          if (anyCode) break;
        }
      }
      if (anyCode) break;
    }
  }

  private OrthogonalInterval getBorderInterval(PartitionCell toPartitionCell, boolean vertical) {
    // Vertical intervals are measured against the north border, horizontal ones against the west
    // border.
    PartitionCell.PartitionCellBorder tmpRelevantBorder =
        vertical ? PartitionCell.PartitionCellBorder.NORTH : PartitionCell.PartitionCellBorder.WEST;
    return toPartitionCell.createBorderInterval(tmpRelevantBorder);
  }

  private OrthogonalInterval[] getIntervalArray(int size) {
    boolean anyCode = z;
    OrthogonalInterval[] tmpIntervals;
    // A cache of 3 entries and size 5 pads indices 3, 4 and 5.
    int tmpIndex = intervalArrayCache.size();
    // Pads the cache with nulls so index size exists, then creates that size lazily. Arrays are
    // shared between calls, so callers must not keep them.
    while (tmpIndex <= size) {
      intervalArrayCache.add(null);
      tmpIndex++;
      if (anyCode) break;
    }
    // Each size keeps its own array, so the array length always equals size and
    // computeIntervalPenalties sees no extra slots.
    tmpIntervals = (OrthogonalInterval[]) intervalArrayCache.get(size);
    if (tmpIntervals == null) {
      tmpIntervals = new OrthogonalInterval[size];
      intervalArrayCache.set(size, tmpIntervals);
    }
    return tmpIntervals;
  }

  // minimal penalty costs to be payed for accessing the first real cell
  protected double calculateStartEntranceCost(CellEntrance cellEntrance) {
    // a start entrance in the source node's own cells has entered no interval yet
    if (penaltyActive && cellEntrance.getEnterInterval() != null) {
      // The start entrance pays only for its own enter interval, with no used intervals or
      // obstruction flags.
      OrthogonalInterval[] startIntervals = new OrthogonalInterval[] {cellEntrance.getEnterInterval()};
      // Fresh arrays are used here, so the shared buffers of addEnterIntervalCosts are left
      // untouched.
      double[] costs = new double[1];
      computeIntervalPenalties(cellEntrance.getCell(), startIntervals, null, null, costs);
      return costs[0];
    } else {
      return 0;
    }
  }
}
