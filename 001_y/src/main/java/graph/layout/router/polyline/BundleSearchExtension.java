package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.geom.LineSegment;
import y.geom.YPoint;
import y.layout.LayoutGraph;

/**
 * This class provides the actual implementation for path bundling.
 */
class BundleSearchExtension extends PathSearchExtension {
  private HashSet visitedBundles;

  /*
   * Called when this extension is run within the context of a given configuration.
   */
  protected void initialize(final PathSearchConfiguration configuration) {
    super.initialize(configuration);
    visitedBundles = new HashSet();
  }

  /*
   * Cleans resources up that were potentially used by a previous run of this extension.
   */
  protected void cleanup() {
    super.cleanup();
    visitedBundles = null;
  }

  /*
   * Bundles (if available) the current edge.
   */
  protected void initializeCurrentEdge(final PathSearchContext cxt) {
    final PathSearchConfiguration cfg = cxt.getConfiguration();
    final BundleManager bundleManager = cfg.getBundleManager();
    // With bundling disabled the edge is routed unchanged and no bundle is marked visited.
    if (!bundleManager.isEnabled()) {
      return;
    }

    final EdgeBundle bundle = bundleManager.getBundle(cxt.getCurrentEdge());
    if (bundle != null && !bundle.isUseSource()) {
      // Each bundle is processed only once, by the first of its edges to be routed; later edges of
      // the same bundle skip this block.
      if (visitedBundles.add(bundle)) {
        EdgeList l = new EdgeList();
        final LayoutGraph graph = cfg.getGraph();
        for (EdgeCursor ec = bundle.getEdges().edges(); ec.ok(); ec.next()) {
          final Edge e = ec.edge();
          if (bundleManager.isBundled(e)) {
            //skip edges that are already bundled
            continue;
          }
          if (bundleManager.getBundle(e) == bundle) {
            if (EdgeRouter.isApplicable(EdgeRouter.getDescriptor(e, graph), true)) {
              //for all those edges to be bundled of the bundle, register their local paths
              l.add(e);
              if (bundle.hasPivot()) {
                // The direction of the segment list depends on whether the edge leaves or enters
                // the bundle node, so the path always runs from the pivot outward.
                LineSegment[] segs = buildSegments(e, graph, e.source() == bundle.getSource(), graph.getCenter(bundle.getPivot()));
                if (!(EdgeRouter.isHorizontal(segs[0]) || EdgeRouter.isVertical(segs[0]))) {
                  //if we have no vertical or horizontal segment at the pivot, we must ensure that the source group has got one
                  rerouteFirstSegments(segs);
                }
                final EdgeInfo info = new SegmentRecord(e, segs).toEdgeInfo(cfg);
                bundle.putPath(e, info.path);
              }
            }
          }
        }

        // A single edge has nothing to share a route with, so bundling needs at least two.
        if (l.size() > 1) {
          //do the main operation:

          //first set up a temporary structure:
          ArrayList list = new ArrayList(l.size());
          for (EdgeCursor ec = l.edges(); ec.ok(); ec.next()) {
            final Edge e = ec.edge();
            list.add(new SegmentRecord(e, EdgeRouter.getPathSegments(e, graph)));
          }
          // Records are grouped layer by layer: layer 0 groups edges whose first segments
          // coincide, and each group recursively splits on the next segment.
          processLayer(list, 0);
          final PathSearchResult r = cxt.getPathSearchResult();
          for (int i = 0; i < list.size(); i++) {
            final SegmentRecord rec = (SegmentRecord) list.get(i);
            final EdgeInfo info = rec.toEdgeInfo(cfg);
            r.putEdgeInfo(rec.edge, info);
          }
        }
      }
    }
  }

  /*
   * Processes the specified layer of the current edges.
   */
  private void processLayer(ArrayList list, int layer) {
    // Only groups of two or more are returned, so the recursion stops once no two records share a
    // segment at this layer.
    final ArrayList groups = groupBySegment(list, layer);
    for (Iterator it = groups.iterator(); it.hasNext();) {
      final ArrayList group = (ArrayList) it.next();
      unifyInterval(group, layer);
      processLayer(group, layer + 1);
    }
  }

