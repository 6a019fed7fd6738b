package y.layout.tree;

import y.base.Node;
import y.layout.LayoutGraph;

/**
 * Sets the ports of the edges at a node of a {@link GenericTreeLayouter}.
 */
public interface PortAssignment
{
  /**
   * Sets the ports of the edges at node; graph holds their layout.
   */
  void assignPorts(LayoutGraph graph, Node node);
}
