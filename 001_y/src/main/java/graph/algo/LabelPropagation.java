/*
 * Finds communities by label propagation. Each node starts with its own label, or with a shared
 * label built from a provided id; a negative id leaves the node unlabelled. In up to maxIterations
 * rounds, nodes are visited in a seeded random order. Each node adopts one of the labels with the
 * highest summed support among its usable neighbours, where a neighbour contributes its node
 * weight times the connecting edge weight. Rounds stop early once every node already holds a top
 * label or the abort handler fires. assignLabels then numbers the surviving labels, fills outMap
 * and returns their count.
 */
package graph.algo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.util.YRandom;

class LabelPropagation {
  /**
   * Used by the two shorter overloads.
   */
  static final int DEFAULT_ITERATIONS = 100;
  /**
   * A fixed seed makes the visiting order and tie-breaking repeat for the same graph and inputs.
   */
  private static final long SEED = 42L;

  private LabelPropagation() {
  }

  public static int propagate(final Graph graph) {
    return propagate(graph, null, null, null, null, null, DEFAULT_ITERATIONS);
  }

  public static int propagate(final Graph graph, final DataProvider idProvider, final NodeMap outMap) {
    return propagate(graph, idProvider, null, null, null, outMap, DEFAULT_ITERATIONS);
  }

  /**
   * The arrays below are indexed by index(), so node and edge indices must run from 0 to count
   * minus 1. If maxIterations is 0 or less, no round runs and every labelled node keeps its start
   * label.
   */
  public static int propagate(final Graph graph,
                              final DataProvider idProvider,
                              final DataProvider nodeWeightProvider,
                              final DataProvider edgeWeightProvider,
                              final DataProvider edgeDirectionProvider,
                              final NodeMap outMap,
                              final int maxIterations) {
    // A null entry marks an unlabelled node; it only gains a label when it has a labelled usable
    // neighbour.
    LabelState[] labels = new LabelState[graph.nodeCount()];
    Map idMap = new HashMap();
    // This array is shuffled in place every round, so it is a private copy and not the graph's
    // order.
    Node[] nodes = graph.getNodeArray();
    double[] nodeWeights = new double[nodes.length];
    for (int i = 0; i < nodes.length; i++) {
      Node node = nodes[i];
      nodeWeights[node.index()] = nodeWeightProvider == null ? 1.0 : nodeWeightProvider.getDouble(node);
      if (idProvider == null) {
        labels[node.index()] = new LabelState(node.index());
      } else {
        int id = idProvider.getInt(node);
        // Nodes with equal ids receive the same LabelState object from idMap, so they count as one
        // label from the start.
        if (id >= 0) {
          labels[node.index()] = labelState(id, idMap);
        }
      }
    }

    // A null edgeDir makes every edge usable in both directions (see edgeUsable).
    double[] edgeDir = edgeDirectionProvider == null ? null : new double[graph.edgeCount()];
    double[] edgeWeights = new double[graph.edgeCount()];
    for(EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      int idx = e.index();
      edgeWeights[idx] = edgeWeightProvider == null ? 1.0 : edgeWeightProvider.getDouble(e);
      if (edgeDir != null) {
        edgeDir[idx] = edgeDirectionProvider.getDouble(e);
      }
    }

    YRandom random = new YRandom(SEED);

    AbortHandler abortHandler = AbortHandler.getFromGraph(graph);

    for (int i = 0; i < maxIterations; i++) {
      // The check runs before each round, so a start that is already stable needs no rounds; it
      // costs one neighbours pass per node.
      boolean converged = allNodesSatisfied(graph, labels, nodeWeights, edgeWeights, edgeDir);
      if (converged || abortHandler.check()) {
        break;
      }

      // Updates take effect at once, so nodes later in the same round already see labels changed
      // earlier in it.
      random.permutate(nodes);
      for (int j = 0; j < nodes.length; j++) {
        Node next = nodes[j];
        LabelState candidate = pickNeighbour(next, labels, nodeWeights, edgeWeights, edgeDir, random);
        // A null candidate means no labelled usable neighbour, so the node keeps its current
        // label, which may be null.
        if (candidate != null) {
          labels[next.index()] = candidate;
        }
      }
    }

    // Without an idProvider the output is consecutive numbers; with one, each node gets the id of
    // the label it ended with.
    return assignLabels(graph, labels, outMap, idProvider == null);
  }

  private static LabelState labelState(int id, Map idMap) {
    Integer key = new Integer(id);
    LabelState labelState = (LabelState) idMap.get(key);
    if (labelState == null) {
      labelState = new LabelState(id);
      idMap.put(key, labelState);
    }
    return labelState;
  }

