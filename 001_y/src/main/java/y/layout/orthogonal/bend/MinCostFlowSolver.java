/*
 * Solves a min-cost flow from one source to one sink in which each bundle of edges to reduce acts
 * as a single edge. The bundle's first edge carries the bundle's order as its capacity, and its
 * other edges are hidden while the solver runs. The flow value is returned, and the flow on each
 * edge is written to mapResult.
 */
package y.layout.orthogonal.bend;

import java.util.ArrayList;

import y.base.Edge;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;
import graph.algo.NetworkFlows;
import y.util.DataProviderAdapter;
import y.util.GraphHider;
import y.util.Maps;

public class MinCostFlowSolver implements FlowSolver {
  
  public int solveMinCostFlow(Graph graph, 
                              final Node source, final Node sink,
                              EdgeMap mapCost, EdgeMap mapResult,
                              final int supply,
                              ArrayList edgeChainsToReduce,
                              ArrayList edgeChainsToDistribute, 
                              EdgeMap edgeRedCost, EdgeMap edgeResidual) {
    // The cancellation flag is read once here. If it is already set, each hiding loop stops after
    // its first step.
    final boolean c = PathRoutingHook.cancelled;
    GraphHider rem = new GraphHider( graph );
    
    EdgeMap capacities = Maps.createHashedEdgeMap();
    
    // only the first edge of each bundle gets a capacity, the other edges are hidden
    Edge[] currChain;
    int chainIndex=0;
    while (chainIndex < edgeChainsToReduce.size()) {
      EdgeBundle bundle = (EdgeBundle)edgeChainsToReduce.get(chainIndex);
      currChain = bundle.getEdgeArray();

      capacities.setInt(currChain[0], bundle.getOrder());
      for (int i = 1; i < currChain.length; i++) {
        rem.hide(currChain[i]);
        if(c) break;
      }
      chainIndex++;
      if(c) break;
    }

    NodeMap potentials = Maps.createHashedNodeMap();
        
    // Node demand is supply at the source, -supply at the sink and zero elsewhere. For example, a
    // supply of 4 gives the source 4 and the sink -4.
    int flow = NetworkFlows.minCostFlow( graph, capacities, mapCost,
                                new DataProviderAdapter(){
                                  public int getInt(java.lang.Object o) { 
                                    if (source.equals(o)) return supply;
                                    if (sink.equals(o)) return -supply;
                                    return 0; 
                                  }; 
                                }, 
                                mapResult, potentials );

    // Unhiding puts the bundle edges back, so the graph's edge set after the solve is the same as
    // before it.
    rem.unhideAll();
    return flow;
  }
}
