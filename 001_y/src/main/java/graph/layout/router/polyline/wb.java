package graph.layout.router.polyline;

/**
 * The scope information of an edge under the short names its callers use.
 */
class wb extends PolylineScopeInfo {
  wb(EdgeLayoutDescriptor descriptor, boolean wholeEdgeSelected) {
    super(descriptor, wholeEdgeSelected);
  }

  EdgeLayoutDescriptor c() {
    return getDescriptor();
  }
}
