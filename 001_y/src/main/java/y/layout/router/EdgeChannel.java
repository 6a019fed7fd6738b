/*
 * Stores what occupies one channel rectangle. One list holds edge segments sorted by coordinate,
 * two lists hold bend points for the first and other side, and another sorted list holds group
 * segments. Added segments are clipped to the channel's extent. This clipping lets the start and
 * end lookups test for an exact getStart() or getEnd(). Most lookups stop at the first match in
 * list order, and removal and replacement find the segment by identity.
 */
package y.layout.router;

import y.base.DataProvider;
import y.base.Edge;
import y.base.ListCell;
import y.base.Node;
import y.base.YCursor;
import y.base.YList;
import y.geom.LineSegment;
import y.geom.YPoint;

class EdgeChannel extends ChannelRectangle
{
  /**
   * Null until the first addSegment; kept in ascending coord order, with entries of equal coord in
   * insertion order.
   */
  private YList segments;
  /**
   * Index 0 is the first side and index 1 the other; each list is created on the first addBend for
   * that side.
   */
  private YList[] bends = new YList[2];
  private boolean shifted;
  private YList groupSegments;
  /**
   * Set only when addGroupSegment creates the list, and clearGroupSegments empties the list only
   * when it is set.
   */
  private boolean groupDirty = false;
  private int cachedCount = -1;

  public EdgeChannel(double x, double y, double width, double height, boolean vertical)
  {
    super(x, y, width, height, vertical);
  }

  public void addSegment(Edge edge, double coord, double start, double end)
  {
    int flag = OrthogonalEdgeRouter.controlFlag;

    // Coordinates outside [getMinCoord(), getMaxCoord()] are dropped silently. The extent is clipped to [getStart(), getEnd()], so
    // a segment reaching past an end of the channel gets from == getStart() or to == getEnd() exactly, which
    // the atStart lookups below compare against.
    if ((coord < getMinCoord()) || (coord > getMaxCoord())) {
      return;
    }

    // Lets the extent be given in either order. Example: start 50 and end 10 in a channel spanning
    // 20 to 40 give from 20 and to 40.
    double from = Math.min(start, end);
    double to = Math.max(start, end);
    from = from < getStart() ? getStart() : from;
    to = to > getEnd() ? getEnd() : to;

    ChannelSegment segment;
    if (this.segments != null)
    {
      boolean found = false;

      // keep the list sorted by coordinate; an entry of the same edge at the same coordinate is not duplicated
      for (ListCell cell = this.segments.firstCell(); (cell != null) && (!found) && (flag == 0);
        cell = this.segments.succCell(cell))
      {
        ChannelSegment current = (ChannelSegment)cell.getInfo();
        // Entries with a smaller coord are passed over; the new segment goes before the first
        // strictly larger coord.
        if (current.coord < coord) {
          continue;
        }

        // At an equal coord, another edge's entry is passed, so the new segment lands after it; an
        // entry of the same edge means nothing is added.
        if (current.coord == coord)
        {
          if (current.edge == edge) {
            found = true;
          }
          continue;
        }

        segment = new ChannelSegment(edge, coord, from, to);
        cell = this.segments.insertBefore(segment, cell);
        found = true;
      }

      // Reached when every entry has a smaller or equal coord, so the segment is appended as the
      // new last.
      if (!found)
      {
        segment = new ChannelSegment(edge, coord, from, to);
        this.segments.add(segment);
      }

      return;
    }

    this.segments = new YList();
    segment = new ChannelSegment(edge, coord, from, to);
    this.segments.add(segment);
  }

  /**
   * Returns null when nothing was ever added, so callers must check before iterating.
   */
  public YCursor segmentCursor()
  {
    if (this.segments != null)
    {
      return this.segments.cursor();
    }
    return null;
  }

