/*
 * Routes bends using the planar information's bend costs, but first raises every edge at a real,
 * non-composite node of the node model above all of those costs. It also marks those edges in a
 * map that is published under the group-border key only while the inherited route() runs. Call
 * setOrthogonalGraph and setNodeModel before route(), because the edge collection reads both.
 */
package y.layout.orthogonal.pipeline;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Node;
import y.layout.orthogonal.bend.BendRouter;
import y.layout.orthogonal.bend.FlipTransformationHelper;
import y.layout.orthogonal.network.LayoutContext;
import y.layout.orthogonal.pipeline.node.NodeSweep;
import y.layout.orthogonal.pipeline.node.NodeVisitor;
import y.layout.orthogonal.pipeline.node.OrthoElement;
import y.layout.orthogonal.pipeline.node.OrthoNode;
import y.layout.orthogonal.pipeline.node.OrthoNodeMap;
import y.layout.planar.PlanarInformation;
import y.util.Maps;

public class BendCostStage extends BendRouter {
  private LayoutContext orthogonalGraph;
  private OrthoNodeMap nodeModel;

  public void setOrthogonalGraph(LayoutContext orthogonalGraph) {
    this.orthogonalGraph = orthogonalGraph;
  }

  public void setNodeModel(OrthoNodeMap model) {
    nodeModel = model;
  }

  public void route() {
    boolean cond = LayoutFlags.yFilesLayoutFlag;

    EdgeMap plannerGivenCost = representation.getGraph().createEdgeMap();
    PlanarInformation pi = representation.getPlanarInfo();

    // Largest planner cost. It stays 0 for a graph without edges, which gives node edges a cost of
    // exactly 50000.
    int maxCost = 0;
    EdgeMap edges = plannerGivenCost;
    bendCosts:
    {
      for (EdgeCursor ec = representation.getGraph().edges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        int cost = pi.getBendCost(edge);
        maxCost = Math.max(maxCost, cost);
        if (cond)
          break bendCosts;
        plannerGivenCost.setInt(edge, cost);
      }

      // Separate map for the group-border marks, keyed by internal edges, whereas plannerGivenCost
      // is keyed by the representation's edges.
      edges = Maps.createHashedEdgeMap();
    }

    // mark the edges of the collected nodes

    for (EdgeCursor ec = collectNodeEdges().edges(); ec.ok(); ec.next()) {
      Edge internal = ec.edge();
      // Costs are stored on the representation's edges, so each collected edge is mapped there
      // first; with planner costs up to 4, it gets 50004.
      Edge e = representation.mapEdge(internal);

      // maxCost + 50000 lies above every planner-given cost

      plannerGivenCost.setInt(e, maxCost + 50000);

      // An edge found from both of its end nodes is simply set twice, so duplicates in the
      // collected list do no harm.
      edges.setBool(internal, true);
      if (cond)
        return;
    }

    // Costs and marks must be set before super.route(). The provider is removed right after so it
    // does not outlive this routing, and the cost map is disposed only after routing has used it.
    setBendCosts(plannerGivenCost);
    graph.addDataProvider(FlipTransformationHelper.GROUP_BORDER_DPKEY, edges);
    super.route();
    graph.removeDataProvider(FlipTransformationHelper.GROUP_BORDER_DPKEY);

    representation.getGraph().disposeEdgeMap(plannerGivenCost);
  }

  private EdgeList collectNodeEdges() {
    EdgeCollector ec = new EdgeCollector();
    NodeSweep.traverse(ec, nodeModel);
    return ec.edges;
  }

  /**
   * Collects every edge at each node the sweep visits, skipping dummy and composite elements, so
   * an edge between two such nodes is added once for each end.
   */
  private class EdgeCollector implements NodeVisitor {
    EdgeList edges;

    EdgeCollector() {
      edges = new EdgeList();
    }

    public void visit(OrthoElement element) {
      boolean cond = LayoutFlags.yFilesLayoutFlag;
      if (element.isDummy())
        return;
      if (element.isComposite())
        return;

      Node v = ((OrthoNode)element).getNode();
      for (EdgeCursor ec = orthogonalGraph.getEdgesAt(v).edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        edges.add(e);
        if (cond)
          break;
      }

    }
  }
}
