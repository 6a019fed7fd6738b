package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import y.base.DataMap;
import y.base.Graph;
import y.base.ListCell;
import y.base.YCursor;
import y.base.YList;
import y.geom.YRectangle;

class CellIntervalIndex {

    private final PartitionCell ownerCell;
    private final Grid grid;
    private YList edgeCellList;
    private YList registrations;
    private YList verticalIntervals;
    private YList horizontalIntervals;
    private double margin;
    private List verticalBlocks;
    private List horizontalBlocks;

    // Dimension-specific attributes (indexed by SIDE_LEFT, SIDE_BOTTOM, SIDE_RIGHT, SIDE_TOP)
    private static final int SIDE_LEFT = 0;
    private static final int SIDE_BOTTOM = 1;
    private static final int SIDE_RIGHT = 2;
    private static final int SIDE_TOP = 3;

    private double[] blockedExtents;       // Extent blocked by registered segments per side
    private double[] cellBounds;           // Current bounds per side
    private boolean[] staleSides;          // Whether side data is out of date
    private ArrayList[] neighborCells;     // Neighbor cells per side, computed lazily

    CellIntervalIndex(PartitionCell ownerCell, double margin, Grid grid) {
        this.ownerCell = ownerCell;
        this.grid = grid;
        
        // Round margin up to a multiple of the grid spacing.
        if (grid != null) {
            // Example: spacing 10 and margin 15 give ceil(1.5) * 10 = 20.
            margin = grid.getSpacing() * Math.ceil(margin / grid.getSpacing());
        }
        
        this.margin = margin;
        
        // Initialize extent bounds.
        blockedExtents = new double[] {
            -Double.MAX_VALUE, -Double.MAX_VALUE,   // left, bottom
            Double.MAX_VALUE, Double.MAX_VALUE      // right, top
        };
        cellBounds = new double[] {
            ownerCell.getMinX(), ownerCell.getMinY(),
            ownerCell.getMaxX(), ownerCell.getMaxY()
        };
        // All sides start stale so the first query builds the bounds from the neighbours.
        staleSides = new boolean[4];
        staleSides[SIDE_LEFT] = true;
        staleSides[SIDE_BOTTOM] = true;
        staleSides[SIDE_RIGHT] = true;
        staleSides[SIDE_TOP] = true;
    }

    private YList getVerticalIntervals() {
        if (verticalIntervals == null) {
            verticalIntervals = new YList();
        }
        return verticalIntervals;
    }

    private YList getHorizontalIntervals() {
        if (horizontalIntervals == null) {
            horizontalIntervals = new YList();
        }
        return horizontalIntervals;
    }
    
    private static int oppositeSide(int side) {
        return (side + 2) % 4;
    }
    
    private static boolean isMinSide(int side) {
        return side <= 1;
    }
    
    private static boolean isHorizontalBoundary(int side) {
        return side == 1 || side == 3;
    }

    private ArrayList[] neighborCells() {
        if (this.neighborCells == null) {
            this.neighborCells = new ArrayList[4];
            // Find neighbor cells within the margin around this cell.
            for (Iterator it = findCells(new YRectangle(ownerCell.getMinX() - margin, ownerCell.getMinY() - margin, ownerCell.getWidth() + 2 * margin, ownerCell.getHeight() + 2 * margin)).iterator(); it.hasNext();) {
                PartitionCell cell = (PartitionCell)it.next();
                if (this.ownerCell != cell) {
                    // One cell may be added for two sides, such as a diagonal neighbour, since
                    // each axis is tested separately.
                    if (ownerCell.getMinX() >= cell.getMaxX()) {
                        addNeighbor(cell, SIDE_LEFT);
                    }
                    if (ownerCell.getMaxX() <= cell.getMinX()) {
                        addNeighbor(cell, SIDE_RIGHT);
                    }
                    if (ownerCell.getMinY() >= cell.getMaxY()) {
                        addNeighbor(cell, SIDE_BOTTOM);
                    }
                    if (ownerCell.getMaxY() <= cell.getMinY()) {
                        addNeighbor(cell, SIDE_TOP);
                    }
                }
            }
        }
        return this.neighborCells;
    }

