package y.layout.orthogonal.bend;

import java.util.ArrayList;

import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;

/**
 * Sends a flow of the given supply from source to sink at least cost.
 */
public interface FlowSolver {
  /**
   * The supply leaves source and arrives at sink; the result for each edge goes to mapResult.
   */
  int solveMinCostFlow(Graph graph, Node source, Node sink, EdgeMap mapCost, EdgeMap mapResult, int supply,
                       ArrayList edgeChainsToReduce, ArrayList edgeChainsToDistribute, EdgeMap edgeRedCost,
                       EdgeMap edgeResidual);
}
