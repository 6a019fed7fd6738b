package graph.algo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import y.base.DataProvider;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.util.Comparators;
import y.util.GraphHider;
import y.util.GraphPartitionManager;
import y.util.Maps;

/**
 * <p>Finds cliques of a given minimum size for {@link Substructures}.</p>
 */
class CliqueFinder extends GraphOperationBase
{	
	/**
	 * Default clique size is 4.
	 */
	private int cliqueSize = 4;
	
	/**
	 * @return the size of the clique to be discovered
	 */
	public int getCliqueSize()
	{
		return cliqueSize;
	}

	/**
	 * @param cliqueSize the size of the clique to be discovered
	 */
	public void setCliqueSize(int cliqueSize)
	{
		this.cliqueSize = cliqueSize;
	}

	List collectItems(Graph graph)
	{
		final boolean isInterruptedInLoop = AbortHandler.exitEarly;
		ArrayList resultList = new ArrayList();
		int substructureSize = cliqueSize;
		// A clique of k nodes has k(k-1)/2 edges, for example 6 for k = 4.
		int edgeCount = substructureSize*(substructureSize-1)/2;
		
		if(graph.nodeCount() < substructureSize || graph.edgeCount() < edgeCount) return resultList;

		//hide elements temporarily, they are shown again at the end
		GraphHider graphHider = new GraphHider(graph);
		hideFlaggedNodes(graph, graphHider);
		
		ClusteringCoefficient.hideRedundantEdges(graph, graphHider, false);
		
		//hide all nodes that do not have enough neighbours for a clique
		int minDegree = substructureSize-1;
		// A node in a clique of size k needs at least k-1 neighbours.
		for(NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
		{
			Node node = nc.node();
			if(node.degree() < minDegree)
			{
				graphHider.hide(node);
			}
			if(isInterruptedInLoop) break;
		}
		
		List values = distinctValues(graph);
		GraphPartitionManager gpm = null;
		// With more than one value, each pass runs on the partition of one value only.
		if(values.size() > 1)
		{
			DataProvider dpNodeType = graph.getDataProvider(Substructures.nodeTypeKey);
			gpm = new GraphPartitionManager(graph, dpNodeType);
		}
		
		for(Iterator it = values.iterator(); it.hasNext(); )
		{
			Object nodeType = it.next();
			
			if(gpm != null)
			{
				gpm.displayPartition(nodeType);
			}

			//nodes sorted by descending degree
			NodeList n = new NodeList(graph.nodes());
			n.sort(new Comparator(){
				public int compare(Object o1, Object o2){
					return -Comparators.compare(((Node)o1).degree(), ((Node)o2).degree());
				}
			});

			NodeMap visitedNodes = Maps.createHashedNodeMap();
			//search for complete graphs
			for(NodeCursor nc = n.nodes(); nc.ok(); nc.next())
			{

				Node nSource = nc.node();
				//each vertex needs to be visited only once
				if(!visitedNodes.getBool(nSource))
				{
					//find all unmarked partners to this node
					NodeList partners = unvisitedNeighbors(nSource, visitedNodes);
					int cliquePartnerCount = partners.size();

					if(cliquePartnerCount >= substructureSize-1)
					{
						// The source plus pairwise adjacent partners form a clique. It can be
						// larger than cliqueSize.
						int cliqueEdgesNeeded = cliquePartnerCount*(cliquePartnerCount-1)/2;
						int cliqueEdges = countEdges(partners, null);
						if(cliqueEdgesNeeded == cliqueEdges)
						{
							NodeList currentNL = new NodeList(nSource);
							currentNL.addAll(partners);
							resultList.add(new Substructure((byte) 4, currentNL));
							
							//all these nodes are now considered visited
							markVisited(currentNL, visitedNodes);
						}
						//with as many partners as the clique size or more, one partner less may still form a clique
						else if(cliquePartnerCount >= substructureSize)
						{
							int smallerClique = cliquePartnerCount-1;
							cliqueEdgesNeeded = smallerClique * (smallerClique-1)/2;
							if(cliqueEdges >= cliqueEdgesNeeded)
							{
								//find if one of the nodes can be removed and still create the clique
								for(NodeCursor partnerNC = partners.nodes(); partnerNC.ok(); partnerNC.next())
								{
									int currentClique = countEdges(partners, partnerNC.node());
									if(currentClique == cliqueEdgesNeeded)
									{
										//leave out this partner
										partners.removeAt(partnerNC);
										NodeList currentNL = new NodeList(nSource);
										currentNL.addAll(partners);

										resultList.add(new Substructure((byte) 4, currentNL));
										
										//all these nodes are now considered visited
										markVisited(currentNL, visitedNodes);
										break;
									}							
									if(isInterruptedInLoop) break;
								}
							}
						}
					}					
				}

				if(isInterruptedInLoop) break;
			}
			if(isInterruptedInLoop) break;
		}
		// Partitions are restored before the hider, the reverse of the order they were applied.
		if(gpm != null) gpm.unhideAll();
		graphHider.unhideAll();
		return resultList;
	}

	private static void markVisited(NodeList currentNL, NodeMap visitedNodes)
	{
		final boolean isInterruptedInLoop = AbortHandler.exitEarly;
		for(NodeCursor ncCurrent = currentNL.nodes(); ncCurrent.ok(); ncCurrent.next())
		{
			visitedNodes.setBool(ncCurrent.node(), true);
			if(isInterruptedInLoop) break;
		}
	}

	private static NodeList unvisitedNeighbors(Node nSource, DataProvider visitedNodes)
	{
		final boolean isInterruptedInLoop = AbortHandler.exitEarly;
		NodeList partners = new NodeList();
		for(NodeCursor ncNeighbor = nSource.neighbors(); ncNeighbor.ok(); ncNeighbor.next())
		{
			Node nTarget = ncNeighbor.node();
			if(!visitedNodes.getBool(nTarget))
			partners.add(nTarget);
			if(isInterruptedInLoop) break;
		}
		return partners;
	}

	/** Counts the edges between the nodes of aNL, leaving out nodeMask. */
	private static int countEdges(NodeList aNL, Node nodeMask)
	{
		final boolean isInterruptedInLoop = AbortHandler.exitEarly;
		int result = 0;
		// Only out-edges are walked, so each edge between two listed nodes is counted once.
		HashSet neighbors = new HashSet(aNL);
		neighbors.remove(nodeMask);

		for(NodeCursor nc = aNL.nodes(); nc.ok(); nc.next())
		{
			Node nSource = nc.node();
			if(nSource.equals(nodeMask))
			{
				continue;
			}
			for(EdgeCursor ec = nSource.outEdges(); ec.ok(); ec.next())
			{
				if(neighbors.contains(ec.edge().target()))
				{
					result++;
				}
				if(isInterruptedInLoop) break;
			}
			if(isInterruptedInLoop) break;
		}
		return result;
	}
}
