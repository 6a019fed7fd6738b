/*
 * Turns edge labels into routing obstacles and then exposes them per cell. When the router
 * considers edge labels, preparePartition walks each edge that the edge filter does not exclude.
 * For each label it computes the placement from the label model, pads the bounding box by
 * LABEL_MARGIN and registers it with the partition, together with a LabelCostData that holds the
 * label and its crossing cost factor. When a cell is finalized, the label data of its obstacles is
 * gathered into two parallel lists stored on the cell, and unlocking the cell removes both
 * entries. The considerEdgeLabels flag set during preparation gates the collection step.
 */
package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.geom.OrientedRectangle;
import y.geom.YDimension;
import y.geom.YRectangle;
import y.layout.EdgeLabelLayout;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.NodeLayout;

class EdgeLabelGeometry extends GraphPartitionExtensionAdapter {

  /**
   * Padding added on every side of a label's bounding box, so a 10x4 box becomes 16x10.
   */
  private static final double LABEL_MARGIN = 3;

  /**
   * Key of an optional data provider; labels for which it returns true produce no obstacle.
   */
  static final Object IGNORE_LABEL_KEY = "EdgeLabelPartitionExtension.IGNORE_LABEL_DP";
  /**
   * Set by preparePartition and read by onCellFinalized, so preparation must run first for labels
   * to be collected on cells.
   */
  boolean considerEdgeLabels;


  public void preparePartition(final PathSearchConfiguration configuration, final GraphPartition partition) {
    super.preparePartition(configuration, partition);
    EdgeRouter edgeRouter = configuration.getEdgeRouter();
    // Either router option is enough to treat labels as obstacles; with neither, no obstacles are
    // created and cell finalization does nothing.
    considerEdgeLabels = edgeRouter.isConsiderEdgeLabelsEnabled() || edgeRouter.isIntegratedEdgeLabelingEnabled();
    if (!considerEdgeLabels) {
      return;
    }

    LayoutGraph graph = configuration.getGraph();
    // May be null, in which case every label gets a crossing cost factor of 1.
    DataProvider labelCrossingCostFactors = graph.getDataProvider("y.layout.router.polyline.EdgeRouter.LABEL_CROSSING_COST_FACTOR_DPKEY");
    DataProvider ignoreLabel = graph.getDataProvider(IGNORE_LABEL_KEY);

    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if (configuration.getEdgeFilter().isExcluded(edge)) {
        continue; // labels of excluded edges create no obstacles
      }

      EdgeLayout el = graph.getEdgeLayout(edge);
      NodeLayout sourceLayout = graph.getNodeLayout(edge.source());
      NodeLayout targetLayout = graph.getNodeLayout(edge.target());

      EdgeLabelLayout[] labels = graph.getEdgeLabelLayout(edge);
      for (int i = 0; i < labels.length; i++) {
        EdgeLabelLayout label = labels[i];
        if (ignoreLabel != null && ignoreLabel.getBool(label)) {
          continue;
        }

        YRectangle obstacle = createPaddedLabelBounds(label, el, sourceLayout, targetLayout, LABEL_MARGIN);
        Object data = createLabelData(label, labelCrossingCostFactors);

        partition.createObstacle(obstacle, data);
      }
    }
  }

  /**
   * Example with margin 3: a bounding box at (10, 20) of size 40x12 becomes (7, 17) of size 46x18.
   * The result is axis-aligned, so a rotated label is covered by the rectangle that encloses its
   * oriented box.
   */
  static YRectangle createPaddedLabelBounds(EdgeLabelLayout label, EdgeLayout el, NodeLayout sourceLayout, NodeLayout targetLayout, double margin) {
    OrientedRectangle layout = computeLabelPlacement(label, el, sourceLayout, targetLayout);
    YRectangle bounds = layout.getBoundingBox();
    return new YRectangle(bounds.getX() - margin, bounds.getY() - margin, bounds.getWidth() + 2 * margin, bounds.getHeight() + 2 * margin);
  }

  /**
   * Recomputes the placement from the label model, the edge layout and both end node layouts,
   * taking only the size from the label's stored oriented box.
   */
  static OrientedRectangle computeLabelPlacement(EdgeLabelLayout label, EdgeLayout el, NodeLayout sourceLayout, NodeLayout targetLayout) {
    YDimension labelSize = label.getOrientedBox().getSize();
    return label.getLabelModel().getLabelPlacement(labelSize, el, sourceLayout, targetLayout, label.getModelParameter());
  }

  /**
   * The provider is queried with the label object itself as key.
   */
  static LabelCostData createLabelData(Object label, DataProvider labelCrossingCostFactors) {
    double crossingCostFactor = labelCrossingCostFactors != null ? labelCrossingCostFactors.getDouble(label) : 1;
    return new LabelCostData(label, crossingCostFactor);
  }

  public void onCellFinalized(PartitionCell cell) {
    if (!considerEdgeLabels) {
      return;
    }

    // Two parallel lists: entry i of the cost factor list belongs to entry i of the label list.
    List<Object> labelLayouts = new ArrayList<Object>();
    List<Double> labelCostFactors = new ArrayList<Double>();
    for (Iterator<Obstacle> it = getGraphPartition().getObstacles(cell).iterator(); it.hasNext(); ) {
      Obstacle obstacle = it.next();
      // Obstacles registered for other purposes carry other data and are skipped here.
      boolean labelData = obstacle.getData() instanceof LabelCostData;
      if (!labelData) {
        continue;
      }

      LabelCostData data = (LabelCostData) obstacle.getData();
      labelLayouts.add(data.label);
      labelCostFactors.add(new Double(data.crossingCostFactor));
    }
    // Cells without label obstacles get no entries at all, so readers must handle absent data.
    if (labelLayouts.size() > 0) {
      cell.putData(PartitionCellKeys.EDGE_LABEL_LAYOUTS_KEY, labelLayouts);
      cell.putData(PartitionCellKeys.EDGE_LABEL_CROSSING_COST_FACTORS_KEY, labelCostFactors);
    }
  }

  /**
   * Runs even when labels are not considered, clearing whatever onCellFinalized stored.
   */
  public void onCellUnlocked(PartitionCell cell) {
    cell.removeData(PartitionCellKeys.EDGE_LABEL_LAYOUTS_KEY);
    cell.removeData(PartitionCellKeys.EDGE_LABEL_CROSSING_COST_FACTORS_KEY);
  }

  /**
   * Obstacle payload that links an obstacle back to its label and the factor by which crossing it
   * is weighted.
   */
  static class LabelCostData {
    private final Object label;
    private final double crossingCostFactor;

    private LabelCostData(Object label, double crossingCostFactor) {
      this.label = label;
      this.crossingCostFactor = crossingCostFactor;
    }

    Object getLabel() {
      return label;
    }

    /**
     * Returns null when the stored label is not an EdgeLabelLayout.
     */
    EdgeLabelLayout getLabelLayout() {
      return label instanceof EdgeLabelLayout ? (EdgeLabelLayout) label : null;
    }
  }

}
