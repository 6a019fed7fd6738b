/*
 * Penalizes routes that leave the source node or enter the target node too close to one of its
 * corners, and offers extra start entrances and enter intervals that keep clear of the corners.
 * initializeCurrentPathRequest reads the minimal node corner distance and its penalty from the
 * current edge layout descriptor. When both are positive, it turns on start-side costs if the
 * request starts at a node. If the target node is wider or taller than twice the distance, it also
 * registers itself with the path search as an additional enter interval calculator and caches the
 * target's corner-free X and Y ranges. finalizePath and cancelCurrentPathRequest unregister it
 * again, so one of them must follow each initialization.
 */
package graph.layout.router.polyline;

import java.util.Iterator;
import java.util.List;

import y.geom.YRectangle;
import y.layout.Direction;
import y.layout.PortCandidate;

class CornerPenaltyExtension extends PathSearchExtension implements EnterIntervalCalculator {
  private static final double EPSILON = 1.0E-6D;
  private double minNodeCornerDistance;
  private double cornerPenalty;
  /**
   * True only when both settings are positive and the request starts at a node; it gates the
   * start-side cost and the start entrances.
   */
  private boolean active = false;
  /**
   * Records whether this object was registered with the path search, so finalizePath and
   * cancelCurrentPathRequest remove only a calculator that was actually added.
   */
  private boolean calculatorAdded = false;
  private YRectangle targetBounds;
  /**
   * These limits are the target bounds shrunk by the corner distance on each side; for example,
   * y=0, height=60 and distance 10 give minYLimit=10 and maxYLimit=50.
   */
  private double minYLimit;
  private double maxYLimit;
  private double minXLimit;
  private double maxXLimit;

  protected void initializeCurrentPathRequest(PathSearchContext context) {
    super.initializeCurrentPathRequest(context);
    this.minNodeCornerDistance = context.getCurrentEdgeLayoutDescriptor().getMinimalNodeCornerDistance();
    this.cornerPenalty = context.getCurrentEdgeLayoutDescriptor().getPenaltySettings().getMinimalNodeCornerDistancePenalty();
    // Both flags are reset per request, so settings from a previous edge never carry over.
    this.calculatorAdded = false;
    this.active = false;
    if (this.cornerPenalty > 0.0D && this.minNodeCornerDistance > 0.0D) {
      if (context.getCurrentRequest().startsAtNode()) {
        this.active = true;
      }

      if (context.getCurrentRequest().endsAtNode()) {
        this.targetBounds = context.getCurrentRequest().getTarget().getBounds();
        // If neither side is longer than twice the distance, no corner-free range exists; for
        // example, a 15x15 node with distance 10 is not registered.
        if (this.targetBounds.getWidth() > this.minNodeCornerDistance * 2.0D || this.targetBounds.getHeight() > this.minNodeCornerDistance * 2.0D) {
          context.getPathSearch().addAdditionalEnterIntervalCalculator(this);
          this.minYLimit = this.targetBounds.getY() + this.minNodeCornerDistance;
          this.maxYLimit = this.targetBounds.getY() + this.targetBounds.getHeight() - this.minNodeCornerDistance;
          this.minXLimit = this.targetBounds.getX() + this.minNodeCornerDistance;
          this.maxXLimit = this.targetBounds.getX() + this.targetBounds.getWidth() - this.minNodeCornerDistance;
          this.calculatorAdded = true;
        }
      }
    }
  }

  protected void cancelCurrentPathRequest(PathSearchContext context) {
    super.cancelCurrentPathRequest(context);
    if (this.calculatorAdded) {
      context.getPathSearch().removeAdditionalEnterIntervalCalculator(this);
    }

  }

  protected void finalizePath(Path path) {
    super.finalizePath(path);
    if (this.calculatorAdded) {
      this.getContext().getPathSearch().removeAdditionalEnterIntervalCalculator(this);
    }

  }

  protected void cleanup() {
    super.cleanup();
    // Drops the reference to the last target's bounds once the search is done.
    this.targetBounds = null;
  }