  /*
   * Filters all edges that have a counterpart at the specified layer and sorts the list according to their appearance.
   */
  private ArrayList groupBySegment(ArrayList list, final int layer) {
    ArrayList l = new ArrayList(list.size());
    for (int i = 0; i < list.size(); i++) {
      final SegmentRecord rec = (SegmentRecord) list.get(i);
      //keep only the records that have a segment at this layer
      if (rec.segments.length > layer) {
        l.add(rec);
      }
    }
    Collections.sort(l, new Comparator() {
      public int compare(Object a, Object b) {
        final SegmentRecord recA = (SegmentRecord) a;
        final SegmentRecord recB = (SegmentRecord) b;
        // Records are sorted by kind first, so records of different kinds never fall into the same
        // group even when their coordinates match.
        int cmp = recA.kinds[layer] - recB.kinds[layer];
        if (cmp != 0) {
          return cmp;
        }
        double cmpD = recA.coordinates[layer] - recB.coordinates[layer];
        return cmpD == 0 ? 0 : cmpD < 0 ? -1 : 1;
      }
    });
    ArrayList groups = new ArrayList();
    SegmentRecord last = null;
    ArrayList group = new ArrayList();
    for (Iterator it = l.iterator(); it.hasNext();) {
      final SegmentRecord rec = (SegmentRecord) it.next();
      if (last != null) {
        //break on position change!!
        final double dist = Math.abs(rec.coordinates[layer] - last.coordinates[layer]);
        // Coordinates within 1E-6 of the previous record count as the same position, e.g. 10.0 and
        // 10.0000005 share a group.
        if (rec.kinds[layer] != last.kinds[layer] || dist >= 1E-6) {
          if (group.size() < 2) {
            //discard groups whose size is only 1
            group.clear();
          } else {
            groups.add(group);
            group = new ArrayList();
            if (PathSearchExtension.checkFlag) {
              group.clear();
            }
          }
        }
      }
      group.add(rec);
      last = rec;
    }
    if (group.size() >= 2) {
      groups.add(group);
    }
    return groups;
  }

  /*
   * Unifies intervals (flexible) of the group for the specified layer
   */
  private void unifyInterval(ArrayList group, int layer) {
    //if the first element of the group is at a fixed layer, we quit
    SegmentRecord ref = (SegmentRecord) group.get(0);
    // Only a group whose first record is flexible at this layer gets a shared interval; horizontal
    // and vertical layers keep their own coordinates.
    if (!ref.isFlexible(layer)) {
      return;
    }

    Interval interval = null;
    for (int i = 0; i < group.size(); i++) {
      final SegmentRecord rec = ((SegmentRecord) group.get(i));
      final Interval cInterval = rec.intervals[layer];
      // The shared interval narrows towards the smallest range covered by all records; a record
      // whose interval does not overlap at all is skipped rather than emptying the result.
      if (interval == null || cInterval.coveredBy(interval)) {
        // this interval is at most as large as the former one
        interval = cInterval;
      } else if (!interval.coveredBy(cInterval)) {
        // otherwise narrow the former interval to the intersection, if there is one
        final Interval intersection = Interval.calculateIntersection(interval, cInterval);
        if (intersection != null) {
          interval = intersection;
        }
      }
    }
    for (int i = 0; i < group.size(); i++) {
      //set the interval
      ((SegmentRecord) group.get(i)).intervals[layer] = interval;
    }
  }

  /*
   * Reduces the original segments of the specified edge to a new line representation during bundling.
   */
  private static LineSegment[] buildSegments(final Edge edge, final LayoutGraph graph, final boolean outgoing, final YPoint pivot) {
    final LineSegment[] segments = EdgeRouter.getPathSegments(edge, graph);
    final List l = new ArrayList();
    boolean contact = false;
    for (int i = 0; i < segments.length; i++) {
      // Incoming edges are walked from the last segment backwards so the result always starts at
      // the pivot.
      final LineSegment current = outgoing ? segments[i] : segments[segments.length - 1 - i];
      if (contact) {
        //complete the path but regard direction
        if (outgoing) {
          l.add(current);
        } else {
          //just reverse the line and add it
          l.add(new LineSegment(current.getSecondEndPoint(), current.getFirstEndPoint()));
        }
      } else if (current.intersects(pivot)) {
        contact = true;

        final LineSegment newSegment;
        //reduce to the required part of the line
        if (outgoing) {
          newSegment = createElbow(pivot, current.getSecondEndPoint());
        } else {
          newSegment = createElbow(pivot, current.getFirstEndPoint());
        }
        // A zero-length elbow appears when the pivot already lies in line with the segment end,
        // and is dropped.
        if (newSegment.length() > 0) {
          l.add(newSegment);
        }
      }
    }
    // If no segment passes through the pivot, the segment at the far end from the bundle node is
    // kept so the array is never empty.
    if (l.isEmpty()) {
      //no segment was taken from the path
      l.add(outgoing ? segments[segments.length - 1] : segments[0]);
    }
    return (LineSegment[]) l.toArray(new LineSegment[l.size()]);
  }

