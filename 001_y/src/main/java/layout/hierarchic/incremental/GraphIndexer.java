package layout.hierarchic.incremental;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.layout.EdgeLabelOrientationSupport;
import y.layout.LabelLayoutData;
import y.layout.LabelLayoutKeys;
import y.layout.LayoutGraph;
import y.layout.PortConstraintKeys;
import y.layout.PreferredPlacementDescriptor;
import y.util.DataProviderAdapter;

/**
 * The label index of a graph: the edge-label segments and labels placed at each node, the labels
 * of the nodes, which nodes have edges in port groups, and the margin, label spacing and default
 * distance the label placement keeps.
 */
class GraphIndexer {
  /** Graph to the orientation support its edge labels share. */
  static final Object ORIENTATION_SUPPORT_DPKEY = "layout.hierarchic.incremental.GraphIndexer.ORIENTATION_SUPPORT_DPKEY";

  /**
   * Maps a node to the edge-label segments registered at it. A node with none has no entry, so
   * getSegments gives null for it.
   */
  private final Map segments = new HashMap();
  private final Map labels = new HashMap();
  private final Map clusterLabels = new HashMap();
  private final Graph graph;
  /**
   * Margin, label spacing and default distance are all fixed at 10.
   */
  private final double margin = 10;
  private final double labelSpacing = 10;
  private final double defaultDistance = 10;

  private GraphIndexer(Graph graph) {
    this.graph = graph;
  }

  static GraphIndexer index(Graph graph) {
    return new GraphIndexer(graph);
  }

  double getMargin() {
    return margin;
  }

  double getLabelSpacing() {
    return labelSpacing;
  }

  double getDefaultDistance() {
    return defaultDistance;
  }

  /** Gives the node the labels its next label cluster holds (the end labels of one of its edges). */
  void setClusterLabels(Node node, ArrayList list) {
    clusterLabels.put(node, list);
  }

  /**
   * Node to the list of its labels: those set by {@link #setClusterLabels}, else its own (from
   * {@link LabelLayoutKeys#NODE_LABEL_LAYOUT_KEY}); null without labels.
   */
  DataProvider getLabelsProvider() {
    final DataProvider nodeLabels = graph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY);
    return new DataProviderAdapter() {
      public Object get(Object node) {
        // Cluster labels take the place of the node's own labels while they are set; setting null
        // falls back to the node's own.
        if (clusterLabels.get(node) != null) {
          return clusterLabels.get(node);
        }
        Object[] list = nodeLabels == null ? null : (Object[]) nodeLabels.get(node);
        // A fresh list on each call, so a caller may change it without touching the node's label
        // array.
        return list == null ? null : new ArrayList(Arrays.asList(list));
      }
    };
  }

  /** Node to Boolean.TRUE where one of its edges belongs to a port group at the node. */
  DataProvider getPortGroupProvider() {
    final DataProvider sourceGroups = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY);
    final DataProvider targetGroups = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_GROUP_ID_DPKEY);
    return new DataProviderAdapter() {
      public Object get(Object node) {
        for (EdgeCursor ec = ((Node) node).edges(); ec.ok(); ec.next()) {
          // The edge's own end at the node decides which group provider counts. A self-loop is
          // checked at its source end only.
          DataProvider groups = ec.edge().source() == node ? sourceGroups : targetGroups;
          // Either provider may be missing; an end of that kind then never counts.
          if (groups != null && groups.get(ec.edge()) != null) {
            return Boolean.TRUE;
          }
        }
        // Gives null, not FALSE, for a node without grouped ends.
        return null;
      }
    };
  }

  /** Turns a label placed by the clusters back to its own orientation. */
  void applyOrientation(LayoutGraph graph, LabelLayoutData label) {
    getEdgeLabelSupport(graph).postProcessLabel(graph, label);
  }

  /** {@link #getOrientationSupport} under the name the label clusters use. */
  static EdgeLabelOrientationSupport getEdgeLabelSupport(LayoutGraph graph) {
    return getOrientationSupport(graph);
  }

  /**
   * Left and right of the edge's flow change places for an edge the layout runs reversed, so a
   * side given relative to the flow is mirrored.
   */
  static void adjustPlacement(PreferredPlacementDescriptor ppd, Edge edge, LayoutDataProvider ldp) {
    byte side = ppd.getSideOfEdge();
    // Only a reversed edge with a side relative to the flow changes; a null edge leaves the
    // descriptor as it is.
    if (edge != null && ldp.getEdgeData(edge).isReversed() && ppd.isSideRelativeToEdgeFlow()) {
      // Swaps bits 64 and 128 and keeps the rest: 64 becomes 128 and 128 becomes 64, while a side
      // with both bits or neither stays as it was.
      ppd.setSideOfEdge((byte) ((side & ~(64 | 128)) | ((side & 64) != 0 ? 128 : 0) | ((side & 128) != 0 ? 64 : 0)));
    }
  }

  /** The orientation support registered on the graph, else a new one. */
  static EdgeLabelOrientationSupport getOrientationSupport(Graph graph) {
    DataProvider dp = graph.getDataProvider(ORIENTATION_SUPPORT_DPKEY);
    // Without a registered support, each call gives a new instance, so state set on one is not
    // seen by the next.
    return dp != null && dp.get(graph) != null ? (EdgeLabelOrientationSupport) dp.get(graph) : new EdgeLabelOrientationSupport();
  }

  /** The distance the label keeps from its edge. */
  static double getLabelDistance(LabelLayoutData label) {
    return label.getPreferredPlacementDescriptor().getDistanceToEdge();
  }

  void register(Node node, EdgeLabelPlacement segment) {
    listOf(segments, node).add(segment);
  }

  /**
   * Creates the node's list on first use, so register never adds to null.
   */
  private static ArrayList listOf(Map map, Node node) {
    ArrayList list = (ArrayList) map.get(node);
    if (list == null) {
      map.put(node, list = new ArrayList());
    }
    return list;
  }

  ArrayList getSegments(Node node) {
    return (ArrayList) segments.get(node);
  }

  ArrayList getLabels(Node node) {
    return (ArrayList) labels.get(node);
  }

  /** Forgets the entries of nodes the graph no longer holds (the removed dummy nodes). */
  void postProcess(Graph graph) {
    // Removes through the iterator; removing from the map directly while iterating its key set
    // would fail.
    for (Iterator it = segments.keySet().iterator(); it.hasNext(); ) {
      if (!graph.contains((Node) it.next())) {
        it.remove();
      }
    }
    for (Iterator it = labels.keySet().iterator(); it.hasNext(); ) {
      if (!graph.contains((Node) it.next())) {
        it.remove();
      }
    }
  }
}
