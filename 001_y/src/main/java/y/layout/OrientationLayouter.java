package y.layout;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.NodeCursor;
import y.geom.YPoint;

/**
 * Runs its core layouter top to bottom, then turns the layout to the set orientation: 0 top to
 * bottom, 1 left to right, 2 bottom to top, 3 right to left. Orientations whose bit is set in the
 * mirror mask are mirrored across their flow.
 */
public class OrientationLayouter extends AbstractLayoutStage {
  public static final byte TOP_TO_BOTTOM = 0;
  public static final byte LEFT_TO_RIGHT = 1;
  public static final byte BOTTOM_TO_TOP = 2;
  public static final byte RIGHT_TO_LEFT = 3;

  private byte orientation;
  private byte mirrorMask;

  public OrientationLayouter(byte orientation) {
    this.orientation = orientation;
  }

  public byte getOrientation() {
    return orientation;
  }

  public byte getMirrorMask() {
    return mirrorMask;
  }

  /** Whether layouts of the given orientation are mirrored. */
  public boolean isOrientationMirrored(byte orientation) {
    // Bit n of the mask stands for orientation n. For example, a mask of 2 mirrors only left to
    // right.
    return (mirrorMask & (1 << orientation)) != 0;
  }

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    // left to right and right to left: the core lays out the turned sizes, the turn restores them
    for (NodeCursor nc = graph.nodes(); nc.ok() && orientation % 2 == 1; nc.next()) {
      graph.setSize(nc.node(), graph.getHeight(nc.node()), graph.getWidth(nc.node()));
    }
    doLayoutCore(graph);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      // The centre is turned rather than the corner, so the node's width and height do not affect
      // the turn.
      YPoint c = turn(graph.getCenter(nc.node()));
      if (orientation % 2 == 1) {
        // The size is swapped back before setCenter, so the centre is placed with the restored
        // size.
        graph.setSize(nc.node(), graph.getHeight(nc.node()), graph.getWidth(nc.node()));
      }
      graph.setCenter(nc.node(), c);
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      EdgeLayout el = graph.getLayout(e);
      for (int i = 0; i < el.pointCount(); i++) {
        YPoint p = turn(el.getPoint(i));
        el.setPoint(i, p.x, p.y);
      }
      el.setSourcePoint(turn(el.getSourcePoint()));
      el.setTargetPoint(turn(el.getTargetPoint()));
    }
  }

  private YPoint turn(YPoint p) {
    // Mirroring flips x before the turn, across the top-to-bottom flow. Example for left to right:
    // (3, 5) becomes (5, -3), or (5, 3) when mirrored.
    double x = isOrientationMirrored(orientation) ? -p.x : p.x;
    switch (orientation) {
      case LEFT_TO_RIGHT:
        return new YPoint(p.y, -x);
      case BOTTOM_TO_TOP:
        return new YPoint(-x, -p.y);
      case RIGHT_TO_LEFT:
        return new YPoint(-p.y, x);
      default:
        return new YPoint(x, p.y);
    }
  }
}