  /**
   * Numbers distinct labels from 0 in node-cursor order. For example, labels X, Y, X give X=0 and
   * Y=1 and return 2. Unlabelled nodes get -1 in outMap.
   */
  private static int assignLabels(final Graph graph, final LabelState[] labels, final NodeMap outMap, boolean indices) {
    int numLabels = 0;
    Set assignedLabels = new HashSet();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node next = nc.node();
      LabelState label = labels[next.index()];
      // The set stops a label shared by several nodes from being numbered again.
      if (label != null && assignedLabels.add(new Integer(label.index))) { // index equals id if not provided
        label.label = numLabels++;
      }
      if (outMap != null) {
        if (label == null) {
          outMap.setInt(next, -1);
        } else {
          outMap.setInt(next, indices ? label.label : label.index);
        }
      }
    }
    return assignedLabels.size();
  }

  private static boolean allNodesSatisfied(final Graph graph,
                                           final LabelState[] labels,
                                           final double[] nodeWeights,
                                           final double[] edgeWeights,
                                           final double[] edgeDir) {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      boolean satisfied = nodeSatisfied(node, labels, nodeWeights, edgeWeights, edgeDir);
      if (!satisfied) {
        return false;
      }
    }
    return true;
  }

  /**
   * An isolated node is always satisfied. An unlabelled node is satisfied only while no labelled
   * usable neighbour exists, since otherwise it would take a label on its next visit.
   */
  private static boolean nodeSatisfied(final Node node,
                                       final LabelState[] labels,
                                       final double[] nodeWeights,
                                       final double[] edgeWeights,
                                       final double[] edgeDir) {
    if (node.degree() == 0) {
      return true;
    }
    List neighbours = neighbours(node, labels, nodeWeights, edgeWeights, edgeDir);
    LabelState label = labels[node.index()];
    if (label == null) {
      return isNullOrEmpty(neighbours);
    } else {
      // a node has reached consensus if its label is among the labels with maximal weight in its neighbourhood
      return isNullOrEmpty(neighbours) || neighbours.contains(label);
    }
  }

  /**
   * A direction of 0 works both ways. A negative direction counts only for the source node, which
   * listens to the target. A positive direction counts only for the target node, so labels flow
   * from source to target.
   */
  private static boolean edgeUsable(final Edge edge, final Node node, final double[] edgeDir) {
    if (edgeDir == null) {
      return true;
    } else {
      double direction = edgeDir[edge.index()];
      return direction == 0 ||
              direction < 0 && edge.source() == node ||
              direction > 0 && edge.target() == node;
    }
  }

  /**
   * Sums support per label directly in the shared LabelState.weight fields, which must all be 0 on
   * entry. For example, X over weights 1 and 2 plus Y over weight 3 gives X=3 and Y=3, so both are
   * returned.
   */
  private static List neighbours(final Node node,
                                 final LabelState[] labels,
                                 final double[] nodeWeights,
                                 final double[] edgeWeights,
                                 final double[] edgeDir) {
    double maxWeight = 0;
    List distinctLabels = new ArrayList();
    for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
      Edge next = ec.edge();
      if (edgeUsable(next, node, edgeDir)) {
        Node neighbour = next.opposite(node);
        LabelState label = labels[neighbour.index()];
        if (label != null) {
          // A weight still at 0 means this label was not seen yet for this node, so it enters the
          // list once.
          if (label.weight == 0) {
            distinctLabels.add(label);
          }
          label.weight += nodeWeights[neighbour.index()] * edgeWeights[next.index()];
          maxWeight = Math.max(maxWeight, label.weight);
        }
      }
    }
    // Null is returned only when no labelled usable neighbour was found.
    if (maxWeight <= 0 && distinctLabels.isEmpty()) {
      return null;
    }
    List ret = new ArrayList();
    for (Iterator it = distinctLabels.iterator(); it.hasNext();) {
      LabelState labelState = (LabelState) it.next();
      // keep the labels of maximal weight and reset the accumulated weights
      if (maxWeight == labelState.weight) {
        ret.add(labelState);

      }
      // The reset is needed because LabelState objects are shared by every node and call; leftover
      // weight would bias the next node's count.
      labelState.weight = 0;
    }
    return ret;
  }

  private static boolean isNullOrEmpty(final List neighbours) {
    return neighbours == null || neighbours.isEmpty();
  }

  /**
   * Picks uniformly among tied top labels using the shared seeded random.
   */
  private static LabelState pickNeighbour(final Node node,
                                          final LabelState[] labels,
                                          final double[] nodeWeights,
                                          final double[] edgeWeights,
                                          final double[] edgeDir,
                                          final YRandom random) {
    List neighbours = neighbours(node, labels, nodeWeights, edgeWeights, edgeDir);
    if (isNullOrEmpty(neighbours)) {
      return null;
    } else {
      return (LabelState) neighbours.get(random.nextInt(neighbours.size()));
    }
  }

  /**
   * index holds the id, or the starting node index. label is the final consecutive number and
   * stays -1 until assigned. weight is scratch space for neighbours.
   */
  private static class LabelState {
    private final int index;
    private int label;
    private double weight;

    LabelState(int index) {
      label = -1;
      this.index = index;
    }
  }
}
