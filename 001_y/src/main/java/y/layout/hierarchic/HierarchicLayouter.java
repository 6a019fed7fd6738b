package y.layout.hierarchic;

import y.base.DataProvider;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.util.Maps;

/**
 * The hierarchic layouter of this package, with the map of dummy-node types its helpers keep on
 * the graph.
 */
public class HierarchicLayouter extends layout.hierarchic.incremental.HierarchicLayouter {
  /** Graph nodes to their dummy type; real nodes have none. */
  public static final Object DUMMY_TYPE_DPKEY = "y.layout.hierarchic.HierarchicLayouter.DUMMY_TYPE_DPKEY";
  /** The dummy type of a bend node of a split edge. */
  static final Object BEND_DUMMY_TYPE = "bend";

  /** The dummy-type map of the graph, registered on first use. */
  static NodeMap getDummyTypeMap(LayoutGraph graph) {
    DataProvider dp = graph.getDataProvider(DUMMY_TYPE_DPKEY);
    // Only a NodeMap under the key is reused. When the key holds nothing or another kind of
    // provider, a new hashed map is registered in its place.
    if (dp instanceof NodeMap) {
      return (NodeMap) dp;
    }
    NodeMap types = Maps.createHashedNodeMap();
    graph.addDataProvider(DUMMY_TYPE_DPKEY, types);
    return types;
  }
}
