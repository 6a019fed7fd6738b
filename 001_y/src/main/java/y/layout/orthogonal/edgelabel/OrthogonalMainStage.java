package y.layout.orthogonal.edgelabel;

import y.layout.LayoutGraph;
import y.layout.RemoveColinearBendsStage;
import y.layout.orthogonal.bend.BendRouter;
import y.layout.orthogonal.bend.OrthogonalBendLayouter;
import y.layout.orthogonal.bend.PathRoutingHook;
import y.layout.orthogonal.network.LabelPlacementStage;
import y.layout.orthogonal.network.LayoutContext;
import y.layout.orthogonal.pipeline.EdgeSegmentStage;
import y.layout.orthogonal.pipeline.LayoutFlags;

/**
 * The main stage of the orthogonal layout: the orthogonal layouter core under the name the flip
 * layouter and the core layouter use (a plain bend layouter until another is set). A bend router
 * set here routes through a path routing hook. With the final stage enabled, after the core the
 * segment stage, the edge label stage (with edge labeling), the compaction and auxiliary stages
 * run, and with bend removal points where a path goes straight on are dropped.
 */
public class OrthogonalMainStage extends OrthogonalLayouter {
  private int iterationLimit;
  private boolean bendRemovalEnabled;
  private LayoutContext layoutContext;
  private LayoutFlags layoutFlags;
  private EdgeSegmentStage edgeSegmentStage;
  private LabelPlacementStage labelPlacementStage;
  private CompactionStage compactionStage;
  private AuxiliaryStage auxiliaryStage;
  private boolean nodeLabelingEnabled;
  private boolean edgeLabelingEnabled;
  private boolean finalStageEnabled;

  public OrthogonalMainStage() {
    // Set by default, so canLayoutCore waits only for an embedder.
    setBendLayouter(new OrthogonalBendLayouter());
  }

  public void setEdgeDirectionMap(EdgeDirectionMap edgeDirectionMap) {
    setPostProcessor(edgeDirectionMap);
  }

  public void setIterationLimit(int iterationLimit) {
    this.iterationLimit = iterationLimit;
  }

  public void setBendRemovalEnabled(boolean bendRemovalEnabled) {
    this.bendRemovalEnabled = bendRemovalEnabled;
  }

  public void setLayoutContext(LayoutContext layoutContext) {
    this.layoutContext = layoutContext;
  }

  public void setLayoutFlags(LayoutFlags layoutFlags) {
    this.layoutFlags = layoutFlags;
  }

  public void setBendRouter(BendRouter bendRouter) {
    // Replaces any routing hook set before; when nodes are split, the core routes with its bend
    // cost calculator instead.
    PathRoutingHook hook = new PathRoutingHook();
    hook.setRouter(bendRouter);
    setRoutingHook(hook);
  }

  public void setEdgeSegmentStage(EdgeSegmentStage edgeSegmentStage) {
    this.edgeSegmentStage = edgeSegmentStage;
  }

  public void setNodeLabelingEnabled(boolean nodeLabelingEnabled) {
    this.nodeLabelingEnabled = nodeLabelingEnabled;
  }

  public void setEdgeLabelingEnabled(boolean edgeLabelingEnabled) {
    this.edgeLabelingEnabled = edgeLabelingEnabled;
  }

  public void setLabelPlacementStage(LabelPlacementStage labelPlacementStage) {
    this.labelPlacementStage = labelPlacementStage;
  }

  public void setCompactionStage(CompactionStage compactionStage) {
    this.compactionStage = compactionStage;
  }

  public void setAuxiliaryStage(AuxiliaryStage auxiliaryStage) {
    this.auxiliaryStage = auxiliaryStage;
  }

  public void setSubstructureHider(SubstructureHider substructureHider) {
    setRouter(substructureHider);
  }

  public void setFinalStageEnabled(boolean finalStageEnabled) {
    this.finalStageEnabled = finalStageEnabled;
  }

  protected void doLayoutCore(LayoutGraph graph) {
    // The core runs first, self loops included, so every later stage sees the loops in place.
    super.doLayoutCore(graph);
    if (finalStageEnabled) {
      if (edgeSegmentStage != null) {
        edgeSegmentStage.apply(graph);
      }
      // Needs both the flag and a stage; labels go on the paths the segment stage left.
      if (edgeLabelingEnabled && labelPlacementStage != null) {
        labelPlacementStage.placeLabels(graph);
      }
      if (compactionStage != null) {
        compactionStage.compact(graph);
      }
      if (auxiliaryStage != null) {
        auxiliaryStage.apply(graph);
      }
    }
    // Runs last, whatever the final-stage flag, so it also drops straight-on points from the paths
    // those stages produce.
    if (bendRemovalEnabled) {
      new RemoveColinearBendsStage().doLayout(graph);
    }
  }
}