  /*
   * Creates the axis-parallel segment that ends at the given end point and is aligned with the start point.
   */
  private static LineSegment createElbow(final YPoint start, final YPoint end) {
    // The elbow runs along the axis with the larger difference, e.g. from (0,0) to (10,2) it is
    // horizontal from (0,2) to (10,2).
    final boolean horizontal = Math.abs(start.getY() - end.getY()) < Math.abs(start.getX() - end.getX());
    final YPoint knick;
    if (horizontal) {
      knick = new YPoint(start.getX(), end.getY());
    } else {
      knick = new YPoint(end.getX(), start.getY());
    }
    return new LineSegment(knick, end);
  }

  /*
   * Replaces the first segment by an axis-parallel one, bending into the second segment if there is one.
   */
  private static void rerouteFirstSegments(final LineSegment[] segments) {
    final LineSegment s0 = segments[0];
    final YPoint point1 = s0.getFirstEndPoint();
    final YPoint point2 = s0.getSecondEndPoint();
    if (segments.length == 1) {
      //make the only segment horizontal
      segments[0] = new LineSegment(point1, new YPoint(point2.getX(), point1.getY()));
      return;
    }
    final LineSegment s1 = segments[1];
    final YPoint point3 = s1.getFirstEndPoint();

    // The new bend point lines up with the second segment: its x when that segment is vertical,
    // otherwise its y, so both new segments are axis-parallel.
    final YPoint point = new YPoint(
        EdgeRouter.isVertical(s1) ? point3.getX() : s0.getFirstEndPoint().getX(),
        EdgeRouter.isVertical(s1) ? s0.getFirstEndPoint().getY() : point3.getY()
    );
    segments[0] = new LineSegment(point1, point);
    segments[1] = new LineSegment(point, s1.getSecondEndPoint());
  }

  /*
   * Helper data structure for this class.
   */
  static class SegmentRecord {
    final static byte KIND_HORIZONTAL = 0;
    final static byte KIND_VERTICAL = 1;
    final static byte KIND_FREE = 2;
    final static byte KIND_FIXED = 3;
    final Edge edge;
    final LineSegment[] segments;
    final byte[] kinds;
    final Interval[] intervals;
    final double[] coordinates;

    SegmentRecord(final Edge edge, final LineSegment[] segments) {
      this.edge = edge;
      this.segments = segments;
      this.kinds = new byte[segments.length];
      this.intervals = new Interval[segments.length];
      this.coordinates = new double[segments.length];
      for (int i = 0; i < segments.length; i++) {
        final LineSegment segment = segments[i];
        final boolean horizontal = EdgeRouter.isHorizontal(segment);
        // A segment that is both horizontal and vertical, such as a zero-length one, is classed
        // horizontal.
        final boolean vertical = !horizontal && EdgeRouter.isVertical(segment);
        if (horizontal || vertical) {
          kinds[i] = horizontal ? KIND_HORIZONTAL : KIND_VERTICAL;
          coordinates[i] = horizontal ? segment.getFirstEndPoint().getY() : segment.getFirstEndPoint().getX();
          //check whether we can also build an interval from it
          computeInterval(i);
          continue;
        }
        final boolean free = EdgeRouter.isFreeScope(segment.getScope());
        kinds[i] = free ? KIND_FREE : KIND_FIXED;
        if (PathSearchExtension.checkFlag) {
          kinds[i] = KIND_FIXED;
        }
        // A flexible segment's coordinate is read across the axis of the previous segment, which
        // requires a previous segment; a flexible first segment would fail here.
        coordinates[i] = kinds[i - 1] == KIND_HORIZONTAL ? segment.getFirstEndPoint().getX() : segment.getFirstEndPoint().getY();
      }
    }

