package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import y.base.YCursor;
import y.base.YList;

/**
 * Determines the position of segments inside a channel.
 */
class ChannelSegmentPlacer {
  /**
   * Minimum spacing used when checking positions for clashes and the lower bound a scaled spacing
   * may reach before tightening gives up.
   */
  private static final double UNIT = 1.0;

  private final SegmentComparator segmentComparator;
  private final Grid grid;

  private int groupSize;

  private double[] lowerPositions;
  private double[] upperPositions;
  private SegmentInfo[] segments;
  private SegmentInfo[] minSortedSegments;
  private SegmentInfo[] maxSortedSegments;

  private SegmentInfo[] activeSegments;

  private static final int STATE_NONE = 0;
  private static final int STATE_MIN = 1;
  private static final int STATE_MAX = 2;
  private static final int STATE_FAILED = 3;

  private static final int SORT_NONE = 0;
  private static final int SORT_MIN = 1;
  private static final int SORT_MAX = 2;

  ChannelSegmentPlacer(final PathSearchResult result, final Grid grid) {
    this.segmentComparator = new SegmentComparator(result);
    this.grid = grid;
    ensureCapacity(32);
  }

  /**
   * Grows the work arrays only when a larger group arrives, so they may be longer than groupSize;
   * only the first groupSize entries are valid. The sorted copies are always dropped because they
   * belong to the previous group.
   */
  private void ensureCapacity(final int required) {
    if (lowerPositions == null || required > lowerPositions.length || required > upperPositions.length) {
      lowerPositions = new double[required];
      upperPositions = new double[required];
      segments = new SegmentInfo[required];
    }
    minSortedSegments = null;
    maxSortedSegments = null;
    activeSegments = segments;
  }

  //
  // REORDERING OF SEGMENT GROUPS
  //

  /**
   * Collects the unique segment groups of the specified channel.
   * @param channel the channel
   * @return a collection of SegmentGroups occurring in the channel
   */
  private ArrayList collectSegmentGroups(final Channel channel) {
    final HashSet set = new HashSet();
    final ArrayList groups = new ArrayList();
    for (int i = 0; i < channel.segmentCount(); i++) {
      final SegmentInfo info = channel.getSegment(i);
      final SegmentGroup group = info.getSegmentGroup();
      if (group != null && set.add(group)) {
        groups.add(group);
      }
    }
    return groups;
  }

  /**
   * Changes the channel's initial segment order by replacing the segments of each group with the common segment,
   * which is inserted at the average index of the group's segments.
   * @param channel the channel
   * @param segmentGroups the groups of segments that occupy the channel
   */
  private void reorderGroupSegments(final Channel channel, final ArrayList segmentGroups) {
    final ArrayList segments = channel.getSegmentOrder();
    for (int i = 0; i < segmentGroups.size(); i++) {
      final SegmentGroup group = (SegmentGroup) segmentGroups.get(i);
      int index = 0;
      for (Iterator iterator = group.getSegmentInfos().iterator(); iterator.hasNext();) {
        final SegmentInfo info = (SegmentInfo) iterator.next();
        // A segment that is not found yields -1, which is clamped to 0 so it cannot pull the
        // average below the channel start.
        index += Math.max(0, segments.indexOf(info));
      }
      // Integer average of the indices, e.g. members at 2, 3 and 7 give 12 / 3 = 4, where the
      // common segment is inserted.
      index /= group.getSegmentInfos().size();
      segments.add(index, group.getCommonSegmentInfo());
      // Removal comes after the insertion so that the indices measured above still refer to the
      // unchanged list.
      segments.removeAll(group.getSegmentInfos());
      channel.addSegmentGroup(group);
    }
  }

  //
  // ASSIGN LOCATIONS
  //