    private List findCells(YRectangle area) {
        return ownerCell.getPartition() instanceof DynamicObstacleDecomposition ? 
            ((DynamicObstacleDecomposition)ownerCell.getPartition()).getCells(area) : 
            ownerCell.getPartition().getCells(area);
    }

    private void addNeighbor(PartitionCell cell, int side) {
        ArrayList list = neighborCells[side];
        if (list == null) {
            list = new ArrayList(3);
            neighborCells[side] = list;
        }
        list.add(cell);
    }
    
    private double sideCoordinate(PartitionCell cell, int side) {
        switch (side) {
            case SIDE_LEFT: return cell.getMinX();
            case SIDE_BOTTOM: return cell.getMinY();
            case SIDE_RIGHT: return cell.getMaxX();
            default: return cell.getMaxY();
        }
    }
    
    
    public YList getEdgeCells() {
        return edgeCellList;
    }

    public YList getRegistrations() {
        return registrations;
    }

    /**
     * Tests a collection of intervals against the blocked ranges of this cell.
     * 
     * @param intervals orthogonal intervals
     * @param useGrid per interval, whether the interval is tested without snapping it to the grid
     * @return the test result for each corresponding interval
     */
    public boolean[] computeBlocked(OrthogonalInterval[] intervals, boolean[] useGrid) {
        boolean[] isBlocked = new boolean[intervals.length];
        // The orientation is negated here but not in computeBlockedWith, so flags from both
        // methods refer to the blocks' axis. The first interval decides it for the whole array.
        boolean vertical = !intervals[0].isVertical();
        
        // Drop the cached blocked ranges if the cell bounds have changed.
        resetBlocks(vertical);
        
        if (vertical && verticalBlocks == null) {
            setBlocks(new Interval(cellBounds[SIDE_LEFT], cellBounds[SIDE_RIGHT]), true);
        }
        if (!vertical && horizontalBlocks == null) {
            setBlocks(new Interval(cellBounds[SIDE_BOTTOM], cellBounds[SIDE_TOP]), false);
        }
        
        for (int i = 0; i < intervals.length; i ++) {
            List blocks = vertical ? verticalBlocks : horizontalBlocks;
            // When the flag is set, the request's raw range is used without grid snapping.
            boolean allowWithinMargin = useGrid != null && useGrid[i] ? true : false;
            isBlocked[i] = isBlocked(intervals[i], blocks, allowWithinMargin);
        }

        return isBlocked;
    }

    /**
     * Tests a collection of intervals like {@link #computeBlocked(OrthogonalInterval[], boolean[])}, with the
     * given edge intervals added to a copy of the registered ones. 
     * 
     * @param intervals collection of intervals
     * @param useGrid per interval, whether the interval is tested without snapping it to the grid
     * @param newState additional edge intervals; only those with the orientation of the tested intervals are used
     * @return the test result for each corresponding interval
     */
    public boolean[] computeBlockedWith(OrthogonalInterval[] intervals, boolean[] useGrid, List newState) {
        boolean vertical = intervals[0].isVertical();
        
        // Get a working copy of the active edge intervals.
        YList segments = vertical ? verticalIntervals : horizontalIntervals;
        if (segments == null) {
            segments = new YList();
        } else {
            segments = new YList(segments);
        }
        
        // Add the new intervals to the working set
        for (Iterator it = newState.iterator(); it.hasNext();) {
            OrthogonalInterval interval = (OrthogonalInterval)it.next();
            
            if (interval.isVertical() != vertical) {
                continue;
            }
            
            // Each trial interval counts as a fresh entry with count 1, even if it shares a group
            // with a registered one.
            insertSorted(new IntervalEntry(interval, grid), segments);
        }
        
        // Update the cell bounds in the opposite dimension to the interval list.
        resetBlocks(!vertical);
        
        // Compute the blocked ranges of the working set
        List gapIntervals = computeGaps(vertical ? new Interval(cellBounds[SIDE_BOTTOM], cellBounds[SIDE_TOP]) : new Interval(cellBounds[SIDE_LEFT],cellBounds[SIDE_RIGHT]), segments, !vertical);
        
        // Test request intervals
        boolean[] isBlocked = new boolean[intervals.length];
        
        for (int i = 0; i < intervals.length; i++) {
            boolean allowWithinMargin = useGrid != null && useGrid[i] ? true : false;
            isBlocked[i] = isBlocked(intervals[i], gapIntervals, allowWithinMargin);
        }
        
        return isBlocked;
    }

