package graph.layout.router.polyline;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.YList;
import y.geom.IntersectionAlgorithm;
import y.geom.LineSegment;
import y.geom.YLineSegmentCursor;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.geom.YRectangle;
import y.geom.YVector;
import y.layout.AbstractLayoutStage;
import y.layout.LayoutGraph;
import y.layout.NodeHalo;

/**
 * Layout stage that runs the core layouter first, then removes loops from each edge path: it cuts
 * the path at the crossing of two segments that lie farthest apart, and for routing style 1 it
 * also removes a single crossing of two segments two apart.
 */
class SelfCrossingRemovalStage extends AbstractLayoutStage {

 
  public static final Object LAYOUT_DESCRIPTOR_DPKEY =
  "y.layout.router.polyline.SelfCrossingRemovalStage.LAYOUT_DESCRIPTOR_DPKEY";
public static final Object IGNORED_EDGES_DPKEY =
  "y.layout.router.polyline.SelfCrossingRemovalStage.IGNORED_EDGES_DPKEY";

  private final RoutingBundleManager router;

  SelfCrossingRemovalStage(RoutingBundleManager router) {
    this.router = router;
  }
 
  public boolean canLayout(LayoutGraph graph) {
    if (getCoreLayouter() != null) {
      return getCoreLayouter().canLayout(graph);
    }
    return true;
  }
 