  /**
   * Expands the group entries in the channel with proper individual segments.
   */
  private void expandGroups(final Channel channel) {
    final ArrayList segments = channel.getSegmentOrder();
    for (int i = 0, n = channel.segmentGroupCount(); i < n; i++) {
      final SegmentGroup group = channel.getSegmentGroup(i);
      final SegmentInfo common = group.getCommonSegmentInfo();
      final int index = segments.indexOf(common);
      // Only groups whose common segment is still in the list are expanded, so a second call
      // leaves the channel as it is.
      if (index > -1) {
        segments.remove(index);
        for (Iterator iterator = group.getSegmentInfos().iterator(); iterator.hasNext();) {
          final SegmentInfo info = (SegmentInfo) iterator.next();
          if (!info.isFixed()) {
            channel.setCurrentLocation(info, channel.getCurrentLocation(common));
          }
        }
        // The members take the common segment's slot, keeping the order of the other segments.
        segments.addAll(index, group.getSegmentInfos());
      }
    }
  }

  /**
   * Determines positions for all segments inside the specified channel.
   * The current locations of the segments are updated.
   */
  void assignLocations(final Channel channel) {
    reorderGroupSegments(channel, collectSegmentGroups(channel));

    segmentComparator.assignOrder(channel);
    segmentComparator.setReversed(false);
    Collections.sort(channel.getSegmentOrder(), segmentComparator);

    // split the sorted segments into clusters of successively intersecting location ranges
    final YList clusters = new YList();
    YList current = new YList();
    Interval currentInterval = null;
    for (int i = 0; i < channel.segmentCount(); i++) {
      final SegmentInfo info = channel.getSegment(i);
      final Interval interval = info.getLocationRange();
      if (currentInterval == null) {
        currentInterval = interval;
      } else if (currentInterval.intersects(interval, 1E-6)) {
        // The merged interval keeps the larger minimum, not the smaller one, so the following
        // ranges are tested against the upper part of the cluster.
        currentInterval = new Interval(Math.max(interval.getMin(), currentInterval.getMin()),
            Math.max(interval.getMax(), currentInterval.getMax()));
      } else {
        clusters.add(current);
        current = new YList();
        currentInterval = interval;
      }
      current.add(info);
    }
    clusters.add(current);
    // The clusters are sorted again with the comparator switched, after clustering used the first
    // sort.
    segmentComparator.setReversed(true);
    for (YCursor cursor = clusters.cursor(); cursor.ok(); cursor.next()) {
      current = (YList) cursor.current();
      Collections.sort(current, segmentComparator);
      assignGroupLocations(channel, current);
    }

    expandGroups(channel);
  }

