package y.layout.planar;

import y.base.Graph;

/**
 * A planar information of its own graph.
 */
public class SimplePlanarInformation extends PlanarInformation {
  public static int z;

  public SimplePlanarInformation(Graph graph) {
    super(graph);
  }
}
