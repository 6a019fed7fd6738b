package y.layout;

import java.util.List;

import y.base.EdgeCursor;
import y.geom.YPoint;

/**
 * After the core layouter (if any), takes every bend out of each edge path where the path goes
 * straight on through it.
 */
public class RemoveColinearBendsStage extends AbstractLayoutStage {
  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    doLayoutCore(graph);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      List path = graph.getPathList(ec.edge());
      boolean changed = false;
      // Walks backward so removing bend i does not shift the bends still to be tested. The first
      // and last points are never removed.
      for (int i = path.size() - 2; i >= 1; i--) {
        YPoint a = (YPoint) path.get(i - 1), b = (YPoint) path.get(i), c = (YPoint) path.get(i + 1);
        // A zero cross product is tested exactly, so bends that are only nearly in line stay. A
        // bend equal to a neighbour is removed.
        if ((b.x - a.x) * (c.y - b.y) == (b.y - a.y) * (c.x - b.x)) {
          path.remove(i);
          changed = true;
        }
      }
      if (changed) {
        graph.setPath(ec.edge(), path);
      }
    }
  }
}
