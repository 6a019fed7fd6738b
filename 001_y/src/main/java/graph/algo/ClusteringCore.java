package graph.algo;

import y.base.Graph;
import y.base.NodeMap;

interface ClusteringCore
{
	/**
	 * Both operations receive the settings that carry limits, flags and abort state.
	 */
	public boolean checkLimit(ClusterSettings settings);
	
	public boolean checkLimitFor(Graph graph, NodeMap status, ClusterSettings settings);

}
