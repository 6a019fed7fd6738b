package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.YCursor;
import y.geom.LineSegment;
import y.geom.YLineSegmentCursor;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.Direction;
import y.layout.LayoutGraph;

/**
 * Partition extension that tracks which edge segments cross which partition cells
 * and registers them with the interval indices of the finalized cells.
 */
class PortSegmentTracker extends GraphPartitionExtensionAdapter {
  private static final double EPSILON = 0.000001d;

  private HashMap cellSegments;
  private List pendingSegments;

  /**
   * Releases the segment mappings.
   */
  public void cleanup() {
    super.cleanup();

    cellSegments = null;
    pendingSegments = null;
  }

  /**
   * Called after a cell has been subdivided.
   */
  public void onCellSubdivided(PartitionCell pCell, List children) {
    List path = (List) cellSegments.get(pCell);
    //register all segments for the current cell to the corresponding
    //children
    if (path != null) {
      for (Iterator sIt = path.iterator(); sIt.hasNext();) {
        SegmentRun run = (SegmentRun) sIt.next();
        Edge edge = run.edge;
        PartitionCell lastCell = null;
        int segmentBegin = 0;
        for (int i = 0; i < run.segments.length; ++i) {
          LineSegment current = run.segments[i];

          //if the segment leaves the last found cell,
          //we register the run so far with that cell.
          boolean trace = lastCell == null;
          // A new run is cut when the current segment's end point lies outside the last cell. The
          // cut includes segment i itself, so the crossing segment is registered with both cells.
          if ((lastCell != null && !(lastCell.getBounds().contains(current.getSecondEndPoint())))) {
            SegmentRun subRun = createSubRun(edge, run, segmentBegin, i - segmentBegin + 1);
            registerCellRun(lastCell, subRun);
            trace = true;
          }

          //find the cell that contains the second end point of the segment
          if (trace) {
            // The global index run.offset + i keeps single-segment runs registered in other cells
            // aligned with the edge's overall segment numbering.
            lastCell = traceCellAlongSegment(children, current, lastCell, run.offset + i, edge);
            segmentBegin = i;
            //we could not find any cell, so this edge segment does not span/start
            //in any of the children
            if (lastCell == null) {
              // If no child contains the end point, the remaining segments are dropped and nothing
              // further is registered for this run.
              break;
            }
          }
        }
        //register the remaining segments with the last found cell
        if (lastCell != null) {
          SegmentRun subRun = createSubRun(edge, run, segmentBegin, run.segments.length - segmentBegin);
          registerCellRun(lastCell, subRun);
        }
      }
      //the segments of the subdivided cell now belong to its children
      cellSegments.remove(pCell);
    }
  }

  private SegmentRun createSubRun(Edge edge, SegmentRun run, int segmentBegin, int length) {
    LineSegment[] segments = new LineSegment[length];
    System.arraycopy(run.segments, segmentBegin, segments, 0, length);
    return new SegmentRun(edge, segments, run.offset + segmentBegin);
  }

  private PartitionCell traceCellAlongSegment(List children, LineSegment segment, PartitionCell lastCell, int globalSegmentIdx, Edge edge) {
    PartitionCell result = null;
    List cells = cellsIntersecting(children, segment);
    for (Iterator cIt = cells.iterator(); cIt.hasNext();) {
      PartitionCell current = (PartitionCell) cIt.next();
      //We do not register cells on whose border a segment endpoint lies
      if (isEndpointOnCellEdge(current, segment, true) || isEndpointOnCellEdge(current, segment, false)) {
        continue;
      }
      // The cell containing the last point of the segment is returned
      if (current.getBounds().contains(segment.getSecondEndPoint())) {
        result = current;
        continue;
      }
      // A cell that is only crossed, not containing the end point, gets a single-segment run. The
      // last cell is excluded because the caller registers the run with it.
      if (current != lastCell) {
        SegmentRun run = new SegmentRun(edge, new LineSegment[]{segment}, globalSegmentIdx);
        registerCellRun(current, run);
      }
    }
    return result;
  }

