package graph.algo;

import java.util.ArrayList;

import y.base.DataProvider;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YPoint;

/**
 * Node clusterings: k-means on node positions, agglomerative hierarchical clustering, label
 * propagation and edge betweenness (Girvan-Newman).
 */
class Groups {
  private Groups() {
  }

  /** The distance between two nodes for hierarchical clustering. */
  interface Distances {
    double getDistance(Node n1, Node n2);
  }

  /**
   * The merge tree of a hierarchical clustering. Leaves stand for the nodes of the clustered
   * graph; inner nodes for merged clusters.
   */
  static class Dendrogram {
    /**
     * Tree edges run from a merged node to its two parts, which is why getChildren reads
     * successors.
     */
    private final Graph tree = new Graph();
    private final NodeMap original = tree.createNodeMap();
    private Node root;

    Node getRoot() {
      return root;
    }

    NodeList getChildren(Node n) {
      return new NodeList(n.successors());
    }

    /** The clustered graph's node of a leaf; null for an inner node. */
    Node getOriginalNode(Node n) {
      return (Node) original.get(n);
    }
  }

  /**
   * Agglomerative clustering: repeatedly merges the two nearest clusters. The linkage gives the
   * cluster distance: 0 the nearest pair of members, 1 the average over all pairs, 2 the farthest
   * pair.
   */
  static Dendrogram hierarchicalClustering(Graph graph, Distances distances, byte linkage) {
    Dendrogram result = new Dendrogram();
    ArrayList clusters = new ArrayList();
    ArrayList members = new ArrayList();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node leaf = result.tree.createNode();
      result.original.set(leaf, nc.node());
      clusters.add(leaf);
      members.add(new NodeList(nc.node()));
    }
    // Each round makes up to about n²/2 distance calls, because linkage is recomputed from the
    // member lists. There are n - 1 rounds.
    while (clusters.size() > 1) {
      int bestA = 0, bestB = 1;
      double best = Double.POSITIVE_INFINITY;
      for (int a = 0; a < clusters.size(); a++) {
        for (int b = a + 1; b < clusters.size(); b++) {
          double d = linkage((NodeList) members.get(a), (NodeList) members.get(b), distances, linkage);
          // Strict < keeps the earliest pair on ties; if no distance is below infinity, the first
          // two clusters are merged.
          if (d < best) {
            best = d;
            bestA = a;
            bestB = b;
          }
        }
      }
      Node merged = result.tree.createNode();
      result.tree.createEdge(merged, (Node) clusters.get(bestA));
      result.tree.createEdge(merged, (Node) clusters.get(bestB));
      NodeList all = new NodeList();
      all.addAll((NodeList) members.get(bestA));
      all.addAll((NodeList) members.get(bestB));
      // bestB is always greater than bestA, so removing it first leaves bestA's position valid.
      clusters.remove(bestB);
      members.remove(bestB);
      clusters.set(bestA, merged);
      members.set(bestA, all);
    }
    // A single-node graph's root is its leaf; an empty graph gets a fresh root with no original
    // node.
    result.root = clusters.isEmpty() ? result.tree.createNode() : (Node) clusters.get(0);
    return result;
  }

  private static double linkage(NodeList a, NodeList b, Distances distances, byte linkage) {
    double min = Double.POSITIVE_INFINITY, max = 0, sum = 0;
    for (NodeCursor na = a.nodes(); na.ok(); na.next()) {
      for (NodeCursor nb = b.nodes(); nb.ok(); nb.next()) {
        double d = distances.getDistance(na.node(), nb.node());
        min = Math.min(min, d);
        max = Math.max(max, d);
        sum += d;
      }
    }
    // Any linkage value other than 0 and 1 acts as 2. Take one member at distances 2 and 4 from
    // the two members of b: nearest gives 2, average 3, farthest 4.
    return linkage == 0 ? min : linkage == 1 ? sum / (a.size() * b.size()) : max;
  }

  /**
   * K-means on the node positions (YPoint values of positions). Starts from k mutually far
   * positions, stores each node's cluster in clusterIds and returns the number of clusters, which
   * are numbered from 0 without gaps. Distance 0 is Euclidean, any other value Manhattan.
   */
  static int kMeansClustering(Graph graph, NodeMap clusterIds, DataProvider positions, byte distance, int k) {
    Node[] nodes = graph.getNodeArray();
    // k is capped at the node count; k <= 0 or an empty graph returns 0 and leaves clusterIds
    // unwritten.
    k = Math.min(k, nodes.length);
    if (k <= 0) {
      return 0;
    }
    double[][] centers = new double[k][];
    centers[0] = point(nodes[0], positions);
    // Each new center is the node whose nearest chosen center is farthest away; ties keep the
    // earlier node. With duplicate positions, centers can coincide.
    for (int c = 1; c < k; c++) {
      Node far = nodes[0];
      // Starting below 0 means a node is picked even when all distances are 0.
      double farDist = -1;
      for (int i = 0; i < nodes.length; i++) {
        double d = Double.POSITIVE_INFINITY;
        for (int j = 0; j < c; j++) {
          d = Math.min(d, dist(point(nodes[i], positions), centers[j], distance));
        }
        if (d > farDist) {
          farDist = d;
          far = nodes[i];
        }
      }
      centers[c] = point(far, positions);
    }
    int[] assigned = new int[nodes.length];
    // At most 100 rounds; the last assignment is kept even without convergence.
    for (int round = 0; round < 100; round++) {
      // assigned starts all 0, so round 0 counts as changed to force one center update.
      boolean changed = round == 0;
      for (int i = 0; i < nodes.length; i++) {
        int best = 0;
        for (int c = 1; c < k; c++) {
          // Ties go to the lower center index.
          if (dist(point(nodes[i], positions), centers[c], distance)
              < dist(point(nodes[i], positions), centers[best], distance)) {
            best = c;
          }
        }
        changed |= assigned[i] != best;
        assigned[i] = best;
      }
      if (!changed) {
        break;
      }
      for (int c = 0; c < k; c++) {
        double x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < nodes.length; i++) {
          if (assigned[i] == c) {
            double[] p = point(nodes[i], positions);
            x += p[0];
            y += p[1];
            count++;
          }
        }
        // An empty cluster keeps its previous center.
        if (count > 0) {
          centers[c] = new double[] {x / count, y / count};
        }
      }
    }
    // number the used clusters without gaps
    int[] id = new int[k];
    java.util.Arrays.fill(id, -1);
    int count = 0;
    for (int i = 0; i < nodes.length; i++) {
      // Ids follow first appearance in node order, so nodes[0] always gets 0.
      if (id[assigned[i]] < 0) {
        id[assigned[i]] = count++;
      }
      clusterIds.setInt(nodes[i], id[assigned[i]]);
    }
    return count;
  }

  private static double[] point(Node n, DataProvider positions) {
    // positions must return a YPoint for every node.
    YPoint p = (YPoint) positions.get(n);
    return new double[] {p.getX(), p.getY()};
  }

  private static double dist(double[] p, double[] q, byte distance) {
    double dx = p[0] - q[0], dy = p[1] - q[1];
    return distance == 0 ? Math.sqrt(dx * dx + dy * dy) : Math.abs(dx) + Math.abs(dy);
  }

  /** Label propagation (see {@link LabelPropagation}); returns the number of labels. */
  static int labelPropagation(Graph graph, NodeMap labels, DataProvider initialLabels,
      DataProvider nodeWeights, DataProvider edgeWeights, DataProvider edgeDirections) {
    return LabelPropagation.propagate(graph, initialLabels, nodeWeights, edgeWeights, edgeDirections,
        labels, LabelPropagation.DEFAULT_ITERATIONS);
  }

  /**
   * Girvan-Newman: removes edges of highest betweenness and keeps the partition with the best
   * modularity among those with minGroups to maxGroups groups (see {@link ModularityClusterer}).
   */
  static int edgeBetweennessClustering(Graph graph, NodeMap groups, boolean directed,
      int minGroups, int maxGroups, DataProvider edgeWeights) {
    return new ModularityClusterer().cluster(graph, groups, minGroups, maxGroups, directed, edgeWeights);
  }
}
