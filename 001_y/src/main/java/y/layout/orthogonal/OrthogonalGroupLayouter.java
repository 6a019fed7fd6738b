package y.layout.orthogonal;

import java.util.Arrays;
import java.util.List;

import graph.layout.router.polyline.EdgeRouter;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.grouping.Grouping;
import y.layout.grouping.RecursiveGroupLayouter;
import y.layout.organic.RemoveOverlapsLayoutStage;
import y.layout.orthogonal.pipeline.OrthogonalCoreLayouter;
import y.layout.router.OrthogonalEdgeRouter;
import y.util.GraphHider;
import y.util.YRandom;

/**
 * Orthogonal layout of a grouped graph: the members of each group, innermost groups first, are
 * laid out by the orthogonal core layouter, and the group node takes the bounds of its members plus
 * its insets (the recursive group layouter with its group bounds calculator); an edge that leaves a
 * group stands in for it at the group node on the level where its ends meet, and nodes the core
 * leaves overlapping (it sees a group as one grid cell) are pushed apart. Then the polyline edge
 * router routes the edges around the nodes, an edge between groups leaving its group through the
 * border, and the edges that leave one side of a node are spread over that side. An ungrouped
 * graph is laid out by the core alone. Edge layout descriptors are read under
 * {@link #EDGE_LAYOUT_DESCRIPTOR_DPKEY}.
 */
public class OrthogonalGroupLayouter extends OrthogonalCoreLayouter {
  public static final Object EDGE_LAYOUT_DESCRIPTOR_DPKEY = "y.layout.orthogonal.OrthogonalGroupLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY";

  public void doLayout(LayoutGraph graph) {
    // A graph with no groups skips all the group handling below.
    if (Grouping.isFlat(graph)) {
      super.doLayout(graph);
      return;
    }
    Grouping grouping = new Grouping(graph);
    EdgeList between = new EdgeList();
    EdgeList standIns = new EdgeList();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if (grouping.getParent(edge.source()) != grouping.getParent(edge.target())) {
        between.add(edge);
        Node common = grouping.getNearestCommonAncestor(edge.source(), edge.target());
        Node source = grouping.getRepresentative(edge.source(), common);
        Node target = grouping.getRepresentative(edge.target(), common);
        // an edge from a group to its own member has no stand-in: the member lies in the group
        if (source != target) {
          standIns.add(graph.createEdge(source, target));
        }
      }
    }
    grouping.dispose();
    GraphHider hider = new GraphHider(graph);
    hider.hide(between);
    // the core places the nodes of one level, then nodes that overlap (a group is larger than the
    // core's grid cell) are pushed apart, twice the distance the routes keep to nodes
    EdgeRouter router = new EdgeRouter();
    // A fixed seed makes equal input give an equal layout.
    RemoveOverlapsLayoutStage core = new RemoveOverlapsLayoutStage(new YRandom(0), 2 * router.getMinimalNodeToEdgeDistance());
    core.setCoreLayouter(new Layouter() {
      public boolean canLayout(LayoutGraph graph) {
        return true;
      }

      public void doLayout(LayoutGraph graph) {
        // This calls the inherited layout directly, since this class's doLayout would re-enter the
        // group handling.
        OrthogonalGroupLayouter.super.doLayout(graph);
      }
    });
    new RecursiveGroupLayouter(core).doLayout(graph);
    for (EdgeCursor ec = standIns.edges(); ec.ok(); ec.next()) {
      graph.removeEdge(ec.edge());
    }
    hider.unhideAll();
    router.doLayout(graph);
    // edges that leave one side of a node at one port get their own places on that side
    List edges = Arrays.asList(graph.getEdgeArray());
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      OrthogonalEdgeRouter.spreadPorts(graph, nc.node(), edges);
    }
  }
}
