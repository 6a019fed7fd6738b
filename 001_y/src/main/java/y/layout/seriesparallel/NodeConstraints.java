package y.layout.seriesparallel;

import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeMap;
import y.geom.YRectangle;
import y.layout.LayoutGraph;
import y.layout.NodeHalo;
import y.layout.NodeLabelLayout;

/**
 * Widens the layout of a node by what must stay clear around it: its labels and its halo. The
 * widened box is kept in the node map.
 */
class NodeConstraints {
  private final Node node;
  private final LayoutGraph graph;
  private final NodeMap nodeInfo;

  NodeConstraints(Node node, LayoutGraph graph, NodeMap nodeInfo, EdgeMap edgeInfo) {
    this.node = node;
    this.graph = graph;
    this.nodeInfo = nodeInfo;
  }

  /**
   * Adds each label box to the context bounds, then stores those bounds as the node's box. A null
   * label array adds nothing, but the bounds are still stored.
   */
  void applyLabels(LayoutContext ctx) {
    NodeLabelLayout[] labels = graph.getNodeLabelLayout(node);
    for (int i = 0; labels != null && i < labels.length; i++) {
      YRectangle box = labels[i].getBox();
      ctx.addBounds(box.getX(), box.getY(), box.getWidth(), box.getHeight());
    }
    nodeInfo.set(node, ctx.getLayoutBounds());
  }

  /**
   * Overwrites the stored box with the context's current bounds, so labels count as well only if
   * this same context already went through applyLabels.
   */
  void applyHalos(LayoutContext ctx) {
    YRectangle box = NodeHalo.getHaloBox(graph, node);
    ctx.addBounds(box.getX(), box.getY(), box.getWidth(), box.getHeight());
    nodeInfo.set(node, ctx.getLayoutBounds());
  }
}
