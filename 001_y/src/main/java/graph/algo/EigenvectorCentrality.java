package graph.algo;

import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.util.GraphHider;
import y.util.YRandom;

class EigenvectorCentrality {

  private static final double MIN_TOLERANCE = 1e-8;
  private static final int MAX_MULTIPLICATIONS = 1000;
  private static final int ATTEMPTS = 2;

  private EigenvectorCentrality() {
  }

  // power iteration on the adjacency matrix; every node gets 0 if it does not converge
  static boolean calculate(Graph graph, NodeMap values, double tolerance) {
    if (graph.nodeCount() == 0) {
      return true;
    }
    // What hideRedundantEdges hides through this hider is restored by unhideAll at the end, except on the
    // early abort return inside the loop.
    final GraphHider hider = new GraphHider(graph);
    ClusteringCoefficient.hideRedundantEdges(graph, hider, false);
    // The tolerance is never below 1e-8, so a caller passing 0 or a negative value still gets a
    // reachable bound.
    final float[] result = powerIteration(adjacency(graph), Math.max(tolerance, MIN_TOLERANCE));
    boolean success = result != null;
    for (final NodeCursor cursor = graph.nodes(); cursor.ok(); cursor.next()) {
      final Node node = cursor.node();
      if (AbortHandler.exitEarly) {
        return success;
      }
      // Entries are looked up by node.index(), so the result array must follow the index order
      // used when the adjacency was built.
      values.setDouble(node, (success) ? result[node.index()] : 0);
      if (AbortHandler.exitEarly) {
        break;
      }
    }
    hider.unhideAll();
    return success;
  }

  /**
   * Uses a default tolerance of 1e-3.
   */
  static boolean calculate(Graph graph, NodeMap values) {
    return calculate(graph, values, 1e-3);
  }

  /**
   * Builds one neighbor index array per node, stored at the node's index. A node with a neighbor
   * reached by two edges lists that neighbor twice.
   */
  private static int[][] adjacency(Graph graph) {
    final int[][] result = new int[graph.nodeCount()][];
    for (final NodeCursor cursor = graph.nodes(); cursor.ok(); cursor.next()) {
      final Node node = cursor.node();
      final NodeCursor adjacent = node.neighbors();
      final int[] indices = new int[adjacent.size()];
      int i = 0;
      while (adjacent.ok()) {
        try {
          indices[i++] = adjacent.node().index();
          adjacent.next();
          if (AbortHandler.exitEarly) {
            break;
          }
        } catch (IllegalArgumentException e) {
          throw e;
        }
        if (AbortHandler.exitEarly) {
          break;
        }
      }
      result[node.index()] = indices;
      if (AbortHandler.exitEarly) {
        break;
      }
    }
    return result;
  }

  private static float[] powerIteration(int[][] adjacency, double tolerance) {
    final int nodeCount = adjacency.length;
    // The fixed seed makes the start vectors, and so the result, the same on every run for the
    // same graph.
    final YRandom random = new YRandom(42);
    // Makes ATTEMPTS (2) tries with fresh random start vectors and returns the first one that
    // converges.
    for (int n = 0; n < ATTEMPTS; ++n) {
      final float[] start = new float[nodeCount];
      for (int i = 0; i < nodeCount; ++i) {
        start[i] = random.nextFloat();
        if (AbortHandler.exitEarly) {
          break;
        }
      }
      final float[] result = iterate(adjacency, start, tolerance);
      if (result != null) {
        return result;
      }
      if (AbortHandler.exitEarly) {
        break;
      }
    }
    return null;
  }

  // two multiplications per step; converged when both normalized vectors agree
  private static float[] iterate(int[][] adjacency, float[] start, double tolerance) {
    final int nodeCount = adjacency.length;
    normalize(start);
    float[] buffer = new float[nodeCount];
    float[] result = start;
    // Each pass multiplies twice, so MAX_MULTIPLICATIONS / 2 passes give at most 1000 multiplications.
    for (int n = 0; n < MAX_MULTIPLICATIONS / 2; ++n) {
      multiply(adjacency, result, buffer);
      multiply(adjacency, buffer, result);
      normalize(buffer);
      normalize(result);
      if (converged(buffer, result, tolerance)) {
        return result;
      }
      if (AbortHandler.exitEarly) {
        break;
      }
    }
    return null;
  }

  /**
   * Scales so the entry with the largest absolute value becomes 1 or -1. If every entry is 0, max
   * stays 0 and the entries are left at 0.
   */
  private static void normalize(float[] values) {
    double max = 0;
    for (int i = 0; i < values.length; ++i) {
      if (Math.abs(values[i]) > Math.abs(max)) {
        max = values[i];
      }
      if (AbortHandler.exitEarly) {
        break;
      }
    }
    final double normFactor = max == 0 ? 1 : 1 / max;
    for (int i = 0; i < values.length; ++i) {
      values[i] *= normFactor;
      if (AbortHandler.exitEarly) {
        break;
      }
    }
  }

  /**
   * out[i] is the sum of values over i's neighbors, which is one adjacency-matrix product. The out
   * array must not be the values array.
   */
  private static float[] multiply(int[][] adjacency, float[] values, float[] out) {
    for (int i = 0; i < adjacency.length; ++i) {
      final int[] indices = adjacency[i];
      float sum = 0;
      for (int j = 0; j < indices.length; ++j) {
        sum += values[indices[j]];
        if (AbortHandler.exitEarly) {
          break;
        }
      }
      out[i] = sum;
      if (AbortHandler.exitEarly) {
        break;
      }
    }
    return out;
  }

  /**
   * Converged only when every component differs by at most epsilon. Arrays of different lengths
   * are rejected.
   */
  private static boolean converged(float[] v1, float[] v2, double epsilon) {
    if (v1.length != v2.length) {
      throw new IllegalArgumentException();
    }
    for (int i = 0; i < v1.length; ++i) {
      if (Math.abs(v1[i] - v2[i]) > epsilon) {
        return false;
      }
      if (AbortHandler.exitEarly) {
        break;
      }
    }
    return true;
  }
}
