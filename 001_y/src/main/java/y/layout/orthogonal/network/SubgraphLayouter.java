/*
 * Selects subgraph edges with a SubgraphSelector over the context's graph and node map, records
 * them, and hides each selected edge from the graph. It then gives the selector's new edges
 * reverse edges in the context before disposing the selector. The list is cleared at the start of
 * each computeSubgraph, so getSubgraphEdges returns only the latest selection.
 */
package y.layout.orthogonal.network;

import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;

public class SubgraphLayouter
  implements SubgraphAlgorithm
{
  private EdgeList subgraphEdges = new EdgeList();
  private Graph graph;

  public EdgeList getSubgraphEdges()
  {
    return this.subgraphEdges;
  }

  public void computeSubgraph(LayoutContext context)
  {
    boolean bk = LayoutContext.earlyExit;
    this.graph = context.getGraph();

    this.subgraphEdges.clear();

    SubgraphSelector subgraphSelector = new SubgraphSelector(
      context.getGraph(), 
      context.getNodeMap());

    subgraphSelector.select();
    this.subgraphEdges.addAll(subgraphSelector
      .getSelectedEdges());

    EdgeCursor ec = this.subgraphEdges.edges();
    hiding:
    {
      while (ec.ok()) {
        this.graph.hide(ec.edge());
        ec.next();
        if (bk) {
          break hiding;
        }
      }
      ec = subgraphSelector.getNewEdges().edges();
    }
    while (ec.ok()) {
      context.createReverseEdge(ec.edge());
      ec.next();
      if (bk) {
        return;
      }
    }
    subgraphSelector.dispose();
  }
}
