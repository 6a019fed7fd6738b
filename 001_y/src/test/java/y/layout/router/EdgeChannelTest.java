/*
 * Checks how an EdgeChannel stores edge segments. Each segment's span is clipped to the channel's
 * rectangle, a segment whose coordinate lies outside the rectangle is dropped, and the segments
 * are read back in ascending order of coordinate. A second test checks that moving one segment of
 * an edge past another of the same edge leaves that other one where it was.
 */
package y.layout.router;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import y.base.Edge;
import y.base.Graph;
import y.base.YCursor;

class EdgeChannelTest {

  @Test
  void aChannelKeepsItsSegmentsSortedAndClippedToItsRectangle() {
    Graph g = new Graph();
    Edge a = g.createEdge(g.createNode(), g.createNode());
    Edge b = g.createEdge(g.createNode(), g.createNode());
    EdgeChannel channel = new EdgeChannel(0, 0, 20, 100, true); // vertical: x in [0,20], y in [0,100]
    // An empty channel has no cursor at all, and its first coordinate is NaN rather than a number.
    assertNull(channel.segmentCursor());
    assertTrue(Double.isNaN(channel.firstCoordinate()));
    // The span -10..50 is clipped to 0..50, as the second segment read back later shows.
    channel.addSegment(a, 15, -10, 50);
    channel.addSegment(b, 5, 80, 120);
    channel.addSegment(b, 25, 0, 10); // beside the channel: dropped
    YCursor c = channel.segmentCursor();
    // b's segment at 5 comes before a's at 15 although it was added later, and its span 80..120
    // was clipped to 80..100.
    EdgeChannel.ChannelSegment first = (EdgeChannel.ChannelSegment) c.current();
    assertEquals(b, first.edge);
    assertEquals(80, first.from);
    assertEquals(100, first.to);
    c.next();
    assertEquals(0, ((EdgeChannel.ChannelSegment) c.current()).from);
    // Only two segments remain, because the one at x 25 lies beyond the channel's width of 20.
    assertEquals(2, c.size());
    assertEquals(5, channel.firstCoordinate());
    assertEquals(15, channel.lastCoordinate());
    channel.addBend(40, 5, true);
    // The bend added with true is counted only for true, never for false.
    assertEquals(1, channel.countBends(true));
    assertEquals(0, channel.countBends(false));
  }

  @Test
  void aSegmentMovedPastAnotherOfItsEdgeLeavesThatOneInPlace() {
    Graph g = new Graph();
    Edge a = g.createEdge(g.createNode(), g.createNode());
    EdgeChannel channel = new EdgeChannel(0, 0, 100, 100, true);
    channel.addSegment(a, 10, 0, 20);
    channel.addSegment(a, 50, 40, 60);
    YCursor c = channel.segmentCursor();
    c.next();
    // Moving a's segment from 50 down to 5 gives coordinates 5 and 10, so the segment at 10 did
    // not shift.
    channel.moveSegment((EdgeChannel.ChannelSegment) c.current(), 5);
    assertEquals(5, channel.firstCoordinate());
    assertEquals(10, channel.lastCoordinate());
  }
}
