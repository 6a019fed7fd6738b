package y.layout.orthogonal.compaction;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.layout.orthogonal.edgelabel.LayoutContext;

/**
 * Improves compacted layouts in rounds: a segment whose outgoing constraint edges weigh more than
 * its incoming ones moves as far forward as its successors allow, which shortens the edges. Stops
 * after the iteration level rounds, when nothing moves or when time is up.
 */
public class IterativeCompactor implements CompactionStep {
  private long timeLimit = Long.MAX_VALUE;
  private int iterationLevel = 1;

  public void setTimeLimit(long timeLimit) {
    this.timeLimit = timeLimit;
  }

  public void setIterationLevel(int iterationLevel) {
    this.iterationLevel = iterationLevel;
  }

  public void compact(LayoutContext context, CompactionLayout hLayout, CompactionLayout vLayout) {
    long start = System.currentTimeMillis();
    for (int round = 0; round < iterationLevel; round++) {
      // The non-short-circuit | improves both layouts in every round, even when the first one
      // already moved.
      boolean moved = improve(hLayout) | improve(vLayout);
      // Time is checked only after a round, so at least one round runs even with a limit of 0.
      if (!moved || System.currentTimeMillis() - start >= timeLimit) {
        return;
      }
    }
  }

  private static boolean improve(CompactionLayout layout) {
    Graph g = layout.getGraph();
    boolean moved = false;
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      CompactionNode info = layout.getNodeInfo(n);
      // A segment without successors has nothing to move towards, and one held by a constraint
      // keeps its position.
      if (n.outDegree() == 0 || layout.getConstraint(info) != null) {
        continue;
      }
      int balance = 0;
      int limit = Integer.MAX_VALUE;
      for (EdgeCursor ec = n.outEdges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        balance += layout.getEdgeCapacity(e);
        // The farthest position all successors allow: successors at 10 and 7 with length 1 give 6.
        limit = Math.min(limit, layout.getNodeInfo(e.target()).getPosition() - (int) layout.getEdgeLength(e));
      }
      for (EdgeCursor ec = n.inEdges(); ec.ok(); ec.next()) {
        balance -= layout.getEdgeCapacity(ec.edge());
      }
      // Moves only forward, and only when out-capacity outweighs in-capacity: two edges out and
      // one in give a balance of 1.
      if (balance > 0 && limit > info.getPosition()) {
        info.setPosition(limit);
        moved = true;
      }
    }
    return moved;
  }
}
