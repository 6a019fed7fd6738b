package graph.layout.router.polyline;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Penalize node label crossings.
 */
class NodeLabelCrossingExtension extends PathSearchExtension {
  /*
  ------------------------------------------------------------------------------- o --
  --  Kernel                                                                       -- o --
  ------------------------------------------------------------------------------- o --
  */
  // node label crossing penalty of the current edge
  private double nodeLabelCrossingPenalty;
  // whether that penalty is positive
  private boolean penaltyPositive;
  
  /*
  ------------------------------------------------------------------------------- o --
  --  Setup & Configuration                                                        -- o --
  ------------------------------------------------------------------------------- o --
  */
  protected void initializeCurrentPathRequest( PathSearchContext context )
  {
    super.initializeCurrentPathRequest( context );
    // Read once per path request; both fields describe only the edge currently being routed.
    nodeLabelCrossingPenalty = getContext().getCurrentEdgeLayoutDescriptor().getPenaltySettings().getNodeLabelCrossingPenalty();
    // Cached so that getCrossingCosts can return zero at once for edges whose penalty is zero or negative.
    penaltyPositive = nodeLabelCrossingPenalty > 0;
  }
  
  /*
  ------------------------------------------------------------------------------- o --
  --  Penalty Costs                                                                -- o --
  ------------------------------------------------------------------------------- o --
  */
  void addEnterIntervalCosts( CellEntrance currentEntrance, PartitionCell nextCell, OrthogonalInterval[] enterIntervals, EdgeCellInfo[] edgeCellInfos, double[] costs, double[] heuristicCosts )
  {
    // The cell being entered is passed first, so the factors stored at that cell are the ones
    // charged.
    double nodeLabelCrossingCosts = getCrossingCosts( nextCell, currentEntrance.getCell() );
    // Recorded for every entered cell, even when the cost is zero.
    recordCost( "punish node label crossing", nodeLabelCrossingCosts, false );
    // With no cost the array is left untouched; otherwise every earlier entry is replaced, not
    // added to.
    if( nodeLabelCrossingCosts > 0 )
    {
      // Every entry receives the same cost because the crossing depends only on the pair of cells,
      // not on the entry interval.
      Arrays.fill( costs, nodeLabelCrossingCosts );
    }
  }
  
  /*
  ------------------------------------------------------------------------------- o --
  --  Heuristic Costs                                                              -- o --
  ------------------------------------------------------------------------------- o --
  */
  protected double calculateHeuristicCosts( CellEntrance entrance )
  {
    PathSearchContext context = getContext();
    SearchState searchState = context.getSearchState();
    // Stays zero for the target cell and for cells without extra cost.
    double penalty = 0.0d;
    
    // The target cell is excluded, so reaching the target is never estimated as a further label
    // crossing.
    if( !getContext().isTargetCell( entrance.getCell() ) && searchState.hasExtraCost( entrance.getCell() ) )
    {
      PenaltySettings penaltySettings = context.getCurrentEdgeLayoutDescriptor().getPenaltySettings();
      
      // Heuristic cost is only applied if the node label crossing penalty is
      // at least as high as the edge label and node crossing penalties.
      if( nodeLabelCrossingPenalty >= penaltySettings.getEdgeLabelCrossingPenalty()
          && nodeLabelCrossingPenalty >= penaltySettings.getNodeCrossingPenalty() )
      {
        // Taken from the search state for the entered cell, not recomputed here.
        int cellWeight = searchState.getCellWeight( entrance.getCell() );
        // Each node counted by the search state is assumed to cost one full penalty, e.g. 3 nodes
        // with a penalty of 2 give 6.
        penalty = nodeLabelCrossingPenalty * cellWeight;
      }
    }
    
    // Only positive estimates are recorded, unlike the enter costs.
    if( penalty > 0 )
    {
      recordCost( "HEUR node label crossing penalty", penalty, true );
    }
    
    return penalty;
  }
  
  /*
  ------------------------------------------------------------------------------- o --
  --  Utility methods                                                              -- o --
  ------------------------------------------------------------------------------- o --
  */
  /**
   * Sums the node label crossing cost factors stored at the first cell,
   * weighted with the node label crossing penalty.
   */
  private double getCrossingCosts( PartitionCell predecessor, PartitionCell node )
  {
    // Copied from the shared static flag; when it is set, the cost loop below adds only the first
    // factor.
    boolean z = PathSearchExtension.z;
    // Returns before any cell data is read, so edges without a positive penalty never touch the
    // partition data.
    if( !penaltyPositive )
    {
      return 0;
    }
    
    // cost factors of the node labels crossed at this cell
    List nodeLabelCrossingFactors = ( List ) predecessor.getData( PartitionCellKeys.NODE_LABEL_CROSSING_COST_FACTORS_KEY );
    // A cell without stored factors crosses no node label and costs nothing.
    if( nodeLabelCrossingFactors == null || nodeLabelCrossingFactors.size() == 0 )
    {
      return 0;
    }
    
    // No costs if both cells are covered by the same node labels.
    List predecessorNodes = ( List ) predecessor.getData( PartitionCellKeys.NODE_LABEL_LAYOUTS_KEY );
    // Read from the cell being left, to compare with the labels of the cell being entered.
    List node1Nodes = ( List ) node.getData( PartitionCellKeys.NODE_LABEL_LAYOUTS_KEY );
    // Both lists must be non-null for the comparison; when either cell carries no node label
    // layouts, the crossing costs are still charged.
    if( predecessorNodes != null && node1Nodes != null && haveSameElements( predecessorNodes, node1Nodes ) )
    {
      return 0;
    }
    
    SearchState searchState = getContext().getSearchState();
    // This check runs even when predecessorNodes is null; any factor found is then charged in
    // full.
    if( searchState.allExcluded( predecessorNodes ) )
    {
      return 0;
    }
    
    double costs = 0.0d;
    for( Iterator eIt = nodeLabelCrossingFactors.iterator(); eIt.hasNext(); )
    {
      // Each factor is scaled by the penalty, e.g. factors 0.5 and 1.0 with a penalty of 4 give 2
      // + 4 = 6.
      double factor = ( ( Double ) eIt.next() ).doubleValue();
      costs = costs + ( factor * nodeLabelCrossingPenalty );
      if( z )
      {
        break;
      }
    }
    return costs;
  }
  
  /**
   * Checks whether <code>list1</code> and <code>list2</code> have the same size
   * and every element of <code>list1</code> is contained in <code>list2</code>.
   */
  private static boolean haveSameElements( List list1, List list2 )
  {
    boolean z = PathSearchExtension.z;
    // Lists of different size never count as equal, even if they hold the same elements.
    if( list1.size() != list2.size() )
      return false;
    else
    {
      // Comparing as sets ignores duplicates and order, so lists of equal size but different
      // multiplicities can still count as equal.
      Set set1 = new HashSet( list1 );
      Set set2 = new HashSet( list2 );
      
      for( Iterator it1 = set1.iterator(); it1.hasNext(); )
      {
        Object o1 = it1.next();
        
        boolean hasElement = set2.contains( o1 );
        while( !hasElement )
        {
          hasElement = false;
          if( !z )
          {
            return hasElement;
          }
        }
      }
      // Reached only when every element of the first set is in the second.
      return true;
    }
  }
}
