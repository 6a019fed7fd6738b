/*
 * Turns each node's surrounding distance area into a partition obstacle and records, for each
 * finalized cell, the nodes whose area reaches it without the node being in the cell's node list.
 * preparePartition builds the areas before cells are finalized. onCellFinalized stores the list
 * under NODES_IN_NODE_TO_EDGE_DISTANCE_KEY, and onCellUnlocked removes it again.
 */
package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import y.base.Node;
import y.base.NodeCursor;
import y.geom.YRectangle;
import y.layout.LayoutGraph;
import y.layout.NodeHalo;

class NodeHaloObstacleExtension extends GraphPartitionExtensionAdapter
{
  public void preparePartition(PathSearchConfiguration config, GraphPartition partition)
  {
    super.preparePartition(config, partition);
    LayoutGraph graph = config.getGraph();
    double dist = config.getEdgeRouter().getMinimalNodeToEdgeDistance();
    // When the minimal distance is not positive and no halos exist, no obstacles are made, and
    // finalized cells then get empty lists.
    if ((dist > 0.0D) || (NodeHalo.hasHalos(graph))) {
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        Node node = nc.node();
        // Nodes that isDummyNode marks are skipped and never get a distance area.
        if (!config.getRoutingBundleManager().isDummyNode(node))
        {
          YRectangle bounds = graph.getRectangle(node);
          NodeHalo halo = NodeHalo.getHalo(graph, node);
          // Nodes with zero distance and a zero halo would get an area equal to the node, so they
          // get no obstacle. A 30 x 20 node at (10, 10) with distance 4 and no halo gives (6, 6,
          // 38, 28).
          if ((dist > 0.0D) || (!NodeHalo.ZERO_HALO.equals(halo))) {
            bounds = new YRectangle(bounds.getX() - dist - halo.left, bounds.getY() - dist - halo.top, bounds.getWidth() + 2.0D * dist + halo.left + halo.right, bounds.getHeight() + 2.0D * dist + halo.top + halo.bottom);

            getGraphPartition().createObstacle(bounds, new NodeHaloObstacleExtension.NodeObstacleData(node));
          }
        }
      }
    }
  }

  public void onCellFinalized(PartitionCell cell) {
    List obstacles = getGraphPartition().getObstacles(cell);
    List nodesInCell = getGraphPartition().getNodes(cell);
    ArrayList nodesInEdgeDistance = new ArrayList();
    for (Iterator it = obstacles.iterator(); it.hasNext(); ) {
      Obstacle o = (Obstacle)it.next();
      // Only obstacles made here are counted, and nodes in the cell's own node list are left out.
      if ((o.getData() instanceof NodeHaloObstacleExtension.NodeObstacleData)) {
        Node node = ((NodeHaloObstacleExtension.NodeObstacleData)o.getData()).node;
        if (!nodesInCell.contains(node)) {
          nodesInEdgeDistance.add(node);
        }
      }
    }
    cell.putData(PartitionCellKeys.NODES_IN_NODE_TO_EDGE_DISTANCE_KEY, nodesInEdgeDistance);
  }

  public void onCellUnlocked(PartitionCell cell) {
    cell.removeData(PartitionCellKeys.NODES_IN_NODE_TO_EDGE_DISTANCE_KEY);
  }

  /**
   * Wraps the node so instanceof can tell these obstacles apart from node obstacles, which use the
   * node itself as data, and from label obstacles.
   */
  private static class NodeObstacleData
  {
    private final Node node;

    private NodeObstacleData(Node node)
    {
      this.node = node;
    }
  }
}
