package y.layout;

/**
 * A layouter that wraps a core layouter; it prepares the graph, lets the core run and
 * finishes the result.
 */
public interface LayoutStage extends Layouter {
  /**
   * The layouter the stage runs between its preparing and finishing steps.
   */
  Layouter getCoreLayouter();

  void setCoreLayouter(Layouter coreLayouter);
}