  /**
   * Does nothing if the list was never created, if coord is outside the channel's coordinate
   * range, or if coord equals the current one. If an entry of the same edge already sits at coord,
   * the moved segment is not reinserted, yet its old entry is still removed. The edge then keeps
   * only the existing entry.
   */
  public void moveSegment(ChannelSegment segment, double coord)
  {
    int flag = OrthogonalEdgeRouter.controlFlag;

    if (this.segments == null)
    {
      return;
    }

    if ((coord < getMinCoord()) || (coord > getMaxCoord())) {
      return;
    }

    if (coord == segment.coord)
    {
      return;
    }

    boolean found = false;
    ListCell cell;

    // Moving to a smaller coord inserts the same object ahead first, then drops the older cell of
    // that object found after the insertion point, so the list stays sorted without a second full
    // scan.
    if (coord < segment.coord)
    {
      // insert at the new position first, then remove the old entry of the segment that follows it
      cell = this.segments.firstCell();
      while ((cell != null) && (!found) && (flag == 0))
      {
        ChannelSegment current = (ChannelSegment)cell.getInfo();
        if (current.coord < coord) {
          cell = this.segments.succCell(cell);
          continue;
        }

        if (current.coord == coord)
        {
          if (current.edge != segment.edge) {
            cell = this.segments.succCell(cell);
            continue;
          }
          found = true;
          continue;
        }

        // The coord is updated only when the segment is really reinserted.
        segment.setCoord(coord);
        // The returned cell is not kept, so cell still points after the new entry and the scan
        // below cannot hit the new copy.
        this.segments.insertBefore(segment, cell);
        found = true;
      }

      found = false;
      while ((cell != null) && (!found))
      {
        if ((ChannelSegment)cell.getInfo() == segment)
        {
          this.segments.removeCell(cell);
          found = true;
          continue;
        }

        cell = this.segments.succCell(cell);

        if (flag != 0) break;
      }
      return;
    }

    cell = this.segments.firstCell();
    while ((cell != null) && (!found) && (flag == 0))
    {
      if ((ChannelSegment)cell.getInfo() == segment)
      {
        this.segments.removeCell(cell);
        found = true;
        continue;
      }
      cell = this.segments.succCell(cell);
    }

    // the search for the new position goes on from the removed entry
    found = false;
    while ((cell != null) && (!found) && (flag == 0))
    {
      ChannelSegment current = (ChannelSegment)cell.getInfo();
      if (current.coord < coord) {
        cell = this.segments.succCell(cell);
        continue;
      }

      if (current.coord == coord)
      {
        if (current.edge != segment.edge) {
          cell = this.segments.succCell(cell);
          continue;
        }
        found = true;
        continue;
      }

      // The coord is set before insertion so the object in the list reports its new position.
      segment.setCoord(coord);
      cell = this.segments.insertBefore(segment, cell);
      found = true;
    }

    // No larger coord remains, so the segment becomes the last entry.
    if (!found)
    {
      segment.setCoord(coord);
      this.segments.add(segment);
    }
  }

  public double lastCoordinate()
  {
    if ((this.segments != null) && (!this.segments.isEmpty()))
    {
      return ((ChannelSegment)this.segments.last()).coord;
    }
    // Yields NaN for an empty channel. NaN compares false with every number, so callers need
    // Double.isNaN to detect it.
    return (0.0D / 0.0D);
  }

  public double firstCoordinate()
  {
    if ((this.segments != null) && (!this.segments.isEmpty()))
    {
      return ((ChannelSegment)this.segments.first()).coord;
    }
    return (0.0D / 0.0D);
  }

  /**
   * Returns 0 for a side that never received a bend.
   */
  public int countBends(boolean firstSide)
  {
    int index = firstSide ? 0 : 1;

    if (this.bends[index] == null) {
      return 0;
    }
    return this.bends[index].size();
  }

  /**
   * Bends are appended in call order, not sorted by position.
   */
  public BendPoint addBend(double position, double length, boolean firstSide)
  {
    int index = firstSide ? 0 : 1;

    if (this.bends[index] == null)
    {
      this.bends[index] = new YList();
    }

    BendPoint bend = new BendPoint(position, length);
    this.bends[index].add(bend);
    return bend;
  }