    private boolean isBlocked(OrthogonalInterval requestInterval, List blockedIntervals, boolean useGrid) {
        boolean vertical = !requestInterval.isVertical();
        
        // Get an interval that can be compared with the registered blocks and snap it to the grid.
        Interval interval = (grid != null && !useGrid) ? grid.getLineRange(requestInterval.getRange(), vertical) : requestInterval.getRange();
        // A null result means no grid line fits the range, and the interval is then reported as
        // not blocked.
        if (interval == null) {
            // No grid interval fits the range
            return false;
        }
        
        // Limit the range to the cell bounds.
        double min = Math.max(interval.getMin(), vertical ? cellBounds[SIDE_LEFT] : cellBounds[SIDE_BOTTOM]);
        double max = Math.min(interval.getMax(), vertical ? cellBounds[SIDE_RIGHT] : cellBounds[SIDE_TOP]);
        if (min > max) {
            return false;
        }
        
        // The first blocked interval ending beyond min decides; the test fails only if it encloses the range.
        for (Iterator it = blockedIntervals.iterator(); it.hasNext();) {
            Interval blocked = (Interval)it.next();
            if (blocked.getMax() > min) {
                // Both comparisons are strict: a blocked range that only touches min or max does
                // not enclose the request.
                return !(blocked.getMin() < min && blocked.getMax() > max);
            }
        }
        // No blocked range reaches past min, so nothing encloses the request.
        return true;
    }
    
    private void resetBlocks(boolean vertical) {
        // If a bound of the given dimension changed, invalidate its blocked ranges.
        if (vertical) {
            // The | does not short-circuit, so both sides are refreshed by this call.
            if (updateExtent(SIDE_LEFT) | updateExtent(SIDE_RIGHT)) {
                verticalBlocks = null;
            }
        } else {
            if (updateExtent(SIDE_BOTTOM) | updateExtent(SIDE_TOP)) {
                horizontalBlocks = null;
            }
        }
    }

    /**
     * A side is recomputed only when marked stale. Its bound starts at the cell's own side and is
     * narrowed by the blocked extents that neighbours on that side report. The stale flag is
     * cleared only when the bound actually changes.
     */
    private boolean updateExtent(int side) {
        if (staleSides[side]) {
            double newExtent = sideCoordinate(ownerCell, side);
            ArrayList neighbors = neighborCells()[side];
            if (neighbors != null) {
                boolean isMinSide = isMinSide(side);
                for (int i = 0; i < neighbors.size(); i++) {
                    CellIntervalIndex index = ((PartitionCell)neighbors.get(i)).getRouteInfo();
                    double nExtent = index.blockedExtents[side];
                    if (isMinSide) {
                        newExtent = Math.max(newExtent, nExtent);
                    } else {
                        newExtent = Math.min(newExtent, nExtent);
                    }
                }
            }
            // If the value is unchanged, the side stays stale and is recomputed on the next call.
            if (cellBounds[side] != newExtent) {
                cellBounds[side] = newExtent;
                staleSides[side] = false;
                return true;
            }
        }
        return false;
    }
    
    public void register(EdgeCellInfo info, Object edge, Graph g) {
        EdgeRegistration registration = new EdgeRegistration(info);
        registration.addToIndex();
        storeRegistration(registration, edge, g);
    }

    private void storeRegistration(EdgeRegistration registration, Object edge, Graph g) {
        // Without the data map the interval entries are still indexed, but the registration is
        // neither stored per edge nor kept in the registration list.
        DataMap map = (DataMap)g.getDataProvider(EdgeRouter.INTERVAL_REGISTRATIONS);
        if (map == null) {
            return;
        }
        if (registrations == null) {
            registrations = new YList();
        }
        ArrayList intervalRegistrations = (ArrayList)map.get(edge);
        if (intervalRegistrations == null) {
            intervalRegistrations = new ArrayList(5);
            map.set(edge, intervalRegistrations);
        }
        intervalRegistrations.add(registration);
        registrations.add(registration);
    }

