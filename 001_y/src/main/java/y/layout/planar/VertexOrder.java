package y.layout.planar;

import java.util.ArrayList;
import java.util.Random;

import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;

/**
 * An order of the nodes of a graph built by repeatedly selecting one of the nodes that the
 * subclass finds best; the degrees count the edges to nodes not yet selected.
 */
public abstract class VertexOrder {
  protected Graph graph;
  protected int[] degree;
  protected boolean[] selected;
  protected boolean allowRandomization;
  /**
   * The fixed seed repeats the same random choices whenever the same calls are made.
   */
  private final Random random = new Random(0);

  public void setGraph(Graph graph) {
    this.graph = graph;
    // Both arrays are indexed by node index, so they fit only the nodes present when the graph is
    // set.
    degree = new int[graph.nodeCount()];
    selected = new boolean[graph.nodeCount()];
  }

  public void setAllowRandomization(boolean allowRandomization) {
    this.allowRandomization = allowRandomization;
  }

  protected void initDegrees() {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      // The flags are cleared so that an order can be built again on the same graph.
      selected[n.index()] = false;
      degree[n.index()] = 0;
      for (EdgeCursor ec = n.edges(); ec.ok(); ec.next()) {
        // A self loop leads to no other node, so it adds nothing.
        degree[n.index()] += ec.edge().isSelfLoop() ? 0 : 1;
      }
    }
  }

  protected Node randomSelectNode(ArrayList candidates) {
    // An empty candidate list makes nextInt throw.
    return (Node) candidates.get(random.nextInt(candidates.size()));
  }

  /** Puts the best of the nodes into minDegreeNodes. */
  protected abstract void getMinDegreeNodes(ArrayList nodes, ArrayList minDegreeNodes);

  /** Selects one of the candidates: removes it from nodes and appends it to the order. */
  public abstract void selectNode(ArrayList nodes, ArrayList candidates, ArrayList newCandidates, NodeList order);
}
