package y.layout.orthogonal.network;

import java.util.List;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.geom.YPoint;
import y.layout.LabelLayoutData;
import y.layout.LayoutGraph;
import y.layout.PreferredPlacementDescriptor;
import y.layout.orthogonal.edgelabel.EdgeDirectionMap;

/**
 * Puts the edge labels of the label map on their edges after the layout: a label at the source on
 * the first segment, one at the target on the last, the others on the middle of the path, each
 * centred on its point. With label data, an edge sharing its primary's path takes that path.
 */
public class LabelPlacementStage {
  private final EdgeMap labels;
  private EdgeDirectionMap labelData;

  public LabelPlacementStage(EdgeMap labels) {
    this.labels = labels;
  }

  public void setLabelData(EdgeDirectionMap labelData) {
    this.labelData = labelData;
  }

  public void placeLabels(LayoutGraph graph) {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      List list = (List) labels.get(e);
      // Edges without labels are skipped.
      if (list == null || list.isEmpty()) {
        continue;
      }
      // The primary's path is used only when the primary is in the graph; otherwise the edge's
      // own.
      Edge primary = labelData != null && graph.contains(labelData.getPrimary(e)) ? labelData.getPrimary(e) : e;
      List path = graph.getPathList(primary);
      for (int i = 0; i < list.size(); i++) {
        LabelLayoutData label = (LabelLayoutData) list.get(i);
        PreferredPlacementDescriptor ppd = label.getPreferredPlacementDescriptor();
        // On a path of four points a source label takes segment 0, a target label segment 2 and
        // the middle (4 - 2) / 2 = 1; two points give 0 for all. A path needs at least two points.
        int segment = ppd != null && ppd.isAtSource() ? 0 : ppd != null && ppd.isAtTarget() ? path.size() - 2 : (path.size() - 2) / 2;
        YPoint a = (YPoint) path.get(segment), b = (YPoint) path.get(segment + 1);
        // The location is the upper-left corner, so half the label's size is taken off the
        // segment's midpoint.
        label.setLocation((a.x + b.x - label.getWidth()) / 2, (a.y + b.y - label.getHeight()) / 2);
      }
    }
  }
}
