package layout.hierarchic.incremental;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import y.base.DataProvider;
import y.base.Graph;
import y.base.Node;
import y.layout.EdgeLabelOrientationSupport;
import y.layout.LabelLayoutData;

/**
 * The label index of a graph: the edge-label segments and labels placed at each node.
 */
class GraphIndexer {
  /** Graph to the orientation support its edge labels share. */
  static final Object ORIENTATION_SUPPORT_DPKEY = "layout.hierarchic.incremental.GraphIndexer.ORIENTATION_SUPPORT_DPKEY";

  private final Map segments = new HashMap();
  private final Map labels = new HashMap();

  static GraphIndexer index(Graph graph) {
    return new GraphIndexer();
  }

  /** The orientation support registered on the graph, else a new one. */
  static EdgeLabelOrientationSupport getOrientationSupport(Graph graph) {
    DataProvider dp = graph.getDataProvider(ORIENTATION_SUPPORT_DPKEY);
    return dp != null && dp.get(graph) != null ? (EdgeLabelOrientationSupport) dp.get(graph) : new EdgeLabelOrientationSupport();
  }

  /** The distance the label keeps from its edge. */
  static double getLabelDistance(LabelLayoutData label) {
    return label.getPreferredPlacementDescriptor().getDistanceToEdge();
  }

  void register(Node node, EdgeLabelPlacement segment) {
    listOf(segments, node).add(segment);
  }

  void register(Node node, LabelPlacement label) {
    listOf(labels, node).add(label);
  }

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
