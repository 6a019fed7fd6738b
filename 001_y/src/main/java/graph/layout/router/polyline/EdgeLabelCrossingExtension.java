package graph.layout.router.polyline;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import y.base.Edge;
import y.layout.EdgeLabelLayout;
import y.layout.LayoutGraph;

/**
 * Extended variant of {@link graph.layout.router.polyline.PathSearchExtension}
 * that incorporates costs for edge crossing over edge labels.
 */
class EdgeLabelCrossingExtension extends PathSearchExtension
{

  private boolean penaltyPositive;
  private double edgeLabelCrossingPenalty;

  protected void initializeCurrentPathRequest(final PathSearchContext context)
  {
    super.initializeCurrentPathRequest(context);
    // The penalty is read for each path request, so every edge uses its own descriptor's value.
    edgeLabelCrossingPenalty = getContext().getCurrentEdgeLayoutDescriptor().getPenaltySettings().getEdgeLabelCrossingPenalty();
    // A penalty of 0 or less turns off every label-crossing cost below.
    penaltyPositive = edgeLabelCrossingPenalty > 0;
  }

  /**
   * Calculates the initial costs for the given entrance.
   */
  protected double calculateStartEntranceCost(CellEntrance cellEntrance)
  {
    if (!penaltyPositive) return 0.0; // shortcut

    double costs = 0.0;
    // label crossing cost factors of the entered cell
    final List visitedGroups = (List) cellEntrance.getCell().getData(PartitionCellKeys.EDGE_LABEL_CROSSING_COST_FACTORS_KEY);
    // A null or empty factor list costs nothing.
    if (visitedGroups != null && visitedGroups.size() != 0)
    {
      for (Iterator it = visitedGroups.iterator(); it.hasNext();)
      {
        final double factor = ((Double) it.next()).doubleValue();
        // Each factor adds factor * edgeLabelCrossingPenalty, e.g. factors 1.0 and 0.5 with a penalty of 4 give 6.
        costs += factor * edgeLabelCrossingPenalty;
      }
    }
    return costs;
  }

  /**
   * Fills the costs array with the edge label crossing costs of entering the given target cell.
   */
  void addEnterIntervalCosts(CellEntrance currentEntrance, PartitionCell nextCell, OrthogonalInterval[] enterIntervals,
         EdgeCellInfo[] edgeCellInfos, double[] targetPathCosts, double[] heuristicCosts)
  {
    final double costs = getCrossingCosts(nextCell, currentEntrance.getCell());
    recordCost("punish edge label crossing", costs, false);
    // If the cost is positive, fill overwrites every entry, so values already in the array are
    // replaced rather than added to.
    if (costs > 0.0)
    {
      // Every target path gets the same label cost; with a cost of 0 the array stays unchanged.
      Arrays.fill(targetPathCosts, costs);
    }
  }

  /**
   * Computes a heuristic estimate of the remaining costs.
   */
  protected double calculateHeuristicCosts(CellEntrance cellEntrance)
  {
    final PathSearchContext context = getContext();
    final SearchState searchState = context.getSearchState();
    double costs = 0.0;
    // The target cell and cells without extra cost get no estimate.
    if (!getContext().isTargetCell(cellEntrance.getCell()) && searchState.hasExtraCost(cellEntrance.getCell()))
    {
      final PenaltySettings penaltySettings = context.getCurrentEdgeLayoutDescriptor().getPenaltySettings();
      // The estimate is used only when the label penalty is at least as large as both node
      // penalties; otherwise the estimate could be larger than the real cost.
      if (edgeLabelCrossingPenalty >= penaltySettings.getNodeLabelCrossingPenalty() &&
              edgeLabelCrossingPenalty >= penaltySettings.getNodeCrossingPenalty())
      {
        // only used if the label crossing penalty is at least the node and node label crossing penalty
        final int cellWeight = searchState.getCellWeight(cellEntrance.getCell());
        // For example, a penalty of 4 and a cell weight of 3 estimate 12.
        costs = edgeLabelCrossingPenalty * cellWeight;
      }
    }
    if (costs > 0.0)
    {
      recordCost("HEUR edge label crossing penalty", costs, true);
    }
    return costs;
  }

