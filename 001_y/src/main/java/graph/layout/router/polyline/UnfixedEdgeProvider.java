package graph.layout.router.polyline;

import java.util.HashSet;

import y.util.DataProviderAdapter;

/**
 * Provider that returns <code>true</code> for all edges that are not fixed.
 */
class UnfixedEdgeProvider extends DataProviderAdapter
{
  private final HashSet fixedEdges;


  UnfixedEdgeProvider(HashSet fixedEdges) {
    this.fixedEdges = fixedEdges;
  }


  /**
   * Anything not in the set, including non-edge objects, counts as unfixed.
   */
  public boolean getBool(Object dataHolder) {
    return !fixedEdges.contains(dataHolder);
  }
}
