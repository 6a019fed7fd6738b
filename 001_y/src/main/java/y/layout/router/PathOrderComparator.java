/*
 * Orders edges at one node by how their paths leave it, using only the node's end point, the next
 * path point and, for bent paths, the point after that. Straight edges come before bent ones that
 * do not turn back. Among bent edges, those that turn back come first. Ties are broken by how far
 * the second path point lies from the node center, measured along the first segment.
 */
package y.layout.router;

import java.util.Comparator;

import y.base.Edge;
import y.base.Graph;
import y.base.Node;
import y.base.YList;
import y.geom.YPoint;
import y.layout.LayoutGraph;

class PathOrderComparator implements Comparator {

  private static final double EPSILON = 0.0000001;

  LayoutGraph graph;
  Node node;

  public PathOrderComparator(LayoutGraph graph, Node node) {
    this.graph = graph;
    this.node = node;
  }

  public int compare(Object o1, Object o2) {
    int controlFlag = OrthogonalEdgeRouter.controlFlag;
    Edge e1 = (Edge) o1;
    Edge e2 = (Edge) o2;

    // A self-loop at node is read from its source end.
    boolean firstSide1 = (node == e1.source());
    boolean firstSide2 = (node == e2.source());

    // Each path needs at least two points; a path with exactly two has no bends and counts as
    // straight.
    YList path1 = graph.getPathList(e1);
    int ns1 = path1.size();
    boolean direct1 = (ns1 == 2);
    int index1 = (firstSide1 ? 0 : ns1 - 1);
    YPoint sp1 = (YPoint) path1.elementAt(index1);
    YPoint pp1 = (YPoint) path1.elementAt(index1 + (firstSide1 ? 1 : -1));
    // The flag named horizontal is true when the first segment spans more in y than in x; in that
    // case straight edges are compared by x and distances are measured in y.
    boolean horizontal1 = isHorizontal(sp1, pp1);
    boolean backward1 = false;
    if (!direct1) {
      backward1 = isPointBackward(sp1, pp1, (YPoint) path1.elementAt(index1 + (firstSide1 ? 1 : -1) + (firstSide1 ? 1 : -1)));
    }

    YList path2 = graph.getPathList(e2);
    int ns2 = path2.size();
    boolean direct2 = (ns2 == 2);
    int index2 = (firstSide2 ? 0 : ns2 - 1);
    YPoint sp2 = (YPoint) path2.elementAt(index2);
    YPoint pp2 = (YPoint) path2.elementAt(index2 + (firstSide2 ? 1 : -1));
    boolean horizontal2 = isHorizontal(sp2, pp2);
    boolean backward2 = false;
    if (!direct2) {
      backward2 = isPointBackward(sp2, pp2, (YPoint) path2.elementAt(index2 + (firstSide2 ? 1 : -1) + (firstSide2 ? 1 : -1)));
    }

    // Straight edges of different orientation compare as equal. Two steep ones whose end points
    // sit at x 10 and x 40 put the one at 10 first.
    if (direct1 && direct2) {
      if (horizontal1 != horizontal2) {
        return 0;
      }
      double ip1 = (horizontal1 ? sp1.x : sp1.y);
      double ip2 = (horizontal2 ? sp2.x : sp2.y);

      if (ip1 < ip2) {
        return -1;
      } else if (ip1 > ip2) {
        return 1;
      } else {
        return 0;
      }
    } else {
      // A straight edge precedes a bent edge that does not turn back and follows one that does.
      if (direct1) {
        if (!backward2) {
          return -1;
        }
        return 1;
      } else if (direct2) {
        if (!backward1) {
          return 1;
        }
        return -1;
      }
    }

    if (backward1 && !backward2) {
      return -1;
    } else if (!backward1 && backward2) {
      return 1;
    }

    double d1 = distanceToNodeCenter(pp1, horizontal1);
    double d2 = distanceToNodeCenter(pp2, horizontal2);

    // When both edges turn back, the nearer second point comes first; when neither does, the
    // farther one does. For example, d1 of 30 and d2 of 20 gives -1 for two forward edges.
    if (backward1) {
      if (d1 < d2) {
        return -1;
      } else if (d1 > d2) {
        return 1;
      }
      return 0;
    } else {
      if (d2 < d1) {
        return -1;
      } else if (d2 > d1) {
        return 1;
      }
    }

    if (controlFlag != 0) {
      Graph.stateFlag = !Graph.stateFlag;
    }

    return 0;
  }

  private final double distanceToNodeCenter(YPoint pp, boolean horizontal) {
    if (horizontal) {
      return Math.abs(pp.y - graph.getCenterY(node));
    } else {
      return Math.abs(pp.x - graph.getCenterX(node));
    }
  }

  /**
   * A path turns back when its third point lies at a smaller or equal coordinate than the second:
   * smaller x after a steep segment, smaller y after a flat one.
   */
  private final boolean isPointBackward(YPoint sp, YPoint pp, YPoint p2) {
    if (Math.abs(sp.x - pp.x) < Math.abs(sp.y - pp.y)) {
      return (p2.x <= pp.x);
    } else {
      return (p2.y <= pp.y);
    }
  }

  private final boolean isHorizontal(YPoint p1, YPoint p2) {
    if (Math.abs(p1.x - p2.x) < Math.abs(p1.y - p2.y)) {
      return true;
    } else {
      return false;
    }
  }
}
