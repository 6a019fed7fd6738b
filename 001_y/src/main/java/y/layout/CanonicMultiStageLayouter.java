package y.layout;

/**
 * A layouter that runs its core layout inside a fixed sequence of optional stages: from the
 * outside in, orientation, labeling, components, group node hiding, self loops and parallel
 * edges. A stage runs only if it is set and enabled. Subclasses provide the core.
 */
public abstract class CanonicMultiStageLayouter implements Layouter {
  private LayoutStage orientationLayouter;
  private LayoutStage labelingLayouter;
  private LayoutStage componentLayouter;
  private LayoutStage groupNodeHider;
  private LayoutStage selfLoopLayouter;
  private LayoutStage parallelEdgeLayouter;

  private boolean orientationLayouterEnabled = true;
  private boolean labelingLayouterEnabled = true;
  private boolean componentLayouterEnabled = true;
  private boolean groupNodeHidingEnabled = true;
  private boolean selfLoopLayouterEnabled = true;
  private boolean parallelEdgeLayouterEnabled = true;

  protected CanonicMultiStageLayouter() {
  }

  /**
   * Whether the core can lay out the graph (the stages have prepared it).
   */
  protected abstract boolean canLayoutCore(LayoutGraph graph);

  /**
   * Lays out the graph prepared by the stages.
   */
  protected abstract void doLayoutCore(LayoutGraph graph);

  public boolean canLayout(LayoutGraph graph) {
    return createPipeline().canLayout(graph);
  }

  public void doLayout(LayoutGraph graph) {
    // The chain is rebuilt on every call, so stage and enable changes take effect on the next
    // call.
    createPipeline().doLayout(graph);
  }

  /**
   * Chains the enabled stages around the core, the outermost first.
   */
  private Layouter createPipeline() {
    // Routes to the subclass core, the innermost link of the chain.
    Layouter result = new Layouter() {
      public boolean canLayout(LayoutGraph graph) {
        return canLayoutCore(graph);
      }

      public void doLayout(LayoutGraph graph) {
        doLayoutCore(graph);
      }
    };
    LayoutStage[] stages = {orientationLayouter, labelingLayouter, componentLayouter, groupNodeHider,
        selfLoopLayouter, parallelEdgeLayouter};
    boolean[] enabled = {orientationLayouterEnabled, labelingLayouterEnabled, componentLayouterEnabled,
        groupNodeHidingEnabled, selfLoopLayouterEnabled, parallelEdgeLayouterEnabled};
    // Walked from the innermost stage outwards, each stage wrapping the chain built so far. With
    // only orientation and components set, the calls go orientation, components, core.
    for (int i = stages.length - 1; i >= 0; i--) {
      if (stages[i] != null && enabled[i]) {
        // Rewires the stage object itself, so a stage shared with another layouter gets its core
        // replaced here.
        stages[i].setCoreLayouter(result);
        result = stages[i];
      }
    }
    return result;
  }

  /**
   * Disables all stages, so that only the core runs.
   */
  public void enableOnlyCore() {
    orientationLayouterEnabled = false;
    labelingLayouterEnabled = false;
    componentLayouterEnabled = false;
    groupNodeHidingEnabled = false;
    selfLoopLayouterEnabled = false;
    parallelEdgeLayouterEnabled = false;
  }

  public LayoutStage getOrientationLayouter() {
    return orientationLayouter;
  }

  public void setOrientationLayouter(LayoutStage stage) {
    orientationLayouter = stage;
  }

  public boolean isOrientationLayouterEnabled() {
    return orientationLayouterEnabled;
  }

  public void setOrientationLayouterEnabled(boolean enabled) {
    orientationLayouterEnabled = enabled;
  }

  public void setComponentLayouter(LayoutStage stage) {
    componentLayouter = stage;
  }

  public void setComponentLayouterEnabled(boolean enabled) {
    componentLayouterEnabled = enabled;
  }

  public LayoutStage getGroupNodeHider() {
    return groupNodeHider;
  }

  public void setGroupNodeHidingEnabled(boolean enabled) {
    groupNodeHidingEnabled = enabled;
  }

  public void setSelfLoopLayouter(LayoutStage stage) {
    selfLoopLayouter = stage;
  }

  public void setSelfLoopLayouterEnabled(boolean enabled) {
    selfLoopLayouterEnabled = enabled;
  }

  public void setParallelEdgeLayouterEnabled(boolean enabled) {
    parallelEdgeLayouterEnabled = enabled;
  }
}
