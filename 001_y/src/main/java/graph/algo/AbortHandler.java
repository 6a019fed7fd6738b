package graph.algo;

import java.util.Map;
import java.util.WeakHashMap;

import y.base.Graph;

/**
 * Per-graph stop switch that long running algorithms poll. The static flags are switches of the
 * obfuscated code and stay false.
 */
public class AbortHandler {
  public static boolean stopFlag, abortFlag, branchFlag, controlFlag, exitEarly;

  /**
   * Weak keys let a handler go once its graph is no longer reachable elsewhere.
   */
  private static final Map handlers = new WeakHashMap();

  private boolean stopped;

  /** Returns the handler of the graph, created on first use. */
  public static synchronized AbortHandler getFromGraph(Graph graph) {
    AbortHandler handler = (AbortHandler) handlers.get(graph);
    if (handler == null) {
      handler = new AbortHandler();
      handlers.put(graph, handler);
    }
    return handler;
  }

  /** Returns true once a stop was requested. */
  public boolean check() {
    return stopped;
  }
}