  /**
   * Determines positions for a group of segments that are in the same span.
   */
  private void assignGroupLocations(final Channel channel, final YList group) {
    if (group.size() == 1) {
      assignSingleLocation(channel, group);
      return;
    }

    // determine best assignment ordering for group
    groupSize = group.size();
    // Must run before the loop below because it resets the sorted copies and may replace the
    // segments array being filled.
    ensureCapacity(group.size());

    double min = Double.MAX_VALUE;
    double max = -Double.MAX_VALUE;
    int index = 0;
    for (final Iterator iterator = group.iterator(); iterator.hasNext();) {
      final SegmentInfo info = (SegmentInfo) iterator.next();
      min = Math.min(min, info.getLocationRange().getMin());
      max = Math.max(max, info.getLocationRange().getMax());
      segments[index++] = info;
    }
    final Interval interval = new Interval(min, max);

    // positions pushed forward from the lower range ends
    final int[] ranges1 = solveRange(lowerPositions, interval, true);
    // positions pushed backward from the upper range ends
    final int[] ranges2 = solveRange(upperPositions, interval, false);

    // check result states to determine whether we have found the correct ordering
    double[] positions = null;
    // Both sweeps fit at full spacing with the same ordering, so the midpoint of the two solutions
    // is used; positions stays null as a marker for this case.
    if (ranges1[0] == STATE_MAX && ranges2[0] == STATE_MAX && ranges1[1] == ranges2[1]) {
      // both ranges are consistent, use the middle of both
      positions = null;
    } else if (ranges2[0] == STATE_MAX || (ranges1[0] != STATE_MAX && ranges2[0] == STATE_MIN)) {
      positions = upperPositions;
    } else if (ranges1[0] == STATE_MAX || ranges1[0] == STATE_MIN) {
      positions = lowerPositions;
    } else {
      // take the result with the fewest ordering clashes
      final int clashes1 = countMonotone(lowerPositions, true);
      final int clashes2 = countMonotone(upperPositions, false);
      positions = clashes2 < clashes1 ? upperPositions : lowerPositions;
    }
    // When positions is null, ranges2 is used, which holds the same ordering as ranges1 in that
    // case.
    final int[] ranges = positions == lowerPositions ? ranges1 : ranges2;
    // Picks the segment order that matches the position array, since positions[i] belongs to the
    // i-th segment of the order that produced it.
    final SegmentInfo[] segmentOrder = ranges[1] == 1 ? minSortedSegments : (ranges[1] == 2 ? maxSortedSegments : segments);

    // assign the segment positions
    for (int i = 0; i < groupSize; i++) {
      final SegmentInfo info = segmentOrder[i];
      if (info.isFixed()) {
        channel.setCurrentLocation(info, info.getLocation());
      } else {
        // With the midpoint, e.g. lower 10 and upper 14 give 12.
        double pos = positions == null ? 0.5 * (lowerPositions[i] + upperPositions[i]) : positions[i];
        if (grid != null && !info.isFixed()) {
          // A negative mode means the grid does not apply to this range, and the unsnapped
          // position is kept.
          final int mode = grid.getSnapMode(info.getLocationRange(), info.isVertical(), 2);
          if (mode >= 0) {
            pos = grid.getNearestLine(pos, info.getLocationRange(), info.isVertical(), mode);
          }
        }
        channel.setCurrentLocation(info, pos);
      }
    }
  }

  /**
   * Determines positions for a single segment.
   */
  private void assignSingleLocation(final Channel channel, final YList group) {
    final SegmentInfo info = (SegmentInfo) group.first();
    if (info.isFixed()) {
      channel.setCurrentLocation(info, info.getLocation());
      return;
    }
    Interval range = info.getLocationRange();
    // A lone free segment is placed at the center of its allowed range.
    double pos = range.getCenter();
    if (grid != null) {
      final int mode = grid.getSnapMode(range, info.isVertical(), 2);
      if (mode >= 0) {
        pos = grid.getNearestLine(pos, range, info.isVertical(), mode);
      }
    }
    channel.setCurrentLocation(info, pos);
  }

  /**
   * Determines positions and a segment ordering for the current group.
   * @param positions the array that is to be filled with the positions
   * @param inOrder if set to <code>true</code>, segments are pushed forward, otherwise backward
   * @return int[] int[0] is one of the STATE_XXX, int[1] is one of the SORT_XXX state
   */
  private int[] solveRange(final double[] positions, final Interval interval, final boolean inOrder) {
    int state = STATE_NONE;
    int order = SORT_NONE;

    final double offset = UNIT;
    // Tightening is only tried when the union interval can hold groupSize - 1 unit gaps, e.g. 4
    // segments need a size of at least 3.
    if (interval.getSize() >= (groupSize - 1) * offset) {
      // place segments back to back to achieve minimum size
      state = tightenPositions(positions, inOrder);
      // The comparator order did not fit, so the same is tried with the order sorted by range
      // ends.
      if (state == STATE_NONE) {
        prepareSortedSegments(inOrder);
        activeSegments = inOrder ? minSortedSegments : maxSortedSegments;
        state = tightenPositions(positions, inOrder);
        activeSegments = segments;
        order = state != STATE_NONE ? (inOrder ? SORT_MIN : SORT_MAX) : order;
      }
    }
    // Fallback: no order fits without crossings, so ranges are clamped and the result with fewer
    // clashes is chosen.
    if (state == STATE_NONE) {
      // place segments back to back to achieve minimum size
      prepareSortedSegments(inOrder);
      activeSegments = inOrder ? minSortedSegments : maxSortedSegments;

      if (inOrder) {
        pushForward(positions, offset, false);
        activeSegments = segments;
        // Clashes are counted on the field, which is the same array as positions when called from
        // assignGroupLocations.
        int minClashes = countMonotone(lowerPositions, true);
        order = SORT_MIN;
        if (minClashes > 0) {
          final double[] compPositions = new double[groupSize];
          // Second attempt with the comparator order, since activeSegments was reset to segments
          // above.
          pushForward(compPositions, offset, false);
          final int clashes = countMonotone(compPositions, true);
          if (clashes < minClashes) {
            // Replacing the field means the caller's positions reference no longer matches; the
            // identity comparison in assignGroupLocations relies on the field.
            lowerPositions = compPositions;
            order = SORT_NONE;
          }
        }
        return new int[] { state, order };
      }

      pushBackward(positions, offset, false);
      activeSegments = segments;
      int minClashes = countMonotone(upperPositions, false);
      order = SORT_MAX;
      if (minClashes > 0) {
        final double[] compPositions = new double[groupSize];
        pushBackward(compPositions, offset, false);
        final int clashes = countMonotone(compPositions, false);
        if (clashes < minClashes) {
          upperPositions = compPositions;
          order = SORT_NONE;
        }
      }
    }
    // For the forward case the return happens above, so the order here is only set by the backward
    // branch or tightening.
    return new int[] { state, order };
  }

