package layout.hierarchic.incremental;

import y.base.Edge;
import y.base.Node;

/**
 * Gives the layout data of the nodes and edges of the graph being laid out.
 */
public interface LayoutDataProvider {
  NodeData getNodeData(Node node);

  /**
   * The sequencer reads each edge's crossing cost from here.
   */
  EdgeData getEdgeData(Edge edge);
}
