package y.layout.tree;

import java.util.Comparator;

import y.base.Edge;
import y.layout.LayoutGraph;

/**
 * Orders out-edges by the x coordinate of their targets' centres, left to right.
 */
class XCoordComparator implements Comparator
{
  public int compare(Object o1, Object o2)
  {
    Edge e1 = (Edge) o1;
    Edge e2 = (Edge) o2;
    // Both targets are read through the first edge's graph, which must be a LayoutGraph or the
    // cast throws ClassCastException.
    LayoutGraph g = (LayoutGraph) e1.getGraph();
    return Double.compare(g.getCenterX(e1.target()), g.getCenterX(e2.target()));
  }
}