    /*
     * Calculates the flexible interval of the layer before the given layer. This is only done if the previous
     * layer is flexible and the layer before that is not. If both neighbours of the previous layer have the same
     * kind, the flexible area is defined by the boundaries of the previous segment.
     */
    private void computeInterval(int layer) {
      // An interval needs two earlier layers, so layers 0 and 1 never get one computed here.
      if (layer <= 1) {
        return;
      }
      if (!isFlexible(layer - 1) || isFlexible(layer - 2)) {
        return;
      }
      // Both neighbours sharing an orientation means the flexible segment joins two parallel lines
      // and can slide along its own span; otherwise it collapses to a single point.
      if (kinds[layer] == kinds[layer - 2]) {
        //take flexible interval from the parents
        final LineSegment parent = segments[layer - 1];
        if (kinds[layer] == KIND_HORIZONTAL) {
          this.intervals[layer - 1] = new Interval(parent.getFirstEndPoint().getX(), parent.getSecondEndPoint().getX());
        } else {
          this.intervals[layer - 1] = new Interval(parent.getFirstEndPoint().getY(), parent.getSecondEndPoint().getY());
        }
      } else {
        //the interval collapses to the coordinate of the current segment
        double value = kinds[layer] == KIND_HORIZONTAL ? segments[layer].getFirstEndPoint().getY() : segments[layer].getFirstEndPoint().getX();
        this.intervals[layer - 1] = new Interval(value, value);
      }
    }

    /**
     * Tests whether the segment at index u is neither horizontal nor vertical.
     */
    public boolean isFlexible(final int u) {
      final byte kind = kinds[u];
      return kind == KIND_FREE || kind == KIND_FIXED;
    }

    private EdgeInfo toEdgeInfo(PathSearchConfiguration cfg) {
      final List l = new ArrayList(segments.length);
      final List seg = new ArrayList(segments.length);
      YPoint last = segments[0].getFirstEndPoint();
      for (int i = 1; i < segments.length; i++) {
        final YPoint current = segments[i].getFirstEndPoint();
        final byte kind = kinds[i];
        switch (kind) {
          case KIND_VERTICAL:
            // A vertical segment after a flexible one that follows a horizontal one forms a hook;
            // no point is emitted and the flexible case handles the bend.
            if (isFlexible(i - 1)) {
              if (kinds[i - 2] == KIND_HORIZONTAL) { //a hook, don't need to do anything
                continue;
              }
            }
          // Vertical segments that are not hooks fall through into this case on purpose and share
          // the bend logic.
          case KIND_HORIZONTAL:
            if (kind == KIND_HORIZONTAL && isFlexible(i - 1)) {
              if (kinds[i - 2] == KIND_VERTICAL) {
                //a hook, don't need to do anything
                continue;
              }
            }
            final YPoint newPoint = new YPoint(kind == KIND_HORIZONTAL ? last.getX() : current.getX(), kind == KIND_HORIZONTAL ? current.getY() : last.getY());
            seg.add(new LineSegment(last, newPoint));
            l.add(new Double(Math.abs(kind == KIND_HORIZONTAL ? last.getX() - current.getX() : last.getY() - current.getY())));
            last = newPoint;
            break;
          case KIND_FREE:
          case KIND_FIXED:
            //use the center of the flexible interval, oriented by the kind of the former segment
            final double coordinate = intervals[i].getCenter();
            final boolean horizontal = kinds[i - 1] == KIND_HORIZONTAL;
            final YPoint knick = horizontal ? new YPoint(coordinate, last.getY()) : new YPoint(last.getX(), coordinate);
            seg.add(new LineSegment(last, knick));
            final double distance = horizontal ? coordinate - current.getX() : coordinate - current.getY();
            l.add(new Double(Math.abs(distance)));
            last = knick;
            break;
        }
      }
      // The last point is always joined to the original end point, so the path ends where the edge
      // ended.
      seg.add(new LineSegment(last, segments[segments.length - 1].getSecondEndPoint()));
      final LineSegment[] newSegments = (LineSegment[]) seg.toArray(new LineSegment[seg.size()]);
      return new EdgeInfo(edge, newSegments, l, cfg);
    }
  }

}
