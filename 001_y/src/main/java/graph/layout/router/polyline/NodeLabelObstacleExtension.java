/*
 * Makes each node label a partition obstacle and attaches to every finalized cell the labels whose
 * obstacles the partition reports for it, with their crossing cost factors. preparePartition
 * records whether node labels are considered at all, and onCellFinalized relies on that flag, so
 * preparePartition has to run first. onCellUnlocked removes both attached lists again.
 */
package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import y.base.DataProvider;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.YDimension;
import y.geom.YRectangle;
import y.layout.LabelLayoutKeys;
import y.layout.LayoutGraph;
import y.layout.NodeLabelLayout;
import y.layout.NodeLayout;

class NodeLabelObstacleExtension extends GraphPartitionExtensionAdapter
{
  private static final double LABEL_MARGIN = 3.0D;
  /**
   * Set by preparePartition; while it is false, no label obstacles exist and onCellFinalized
   * attaches nothing.
   */
  boolean considerLabels;

  public void preparePartition(PathSearchConfiguration config, GraphPartition partition)
  {
    super.preparePartition(config, partition);
    considerLabels = config.getEdgeRouter().isConsiderNodeLabelsEnabled();
    if (!considerLabels) {
      return;
    }
    DataProvider crossingCostFactors = config.getGraph().getDataProvider("y.layout.router.polyline.EdgeRouter.LABEL_CROSSING_COST_FACTOR_DPKEY");
    boolean avoidOnlyOverlaps = config.getEdgeRouter().isIgnoreInnerNodeLabelsEnabled();
    LayoutGraph graph = config.getGraph();
    DataProvider ignoreLabels = graph.getDataProvider(LabelLayoutKeys.IGNORE_LABEL_KEY);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      NodeLayout nl = graph.getNodeLayout(n);
      NodeLabelLayout[] labels = graph.getNodeLabelLayout(n);
      for (int i = 0; i < labels.length; i++) {
        NodeLabelLayout label = labels[i];
        // Labels flagged through IGNORE_LABEL_KEY never become obstacles.
        if ((ignoreLabels != null) && (ignoreLabels.getBool(label)))
          continue;
        YRectangle lbox = getLabelBox(label, nl);
        // labels lying completely inside their node are skipped if inner labels are ignored
        if ((avoidOnlyOverlaps) && 
          (nl.getX() <= lbox.x) && 
          (nl.getX() + nl.getWidth() >= lbox.getX() + lbox.getWidth()) && 
          (nl.getY() <= lbox.getY()) && 
          (nl.getY() + nl.getHeight() >= lbox.getY() + lbox.getHeight()))
        {
          continue;
        }
        // The obstacle is the label box grown by LABEL_MARGIN, 3, on each side, so a box (10, 20,
        // 30, 12) becomes (7, 17, 36, 18).
        lbox = expandRectangle(lbox);
        // Without the crossing cost data provider, every label uses a factor of 1.0.
        double crossingCostFactor = crossingCostFactors != null ? crossingCostFactors.getDouble(label) : 1.0D;
        partition.createObstacle(lbox, new LabelObstacleData(label, crossingCostFactor));
      }
    }
  }

  /**
   * Asks the label model where a label of this oriented size goes for the given node layout, and
   * returns the bounding box of that placement.
   */
  static YRectangle getLabelBox(NodeLabelLayout label, NodeLayout nl) {
    YDimension size = label.getOrientedBox().getSize();
    return label.getLabelModel().getLabelPlacement(size, nl, label.getModelParameter()).getBoundingBox();
  }

  private static YRectangle expandRectangle(YRectangle r) {
    return new YRectangle(r.getX() - 3.0D, r.getY() - 3.0D, r.getWidth() + 6.0D, r.getHeight() + 6.0D);
  }

  public void onCellFinalized(PartitionCell cell) {
    if (considerLabels) {
      // The two lists run in parallel: the factor at index i belongs to the label at index i.
      List nodeLabelLayouts = new ArrayList();
      List nodeLabelCrossingCostFactors = new ArrayList();
      for (Iterator it = getGraphPartition().getObstacles(cell).iterator(); it.hasNext(); ) {
        Obstacle o = (Obstacle)it.next();
        if ((o.getData() instanceof NodeLabelObstacleExtension.LabelObstacleData)) {
          NodeLabelObstacleExtension.LabelObstacleData labelObstacleData = 
            (NodeLabelObstacleExtension.LabelObstacleData)o.getData();
          nodeLabelLayouts.add(labelObstacleData.getLayout());
          nodeLabelCrossingCostFactors.add(new Double(labelObstacleData.crossingCostFactor));
        }
      }
      // Cells without label obstacles get no entries at all, so readers must expect both keys to
      // be absent.
      if (nodeLabelLayouts.size() > 0) {
        cell.putData(PartitionCellKeys.NODE_LABEL_LAYOUTS_KEY, nodeLabelLayouts);
        cell.putData(PartitionCellKeys.NODE_LABEL_CROSSING_COST_FACTORS_KEY, nodeLabelCrossingCostFactors);
      }
    }
  }

  public void onCellUnlocked(PartitionCell cell) {
    cell.removeData(PartitionCellKeys.NODE_LABEL_LAYOUTS_KEY);
    cell.removeData(PartitionCellKeys.NODE_LABEL_CROSSING_COST_FACTORS_KEY);
  }

  /**
   * Pairs a label with its crossing cost factor as obstacle data, so onCellFinalized can pick
   * label obstacles out by instanceof.
   */
  static class LabelObstacleData
  {
    private final NodeLabelLayout layout;
    private final double crossingCostFactor;

    private LabelObstacleData(NodeLabelLayout layout, double crossingCostFactor)
    {
      this.layout = layout;
      this.crossingCostFactor = crossingCostFactor;
    }

    NodeLabelLayout getLayout() {
      return layout;
    }
  }
}
