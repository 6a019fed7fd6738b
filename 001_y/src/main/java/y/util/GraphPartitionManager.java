package y.util;

import y.base.DataProvider;
import y.base.Graph;
import y.base.NodeCursor;

/** Hides all nodes but those of one partition, given by a partition id for each node. */
public class GraphPartitionManager extends GraphHider
{
  private final DataProvider partitionId;

  public GraphPartitionManager(Graph graph, DataProvider partitionId) {
    super(graph);
    this.partitionId = partitionId;
  }

  /** Shows the nodes whose id equals the given one and the edges between them; hides the rest. */
  public void displayPartition(Object id) {
    // Starting from everything shown lets one call switch from one partition to another.
    this.unhideAll();
    for (NodeCursor nc = this.getGraph().nodes(); nc.ok(); nc.next()) {
      Object nodeId = this.partitionId.get(nc.node());
      // A null id shows exactly the nodes whose id is null.
      if (id == null ? nodeId != null : !id.equals(nodeId)) {
        this.hide(nc.node());
      }
    }
  }
}