  /**
   * On each side, removes only the first bend whose position is exactly equal and then moves to
   * the next side. Example: positions 5, 5, 7 on one side become 5, 7 after removeBendsAt(5).
   */
  public void removeBendsAt(double position)
  {
    int flag = OrthogonalEdgeRouter.controlFlag;

    int index = 0;
    do
    {
      if (index >= 2)
        break;
      if (this.bends[index] != null)
      {
        YCursor cursor = this.bends[index].cursor();
        while (cursor.ok())
        {
          double current = ((BendPoint)cursor.current()).position;
          int comparison = position > current ? 1 : position == current ? 0 : -1;
          if (flag != 0)
          {
            break;
          }
          if (comparison == 0)
          {
            this.bends[index].removeAt(cursor);
            if (flag == 0)
              break;
          }
          cursor.next();
          if (flag != 0) break;
        }
      }
      index++;
    } while (flag == 0);
  }

  /**
   * May return null for an unused side, unlike countBends, which returns 0.
   */
  public YList getBends(boolean firstSide)
  {
    int index = firstSide ? 0 : 1;

    return this.bends[index];
  }

  public void setShifted(boolean shifted)
  {
    this.shifted = shifted;
  }

  public boolean isShifted()
  {
    return this.shifted;
  }

  /**
   * Empties the list but keeps it, so a later addBend reuses the same object.
   */
  public void clearBends(boolean firstSide)
  {
    int index = firstSide ? 0 : 1;
    if (this.bends[index] != null)
      this.bends[index].clear();
  }

  /**
   * Unlike addSegment, the coord is checked against [getStart(), getEnd()] and the extent is clipped to [getMinCoord(),
   * getMaxCoord()]. A segment that only touches an end of that range, such as to == getMinCoord(), is ignored.
   */
  public void addGroupSegment(ChannelSegment segment)
  {
    int flag = OrthogonalEdgeRouter.controlFlag;

    if ((segment.coord < getStart()) || (segment.coord > getEnd()))
    {
      return;
    }

    if ((segment.to <= getMinCoord()) || (segment.from >= getMaxCoord()))
    {
      return;
    }

    double from = Math.max(getMinCoord(), segment.from);
    double to = Math.min(getMaxCoord(), segment.to);

    ChannelSegment copy;
    if (this.groupSegments != null)
    {
      boolean found = false;

      // Uses the same sorted insert and same-edge check as addSegment, but stores a clipped copy
      // rather than the given object.
      for (ListCell cell = this.groupSegments.firstCell(); (cell != null) && (!found) && (flag == 0);
        cell = this.groupSegments.succCell(cell))
      {
        ChannelSegment current = (ChannelSegment)cell.getInfo();
        if (current.coord < segment.coord) {
          continue;
        }

        if (current.coord == segment.coord)
        {
          if (current.edge == segment.edge) {
            found = true;
          }
          continue;
        }

        copy = new ChannelSegment(segment.edge, segment.coord, from, to);
        cell = this.groupSegments.insertBefore(copy, cell);
        found = true;
      }

      if (!found)
      {
        copy = new ChannelSegment(segment.edge, segment.coord, from, to);
        this.groupSegments.add(copy);
      }

    }
    else
    {
      this.groupSegments = new YList();
      copy = new ChannelSegment(segment.edge, segment.coord, from, to);
      this.groupSegments.add(copy);
      // Only the call that creates the list marks it.
      this.groupDirty = true;
    }
  }

  /**
   * Returns true only for a different edge at exactly coord whose range covers position, ends
   * included. Example: an entry for edge A at coord 5 spanning 0 to 10 makes position 10 a
   * conflict for edge B, but not for A.
   */
  public boolean hasGroupConflict(double position, double coord, Edge edge)
  {
    int flag = OrthogonalEdgeRouter.controlFlag;

    if (this.groupSegments == null) {
      return false;
    }

    boolean done = false;
    boolean conflict = false;
    for (YCursor cursor = this.groupSegments.cursor(); cursor.ok(); cursor.next())
    {
      if (flag != 0) {
        return done;
      }
      if (done) {
        break;
      }

      ChannelSegment current = (ChannelSegment)cursor.current();

      // another edge at the same coordinate covering the position conflicts; the list is sorted by coordinate
      if ((current.coord == coord) && (current.edge != edge))
      {
        if ((position >= current.from) && (position <= current.to))
        {
          done = true;
          conflict = true;
        }
      }
      else if (current.coord > coord)
      {
        done = true;
      }
    }

    return conflict;
  }

