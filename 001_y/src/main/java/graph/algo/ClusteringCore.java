package graph.algo;

import y.base.Graph;
import y.base.NodeMap;

interface d
{
	/**
	 * Both operations receive the settings that carry limits, flags and abort state.
	 */
	public boolean b(eb settings);
	
	public boolean b(Graph graph, NodeMap status, eb settings);

}
