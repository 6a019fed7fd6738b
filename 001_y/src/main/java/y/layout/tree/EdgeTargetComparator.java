/*
 * Orders edges by their targets' vertical centers, higher targets after lower ones, using (c2 -
 * c1) * 100 cut to an int, so centers closer than 0.01 compare equal.
 */
package y.layout.tree;

import java.util.Comparator;

import y.base.Edge;
import y.base.Node;
import y.layout.LayoutGraph;
import y.util.Comparators;

class EdgeTargetComparator implements Comparator, Comparators.PartialOrder {
  public int compare(Object o1, Object o2) {
    Edge edge1 = (Edge)o1;
    Edge edge2 = (Edge)o2;
    Node t1 = edge1.target();
    Node t2 = edge2.target();

    LayoutGraph g = (LayoutGraph)t1.getGraph();
    
    final double c1 = g.getCenterY(t1);
    final double c2 = g.getCenterY(t2);
    final double delta = (c2 - c1 ) * 100;
    
    return (int) delta;
  }
}
