package y.layout.hierarchic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.util.DataProviders;

/**
 * Assigns the nodes to layers so that each edge points at least one layer down and the
 * constraints of the graph's {@link ConstraintFactory} hold: a node below (above) another by at
 * least a distance, two nodes in one layer. Edges closing a cycle (found depth first) are
 * reversed; nodes in one layer by constraint may share edges when same-layer edges are allowed.
 * Each node goes to the smallest layer the edges and constraints allow; all constraints are kept
 * whatever their weight, and conflicting ones stop after as many rounds as there are nodes.
 */
public class ConstraintLayerer {
  /** Graph to the constraint list of the factory created for it. */
  public static final Object LAYER_CONSTRAINTS_DPKEY = "y.layout.hierarchic.ConstraintLayerer.LAYER_CONSTRAINTS_DPKEY";

  private boolean allowSameLayerEdges;

  public void setAllowSameLayerEdges(boolean allow) {
    this.allowSameLayerEdges = allow;
  }

  /** A factory for the constraints on the nodes of the graph, given by their {@link Layouter#NODE_ID_DPKEY} ids. */
  public static ConstraintFactory createConstraintFactory(Graph graph) {
    return new ListConstraintFactory(graph);
  }

  /**
   * Puts the layer of each node in the map (from 0) and returns the number of layers; the edges
   * it reversed are added to the list and stay reversed.
   */
  public int assignNodeLayer(LayoutGraph graph, NodeMap layers, EdgeList reversedEdges) {
    Node[] nodes = graph.getNodeArray();
    // rep is a union-find forest over node indices. Nodes in one set share one layer.
    int[] rep = new int[graph.N()];
    for (int i = 0; i < nodes.length; i++) {
      rep[i] = i;
    }
    // (from, to, distance): layer(to) >= layer(from) + distance
    List arcs = new ArrayList();
    DataProvider listDp = graph.getDataProvider(LAYER_CONSTRAINTS_DPKEY);
    List constraints = listDp == null ? null : (List) listDp.get(graph);
    if (constraints != null) {
      DataProvider ids = graph.getDataProvider(Layouter.NODE_ID_DPKEY);
      Map byId = new HashMap();
      for (int i = 0; i < nodes.length; i++) {
        // A node without an id is looked up by the node itself.
        byId.put(ids == null || ids.get(nodes[i]) == null ? nodes[i] : ids.get(nodes[i]), nodes[i]);
      }
      for (int i = 0; i < constraints.size(); i++) {
        Constraint c = (Constraint) constraints.get(i);
        Node from = (Node) byId.get(c.from), to = (Node) byId.get(c.to);
        // Constraints naming an id that no node has are skipped.
        if (from == null || to == null) {
          continue;
        }
        if (c.sameLayer) {
          // Joins the two sets. From here on, only the layer of the set's root is used.
          rep[find(rep, to.index())] = find(rep, from.index());
        } else {
          arcs.add(new int[]{from.index(), to.index(), c.minDistance});
        }
      }
    }
    boolean[] onStack = new boolean[graph.N()], done = new boolean[graph.N()];
    for (int i = 0; i < nodes.length; i++) {
      // Back edges are reversed before the edge arcs are built, so every arc follows the edge's
      // current direction.
      reverseBackEdges(graph, nodes[i], onStack, done, reversedEdges);
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      boolean inOneLayer = find(rep, e.source().index()) == find(rep, e.target().index());
      // Self-loops add no arc.
      if (!e.isSelfLoop() && !(inOneLayer && allowSameLayerEdges)) {
        arcs.add(new int[]{e.source().index(), e.target().index(), 1});
      }
    }
    int[] layer = new int[graph.N()];
    // Longest-path relaxation: each round raises a target to its source's layer plus the distance.
    // Example: edge a to b and a constraint putting c 3 below a give a 0, b 1, c 3. Conflicting
    // constraints never settle and stop after nodes plus one rounds.
    for (int round = 0; round <= nodes.length; round++) {
      boolean changed = false;
      for (int a = 0; a < arcs.size(); a++) {
        int[] arc = (int[]) arcs.get(a);
        int from = find(rep, arc[0]), to = find(rep, arc[1]);
        if (from != to && layer[to] < layer[from] + arc[2]) {
          layer[to] = layer[from] + arc[2];
          changed = true;
        }
      }
      if (!changed) {
        break;
      }
    }
    // Layers only grow from 0, so min is the lowest layer in use. Subtracting it makes the lowest
    // layer 0.
    int min = Integer.MAX_VALUE, max = 0;
    for (int i = 0; i < nodes.length; i++) {
      min = Math.min(min, layer[find(rep, i)]);
    }
    for (int i = 0; i < nodes.length; i++) {
      layers.setInt(nodes[i], layer[find(rep, i)] - min);
      max = Math.max(max, layer[find(rep, i)] - min);
    }
    // An empty graph has no layers. Otherwise the count is the highest layer plus one.
    return nodes.length == 0 ? 0 : max + 1;
  }

