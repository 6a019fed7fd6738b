package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import y.base.YList;

/**
 * Lets the routes of a group of edges that start alike share their segment at one index: the
 * segments there of one direction whose location ranges meet get one common location (on the grid
 * if it lies in the common range), and each such set goes on as a sub group at the next index.
 */
class EdgeGroupSplitter {
  private final List infos;
  private final int index;
  private final Grid grid;

  EdgeGroupSplitter(List infos, int index, Grid grid) {
    this.infos = infos;
    this.index = index;
    this.grid = grid;
  }

  /** Aligns the segments at this index and returns the sub groups for the next one. */
  YList getSplitEdges() {
    // LinkedHashMap keeps the first-seen order of directions, so sub groups come out in input
    // order.
    Map byDirection = new LinkedHashMap();
    for (Iterator it = infos.iterator(); it.hasNext();) {
      EdgeInfo info = (EdgeInfo) it.next();
      // the last segment ends at the edge's own port and is not shared
      if (info != null && index < info.getSegments().size() - 1) {
        SegmentInfo segment = (SegmentInfo) info.getSegments().get(index);
        List group = (List) byDirection.get(segment.getDirection());
        if (group == null) {
          byDirection.put(segment.getDirection(), group = new ArrayList());
        }
        group.add(info);
      }
    }
    YList result = new YList();
    for (Iterator it = byDirection.values().iterator(); it.hasNext();) {
      List group = (List) it.next();
      Interval range = null;
      List shared = new ArrayList();
      for (Iterator gi = group.iterator(); gi.hasNext();) {
        EdgeInfo info = (EdgeInfo) gi.next();
        Interval next = ((SegmentInfo) info.getSegments().get(index)).getLocationRange();
        // The running intersection is greedy: ranges [0,10], [5,15], [12,20] give [5,10] for the
        // first two, and the third is left out though it meets the second. The order of infos
        // decides who shares.
        Interval common = range == null ? next : Interval.calculateIntersection(range, next);
        if (common != null) {
          range = common;
          shared.add(info);
        }
      }
      // A single segment has nothing to share; it goes on as no sub group.
      if (shared.size() < 2) {
        continue;
      }
      SegmentInfo first = (SegmentInfo) ((EdgeInfo) shared.get(0)).getSegments().get(index);
      // The first segment's location is clamped into the common range, e.g. 12 in [5,10] becomes
      // 10.
      double location = Math.max(range.getMin(), Math.min(range.getMax(), first.getLocation()));
      if (grid != null && grid.getLineRange(range, first.isVertical()) != null) {
        location = grid.getNearestLine(location, range, first.isVertical(), 0);
      }
      for (Iterator si = shared.iterator(); si.hasNext();) {
        SegmentInfo segment = (SegmentInfo) ((EdgeInfo) si.next()).getSegments().get(index);
        // Fixed segments keep their own location, even when it differs from the shared one.
        if (!segment.isFixed()) {
          segment.setLocation(location);
        }
      }
      result.add(new EdgeGroupSplitter(shared, index + 1, grid));
    }
    return result;
  }
}
