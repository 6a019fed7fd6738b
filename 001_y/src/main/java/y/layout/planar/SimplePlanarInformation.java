package y.layout.planar;

import y.base.Graph;

/**
 * A planar information of its own graph.
 */
public class SimplePlanarInformation extends PlanarInformation {
  /** Obfuscator predicate; always 0. */
  public static int controlFlag;

  /**
   * The graph passed in is the one whose embedding is kept.
   */
  public SimplePlanarInformation(Graph graph) {
    super(graph);
  }
}
