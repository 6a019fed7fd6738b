/*
 * Keeps the edges of a depth-first spanning forest and hides every other edge. It then embeds what
 * remains with GT and applies that embedding to the planar information.
 */
package y.layout.planar;

import java.util.HashSet;
import java.util.Set;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;

/**
 * Keeps the edges of a depth-first spanning forest, which is planar, and hides all others.
 */
public class DfsPlanarSubgraph implements InitialPlanarSubgraph {
  private EdgeList hiddenEdges = new EdgeList();

  public void createPlanarization(PlanarInformation planarInfo) {
    Graph graph = planarInfo.getGraph();
    Set reached = new HashSet();
    Set tree = new HashSet();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      // add succeeds only for a node not reached yet, so each such node roots a new tree.
      if (reached.add(nc.node())) {
        visit(nc.node(), reached, tree);
      }
    }
    // Hiding is done after this loop rather than inside it, so the cursor over graph.edges() is
    // not changed while it runs.
    hiddenEdges = new EdgeList();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      if (!tree.contains(ec.edge())) {
        hiddenEdges.add(ec.edge());
      }
    }
    for (EdgeCursor ec = hiddenEdges.edges(); ec.ok(); ec.next()) {
      graph.hide(ec.edge());
    }
    GT gt = new GT();
    gt.run(graph);
    PlanarityTestWrapper.apply(planarInfo, gt);
  }

  private static void visit(Node v, Set reached, Set tree) {
    for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // An edge joins the tree only when it first reaches the node at its other end. In a triangle
      // a, b, c: ab reaches b, bc reaches c, and ca finds a already reached, so ca is hidden. A
      // self-loop never joins the tree. The recursion is as deep as the longest tree path.
      if (reached.add(e.opposite(v))) {
        tree.add(e);
        visit(e.opposite(v), reached, tree);
      }
    }
  }

  public EdgeList getHiddenEdges() {
    return hiddenEdges;
  }
}
