/*
 * Turns the graph's labels into LabelLayoutData arrays for the core layouter and brings edge label
 * results back afterwards. Each node's and edge's array goes into a temporary map, published under
 * the LabelLayoutKeys keys while the core runs. After the core finishes, each edge label's box
 * from its array is turned into a model parameter by the label's own edge model. Node label data
 * is not written back.
 */
package y.layout;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.geom.OrientedRectangle;
import y.geom.YPoint;

/**
 * A stage that hands the graph's labels to its core as {@link LabelLayoutData} at the keys of
 * {@link LabelLayoutKeys}, and writes the edge labels' new boxes back to their models.
 */
public class LabelLayoutTranslator extends AbstractLayoutStage {
  private boolean translateEdgeLabels = true;
  private boolean writeBackEdgeLabels = true;
  private boolean translateNodeLabels = true;
  private boolean resettingEdgeLabelOrientation = true;
  private boolean autoFlipping = true;

  public void setTranslateEdgeLabelsEnabled(boolean enabled) {
    translateEdgeLabels = enabled;
  }

  public void setWriteBackEdgeLabelsEnabled(boolean enabled) {
    writeBackEdgeLabels = enabled;
  }

  public void setTranslateNodeLabelsEnabled(boolean enabled) {
    translateNodeLabels = enabled;
  }

  /** Whether edge label boxes are turned upright (up vector (0,-1)) before the core runs. */
  public void setResettingEdgeLabelOrientation(boolean enabled) {
    resettingEdgeLabelOrientation = enabled;
  }

  /** Whether edge label boxes upside down are turned over after the core ran. */
  public void setAutoFlippingEnabled(boolean enabled) {
    autoFlipping = enabled;
  }

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    NodeMap nodeLabels = graph.createNodeMap();
    EdgeMap edgeLabels = graph.createEdgeMap();
    if (translateNodeLabels) {
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        NodeLabelLayout[] labels = graph.getLabelLayout(nc.node());
        LabelLayoutData[] data = new LabelLayoutData[labels.length];
        for (int i = 0; i < labels.length; i++) {
          // The box is copied, so changes the core makes to it stay off the label until
          // write-back. Node data carries no placement descriptor.
          data[i] = new LabelLayoutData(new OrientedRectangle(labels[i].getOrientedBox()), null);
        }
        nodeLabels.set(nc.node(), data);
      }
    }
    if (translateEdgeLabels) {
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        EdgeLabelLayout[] labels = graph.getLabelLayout(ec.edge());
        LabelLayoutData[] data = new LabelLayoutData[labels.length];
        for (int i = 0; i < labels.length; i++) {
          OrientedRectangle box = new OrientedRectangle(labels[i].getOrientedBox());
          if (resettingEdgeLabelOrientation) {
            // Sets the up vector (0,-1), which makes the box upright, and keeps its centre.
            turn(box, 0, -1);
          }
          data[i] = new LabelLayoutData(box, labels[i].getPreferredPlacementDescriptor());
        }
        edgeLabels.set(ec.edge(), data);
      }
    }
    // Both maps are published even when a kind is switched off; they then hold no arrays.
    graph.addDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY, nodeLabels);
    graph.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY, edgeLabels);
    try {
      doLayoutCore(graph);
      // Write-back needs translation on, since only then were edge arrays filled.
      if (translateEdgeLabels && writeBackEdgeLabels) {
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          EdgeLabelLayout[] labels = graph.getLabelLayout(e);
          LabelLayoutData[] data = (LabelLayoutData[]) edgeLabels.get(e);
          // The null check skips an edge whose map entry holds no array.
          for (int i = 0; data != null && i < labels.length; i++) {
            OrientedRectangle box = data[i].getBounds();
            // A positive up y means the box points downward. Negating both parts turns it half
            // round about its centre: an up vector of (0,1) becomes (0,-1).
            if (autoFlipping && box.getUpY() > 0) {
              turn(box, -box.getUpX(), -box.getUpY());
            }
            // The model picks the parameter that comes nearest the box, given the edge's route and
            // the boxes of its source and target nodes.
            labels[i].setModelParameter(labels[i].getLabelModel().createModelParameter(box, graph.getLayout(e),
                graph.getLayout(e.source()), graph.getLayout(e.target())));
          }
        }
      }
    } finally {
      // Runs even if the core throws, so the keys never stay bound and the maps are always
      // disposed.
      graph.removeDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY);
      graph.removeDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
      graph.disposeNodeMap(nodeLabels);
      graph.disposeEdgeMap(edgeLabels);
    }
  }

  /** Turns a box to a new up vector about its centre. */
  private static void turn(OrientedRectangle box, double upX, double upY) {
    // The centre is saved and set again after the up vector changes, so the turn pivots about the
    // centre.
    YPoint center = box.getCenter();
    box.setUpVector(upX, upY);
    box.setCenter(center);
  }
}
