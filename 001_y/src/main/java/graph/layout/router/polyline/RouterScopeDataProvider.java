/*
 * Answers boolean queries according to a numeric scope chosen at construction: one scope accepts
 * everything, one tests an edge's end nodes against endpoint data, one passes the holder to node
 * data, and any other scope throws.
 */
package graph.layout.router.polyline;

import y.base.DataProvider;
import y.base.Edge;
import y.util.DataProviderAdapter;

/**
 * Internal utility DataProvider used for the different scope options of the
 * edge router.
 */
class RouterScopeDataProvider extends DataProviderAdapter {
  private final byte scope;
  private final DataProvider edgeEndpointData;
  private final DataProvider nodeData;


  RouterScopeDataProvider(final byte scope, final DataProvider edgeEndpointData, final DataProvider nodeData) {
    this.scope = scope;
    this.edgeEndpointData = edgeEndpointData;
    this.nodeData = nodeData;
  }

  public boolean getBool(final Object dataHolder) {
    if (this.scope == 0) {
      return true;
    } else if (this.scope == 4) {
      final Edge edge = (Edge) dataHolder;
      // The holder must be an Edge; a null endpoint provider accepts every edge, otherwise either
      // end node being true is enough.
      return (this.edgeEndpointData == null || this.edgeEndpointData.getBool(edge
          .source()) || this.edgeEndpointData.getBool(edge.target()));
    } else if (this.scope == 2) {
      return this.nodeData == null || this.nodeData.getBool(dataHolder);
    } else {
      throw new IllegalStateException("Unknown original router scope: " + this.scope);
    }
  }

}
