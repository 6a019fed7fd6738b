package y.layout.orthogonal;

import y.base.DataProvider;
import y.base.NodeCursor;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.OrientationLayouter;
import y.layout.orthogonal.partition.PartitionLayouter;
import y.util.DataProviders;

/**
 * Orthogonal layout, run by the partition layout on a grid of {@link #setGrid} units (more where
 * a node is larger than 30 units, so that no two nodes overlap): the
 * orthogonal planarizer embeds the graph (crossings become nodes), nodes of more than four edges
 * are split into rings of nodes, the bend router gives the embedding its shape of fewest bends, the
 * bend layouter cuts the faces into rectangles and compacts them. Self loops leave and enter the
 * side of their node where the fewest edges leave.
 */
public class OrthogonalLayouter extends CanonicMultiStageLayouter {
  public static final Object EDGE_CROSSING_COST_DPKEY = "y.layout.orthogonal.OrthogonalLayouter.EDGE_CROSSING_COST_DPKEY";
  /** Edges (true) whose direction counts when substructures are sought. */
  public static final Object EDGE_DIRECTEDNESS_DPKEY = "y.layout.orthogonal.OrthogonalLayouter.EDGE_DIRECTEDNESS_DPKEY";
  public static final Object EDGE_BEND_COST_DPKEY = "y.layout.orthogonal.OrthogonalLayouter.EDGE_BEND_COST_DPKEY";

  /** The key under which the partition layout finds (and puts back) the orientation layouter. */
  private static final Object PARTITION_ORIENTATION_DPKEY = "PARTITION_ORIENTATION_DPKEY";
  /**
   * The default grid is 40 units.
   */
  private int grid = 40;

  public void setGrid(int grid) {
    this.grid = grid;
  }

  protected boolean canLayoutCore(LayoutGraph graph) {
    return true;
  }

  protected void doLayoutCore(LayoutGraph graph) {
    PartitionLayouter layouter = new PartitionLayouter(new OrientationLayouter(OrientationLayouter.TOP_TO_BOTTOM));
    // a grid cell holds the largest node with the room the grid leaves around a 30-unit node
    double largest = 30;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      largest = Math.max(largest, Math.max(graph.getWidth(nc.node()), graph.getHeight(nc.node())));
    }
    // Example: a largest node of 50 gives 40 + 50 - 30 = 60. Nodes no larger than 30 keep the grid
    // as set. The spacing is never below 1.
    layouter.setGridSpacing(Math.max(grid + (int) Math.ceil(largest) - 30, 1));
    // the partition layout puts back the orientation layouter registered before it
    DataProvider former = graph.getDataProvider(PARTITION_ORIENTATION_DPKEY);
    if (former == null) {
      graph.addDataProvider(PARTITION_ORIENTATION_DPKEY, DataProviders.createConstantDataProvider(null));
    }
    layouter.doLayout(graph);
    if (former == null) {
      graph.removeDataProvider(PARTITION_ORIENTATION_DPKEY);
    }
  }
}