  /**
   * Lazily creates the copy of the group's segments that is sorted for the given order.
   * @param inOrder if set to <code>true</code>, the minimum ordering is prepared;
   * if <code>false</code>, the maximum ordering
   */
  private void prepareSortedSegments(final boolean inOrder) {
    if (inOrder && minSortedSegments == null) {
      minSortedSegments = new SegmentInfo[groupSize];
      System.arraycopy(segments, 0, minSortedSegments, 0, groupSize);
      segmentComparator.setComparisonMode(SORT_MIN);
      segmentComparator.setReversed(false);
      // The comparator is switched to the range-end criterion only for this sort and reset
      // afterwards, so later sorts are not affected.
      Arrays.sort(minSortedSegments, segmentComparator);
      segmentComparator.setReversed(true);
      segmentComparator.setComparisonMode(SORT_NONE);
    }
    if (!inOrder && maxSortedSegments == null) {
      maxSortedSegments = new SegmentInfo[groupSize];
      System.arraycopy(segments, 0, maxSortedSegments, 0, groupSize);
      segmentComparator.setComparisonMode(SORT_MAX);
      segmentComparator.setReversed(false);
      Arrays.sort(maxSortedSegments, segmentComparator);
      segmentComparator.setReversed(true);
      segmentComparator.setComparisonMode(SORT_NONE);
    }
  }

  /**
   * Places the segments back to back, reducing the spacing until all segments fit into their ranges.
   */
  private int tightenPositions(final double[] positions, final boolean inOrder) {
    // Spacing shrinks by a factor of 0.8 per round, 1, 0.8, 0.64, and so on, until a placement
    // fits or a floored distance drops below UNIT.
    double compression = UNIT;
    while (true) {
      final int result = inOrder ? pushForward(positions, compression, true) : pushBackward(positions, compression, true);
      // A spacing below one unit means no further shrinking can help, so no state is reported.
      if (result == STATE_FAILED) {
        return STATE_NONE;
      } else if (result != STATE_NONE) {
        return result;
      }
      compression *= 0.8;
    }
  }

