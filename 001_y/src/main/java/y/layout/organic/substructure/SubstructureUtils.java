package y.layout.organic.substructure;

import java.util.Iterator;

import y.base.DataProvider;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YPoint;
import y.geom.YVector;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.organic.SmartOrganicLayouter;
import y.util.Maps;

/**
 * Lengths, vectors and providers shared by the substructure layouts.
 */
class SubstructureUtils {

  private SubstructureUtils() {}

  /** The distance the substructure layouts keep between nodes. */
  static double getBaseLength(SmartOrganicLayouter layouter) {
    return layouter.getMinimalNodeDistance();
  }

  /**
   * The largest node diameter among the nodes (useMax) or their mean diameter, plus the minimal
   * node distance.
   */
  static double getNodeLength(SmartOrganicLayouter layouter, LayoutGraph graph, NodeList nodes, boolean useMax) {
    double max = 0;
    double sum = 0;
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      double d = getNodeDiameter(graph, nc.node());
      max = Math.max(max, d);
      sum += d;
    }
    // An empty list gives length 0 rather than dividing by zero, so only the distance is returned.
    // For diameters 50 and 30 with distance 10: max gives 60, mean gives 50.
    double length = useMax || nodes.isEmpty() ? max : sum / nodes.size();
    return length + layouter.getMinimalNodeDistance();
  }

  static double getNodeDiameter(LayoutGraph graph, Node node) {
    return SubstructureMetrics.getNodeDiameter(graph, node);
  }

  static double getNodeRadius(LayoutGraph graph, Node node) {
    // Half the diagonal: the radius of the circle that holds the whole box.
    return getNodeDiameter(graph, node) * 0.5;
  }

  /** The larger side of the node's box. */
  static double getNodeExtent(LayoutGraph graph, Node node) {
    return Math.max(graph.getWidth(node), graph.getHeight(node));
  }

  static double getWidth(LayoutGraph graph, Node node) {
    return graph.getWidth(node);
  }

  /** The mean of the node centers. */
  static YPoint getCenter(NodeCursor nodes, LayoutGraph graph) {
    double x = 0;
    double y = 0;
    int count = 0;
    // toFirst rewinds the cursor, so one already moved still counts all its nodes. The cursor is
    // left past its end.
    for (nodes.toFirst(); nodes.ok(); nodes.next(), count++) {
      x += graph.getCenterX(nodes.node());
      y += graph.getCenterY(nodes.node());
    }
    // With no nodes the result is the origin.
    return count == 0 ? new YPoint(0, 0) : new YPoint(x / count, y / count);
  }

  /** The vector from 'to' to 'from'. */
  static YVector vectorBetween(YPoint from, YPoint to) {
    return new YVector(to, from);
  }

  static YVector toVector(YPoint p) {
    return new YVector(p);
  }

  /**
   * Maps each node of the root's child groups to the index of its group; null when the root has
   * no groups.
   */
  static DataProvider getProvider(Substructure2 root) {
    // Returns null, not an empty map, when there are no groups.
    if (root.children.isEmpty()) {
      return null;
    }
    NodeMap groupIndex = Maps.createHashedNodeMap();
    int index = 0;
    // Indices start at 0, unlike the ranks in NodeRankComparator. A node in two groups keeps the
    // later index.
    for (Iterator it = root.children.iterator(); it.hasNext(); index++) {
      for (NodeCursor nc = ((NodeGroup) it.next()).getNodes(); nc.ok(); nc.next()) {
        groupIndex.setInt(nc.node(), index);
      }
    }
    return groupIndex;
  }

  /** The node types of the root's graph, or null. */
  static DataProvider getSecondaryProvider(Substructure2 root) {
    return root.graph.getDataProvider(Layouter.NODE_TYPE_DPKEY);
  }

  /** An organic layouter with the layouter's distances and no substructures of its own. */
  static Layouter getCoreLayouter(SmartOrganicLayouter layouter) {
    // This is a new layouter, so only these two distances carry over. Every other setting keeps
    // its default.
    SmartOrganicLayouter core = new SmartOrganicLayouter();
    core.setPreferredEdgeLength(layouter.getPreferredEdgeLength());
    core.setMinimalNodeDistance(layouter.getMinimalNodeDistance());
    return core;
  }
}
