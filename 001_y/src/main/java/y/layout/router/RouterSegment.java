package y.layout.router;

import y.base.Edge;
import y.geom.YPoint;

/**
 * The readable name of the route segment {@link d}.
 */
class RouterSegment extends d {
  RouterSegment(Edge edge, int index, YPoint start, YPoint end) {
    super(edge, index, start, end);
  }
}