  /**
   * Adds a segment run to the map.
   */
  private void registerCellRun(PartitionCell cell, SegmentRun run) {
    List list = (List) cellSegments.get(cell);
    if (list == null) {
      cellSegments.put(cell, list = new ArrayList());
    }
    list.add(run);
  }

  /**
   * Returns a list of children, intersecting with the given segment.
   */
  private static List cellsIntersecting(List children, LineSegment segment) {
    List result = new ArrayList();

    for (Iterator cIt = children.iterator(); cIt.hasNext();) {
      PartitionCell current = (PartitionCell) cIt.next();
      if (segment.intersects(current.getBounds())) {
        result.add(current);
      }
    }

    return result;
  }

  /**
   * Checks whether the respective endpoint of the segment lies on an edge
   * of the given partition cell.
   */
  private static boolean isEndpointOnCellEdge(PartitionCell cell, LineSegment segment, boolean first) {
    YPoint f = segment.getFirstEndPoint();
    YPoint s = segment.getSecondEndPoint();
    YPoint point = first ? f : s;
    if (segment.isHorizontal()) {
      // The endpoint checked is the one at the segment's left end for the min side and at its
      // right end for the max side. Diagonal segments never match.
      if (((f.getX() > s.getX()) && first) || ((f.getX() < s.getX()) && !first)) {
        if (Math.abs(point.getX() - cell.getMinX()) < EPSILON) {
          return true;
        }
      }
      else {
        if (Math.abs(point.getX() - cell.getMaxX()) < EPSILON) {
          return true;
        }
      }
    }
    else if (segment.isVertical()) {
      if (((f.getY() > s.getY()) && first) || ((f.getY() < s.getY()) && !first)) {
        if (Math.abs(point.getY() - cell.getMinY()) < EPSILON) {
          return true;
        }
      }
      else {
        if (Math.abs(point.getY() - cell.getMaxY()) < EPSILON) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Called after the final size of a partition cell has been computed.
   */
  public void onCellFinalized(PartitionCell pCell) {
    // At this point, the cell size won't change anymore.
    // Now we can compute cell entry and exit points for each edge segment
    // belonging to the corresponding cell.
    List seRuns = (List) cellSegments.get(pCell);
    if (seRuns != null && seRuns.size() > 0) {
      CellIntervalIndex index = pCell.getIntervalIndex();

      for (Iterator segIt = seRuns.iterator(); segIt.hasNext();) {
        SegmentRun segments = (SegmentRun) segIt.next();
        YRectangle cellRect = pCell.getBounds();
        //compute the enter and exit interval, as well as the enter and exit
        //direction on the respective cell border.
        LineSegment enter = segments.segments[0];
        LineSegment exit = segments.segments[segments.segments.length - 1];
        // The first segment's start gives the entry, and the last segment's end gives the exit. An
        // endpoint strictly inside the cell yields an ExitInfo with null interval and direction.
        ExitInfo ei = computeCellExit(cellRect, enter, true);
        ExitInfo xi = computeCellExit(cellRect, exit, false);
        EdgeCellInfo info = new EdgeCellInfo
                (segments.edge, pCell, ei.interval, xi.interval, ei.direction, xi.direction, segments.offset);
        //register the edge cell info with the cell's interval index
        index.register(info, segments.edge, segments.edge.getGraph());
      }
    }
  }

  public void onCellUnlocked(PartitionCell cell) {
    //remove all segments from the interval index
    if (cell.getIntervalIndex().getRegistrations() != null) {
      for (YCursor eIt = cell.getIntervalIndex().getRegistrations().cursor(); eIt.ok(); eIt.next()) {
        CellIntervalIndex.EdgeRegistration registration = (CellIntervalIndex.EdgeRegistration) eIt.current();
        registration.removeFromIndex();
      }
    }
  }

  /**
   * Structure containing an exit direction and an exit interval, representing
   * an exit point/location.
   */
  private static class ExitInfo {
    final OrthogonalInterval interval;
    final Direction direction;

    private ExitInfo(Direction direction, OrthogonalInterval exitInterval) {
      this.direction = direction;
      this.interval = exitInterval;
    }
  }

  /**
   * Computes an exit interval for a given segment and a cell boundary.
   * The interval lies on the cell border closest to the respective end point
   * defined by the parameter <code>first</code>.
   */
  private ExitInfo computeCellExit(YRectangle cellRect, LineSegment seg, boolean first) {
    double cellRectLeft = cellRect.getX();
    double cellRectRight = cellRectLeft + cellRect.getWidth();
    double cellRectBottom = cellRect.getY();
    double cellRectTop = cellRectBottom + cellRect.getHeight();
    YPoint p = first ? seg.getFirstEndPoint() : seg.getSecondEndPoint();
    double px = p.getX();
    double py = p.getY();
    if (EdgeRouter.isHorizontalSegment(seg)) {
      // Points within EPSILON of the border count as lying on it. The interval is degenerate at
      // the crossing coordinate, and the direction is mirrored for entry versus exit.
      if (px < cellRectLeft + EPSILON) {
        return new ExitInfo(first ? Direction.RIGHT : Direction.LEFT, new OrthogonalInterval(py, py, cellRectLeft, true));
      }
      if (px > cellRectRight - EPSILON) {
        return new ExitInfo(first ? Direction.LEFT : Direction.RIGHT, new OrthogonalInterval(py, py, cellRectRight, true));
      }
    }
    else {
      if (py < cellRectBottom + EPSILON) {
        return new ExitInfo(first ? Direction.DOWN : Direction.UP, new OrthogonalInterval(px, px, cellRectBottom, false));
      }
      if (py > cellRectTop - EPSILON) {
        return new ExitInfo(first ? Direction.UP : Direction.DOWN, new OrthogonalInterval(px, px, cellRectTop, false));
      }
    }
    return new ExitInfo(null, null);
  }

  /**
   * Called after a cell has been created.
   * This simply appends the pending traversal list to the new
   * cell.
   */
  public void onCellCreated(PartitionCell cell) {
    if (pendingSegments != null) {
      // All collected runs go to the first cell created, which is presumably the root. Later
      // subdivisions distribute them among the children.
      cellSegments.put(cell, pendingSegments);
      pendingSegments = null;
    }
  }

  /**
   * Prepares given partition for path search.
   */
  public void preparePartition(PathSearchConfiguration configuration,
                               GraphPartition partition) {
    super.preparePartition(configuration, partition);
    LayoutGraph graph = configuration.getGraph();
    cellSegments = new HashMap();
    BundleManager bundleManager = configuration.getBundleManager();

    pendingSegments = new ArrayList();
    // collect the segments of all edges that are not bundled
    for (EdgeCursor eIt = graph.edges(); eIt.ok(); eIt.next()) {
      Edge edge = eIt.edge();
      if(bundleManager.isBundled(edge)){
        continue;
      }
      YLineSegmentCursor srIt = graph.getPath(edge).lineSegments();
      // A fixed path is kept as one run of all its segments. For other edges, every routable
      // segment becomes its own run, and seg keeps counting the skipped ones so offsets match the
      // full path.
      if (EdgeRouter.hasFixedPath(edge, graph)) {
        LineSegment[] fixedSegments = EdgeRouter.getFixedSegments(edge, graph);
        pendingSegments.add(new SegmentRun(edge, fixedSegments, 0));
      }
      else {
        int seg = 0;
        while (srIt.ok()) {
          LineSegment segment = srIt.lineSegment();
          if (EdgeRouter.isRoutableSegment(segment)) {
            pendingSegments.add(new SegmentRun(edge, new LineSegment[]{segment}, seg));
          }
          ++seg;
          srIt.next();
        }
      }
    }
    if (pendingSegments.isEmpty()) {
      // With no segments, null stops onCellCreated from installing an empty list.
      pendingSegments = null;
    }
  }

  /**
   * Represents a number of segments along an edge path.
   * Used for cell traversal and registration of edge segments.
   */
  private static class SegmentRun {
    private final Edge edge;
    // The offset in the current segment array to the edge's overall edge segment line strip.
    // The global index can be obtained by adding the segment path array index to this offset.
    private final int offset;
    private final LineSegment[] segments;

    private SegmentRun(Edge edge, LineSegment[] segments, int offset) {
      this.edge = edge;
      this.segments = segments;
      this.offset = offset;
    }
  }
}