  /**
   * Calculates the edge label crossing costs for a path segment leading from the given source partition cell to the
   * given target partition cell.
   */
  private double getCrossingCosts(PartitionCell targetCell, PartitionCell sourceCell)
  {
    if (!penaltyPositive) return 0.0; // shortcut

    double costs = 0.0;
    // srcEdgeLabels holds the labels of targetCell, and tgtEdgeLabels those of sourceCell.
    final List visitedGroups = (List) targetCell.getData(PartitionCellKeys.EDGE_LABEL_CROSSING_COST_FACTORS_KEY);
    if (visitedGroups != null && visitedGroups.size() != 0)
    {
      // any labels to cross
      List srcEdgeLabels = (List) targetCell.getData(PartitionCellKeys.EDGE_LABEL_LAYOUTS_KEY);
      List tgtEdgeLabels = (List) sourceCell.getData(PartitionCellKeys.EDGE_LABEL_LAYOUTS_KEY);

      // lists are not the same
      if (srcEdgeLabels == null || tgtEdgeLabels == null || !haveSameLabels(srcEdgeLabels, tgtEdgeLabels))
      {
        // If the search state reports every label excluded, the move is free.
        if (!getContext().getSearchState().allExcluded(srcEdgeLabels))
        {
          final Obstacle target = getContext().getCurrentRequest().getTarget();
          // A single label that is the path's own target is not punished.
          if (srcEdgeLabels != null && srcEdgeLabels.size() == 1 && target.getData() instanceof EdgeLabelGeometry.LabelCostData)
          {
            final EdgeLabelGeometry.LabelCostData costData = (EdgeLabelGeometry.LabelCostData) target.getData();
            if (srcEdgeLabels.get(0) == costData.getLabel())
            {
              // the only label belongs to the target of the path -> do not punish
              return 0.0;
            }
          }
          // labels are not own edge labels
          if (!allOfSameBundle(srcEdgeLabels))
          {
            for (Iterator it = visitedGroups.iterator(); it.hasNext();)
            {
              final double factor = ((Double) it.next()).doubleValue();
              costs += factor * edgeLabelCrossingPenalty;
            }
          }
        }
      }
    }
    return costs;
  }

  // whether all labels belong to edges with the same key as the current edge
  private boolean allOfSameBundle(final List labelList)
  {
    final RoutingBundleManager bundleManager = getConfiguration().getRoutingBundleManager();
    final LayoutGraph graph = getConfiguration().getGraph();
    final Edge e = getContext().getCurrentEdge();
    Object edgeFeatureKey = bundleManager.getBundleKey(e);
    // Returns false when the edge has no key or is its own key, so such an edge is penalised even
    // for its own labels.
    if (edgeFeatureKey != null && (edgeFeatureKey != e))
    {
      for (Iterator lit = labelList.iterator(); lit.hasNext();)
      {
        Object o = lit.next();
        // Any entry that is not an EdgeLabelLayout makes the labels count as foreign.
        if (o instanceof EdgeLabelLayout)
        {
          final Edge edge = graph.getFeature((EdgeLabelLayout) o);
          final Object feature = bundleManager.getBundleKey(edge);
          // Bundle keys are compared by identity, not equals.
          if (feature != edgeFeatureKey)
          {
            return false;
          }
        }
        else
        {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  // whether both lists contain the same labels
  private static boolean haveSameLabels(List srcEdgeLabels, List tgtEdgeLabels)
  {
    // Compares the labels as sets after the sizes match, so a list with duplicate entries may
    // compare equal to a different list.
    if (srcEdgeLabels.size() != tgtEdgeLabels.size())
    {
      return false;
    }

    final HashSet sourceLabels = new HashSet(srcEdgeLabels);
    final HashSet targetLabels = new HashSet(tgtEdgeLabels);
    for (Iterator it = sourceLabels.iterator(); it.hasNext();)
    {
      final Object o = it.next();
      if (!targetLabels.contains(o))
      {
        return false;
      }
    }
    return true;
  }
}