  /**
   * The list object stays, and groupDirty stays set, so later calls clear again.
   */
  public void clearGroupSegments()
  {
    if ((this.groupSegments != null) && (this.groupDirty))
      this.groupSegments.clear();
  }

  /**
   * Requires at least one added segment, since the list is used without a null check. Starting
   * below getMinCoord() makes the first entry count. Example: coords 2, 2, 5 give 2.
   */
  public int countSegmentsAbove(DataProvider dataProvider1, DataProvider dataProvider2)
  {
    int flag = OrthogonalEdgeRouter.controlFlag;

    if (this.cachedCount != -1)
    {
      return this.cachedCount;
    }

    // each distinct coordinate is counted once
    int count = 0;
    double last = getMinCoord() - 1.0D;

    for (YCursor cursor = this.segments.cursor(); cursor.ok(); )
    {
      ChannelSegment segment = (ChannelSegment)cursor.current();

      // Equal coords are adjacent in the sorted list, so only the first of each run is counted.
      if (segment.coord > last)
      {
        count++;
        last = segment.coord;
      }

      cursor.next();
      if (flag != 0) break;
    }

    return count;
  }

  /**
   * Removes only the first segment of the edge at coord whose end reaches getStart() (atStart) or getEnd()
   * exactly.
   */
  public void removeSegmentOnEdge(Edge edge, double coord, boolean atStart)
  {
    int flag = OrthogonalEdgeRouter.controlFlag;

    if (this.segments == null)
    {
      return;
    }

    double start = getStart();
    double end = getEnd();
    boolean removed = false;

    for (YCursor cursor = this.segments.cursor(); (cursor.ok()) && (!removed);
      cursor.next())
    {
      ChannelSegment segment = (ChannelSegment)cursor.current();

      boolean touches = atStart ? segment.from == start : segment.to == end;

      if ((touches) && (edge == segment.edge) && (coord == segment.coord))
      {
        this.segments.removeAt(cursor);
        removed = true;
      }

      if (flag != 0) break;
    }
  }

  /**
   * Same matching as removeSegmentOnEdge but ignores the edge, so whichever edge's segment comes
   * first at coord is removed.
   */
  public void removeSegmentAtCoord(double coord, boolean atStart)
  {
    int flag = OrthogonalEdgeRouter.controlFlag;

    if (this.segments == null)
    {
      return;
    }

    double start = getStart();
    double end = getEnd();
    boolean removed = false;

    for (YCursor cursor = this.segments.cursor(); (cursor.ok()) && (!removed);
      cursor.next())
    {
      ChannelSegment segment = (ChannelSegment)cursor.current();

      boolean touches = atStart ? segment.from == start : segment.to == end;

      if ((touches) && (coord == segment.coord))
      {
        this.segments.removeAt(cursor);
        removed = true;
      }

      if (flag != 0) break;
    }
  }

  /**
   * Compares by identity; an equal but separate ChannelSegment is not removed.
   */
  public void removeSegment(ChannelSegment segment)
  {
    int flag = OrthogonalEdgeRouter.controlFlag;

    if (this.segments == null)
    {
      return;
    }

    boolean removed = false;

    for (YCursor cursor = this.segments.cursor(); (cursor.ok()) && (!removed);
      cursor.next())
    {
      ChannelSegment current = (ChannelSegment)cursor.current();

      if (current == segment)
      {
        this.segments.removeAt(cursor);
        removed = true;
      }

      if (flag != 0) break;
    }
  }

