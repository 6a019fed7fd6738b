package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import y.base.DataProvider;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.layout.LayoutGraph;

/**
 * Collects the buses of a graph.
 */
class BusCollector {
  /**
   * The distinct bus descriptors the graph gives its edges, in edge order; each is mapped to the
   * list of its edges.
   */
  static List collectBuses(LayoutGraph graph, Map edgeLists) {
    List buses = new ArrayList();
    // With no descriptor provider the loop never runs, so the result is empty and edgeLists is
    // left as it was.
    DataProvider descriptors = graph.getDataProvider(EdgeRouter.BUS_DESCRIPTOR_DPKEY);
    for (EdgeCursor ec = graph.edges(); descriptors != null && ec.ok(); ec.next()) {
      BusDescriptor descriptor = (BusDescriptor) descriptors.get(ec.edge());
      if (descriptor != null) {
        EdgeList edges = (EdgeList) edgeLists.get(descriptor);
        // Descriptors compare by id, so edges with different descriptor objects of equal id share
        // one list, and the first one met is the one listed. A descriptor already in edgeLists on
        // entry gets its edges appended but is not listed.
        if (edges == null) {
          edgeLists.put(descriptor, edges = new EdgeList());
          buses.add(descriptor);
        }
        edges.add(ec.edge());
      }
    }
    return buses;
  }
}
