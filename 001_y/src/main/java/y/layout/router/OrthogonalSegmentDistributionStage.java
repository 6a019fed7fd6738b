/*
 * Spreads apart parallel inner segments that lie on or near one another, once the core layout has
 * run. doLayout copies every edge path and records each axis-parallel inner segment with the range
 * it may move in. It then gathers the segments into groups and lets distribute store new
 * coordinates in a shared value provider. Finally it writes those coordinates into both end points
 * of each moved segment and sets every copied path back on its edge.
 */
package y.layout.router;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.YPoint;
import y.layout.AbstractLayoutStage;
import y.layout.LayoutGraph;
import y.util.Maps;

/**
 * Spreads parallel segments that lie on one another over their channel after the core layouter
 * (if any) has run. Only inner segments move (those touching no node), together with the ends of
 * their neighbours. A segment's channel is the range it can move in without passing the far ends
 * of its two neighbouring segments or reaching a node box beside it. Parallel segments closer than
 * the minimal distance whose extents overlap form a group; the group is held in an {@link
 * EdgeChannel} over the common part of their channels and spread evenly in it, in the order of
 * their distance to the channel's start (on the grid if the grid is enabled).
 */
public class OrthogonalSegmentDistributionStage extends AbstractLayoutStage {

  private boolean gridEnabled;
  private double gridWidth = 10;
  private double gridOffsetX;
  private double gridOffsetY;
  /**
   * Segments on the same axis join one group only when strictly closer than this: with 5, segments
   * at x 100 and 104 group, while segments at 100 and 105 do not.
   */
  private double minimumDistance = 5;

  public boolean isGridEnabled() {
    return gridEnabled;
  }

  public void setGridEnabled(boolean gridEnabled) {
    this.gridEnabled = gridEnabled;
  }

  public double getGridWidth() {
    return gridWidth;
  }

  public double getGridOffsetX() {
    return gridOffsetX;
  }