  protected double calculateStartEntranceCost(CellEntrance entrance) {
    if (!this.active) {
      return 0.0D;
    } else if (!this.getContext().isSourceCell(entrance.getCell()) && entrance.getPreviousEntrance() != null && this.getContext().isSourceCell(entrance.getPreviousEntrance().getCell())) {
      YRectangle bounds = this.getContext().getCurrentRequest().getSource().getBounds();
      OrthogonalInterval enterInterval = entrance.getEnterInterval();
      // A source node too small in both directions has no corner-free range, so there is nothing
      // to penalize.
      if (bounds.getWidth() <= this.minNodeCornerDistance * 2.0D && bounds.getHeight() <= this.minNodeCornerDistance * 2.0D) {
        return 0.0D;
      } else if (this.getConfiguration().getEdgeSettings().isExcluded(this.getContext().getCurrentEdge())) {
        return 0.0D;
      } else {
        double minLimit;
        double maxLimit;
        if (enterInterval.isVertical()) {
          minLimit = bounds.getY() + this.minNodeCornerDistance;
          maxLimit = bounds.getY() + bounds.getHeight() - this.minNodeCornerDistance;
          if (PathSearchExtension.controlFlag) {
            minLimit = bounds.getX() + this.minNodeCornerDistance;
            maxLimit = bounds.getX() + bounds.getWidth() - this.minNodeCornerDistance;
          }
        } else {
          minLimit = bounds.getX() + this.minNodeCornerDistance;
          maxLimit = bounds.getX() + bounds.getWidth() - this.minNodeCornerDistance;
        }
        // no penalty if the interval keeps the minimum distance to the node corners
        if (!(enterInterval.getMin() + 1.0E-6D < minLimit) && !(enterInterval.getMax() - 1.0E-6D > maxLimit)) {
          return 0.0D;
        }
        // Example: source x=0, width=100 and distance 10 give limits 10..90; a horizontal interval
        // [5,40] starts before 10, so the full cornerPenalty is returned.
        return this.cornerPenalty;
      }
    } else {
      return 0.0D;
    }
  }

  /**
   * For each source cell, appends a start entrance into every neighbor that lies outside the
   * source node. Each entrance's enter interval is the shared border clipped to the node's
   * corner-free range.
   */
  protected void appendStartEntrances(List list) {
    boolean controlFlag = PathSearchExtension.controlFlag;
    if (this.active) {
      PathSearchContext context = this.getContext();
      if (!this.getConfiguration().getEdgeSettings().isExcluded(context.getCurrentEdge())) {
        YRectangle bounds = context.getCurrentRequest().getSource().getBounds();
        int i = 0;
        int sourceCellCount = context.sourceCellCount();

        nextSourceCell:
        while (true) {
          int state = i;
          while (state < sourceCellCount) {
            PartitionCell sourceCell = context.getSourceCell(i);
            // A bare entrance into the source cell serves as the predecessor, which is what lets
            // calculateStartEntranceCost recognize the step as the exit from the source.
            CellEntrance entrance = new CellEntrance(sourceCell);
            Iterator iterator = this.getConfiguration().getEdgeRouter().getPartition().getNeighbors(sourceCell).iterator();

            while (true) {
              if (iterator.hasNext()) {
                PartitionCell cell = (PartitionCell) iterator.next();
                state = context.isSourceCell(cell) ? 1 : 0;
                if (controlFlag) {
                  break;
                }
                // only neighbors outside the source node get start entrances
                if (state != 0) {
                  continue;
                }

                OrthogonalInterval sharedInterval = PathSearch.getSharedInterval(sourceCell, cell);
                if (sharedInterval.isVertical()) {
                  // A vertical shared border runs along Y, so the node height must leave room once
                  // the distance is taken from both ends.
                  if (!(bounds.getHeight() > 2.0D * this.minNodeCornerDistance)) {
                    continue;
                  }
                  // Example: bounds y=0, height=60, distance 10 and shared interval [0,30] are
                  // clipped to [10,30].
                  double min = Math.max(sharedInterval.getMin(), bounds.getY() + this.minNodeCornerDistance);
                  double max = Math.min(sharedInterval.getMax(), bounds.getY() + bounds.getHeight() - this.minNodeCornerDistance);
                  // If clipping leaves an empty or single-point interval, no entrance is created
                  // for that neighbor.
                  if (!(min < max)) {
                    continue;
                  }
                  OrthogonalInterval interval = new OrthogonalInterval(min, max, sharedInterval.getLocation(), true);
                  Direction direction = PathSearch.getEnterDirection(entrance, cell);
                  CellEntrance startEntrance = new CellEntrance(cell);
                  startEntrance.setPreviousEntrance(entrance);
                  startEntrance.setEnterInterval(interval);
                  startEntrance.setEnterDirection(direction);
                  list.add(startEntrance);
                  if (!controlFlag) {
                    continue;
                  }
                }

                if (!(bounds.getWidth() > 2.0D * this.minNodeCornerDistance)) {
                  continue;
                }
                double min = Math.max(sharedInterval.getMin(), bounds.getX() + this.minNodeCornerDistance);
                double max = Math.min(sharedInterval.getMax(), bounds.getX() + bounds.getWidth() - this.minNodeCornerDistance);
                if (!(min < max)) {
                  continue;
                }
                OrthogonalInterval interval = new OrthogonalInterval(min, max, sharedInterval.getLocation(), false);
                Direction direction = PathSearch.getEnterDirection(entrance, cell);
                CellEntrance startEntrance = new CellEntrance(cell);
                startEntrance.setPreviousEntrance(entrance);
                startEntrance.setEnterInterval(interval);
                startEntrance.setEnterDirection(direction);
                list.add(startEntrance);
                if (!controlFlag) {
                  continue;
                }
              }

              ++i;
              if (controlFlag) {
                return;
              }
              continue nextSourceCell;
            }
          }
          return;
        }
      }
    }

  }