    /**
     * Inserts an interval entry into a sorted list of intervals.
     * The intervals are sorted first on maximum, then on minimum coordinate.
     * 
     * @param interval the interval to be inserted
     * @param intervals the list to be updated
     * @return cell with the interval
     */
    private ListCell insertSorted(IntervalEntry interval, YList intervals) {
        double min = interval.range.getMin();
        double max = interval.range.getMax();
        ListCell cell = intervals.firstCell();
        Interval nextInterval = cell != null ? ((IntervalEntry)cell.getInfo()).range : null;
        // Walks past every entry with a smaller max, or the same max and a min not above this one,
        // so equal entries keep insertion order.
        while (nextInterval != null && (nextInterval.getMax() < max || nextInterval.getMax() == max && nextInterval.getMin() <= min)) {
            cell = cell.succ();
            nextInterval = cell != null ? ((IntervalEntry)cell.getInfo()).range : null;
        }
        
        return cell != null ? intervals.insertBefore(interval, cell) : intervals.addLast(interval);
    }

    private double getExtent(int side) {
        boolean vertical = isHorizontalBoundary(side);
        boolean isMinSide = isMinSide(side);
        double extent = isMinSide ? Double.MAX_VALUE : -Double.MAX_VALUE;
        YList list = vertical ? verticalIntervals : horizontalIntervals;
        if (list != null) {
            for (Iterator it = list.iterator(); it.hasNext();) {
                IntervalEntry entry = (IntervalEntry)it.next();
                if (isMinSide) {
                    extent = Math.min(extent, entry.range.getMin());
                } else {
                    extent = Math.max(extent, entry.range.getMax());
                }
            }
        }
        return extent;
    }

    private void setExtent(int side, double extent, boolean forceUpdate) {
        double currentExtent = blockedExtents[side];
        // Without force, an extent may only tighten: min sides only grow and max sides only
        // shrink. Forced updates come from removals, where the extent may widen again.
        boolean update = forceUpdate && extent != currentExtent || !forceUpdate && (isMinSide(side) ? 
            extent > currentExtent : extent < currentExtent);
        if (update) {
            blockedExtents[side] = extent;
            
            double coordinate = sideCoordinate(ownerCell, oppositeSide(side));
            int factor = isMinSide(side) ? 1 : -1;
            
            // Mark the neighbors' sides stale only if the old or new extent reaches past the opposite side.
            if ((factor * coordinate < factor * currentExtent) || factor * coordinate < factor * extent) {
                invalidateSide(side);
            }
        }
    }

    /**
     * Neighbours on the opposite side take this side's extent as their own bound on that same
     * side, so their flag for the same side index is set.
     */
    private void invalidateSide(int side) {
        ArrayList neighbors = neighborCells()[oppositeSide(side)];
        if (neighbors != null) {
            for (int i = 0; i < neighbors.size(); i++) {
                PartitionCell neighbor = (PartitionCell)neighbors.get(i); 
                neighbor.getRouteInfo().staleSides[side] = true;
            }
        }
    }
    
    private void setBlocks(Interval interval, boolean vertical) {
        List intervals = vertical ? horizontalIntervals : verticalIntervals;
        List blocks = computeGaps(interval, intervals, vertical);
        if (vertical) {
            verticalBlocks = blocks;
        } else {
            horizontalBlocks = blocks;
        }
    }