  /**
   * Pushes back to back so that the minimum spacing is ensured.
   * @param positions the array that receives the positions
   * @param scale the scale factor to use for the minimal spacing
   * @param noCrossings if set to <code>true</code>, placement stops when a segment does not fit into its range
   * or the scaled spacing drops below one unit
   */
  private int pushForward(final double[] positions, final double scale, final boolean noCrossings) {
    // initialize positions of first (minimal) segment in group
    SegmentInfo element = activeSegments[0];
    positions[0] = element.getLocationRange().getMin();

    // loop over all elements but the first, moving front to back
    for (int i = 1; i < groupSize; i++) {
      // determine the minimal distance and move current back based on computed positions
      element = activeSegments[i];
      // Flooring keeps distances whole, e.g. scale 0.8 and spacing 5 give 4.
      final double distance = Math.floor(scale * minSpacing(element, activeSegments[i - 1]));
      if (noCrossings && distance < UNIT) {
        return STATE_FAILED;
      }
      double p = positions[i - 1] + distance;
      p = Math.max(p, element.getLocationRange().getMin());
      if (p > element.getLocationRange().getMax()) {
        if (!noCrossings) {
          // take the upper range end
          p = element.getLocationRange().getMax();
        } else {
          return STATE_NONE;
        }
      }
      positions[i] = p;
    }
    // STATE_MAX means the full spacing fit; STATE_MIN means fit only after compression.
    return scale == UNIT ? STATE_MAX : STATE_MIN;
  }

  /**
   * Pushes front to front so that the minimum spacing is ensured.
   * @param positions the array that receives the positions
   * @param scale the scale factor to use for the minimal spacing
   * @param noCrossings if set to <code>true</code>, placement stops when a segment does not fit into its range
   * or the scaled spacing drops below one unit
   */
  private int pushBackward(final double[] positions, final double scale, final boolean noCrossings) {
    // initialize positions of last (maximal) segment in group
    SegmentInfo element = activeSegments[groupSize - 1];
    positions[groupSize - 1] = element.getLocationRange().getMax();

    // loop over all elements but the last, moving back to front
    for (int i = groupSize - 2; i >= 0; i -= 1) {
      // determine the minimal distance and move current front based on computed positions
      element = activeSegments[i];
      // Mirrors pushForward, starting from the upper end of the last segment.
      final double distance = Math.floor(scale * minSpacing(element, activeSegments[i + 1]));
      if (noCrossings && distance < UNIT) {
        return STATE_FAILED;
      }
      double p = positions[i + 1] - distance;
      p = Math.min(p, element.getLocationRange().getMax());
      if (p < element.getLocationRange().getMin()) {
        if (!noCrossings) {
          // take the lower range end
          p = element.getLocationRange().getMin();
        } else {
          return STATE_NONE;
        }
      }
      positions[i] = p;
    }
    return scale == UNIT ? STATE_MAX : STATE_MIN;
  }

  /**
   * Returns the required minimal spacing between the specified segments when positioned in the same channel.
   * @param first the first segment information element
   * @param second the second segment information element
   */
  private double minSpacing(final SegmentInfo first, final SegmentInfo second) {
    final double s = grid != null ? grid.getSpacing() : 0;
    // The larger of the grid spacing and the two segments' own values, so neither neighbor's
    // requirement is violated.
    return Math.max(s, Math.max(first.getMinDistance(), second.getMinDistance()));
  }

  /**
   * Determines the number of violations for order, i.e., two subsequent positions in the wrong order or too close to each other.
   * @param positions the positions to check
   * @param inOrder if set to <code>true</code>, positions are expected to ascend, otherwise to descend from the end
   * @return the number of order violations in positions
   */
  private int countMonotone(final double[] positions, final boolean inOrder) {
    int clashes = 0;
    double location = inOrder ? positions[0] : positions[groupSize - 1];
    // Walks forward from the first position or backward from the last, depending on the direction
    // the positions were pushed.
    for (int i = inOrder ? 1 : groupSize - 2; inOrder ? (i < groupSize) : (i >= 0); i += inOrder ? 1 : -1) {
      final double loc = positions[i];
      if (inOrder ? loc < location : loc > location) {
        // a reversed position keeps the previous reference location
        clashes++;
      } else {
        // Positions in the right order but closer than UNIT also count as a clash.
        if (Math.abs(loc - location) < UNIT) {
          clashes++;
        }
        location = loc;
      }
    }
    return clashes;
  }
}
