/*
 * Contract for a clustering step that checks settings and aggregates a graph.
 */
package graph.algo;

import y.base.Graph;
import y.base.NodeMap;

interface ClusteringCore
{
	public boolean accepts(ClusterSettings settings);
	
	public boolean aggregate(Graph graph, NodeMap status, ClusterSettings settings);

}