    /**
     * Computes the sorted, merged list of ranges blocked by the given edge intervals within the bounds.
     * 
     * @param bounds the bounding interval
     * @param intervals list of blocking intervals
     * @param vertical whether the intervals are vertical
     * @return list of intervals
     */
    private List computeGaps(Interval bounds, List intervals, boolean vertical) {
        if (intervals == null || intervals.isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        YList blocks = new YList();
        
        Interval gridBounds = grid != null ? grid.getLineRange(bounds, vertical) : bounds;
        // When no grid line fits the cell, the whole bounds widened by the margin are returned as
        // a single blocked range.
        if (gridBounds == null) {
            // There is no grid interval available, so the whole range plus margin is blocked.
            blocks.add(new Interval(bounds.getMin() - margin, bounds.getMax() + margin));
            return blocks;
        }
        // Writes start and end into the shared entries, so every computeGaps call re-snaps the
        // registered entries as well.
        snapIntervals(intervals, gridBounds, vertical);
        
        // Adjoin all the adjacent or overlapping ranges.
        nextInterval: for (Iterator it = intervals.iterator(); it.hasNext();) {
            IntervalEntry interval = (IntervalEntry)it.next();
            // An entry whose snapped start and end lie at least twice the margin apart leaves
            // room, so it adds no blocked range.
            if (!(interval.end - interval.start < 2 * margin)) {
                // Only an interval narrower than twice the margin yields a blocked range
                continue nextInterval;
            }
            // The blocked range runs from end - margin to start + margin, so it is non-empty only
            // for entries narrower than twice the margin. Example: margin 10, start 40, end 45
            // blocks 35 to 50.
            double tempMin = interval.end - margin;
            double tempMax = interval.start + margin;
            // Cell of an already processed range which starts after the current range
            ListCell firstCoveredCell = null;
            // Skip or merge previous ranges
            for (ListCell cell = blocks.firstCell(); cell != null;) {
                Interval prevInterval = (Interval)cell.getInfo();
                // A range that starts exactly at tempMax only touches the new one and is kept
                // apart from it.
                if (prevInterval.getMin() >= tempMax) {
                    // prevInterval lies completely beyond the current range 
                    firstCoveredCell = cell;
                    break;
                } else if (prevInterval.getMax() <= tempMin) {
                    // prevInterval lies completely before the current range 
                    cell = cell.succ();
                } else {
                    // Extend the new range to cover prev interval 
                    tempMin = Math.min(tempMin, prevInterval.getMin());
                    tempMax = Math.max(tempMax, prevInterval.getMax());
                    ListCell delete = cell;
                    cell = cell.succ();
                    blocks.removeCell(delete);
                }
            }
            Interval newInterval = new Interval(tempMin,tempMax);
            if (firstCoveredCell != null) {
                blocks.insertBefore(newInterval, firstCoveredCell);
            } else {
                blocks.addLast(newInterval);
            }
        }
        return blocks;
    }

    /**
     * Sets the start and end of each interval entry, keeping a margin between consecutive entries.
     * 
     * @param intervals the interval entries
     * @param currentGrid the bounding interval
     * @param vertical whether the intervals are vertical
     */
    private void snapIntervals(List intervals, Interval currentGrid, boolean vertical) {
        // Lowest allowed start of the next entry
        double min = currentGrid.getMin();
        
        // Work copy of registered blocks 
        YList workIntervals = new YList(intervals);
        
        // Start pass: entries are handled in order of lowest start, and each start is pushed at
        // least one grid-snapped margin past the previous start. This spreads bundled segments
        // across the cell.
        while (!workIntervals.isEmpty()) {
            // The first entry starting at or before min, or else the one starting lowest.
            IntervalEntry nextInterval = pollNearestMin(workIntervals, min);

            // Clamp the start into the entry's range
            double nextMin = nextInterval.range.getMin();
            double nextMax = nextInterval.range.getMax();
            // The start is clamped into [range min, range max], so a crowded entry may still end
            // up within the margin of the one before it.
            nextMin = Math.min(Math.max(min, nextMin), nextMax);
            nextInterval.start = nextMin;
            
            // Set the next margin
            min = snapUp(nextMin + margin, vertical, grid);
        }

        // Snap max values
        // Work copy of registered blocks 
        workIntervals = new YList(intervals);
        double max = currentGrid.getMax();
        
        // End pass: the mirror of the start pass, from the top downward, pushing each end at least
        // one margin below the previous end.
        while (!workIntervals.isEmpty()) {
            // The last entry ending at or after max, or else the one ending highest.
            IntervalEntry nextInterval = pollNearestMax(workIntervals, max);

            // Clamp the end into the entry's range
            double nextMin = nextInterval.range.getMin();
            double nextMax = nextInterval.range.getMax();
            nextMax = Math.max(Math.min(max, nextMax), nextMin);
            nextInterval.end = nextMax;
            
            // Set the next margin
            max = snapDown(nextMax - margin, vertical, grid);
        }
    }

    /**
     * Finds and removes the first interval whose minimum does not exceed a limit, or else the one with the
     * smallest minimum. 
     * @param intervals the list of intervals to search
     * @param limit the limit
     * @return the removed interval
     */
    private IntervalEntry pollNearestMin(YList intervals, double limit) {
        // The interval under consideration.
        double nextMin = Double.MAX_VALUE;
        ListCell cell = null;
        for (ListCell candidate = intervals.firstCell(); candidate != null; candidate = candidate.succ()) {
            IntervalEntry ei = (IntervalEntry)candidate.getInfo();
            // The first candidate at or below the limit is taken; otherwise the overall lowest min
            // wins, and the earliest one on ties.
            if (ei.range.getMin() < nextMin) {
                cell = candidate;
                nextMin = ei.range.getMin();
                if (nextMin <= limit) {
                    break;
                }
            }
        }
        // The list must not be empty, or cell stays null.
        return (IntervalEntry)intervals.removeCell(cell);
    }

    /**
     * Finds and removes the last interval whose maximum reaches a limit, or else the one with the
     * largest maximum. 
     * @param intervals the list of intervals to search
     * @param limit the limit
     * @return the removed interval
     */
    private IntervalEntry pollNearestMax(YList intervals, double limit) {
        double nextMax = -Double.MAX_VALUE;
        ListCell cell = null;
        // Scans from the back, so the last entry reaching the limit is chosen.
        for (ListCell candidate = intervals.lastCell(); candidate != null; candidate = candidate.pred()) {
            IntervalEntry ei = (IntervalEntry)candidate.getInfo();
            if (ei.range.getMax() > nextMax) {
                cell = candidate;
                nextMax = ei.range.getMax();
                if (nextMax >= limit) {
                    break;
                }
            }
        }
        
        return (IntervalEntry)intervals.removeCell(cell);
    }
    
    static double snapUp(double curr, boolean vertical, Grid grid) {
        double lastgridline;
        if (grid != null) {
            double origin = vertical ? grid.getOriginX() : grid.getOriginY();
            // Example: origin 5, spacing 10, curr 27 gives ceil(2.2) = 3, so 35.
            lastgridline = Math.ceil((curr - origin) / grid.getSpacing()) * grid.getSpacing() + origin;
        } else {
            lastgridline = curr;
        }
        return lastgridline;
    }

    static double snapDown(double curr, boolean vertical, Grid grid) {
        double lastgridline;
        if (grid != null) {
            double origin = vertical ? grid.getOriginX() : grid.getOriginY();
            lastgridline = Math.floor((curr - origin) / grid.getSpacing()) * grid.getSpacing() + origin;
        } else {
            lastgridline = curr;
        }
        return lastgridline;
    }

    // Support class for intervals
    static class IntervalEntry {
        SegmentGroup group;
        int count;
        final Interval range;
        double start, end;
        
        IntervalEntry(CellSegmentInfo info, Grid grid) {
            this.range = snapToGrid(info.getLocationRange(), grid, info.isVertical());
            this.group = info.getSegmentGroup();
            this.count = 1;
        }
        
        IntervalEntry(OrthogonalInterval info, Grid grid) {
            this.range = snapToGrid(info.getRange(), grid, !info.isVertical());
            this.count = 1;
        }
        
        private Interval snapToGrid(Interval interval, Grid grid, boolean vertical) {
            if (grid != null) {
                Interval snappedInterval = grid.getLineRange(interval, vertical);
                if (snappedInterval != null) {
                    return snappedInterval;
                }
            }
            return interval;
        }
    }
    
    // Registration of an edge's cell info, keeping the list cells it occupies
    class EdgeRegistration {
        private final EdgeCellInfo info;
        private ListCell node;
        private List segmentNodes;
            
        EdgeRegistration(EdgeCellInfo info) {
            this.info = info;
        }
        
        void addToIndex() {
            // Registering again first removes the earlier entries, so counts are not doubled.
            if (node != null) {
                removeFromIndex();
            }
            if (edgeCellList == null) {
                edgeCellList = new YList();
            }
            // Iterate through the segments and register and handle shared segments.
            YList infoList = info.getCellSegmentInfos();
            node = edgeCellList.addLast(info);
            segmentNodes = new ArrayList(infoList.size());
            
            for (Iterator it = infoList.iterator(); it.hasNext();) {
                CellSegmentInfo segInfo = (CellSegmentInfo)it.next();
                // Vertical segments go to the horizontal list and vice versa. Lists are named for
                // the axis they block, not the segment's own orientation.
                addSegment(segInfo, segInfo.isVertical() ? getHorizontalIntervals() : getVerticalIntervals());
                
                // Update the blocked extents of the sides across the segment.
                Interval location = segInfo.getLocationRange();
                
                if (segInfo.isVertical()) {
                    // The blocked extent reaches one margin beyond the far end of the segment's
                    // location range, as in the recomputation on removal.
                    setExtent(SIDE_LEFT, location.getMax() + margin, false);
                    setExtent(SIDE_RIGHT, location.getMin() - margin, false);
                } else {
                    setExtent(SIDE_BOTTOM, location.getMax()+margin, false);
                    setExtent(SIDE_TOP, location.getMin()-margin, false);
                }
                
                // Registration does not touch cellBounds, so only the cached blocks need dropping
                // here.
                if (segInfo.isVertical()) {
                    verticalBlocks = null;
                } else {
                    horizontalBlocks = null;
                }
            }
        }
    
        /**
         * Adds a segment info to either interval list
         * @param info the current interval
         * @param intervals the existing intervals
         */
        private void addSegment(CellSegmentInfo info, YList intervals) {
            SegmentGroup group = info.getSegmentGroup();
            if (group != null) {
                // Check for existing interval labels with this group
                for (ListCell cell = intervals.firstCell(); cell != null; cell = cell.succ()) {
                    IntervalEntry ei = (IntervalEntry)cell.getInfo();
                    // Segments of one group share an entry, and the count tracks how many
                    // references it has; the entry's range is that of the first member.
                    if (ei.group == group) {
                        ei.count ++;
                        segmentNodes.add(cell);
                        return;
                    }
                }
            }
            // There is no existing segment label, so insert a new one
            IntervalEntry entry = new IntervalEntry(info, grid);
            ListCell cell = insertSorted(entry, intervals);
            segmentNodes.add(cell);
        }
        
        public EdgeCellInfo getInfo() {
            return this.info;
        }

        void removeFromIndex() {
            if (this.node != null) {
                edgeCellList.removeCell(node);
                node = null;
                YList segments = info.getCellSegmentInfos();
                // Segment infos and stored list cells are walked in step. This relies on
                // getCellSegmentInfos returning the same list, in the same order, as at
                // registration time.
                Iterator dstNodeIter = segmentNodes.iterator();
                for (YCursor segCursor = segments.cursor(); segCursor.ok(); segCursor.next()) {
                    CellSegmentInfo segInfo = (CellSegmentInfo)segCursor.current();
                    ListCell node = (ListCell)dstNodeIter.next();
                    IntervalEntry entry = (IntervalEntry)node.getInfo();
                    entry.count --;
                    // An entry is removed only when its last reference goes. The extents are then
                    // recomputed from the remaining entries and forced, since they may widen
                    // again.
                    if (entry.count == 0) {
                        if (segInfo.isVertical()) {
                            horizontalIntervals.removeCell(node);
                            verticalBlocks = null;
                            // recompute bounds.
                            double min = getExtent(SIDE_LEFT);
                            min -= margin;
                            setExtent(SIDE_RIGHT, min, true);
                            double max = getExtent(SIDE_RIGHT);
                            max += margin;
                            setExtent(SIDE_LEFT, max, true);
                        } else {
                            verticalIntervals.removeCell(node);
                            horizontalBlocks = null;
                            // recompute bounds.
                            double min = getExtent(SIDE_BOTTOM);
                            min -= margin;
                            setExtent(SIDE_TOP, min, true);
                            double max = getExtent(SIDE_TOP);
                            max += margin;
                            setExtent(SIDE_BOTTOM, max, true);
                        }
                    }
                }
                this.segmentNodes = null;
            }
        }
    }
}
