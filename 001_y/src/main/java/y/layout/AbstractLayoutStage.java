package y.layout;

/**
 * Base of the layout stages: keeps the core layouter and runs it on demand.
 */
public abstract class AbstractLayoutStage implements LayoutStage {
  private Layouter coreLayouter;

  protected AbstractLayoutStage() {
  }

  protected AbstractLayoutStage(Layouter coreLayouter) {
    this.coreLayouter = coreLayouter;
  }

  public Layouter getCoreLayouter() {
    return coreLayouter;
  }

  public void setCoreLayouter(Layouter coreLayouter) {
    this.coreLayouter = coreLayouter;
  }

  /**
   * Whether there is no core layouter or the core layouter can lay out the graph.
   */
  protected boolean canLayoutCore(LayoutGraph graph) {
    // Without a core the stage counts as able, and doLayoutCore does nothing.
    return coreLayouter == null || coreLayouter.canLayout(graph);
  }

  /**
   * Runs the core layouter, if there is one.
   */
  protected void doLayoutCore(LayoutGraph graph) {
    if (coreLayouter != null) {
      coreLayouter.doLayout(graph);
    }
  }
}
