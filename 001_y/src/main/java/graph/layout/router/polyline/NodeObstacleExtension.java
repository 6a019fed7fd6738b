/*
 * Makes every node an obstacle in the graph partition, with the node itself as obstacle data. It
 * puts the nodes the partition reports for each finalized cell under NODES_KEY and removes them
 * when the cell is unlocked.
 */
package graph.layout.router.polyline;

import y.base.Node;
import y.base.NodeCursor;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.LayoutGraph;

class NodeObstacleExtension extends GraphPartitionExtensionAdapter
{
  public void preparePartition(PathSearchConfiguration config, 
    GraphPartition partition)
  {
    super.preparePartition(config, partition);
    LayoutGraph graph = config.getGraph();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      // The rectangle is centred on the node's centre with the size from getNodeSize. A subclass
      // overriding that method changes the obstacle's size but keeps it centred.
      YDimension dim = getNodeSize(graph, node);
      YPoint center = graph.getCenter(node);
      double x = center.getX() - dim.width * 0.5D;
      double y = center.getY() - dim.height * 0.5D;
      YRectangle bounds = new YRectangle(x, y, dim.width, dim.height);
      getGraphPartition().createObstacle(bounds, node);
    }
  }

  public void onCellFinalized(PartitionCell cell)
  {
    cell.putData(PartitionCellKeys.NODES_KEY, 
      getGraphPartition().getNodes(cell));
  }

  public void onCellUnlocked(PartitionCell cell) {
    cell.removeData(PartitionCellKeys.NODES_KEY);
  }

  protected YDimension getNodeSize(LayoutGraph graph, Node node) {
    return graph.getSize(node);
  }
}
