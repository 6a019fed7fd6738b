package y.layout.orthogonal.biconnected;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;
import y.layout.planar.PlanarInformation;

/**
 * The states of the edges of a planarization (0 unset, 1 and 2 the two orientations of a path)
 * and the leftmost and rightmost edge at each node; the static flags are guards that stay false.
 */
public class DebugFlags {
  /**
   * Static, so both flags are shared by all instances.
   */
  public static boolean flag;
  public static boolean enabled;

  private final EdgeMap states;
  private final NodeMap leftEdges;
  private final NodeMap rightEdges;
  private PlanarInformation planarInfo;
  private final Graph graph;
  private final EdgeMap bendGroups;

  public DebugFlags(Graph graph) {
    // All four maps belong to the graph and stay allocated until release.
    states = graph.createEdgeMap();
    leftEdges = graph.createNodeMap();
    rightEdges = graph.createNodeMap();
    bendGroups = graph.createEdgeMap();
    this.graph = graph;
  }

  /** The bend group of each edge (0: none); edges of a group other than 0 are oriented along paths. */
  public DataProvider getDataProvider() {
    // The same map setBendGroup writes, so later writes show through the provider.
    return bendGroups;
  }

  public void setBendGroup(Edge e, int group) {
    bendGroups.setInt(e, group);
  }

  /** Gives the maps back to the graph. */
  public void release() {
    graph.disposeEdgeMap(states);
    graph.disposeEdgeMap(bendGroups);
    graph.disposeNodeMap(leftEdges);
    graph.disposeNodeMap(rightEdges);
  }

  /**
   * The state of the reverse of an edge in the given state: the two orientations swap.
   */
  public static int stateToValue(int state) {
    // 1 gives 2, 2 gives 1; 0 and any other value stay as they are.
    return state == 1 ? 2 : state == 2 ? 1 : state;
  }

  public int getEdgeState(Edge e) {
    return states.getInt(e);
  }

  /** The state under the name the ranking reads it. */
  public int getEdgeDirection(Edge e) {
    return getEdgeState(e);
  }

  public void setEdgeState(Edge e, int state) {
    states.setInt(e, state);
  }

  public Edge getLeftEdge(Node v) {
    return (Edge) leftEdges.get(v);
  }

  public void setLeftEdge(Node v, Edge e) {
    leftEdges.set(v, e);
  }

  public Edge getRightEdge(Node v) {
    return (Edge) rightEdges.get(v);
  }

  public void setRightEdge(Node v, Edge e) {
    rightEdges.set(v, e);
  }

  /**
   * Null until setPlanarInformation is called.
   */
  public PlanarInformation getPlanarInformation() {
    return planarInfo;
  }

  public void setPlanarInformation(PlanarInformation planarInfo) {
    this.planarInfo = planarInfo;
  }
}