  /**
   * Returns the first segment of the edge that reaches getStart() (atStart) or getEnd(), or null if there is
   * none.
   */
  public ChannelSegment findSegment(Edge edge, boolean atStart)
  {
    int flag = OrthogonalEdgeRouter.controlFlag;

    if (this.segments == null)
    {
      return null;
    }

    ChannelSegment result = null;
    double start = getStart();
    double end = getEnd();
    boolean found = false;

    for (YCursor cursor = this.segments.cursor(); (cursor.ok()) && (!found);
      cursor.next())
    {
      ChannelSegment current = (ChannelSegment)cursor.current();

      boolean touches = atStart ? current.from == start : current.to == end;

      if ((touches) && (edge == current.edge))
      {
        result = current;
        found = true;
      }

      if (flag != 0) break;
    }

    return result;
  }

  public ChannelSegment findSegmentByEdge(Edge edge)
  {
    int flag = OrthogonalEdgeRouter.controlFlag;

    if (this.segments == null)
    {
      return null;
    }

    ChannelSegment result = null;
    getStart();
    getEnd();

    // the last segment of the edge wins
    for (YCursor cursor = this.segments.cursor(); cursor.ok();
      cursor.next())
    {
      ChannelSegment current = (ChannelSegment)cursor.current();
      if (flag != 0)
      {
        return current;
      }

      if (edge == current.edge)
      {
        result = current;
      }
    }
    return result;
  }

  /**
   * The new extent comes from y when vertical is set and from x otherwise, clipped to [getStart(), getEnd()]. The
   * cell gets a new object, so references to the old segment no longer belong to the list.
   */
  public void updateSegmentRange(ChannelSegment segment, YPoint start, YPoint end)
  {
    int flag = OrthogonalEdgeRouter.controlFlag;

    if (this.segments == null)
    {
      return;
    }

    double min;
    double max;
    // vertical comes from ChannelRectangle and selects y as the running axis. Example: points
    // (0,30) and (0,5) in a channel spanning 10 to 40 give from 10 and to 30.
    if (vertical)
    {
      min = Math.min(start.y, end.y);
      max = Math.max(start.y, end.y);
      if (flag != 0)
      {
        min = Math.min(start.x, end.x);
        max = Math.max(start.x, end.x);
      }
    }
    else
    {
      min = Math.min(start.x, end.x);
      max = Math.max(start.x, end.x);
    }

    double from = Math.max(min, getStart());
    double to = Math.min(max, getEnd());

    // The replacement keeps edge and coord, but its lineSegment starts as null because the
    // constructor does not copy it.
    ChannelSegment replacement = new ChannelSegment(segment.edge, segment.coord, from, to);
    boolean replaced = false;
    ListCell cell = this.segments.firstCell();

    // If the segment is not in the list, nothing changes.
    while ((cell != null) && (!replaced))
    {
      if (cell.getInfo() == segment)
      {
        cell.setInfo(replacement);
        replaced = true;
      }

      cell = this.segments.succCell(cell);

      if (flag != 0) break;
    }
  }

  /**
   * The constructor orders the two ends so that from is never greater than to. Only coord can
   * change after construction, and only through setCoord, which moveSegment uses.
   */
  static class ChannelSegment
  {
    public final Edge edge;
    public double coord;
    public final double from;
    public final double to;
    /**
     * Set only through setLineSegment; nothing in this class assigns it.
     */
    public LineSegment lineSegment;

    ChannelSegment(Edge edge, double coord, double start, double end)
    {
      this.edge = edge;
      this.coord = coord;

      double max = Math.max(start, end);
      this.from = Math.min(start, end);
      this.to = max;
    }

    private void setCoord(double coord)
    {
      this.coord = coord;
    }

    public void setLineSegment(LineSegment lineSegment)
    {
      this.lineSegment = lineSegment;
    }

    public LineSegment getLineSegment()
    {
      return this.lineSegment;
    }

    public String toString()
    {
      return "[e=" + this.edge + "; coord=" + this.coord + "; from=" + this.from + "; to=" + this.to + "]";
    }
  }

  /**
   * Holds position and length as given to addBend; reversed and node are public and are never set
   * here.
   */
  static class BendPoint
  {
    public double position;
    public double length;
    public boolean reversed;
    public Node node;

    BendPoint(double position, double length)
    {
      this.position = position;
      this.length = length;
    }

    public String toString()
    {
      return "c=" + this.position + "/l=" + this.length;
    }
  }
}