  /**
   * No path compression. The walk ends at the root, the index that is its own representative.
   */
  private static int find(int[] rep, int i) {
    while (rep[i] != i) {
      i = rep[i];
    }
    return i;
  }

  private static void reverseBackEdges(LayoutGraph graph, Node v, boolean[] onStack, boolean[] done, EdgeList reversed) {
    // Each node is entered once. The recursion can go as deep as the longest path.
    if (done[v.index()]) {
      return;
    }
    done[v.index()] = true;
    onStack[v.index()] = true;
    // The out-edges are copied first, since reversing an edge takes it out of v's out-edges while
    // they are walked. Self-loops are not reversed.
    for (EdgeCursor ec = new EdgeList(v.outEdges()).edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Node w = e.target();
      if (onStack[w.index()] && w != v) {
        graph.reverseEdge(e);
        reversed.add(e);
      } else {
        reverseBackEdges(graph, w, onStack, done, reversed);
      }
    }
    onStack[v.index()] = false;
  }

  /**
   * Creates layer constraints between nodes given by their ids; disposing it removes its
   * constraints from the graph.
   */
  public interface ConstraintFactory {
    void addPlaceNodeBelowConstraint(Object referenceId, Object belowId);

    void addPlaceNodeBelowConstraint(Object referenceId, Object belowId, int minDistance);

    void addPlaceNodeBelowConstraint(Object referenceId, Object belowId, int minDistance, int weight);

    void addPlaceNodeAboveConstraint(Object referenceId, Object aboveId, int minDistance);

    void addPlaceNodeAboveConstraint(Object referenceId, Object aboveId, int minDistance, int weight);

    void addPlaceNodeInSameLayerConstraint(Object referenceId, Object sameLayerId);

    void dispose();
  }

  /** One constraint: layer(to) >= layer(from) + minDistance, or both in one layer. */
  static class Constraint {
    final Object from;
    final Object to;
    final int minDistance;
    final boolean sameLayer;

    Constraint(Object from, Object to, int minDistance, boolean sameLayer) {
      this.from = from;
      this.to = to;
      this.minDistance = minDistance;
      this.sameLayer = sameLayer;
    }
  }

  /** Keeps its constraints in a list the graph gives under {@link #LAYER_CONSTRAINTS_DPKEY}. */
  static class ListConstraintFactory implements ConstraintFactory {
    private Graph graph;
    private List constraints = new ArrayList();

    ListConstraintFactory(Graph graph) {
      this.graph = graph;
      graph.addDataProvider(LAYER_CONSTRAINTS_DPKEY, DataProviders.createConstantDataProvider(constraints));
    }

    private void add(Constraint constraint) {
      if (constraints == null) {
        // Once disposed, the factory takes no more constraints.
        throw new IllegalStateException("method called after disposal of factory");
      }
      constraints.add(constraint);
    }

    public void addPlaceNodeBelowConstraint(Object referenceId, Object belowId) {
      addPlaceNodeBelowConstraint(referenceId, belowId, 1);
    }

    public void addPlaceNodeBelowConstraint(Object referenceId, Object belowId, int minDistance) {
      addPlaceNodeBelowConstraint(referenceId, belowId, minDistance, 1);
    }

    public void addPlaceNodeBelowConstraint(Object referenceId, Object belowId, int minDistance, int weight) {
      add(new Constraint(referenceId, belowId, minDistance, false));
    }

    public void addPlaceNodeAboveConstraint(Object referenceId, Object aboveId, int minDistance) {
      addPlaceNodeAboveConstraint(referenceId, aboveId, minDistance, 1);
    }

    public void addPlaceNodeAboveConstraint(Object referenceId, Object aboveId, int minDistance, int weight) {
      // Stored the other way round: the above node is from, so layer(reference) >= layer(above) +
      // minDistance.
      add(new Constraint(aboveId, referenceId, minDistance, false));
    }

    public void addPlaceNodeInSameLayerConstraint(Object referenceId, Object sameLayerId) {
      // The distance is unused here: sameLayer merges the two nodes instead.
      add(new Constraint(referenceId, sameLayerId, 0, true));
    }

    public void dispose() {
      if (graph != null) {
        // A second dispose leaves the graph alone.
        graph.removeDataProvider(LAYER_CONSTRAINTS_DPKEY);
        graph = null;
      }
      constraints = null;
    }
  }
}
