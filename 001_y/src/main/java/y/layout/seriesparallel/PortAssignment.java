package y.layout.seriesparallel;

import y.base.Node;
import y.layout.LayoutGraph;

/**
 * Places the ports of the edges at a node: out-edges leave its bottom, in-edges enter its top.
 */
public interface PortAssignment {
  /**
   * Called once for every node before any edge is routed, since routing reads the ports.
   */
  void assignPorts(LayoutGraph graph, Node node);
}
