/*
 * Runs single compaction steps on a fixed orthogonal representation of five nodes and compares the
 * grid positions they produce. The representation fixes only edge directions, so each step
 * computes coordinates on its own. compact renders the resulting node map as text in node order,
 * so results are compared exactly.
 */
package y.layout.orthogonal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;
import y.layout.orthogonal.compaction.CompactionDriver;
import y.layout.orthogonal.compaction.CompactionLayout;
import y.layout.orthogonal.compaction.CompactionStep;
import y.layout.orthogonal.compaction.Constraint;
import y.layout.orthogonal.compaction.LongestPathCompactor;
import y.layout.orthogonal.compaction.MinCostFlowCompactor;
import y.layout.orthogonal.compaction.SimplexCompactor;
import y.layout.orthogonal.edgelabel.EdgeDirection;
import y.layout.orthogonal.edgelabel.LayoutContext;
import y.layout.planar.SimplePlanarInformation;

class CompactionTest
{
  /**
   * Filled again by every call of representation, so it always refers to the nodes of the latest
   * graph.
   */
  Node[] n = new Node[5];

  /** a -> b -> c to the right, and below them e -> f to the right, f below c. */
  LayoutContext representation() {
    Graph g = new Graph();
    for (int i = 0; i < n.length; i++) n[i] = g.createNode();
    LayoutContext lc = new LayoutContext(new SimplePlanarInformation(g));
    lc.setEdgeDirection(g.createEdge(n[0], n[1]), EdgeDirection.RIGHT);
    // c to b pointing left puts c right of b; later, f to c pointing up puts f below c, which
    // shows in the output as Y 1 against Y 0.
    lc.setEdgeDirection(g.createEdge(n[2], n[1]), EdgeDirection.LEFT);
    lc.setEdgeDirection(g.createEdge(n[3], n[4]), EdgeDirection.RIGHT);
    lc.setEdgeDirection(g.createEdge(n[4], n[2]), EdgeDirection.UP);
    return lc;
  }

  String compact(CompactionStep step) {
    LayoutContext lc = representation();
    CompactionDriver driver = new CompactionDriver();
    driver.setOrthogonalGraph(lc);
    driver.setCompactionStep(step);
    // the step alone, without the iterative compaction of the default level
    driver.setIterationLevel(CompactionDriver.COMPACTION_NONE);
    NodeMap coords = lc.getGraph().createNodeMap();
    // coords receives each node's position; its text form is the "X: ... Y: ..." form compared
    // below.
    driver.compact(coords);
    StringBuilder sb = new StringBuilder();
    for (Node v : n) sb.append(coords.get(v)).append(';');
    return sb.toString();
  }

  @Test
  void longestPathPacksLeftWhileSimplexAndMinCostFlowShortenEdges() {
    // nothing pushes e, so the longest path leaves it in column 0 (edge e-f of length 2)
    assertEquals("X: 0.0 Y: 0.0;X: 1.0 Y: 0.0;X: 2.0 Y: 0.0;X: 0.0 Y: 1.0;X: 2.0 Y: 1.0;", compact(new LongestPathCompactor()));
    String shortest = "X: 0.0 Y: 0.0;X: 1.0 Y: 0.0;X: 2.0 Y: 0.0;X: 1.0 Y: 1.0;X: 2.0 Y: 1.0;";
    // Shortening edges moves e to column 1, directly left of f, so the e-f edge has length 1.
    assertEquals(shortest, compact(new SimplexCompactor()));
    assertEquals(shortest, compact(new MinCostFlowCompactor()));
  }

  @Test
  void aConstraintPullsItsSourceUpToItsLength() {
    LayoutContext lc = representation();
    CompactionLayout h = new CompactionLayout(0, lc);
    // e may lie at most 1 before c's column
    h.setConstraint(new Constraint(h.getOriginalNodeInfo(n[3]), h.getOriginalNodeInfo(n[2]), 1));
    new LongestPathCompactor().compactByLongestPath(h);
    // c is in column 2, so e must be at 2 - 1 = 1 or more, instead of column 0 where nothing else
    // would push it.
    assertEquals(1, h.getOriginalNodeInfo(n[3]).getPosition());
    // f stays in c's column, 2.
    assertEquals(2, h.getOriginalNodeInfo(n[4]).getPosition());
  }
}