  /**
   * Records a zero cost and stops unless this calculator is registered and the step moves from a
   * cell outside the target bounds into one inside. Otherwise, costing is passed on to the
   * superclass implementation.
   */
  void addEnterIntervalCosts(CellEntrance currentEntrance, PartitionCell nextCell, OrthogonalInterval[] enterIntervals, EdgeCellInfo[] edgeCellInfos, double[] costs, double[] heuristicCosts) {
    boolean controlFlag = PathSearchExtension.controlFlag;
    if (!this.calculatorAdded) {
      this.recordCost("min node corner dist penalty", 0.0D, false);
      if (!controlFlag) {
        return;
      }
    }

    // targetBounds is only meaningful here because calculatorAdded was checked first.
    boolean entranceInside = isCellInsideRectangle(this.targetBounds, currentEntrance.getCell());
    boolean entersTarget = !entranceInside && isCellInsideRectangle(this.targetBounds, nextCell);
    if (!entersTarget) {
      this.recordCost("min node corner dist penalty", 0.0D, false);
      if (!controlFlag) {
        return;
      }
    }

    super.addEnterIntervalCosts(currentEntrance, nextCell, enterIntervals, edgeCellInfos, costs, heuristicCosts);
  }

  /**
   * Returns cornerPenalty when the enter interval reaches into a corner zone of the target, except
   * when a fixed port candidate lies in that interval.
   */
  protected double calculateCosts(CellEntrance currentEntrance, PartitionCell nextCell, OrthogonalInterval enterInterval, EdgeCellInfo edgeCellInfo, double currentCosts) {
    boolean controlFlag = PathSearchExtension.controlFlag;
    int costs = 0;
    PortAssignment portAssignment = this.getContext().getCurrentRequest().getPortAssignment();
    int fixedCandidate = 0;
    // Scanning stops at the first fixed candidate found; non-fixed candidates are skipped.
    Iterator candidatesInIntervalIterator = portAssignment.getCandidatesInInterval(currentEntrance.getCell(), nextCell, enterInterval, false).iterator();

    candidates:
    while (candidatesInIntervalIterator.hasNext()) {
      PortCandidate candidate = (PortCandidate)candidatesInIntervalIterator.next();
      do {
        if (!candidate.isFixed()) {
          continue candidates;
        }
        fixedCandidate = 1;
      } while (controlFlag);
      break;
    }

    // A vertical interval lies along a vertical side, so it is checked against the Y range; a
    // horizontal one is checked against the X range.
    double minLimit = enterInterval.isVertical() ? this.minYLimit : this.minXLimit;
    double maxLimit = enterInterval.isVertical() ? this.maxYLimit : this.maxXLimit;
    // The 1e-6 tolerance keeps an interval that ends exactly on a limit from being penalized.
    if (fixedCandidate == 0 && (enterInterval.getMin() + 1.0E-6D < minLimit || enterInterval.getMax() - 1.0E-6D > maxLimit)) {
      costs = (int)(costs + this.cornerPenalty);
    }

    this.recordCost("min node corner dist penalty", costs, false);
    return costs;
  }

  /**
   * Adds a copy of the interval clipped to the target's corner-free range, but only for a step
   * from outside the target into a cell inside it.
   */
  public void appendEnterIntervals(CellEntrance entrance, PartitionCell cell, OrthogonalInterval interval, List list, PathSearchContext context) {
    if (this.minNodeCornerDistance <= 0.0D) {
      return;
    }
    boolean vertical = interval.isVertical();
    // A vertical interval spans Y, so its side length is the target height; a horizontal one uses
    // the width.
    double targetBoundsXorY = vertical ? this.targetBounds.getHeight() : this.targetBounds.getWidth();
    if (targetBoundsXorY <= 2.0D * this.minNodeCornerDistance) {
      return;
    }

    boolean entranceInside = isCellInsideRectangle(this.targetBounds, entrance.getCell());
    if (entranceInside) {
      return;
    }

    boolean cellInside = isCellInsideRectangle(this.targetBounds, cell);
    if (!cellInside) {
      return;
    }
    double min = Math.max(interval.getMin(), vertical ? this.minYLimit : this.minXLimit);
    double max = Math.min(interval.getMax(), vertical ? this.maxYLimit : this.maxXLimit);
    // Nothing is added when the clipped range is empty.
    if (min < max) {
      list.add(new OrthogonalInterval(min, max, interval.getLocation(), vertical));
    }

  }

  /**
   * Tests containment with a 1e-6 tolerance, so a cell whose edges coincide with the rectangle's
   * border still counts as inside.
   */
  private static boolean isCellInsideRectangle(YRectangle rectangle, PartitionCell cell) {
    return rectangle.getX() - 1.0E-6D < cell.getMinX() && rectangle.getY() - 1.0E-6D < cell.getMinY() && cell.getMaxX() < rectangle.getX() + rectangle.getWidth() + 1.0E-6D && cell.getMaxY() < rectangle.getY() + rectangle.getHeight() + 1.0E-6D;
  }

}