  public void doLayout(LayoutGraph graph) {
    if(getCoreLayouter() != null)
      getCoreLayouter().doLayout(graph);

    DataProvider ignoredEdges = graph.getDataProvider(IGNORED_EDGES_DPKEY);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (ignoredEdges == null || !ignoredEdges.getBool(e)) {
        // trimEdgePath returns true only when more than one crossing was seen, so each pass
        // removes one loop until at most one crossing is left; a pass that finds a single crossing
        // still cuts it but stops the loop.
        while (trimEdgePath(e, graph)){}  // repeat while more than one crossing was found

        if(router.getEdgeLayoutDescriptor(e).getRoutingStyle() == EdgeLayoutDescriptor.ROUTING_STYLE_OCTILINEAR) {
          removeSelfCrossing(e, graph);
        }
      }
    }
  }
 
 
  private void removeSelfCrossing(Edge e, LayoutGraph graph) {
    YPoint[] path = graph.getPath(e).toArray();

    // Looks at segments i and i+2, which share the middle segment i+1; a path with fewer than four
    // points has no such pair.
    for (int i = 0; i <= path.length - 4; i++) {
      LineSegment ls1 = new LineSegment(path[i], path[i+1]);
      LineSegment ls2 = new LineSegment(path[i+2], path[i+3]);

      LineSegment hls = null;  // vertical segment
      LineSegment vls = null;  // horizontal segment

      if (EdgeRouter.isVertical(ls1)) {
        hls = ls1;
      } else if (EdgeRouter.isVertical(ls2)) {
        hls = ls2;
      }

      if (EdgeRouter.isHorizontal(ls1)) {
        vls = ls1;
      } else if (EdgeRouter.isHorizontal(ls2)) {
        vls = ls2;
      }
      
      if (hls != null && vls != null) {
        // one vertical and one horizontal segment - check whether they cross
        double hlsMinY = Math.min(hls.getFirstEndPoint().y, hls.getSecondEndPoint().y);
        double hlsMaxY = Math.max(hls.getFirstEndPoint().y, hls.getSecondEndPoint().y);
        double hlsX = hls.getFirstEndPoint().x;

        double vlsMinX = Math.min(vls.getFirstEndPoint().x, vls.getSecondEndPoint().x);
        double vlsMaxX = Math.max(vls.getFirstEndPoint().x, vls.getSecondEndPoint().x);
        double vlsY = vls.getFirstEndPoint().y;
        // A crossing needs each segment's span to strictly contain the other's fixed coordinate;
        // touching at an end point does not count.
        if ((hlsMinY < vlsY && hlsMaxY > vlsY) && (vlsMinX < hlsX && vlsMaxX > hlsX)) {
          YList pl = new YList();

          // Keeps points 0..i, puts the crossing point in place of points i+1 and i+2, then keeps
          // points i+3 onward; only the first crossing found is removed per call.
          for (int j = 0; j <= i; j++) {
            pl.add(path[j]);
          }
          pl.add(new YPoint(hlsX, vlsY));
          for (int j = i + 3; j < path.length; j++) {
            pl.add(path[j]);
          }
          graph.setPath(e, pl);
          return;
        }
      }
    }
  }
 
  /**
   * Returns true only if more than one crossing was reported, so the caller knows to run it again.
   */
  private boolean trimEdgePath(Edge e, LayoutGraph graph) {
    Object[] path = graph.getPathList(e).toArray();

    // Fewer than five points means at most three segments, too few to form a loop that this method
    // removes.
    if (path.length < 5) {
      return false;
    }

    int pc1 = 0;
    int pc2 = path.length - 1;

    YPoint sp = null;
    YPoint tp = null;

    YPoint lastInnerPoint = null;

    YRectangle srect = graph.getRectangle(e.source());
    YPoint slp = srect.getLocation();
    YPoint rp = new YPoint(srect.getX() + srect.getWidth(), srect.getY());
    YPoint bp = new YPoint(srect.getX(), srect.getY() + srect.getHeight());
    YPoint bsp = new YPoint(srect.getX() + srect.getWidth(), srect.getY() + srect.getHeight());

    // Skips leading points inside the source box; the segment leaving the box is cut at the
    // boundary so that only the outside part is tested for crossings.
    for (; pc1<path.length; pc1++) {
      YPoint pathPoint = (YPoint) path[pc1];
      if (isPointInside(srect, pathPoint.getX(), pathPoint.getY())) {
        // update the last inner path point (subject to possible trimming)
        lastInnerPoint = pathPoint;
        continue;
      }
      sp = findBoundaryIntersection(lastInnerPoint, pathPoint, slp, rp, bp, bsp);
      // A boundary point that coincides with the first outside point (within 1e-6) adds nothing,
      // so no extra start point is added.
      if (sp != null && pathPoint.distanceTo(sp) > 0.000001d) {
        // the current path point is outside the source node
        // update the adjusted position of the first segment
      } else {
        // if pc1 == 0, i.e., the very first control point is already outside
        // the source node, there is no trimming of the first line segment
        sp = null;
      }
      break;
    }

    YRectangle trect = graph.getRectangle(e.target());
    YPoint tlp = trect.getLocation();
    rp = new YPoint(trect.getX() + trect.getWidth(), trect.getY());
    bp = new YPoint(trect.getX(), trect.getY() + trect.getHeight());
    bsp = new YPoint(trect.getX() + trect.getWidth(), trect.getY() + trect.getHeight());

    lastInnerPoint = null;
    // Stops at pc1 so that the target scan never goes back over points already taken by the source
    // scan.
    for (; pc2 >= pc1; pc2--) {
      YPoint pathPoint = (YPoint) path[pc2];
      if (isPointInside(trect, pathPoint.getX(), pathPoint.getY())) {
        // update the last inner path point (subject to possible trimming)
        lastInnerPoint = pathPoint;
        continue;
      }

      tp = findBoundaryIntersection(lastInnerPoint, pathPoint, tlp, rp, bp, bsp);
      if (tp != null && pathPoint.distanceTo(tp) > 0.000001d) {
       // the current path point is outside the target node
        // update the adjusted position of the last segment and
        // add this adjusted point to the list of control points
      } else {
       // pc2 == path.length - 1, i.e., the very last control point is already
       // outside the target node, there is no trimming of the last line segment
        tp = null;
      }
      break;
    }

    YList pl = new YList();  // points list
    if (sp != null) {
      pl.add(sp);
    }
    for (int i = pc1; i <= pc2; i++) {
      pl.add(path[i]);
    }
    if (tp != null) {
      pl.add(tp);
    }

    YPointPath trimmedPath = new YPointPath(pl);
    // For n points the path has n-1 segments, so last is the index of the final segment, counted
    // from 1 like segNo.
    int last = trimmedPath.length() - 1;   // number of segments
    if (last < 4) {
      return false;    // fewer than four segments
    }

    DataProvider dpf = graph.getDataProvider(LAYOUT_DESCRIPTOR_DPKEY);
    EdgeLayoutDescriptor desc =
    (dpf == null) ? null :
    (EdgeLayoutDescriptor) dpf.get(e);

    YPoint pn = null;
    int segNo = 1;
    YList segs = new YList();  // segments list
    for (YLineSegmentCursor slc = trimmedPath.lineSegments(); slc.ok(); slc.next(), segNo++) {
      LineSegment ls = slc.lineSegment();
      // The first segment is shortened by the minimal first segment length plus the halo side it
      // leaves through; a segment not longer than that is left out entirely, so a crossing near
      // the port is never cut.
      if (segNo == 1 && desc != null) {
        // enlarge the minimal length of the first segment by the
        // source halo on the side the segment leaves the node
        double minFirstSegLen = desc.getMinimalFirstSegmentLength();
        NodeHalo srcInsets = NodeHalo.getHalo(graph, e.source());
        boolean crossesHalo = false;
        // Only one side is added; x is checked before y, so a diagonal segment counts as
        // horizontal. With no clear direction, upward is assumed.
        if (ls.getDeltaX() > 1e-06d) {
          // source point should lies to the left of the target point
          minFirstSegLen += srcInsets.right;
          crossesHalo = true;
        }
        if (!crossesHalo && ls.getDeltaX() < -1e-06d) {
          // source point should lies to the right of the target point
          minFirstSegLen += srcInsets.left;
          crossesHalo = true;
        }
        if (!crossesHalo && ls.getDeltaY() > 1e-06d) {
          // source point should lies to the top of the target point
          minFirstSegLen += srcInsets.bottom;
          crossesHalo = true;
        }
        if (!crossesHalo) {
          // source point should lies to the bottom of the target point
          minFirstSegLen += srcInsets.top;
        }

        if (minFirstSegLen < ls.length()) {
          // Reached only when the segment is longer than zero, so there is nothing to shorten.
          if (minFirstSegLen == 0d) {
            // zero cropping - no adjustment
            segs.add(new IndexedSegment(ls, segNo));
            continue;
          }

          YVector direction = ls.toYVector();
          direction.norm();
          direction.scale(minFirstSegLen);
          // shift the first point along the segment by the minimal length
          pn = YVector.add(ls.getFirstEndPoint(), direction);
          segs.add(new IndexedSegment(pn, ls.getSecondEndPoint(), segNo));
          continue;
        }
        // segment not longer than the minimal length - left out of the crossing test
        continue;
      }

      // Same rule as the first segment, but the end point is moved back along the segment by the
      // minimal last segment length.
      if (segNo == last && desc != null) {
        // enlarge the minimal length of the last segment by the
        // target halo on the side the segment enters the node
        double minLastSegLen = desc.getMinimalLastSegmentLength();
        NodeHalo tgtInsets = NodeHalo.getHalo(graph, e.target());
        boolean crossesHalo = false;
        if (ls.getDeltaX() > 1e-06d) {
          // target point should lies to the right of the source point
          minLastSegLen += tgtInsets.left;
          crossesHalo = true;
        }
        if (!crossesHalo && ls.getDeltaX() < -1e-06d) {
          // target point should lies to the left of the source point
          minLastSegLen += tgtInsets.right;
          crossesHalo = true;
        }
        if (!crossesHalo && ls.getDeltaY() > 1e-06d) {
          // target point should lies to the bottom of the source point
          minLastSegLen += tgtInsets.top;
          crossesHalo = true;
        }
        if (!crossesHalo) {
          // target point should lies to the top of the source point
          minLastSegLen += tgtInsets.bottom;
        }

        if (minLastSegLen < ls.length()) {
          if (minLastSegLen == 0d) {
            // zero cropping - no adjustment
            segs.add(new IndexedSegment(ls, segNo));
            continue;
          }

          // The vector points from the second to the first end point, so adding it moves the end
          // point back; for a length of 10 the end moves 10 units back.
          YVector direction = new YVector(ls.getSecondEndPoint(), ls.getFirstEndPoint());
          direction.norm();
          direction.scale(minLastSegLen);
          // shift the last point by the minimal length
          pn = YVector.add(ls.getSecondEndPoint(), direction);
          segs.add(new IndexedSegment(ls.getFirstEndPoint(), pn, segNo));
          continue;
        }
        // segment not longer than the minimal length - left out of the crossing test
        continue;
      }
      
      segs.add(new IndexedSegment(ls, segNo));
    }

    IntersectionFinder intersectionFinder = new IntersectionFinder();
    IntersectionAlgorithm.intersect(segs, intersectionFinder);

    // Builds the new path as the untouched inner points before pc1, then trimmed points up to the
    // lower crossing segment, then the crossing point, then points from the upper segment's end
    // on, then the inner points after pc2.
    if (intersectionFinder.best != null) {
      YPoint[] trimmedPoints = trimmedPath.toArray();
      pl = new YList();
      int start;
      // pc1 was not moved back, so points inside the source box are kept unchanged at the front.
      for (start = 0; start < pc1; start++) {
        pl.add(path[start]);
      }
      // Segment k runs from trimmedPoints[k-1] to trimmedPoints[k]; keeping indices below minIndex keeps the
      // points up to the start of the lower crossing segment.
      for (start = 0; start < intersectionFinder.best.minIndex(); start++) {
        // A boundary point added by the trim is left out, so the source end is not given an extra
        // point.
        if(!((start == 0) && (sp != null) && sp.equals(trimmedPoints[start])))
          pl.add(trimmedPoints[start]);
      }
      pl.add(intersectionFinder.best.point);
      // trimmedPoints[maxIndex] is the end of the upper crossing segment, so everything between the two
      // crossing segments is removed.
      start = intersectionFinder.best.maxIndex();
      for (; start<trimmedPoints.length; start++) {
        if(!((start == trimmedPoints.length - 1) && (tp != null) && tp.equals(trimmedPoints[start])))
          pl.add(trimmedPoints[start]);
      }
      for (int i = pc2 + 1; i <path.length; i++) {
        pl.add(path[i]);
      }
      graph.setPath(e, pl);
    }

    return intersectionFinder.multiple;
  }
 
  private
  static
  boolean
  isPointInside(YRectangle rect, double x, double y)
  {
    // Strict bounds: points on the border count as outside.
    return (x > rect.getX() &&
            x - rect.getX() < rect.getWidth() &&
            y > rect.getY() &&
            y - rect.getY() < rect.getHeight());
  }

  /**
   * Line segment that keeps its 1-based position in the path, so crossings can be mapped back to
   * path points.
   */
  private static class IndexedSegment extends LineSegment {
    final int index;
   
    private IndexedSegment(LineSegment s, int i) {
      this(s.getFirstEndPoint(), s.getSecondEndPoint(), i);
    }
    private IndexedSegment(YPoint fp, YPoint sp, int i) {
      super(fp, sp);
      index = i;
    }
  }

  private static class IntersectionRecord {
    final IndexedSegment ls1;
    final IndexedSegment ls2;
    final YPoint point;
    final int gap;
   
    private IntersectionRecord(IndexedSegment s1,  IndexedSegment s2, YPoint p, int indexDifference) {
      ls1 = s1;
      ls2 = s2;
      point = p;
      gap = indexDifference;
    }
   
    public int minIndex() {
      return Math.min(ls1.index, ls2.index);
    }
   
    public int maxIndex() {
      return Math.max(ls1.index, ls2.index);
    }
 
  }

  private static class IntersectionFinder
  implements IntersectionAlgorithm.IntersectionHandler
  {
    private IntersectionRecord best = null;
    private boolean multiple = false;
   
    /**
     * Keeps the crossing whose segments lie farthest apart in the path, which removes the largest
     * loop; on equal distance the first one found stays. Any second crossing sets multiple.
     */
    public void checkIntersection(Object n1, Object n2) {
      IndexedSegment ls1 = (IndexedSegment) n1;
      IndexedSegment ls2 = (IndexedSegment) n2;
      YPoint intersection = LineSegment.getIntersection(ls1, ls2);
      // neighbouring segments meet at their common bend; that is no crossing
      if (intersection != null && Math.abs(ls2.index - ls1.index) > 1) {
        int gap = Math.abs(ls2.index - ls1.index);
        if (best != null) {
          multiple = true;
        }
        if (best == null || gap > best.gap) {
          best = new IntersectionRecord(ls1, ls2, intersection, gap);
          return;
        }
      }
    } 
  }

  /**
   * Checks the box edges in order top, right, bottom, left and returns the first hit; a null end
   * point means there is no inner point, so there is nothing to trim.
   */
  private YPoint findBoundaryIntersection(YPoint p1s, YPoint p1t, YPoint p2, YPoint p3, YPoint p4, YPoint p5) {
    if (p1s == null || p1t == null) {
      return null;
    }
    YPoint ip = segmentIntersection(p1s, p1t, p2, p3);
    if (ip == null) {
      ip = segmentIntersection(p1s, p1t, p3, p5);
    }
    if (ip == null) {
      ip = segmentIntersection(p1s, p1t, p5, p4);
    }
    if (ip == null) {
      ip = segmentIntersection(p1s, p1t, p4, p2);
    }
    return ip;
  }

  private static YPoint segmentIntersection(YPoint p1, YPoint p2, YPoint p3, YPoint p4) {
    return LineSegment.getIntersection(new LineSegment(p1, p2), new LineSegment(p3, p4));
  }
 
}