  public double getGridOffsetY() {
    return gridOffsetY;
  }

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    doLayoutCore(graph);
    EdgeMap paths = Maps.createHashedEdgeMap();
    List segments = new ArrayList();
    SegmentDataMap channels = new SegmentDataMap();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      List path = new ArrayList(graph.getPathList(e));
      paths.set(e, path);
      // Running from 1 to size minus 3 skips the first and last segment, so only segments with a
      // bend at both ends are taken; a path with fewer than four points yields none.
      for (int i = 1; i + 2 < path.size(); i++) {
        YPoint p = (YPoint) path.get(i);
        YPoint q = (YPoint) path.get(i + 1);
        // A diagonal segment is never recorded and stays where it is.
        if (p.x == q.x || p.y == q.y) {
          RouterSegment segment = new RouterSegment(e, i, p, q);
          segments.add(segment);
          // The channel is bounded by the points just outside the segment, which are the far ends
          // of its two neighbours.
          channels.put(segment, channel(graph, segment, (YPoint) path.get(i - 1), (YPoint) path.get(i + 2)));
        }
      }
    }
    SegmentValueProvider locations = new SegmentValueProvider();
    boolean[] grouped = new boolean[segments.size()];
    for (int i = 0; i < segments.size(); i++) {
      if (grouped[i]) {
        continue;
      }
      List group = new ArrayList();
      group.add(segments.get(i));
      grouped[i] = true;
      // The group grows while it is read, so a segment can join through any member and not only
      // the seed: segments at 0, 4 and 8 with overlapping extents form one group, although 0 and 8
      // are farther apart than 5.
      for (int k = 0; k < group.size(); k++) {
        RouterSegment member = (RouterSegment) group.get(k);
        // Every index below i is already grouped, because it was handled as a seed or member
        // before, so the search starts after i.
        for (int j = i + 1; j < segments.size(); j++) {
          RouterSegment other = (RouterSegment) segments.get(j);
          if (!grouped[j] && other.isVertical() == member.isVertical()
              && Math.abs(location(other) - location(member)) < minimumDistance
              && other.getMin() < member.getMax() && member.getMin() < other.getMax()) {
            group.add(other);
            grouped[j] = true;
          }
        }
      }
      // A lone segment gets no location and keeps its place.
      if (group.size() > 1) {
        distribute(group, channels, locations);
      }
    }
    for (int i = 0; i < segments.size(); i++) {
      RouterSegment segment = (RouterSegment) segments.get(i);
      Double value = (Double) locations.get(segment);
      // A segment without a location, whether lone or in a group whose channels share no range,
      // keeps its points.
      if (value == null) {
        continue;
      }
      List path = (List) paths.get(segment.getEdge());
      // Both end points move across the segment's axis, which drags the adjoining ends of the
      // neighbouring segments along so that they stay orthogonal.
      for (int k = segment.getIndex(); k <= segment.getIndex() + 1; k++) {
        YPoint p = (YPoint) path.get(k);
        path.set(k, segment.isVertical() ? new YPoint(value.doubleValue(), p.y) : new YPoint(p.x, value.doubleValue()));
      }
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      graph.setPath(ec.edge(), (List) paths.get(ec.edge()));
    }
  }

  private static double location(RouterSegment segment) {
    return segment.isVertical() ? segment.getX() : segment.getY();
  }

  /**
   * The range (double[]{min, max}) the segment can move in.
   */
  private static double[] channel(LayoutGraph graph, RouterSegment segment, YPoint before, YPoint after) {
    boolean vertical = segment.isVertical();
    double at = location(segment);
    // The segment may move no farther than its neighbours' far ends: with the segment at x 50 and
    // the neighbours ending at x 20 and 80, the range starts as [20, 80].
    double min = Math.min(Math.min(vertical ? before.x : before.y, vertical ? after.x : after.y), at);
    double max = Math.max(Math.max(vertical ? before.x : before.y, vertical ? after.x : after.y), at);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      double lo = vertical ? graph.getY(v) : graph.getX(v);
      double hi = lo + (vertical ? graph.getHeight(v) : graph.getWidth(v));
      // Only nodes beside the segment, whose extent along it overlaps the segment's own, narrow
      // the range.
      if (hi <= segment.getMin() || lo >= segment.getMax()) {
        continue;
      }
      double from = vertical ? graph.getX(v) : graph.getY(v);
      double to = from + (vertical ? graph.getWidth(v) : graph.getHeight(v));
      // A node wholly on one side moves that bound to its near border, so a node from x 0 to 30
      // turns [20, 80] into [30, 80]. A node reaching across the segment's coordinate changes
      // neither bound.
      if (to <= at) {
        min = Math.max(min, to);
      } else if (from >= at) {
        max = Math.min(max, from);
      }
    }
    return new double[]{min, max};
  }

  private void distribute(List group, SegmentDataMap channels, SegmentValueProvider locations) {
    double min = -Double.MAX_VALUE, max = Double.MAX_VALUE, start = Double.MAX_VALUE, end = -Double.MAX_VALUE;
    for (int i = 0; i < group.size(); i++) {
      double[] channel = (double[]) channels.get(group.get(i));
      min = Math.max(min, channel[0]);
      max = Math.min(max, channel[1]);
      start = Math.min(start, ((RouterSegment) group.get(i)).getMin());
      end = Math.max(end, ((RouterSegment) group.get(i)).getMax());
    }
    // When the channels have no common interior, the whole group stays in place.
    if (min >= max) {
      return;
    }
    Collections.sort(group, new SegmentDistanceComparator(new YPoint(min, min)));
    boolean vertical = ((RouterSegment) group.get(0)).isVertical();
    EdgeChannel channel = vertical ? new EdgeChannel(min, start, max - min, end - start, true)
        : new EdgeChannel(start, min, end - start, max - min, false);
    for (int i = 0; i < group.size(); i++) {
      RouterSegment segment = (RouterSegment) group.get(i);
      // Each segment enters the channel at its current coordinate, clamped into the common range.
      channel.addSegment(segment.getEdge(), Math.max(channel.getMinCoord(), Math.min(channel.getMaxCoord(), location(segment))),
          segment.getMin(), segment.getMax());
    }
    // Vertical segments lie at an x coordinate, so they snap with the x offset; horizontal ones
    // snap with the y offset.
    double offset = vertical ? gridOffsetX : gridOffsetY;
    for (int i = 0; i < group.size(); i++) {
      // The i-th segment in sorted order takes the (i+1)-th of n+1 equal steps, leaving a gap at
      // both bounds: with the range [0, 30] and two segments, they go to 10 and 20.
      double value = min + (max - min) * (i + 1) / (group.size() + 1);
      if (gridEnabled) {
        // Snapping rounds to the nearest grid line counted from the offset, so offset 0 and width
        // 10 turn 23 into 20.
        value = offset + Math.round((value - offset) / gridWidth) * gridWidth;
      }
      RouterSegment segment = (RouterSegment) group.get(i);
      EdgeChannel.ChannelSegment held = channel.findSegmentByEdge(segment.getEdge());
      channel.moveSegment(held, value);
      // The stored location is the coordinate the channel holds for the segment after the move,
      // and doLayout applies that value.
      locations.set(segment, Double.valueOf(held.coord));
    }
  }
}
