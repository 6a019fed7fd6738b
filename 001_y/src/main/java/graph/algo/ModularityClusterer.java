package graph.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.util.Maps;

/**
 * Clustering by maximum modularity.
 * Repeatedly removes the edge with the highest weight and keeps the partition with the best modularity.
 * The clustering is computed in {@link #cluster(Graph, NodeMap, int, int, boolean, DataProvider)}.
 */
class ModularityClusterer {


	/** Sets the weight of every edge that has a pendant end node (degree 1) to zero. */
	private static void zeroPendantEdgeWeights( List edges, EdgeMap ewm )  {
		// Edges with an end node of degree 1 get weight zero, so they are the least likely pick
		// for the highest-weight edge. Hiding such an edge would only split off a single node.
		final boolean isInterruptedInLoop = AbortHandler.exitEarly;
		for( Iterator it = edges.iterator(); it.hasNext(); )  {
			Edge edge = (Edge)it.next();
			if( edge.source().degree()==1 || edge.target().degree()==1 )  {
				ewm.setDouble( edge, 0.0 );
				if( isInterruptedInLoop ) break;
			}
		}
	}



	private void unhideEdges( Graph graph, Edge[] ea )  {
		final boolean isInterruptedInLoop = AbortHandler.exitEarly;
		for( int i = ea.length-1; i >= 0; --i )  {
			// Only hidden edges are restored. Edges still in the graph are skipped.
			if( !graph.contains( ea[i] ) )  {
				graph.unhide( ea[i] );
			}
			if( isInterruptedInLoop ) break;
		}
	}



	private void copyClusterIndices( Graph graph, NodeMap srcnm, NodeMap dstnm )  {
		final boolean isInterruptedInLoop = AbortHandler.exitEarly;
		for( NodeCursor nc = graph.nodes(); nc.ok(); nc.next() )  {
			dstnm.setInt( nc.node(), srcnm.getInt( nc.node() ) );
			if( isInterruptedInLoop ) break;
		}
	}



	/**
	 * Only out-edges are walked, so each edge whose source is in nodes appears exactly once.
	 * Hidden edges are not listed.
	 */
	private static ArrayList outEdges( List nodes ) {
		ArrayList all_edges = new ArrayList();
		for(Iterator it=nodes.iterator(); it.hasNext(); ) {
			Node n = (Node)it.next();
			for( Edge edge=n.firstOutEdge(); edge!=null; edge=edge.nextOutEdge() ) {
				all_edges.add( edge );
			}
		}
		return all_edges;
	}



	private void clearWeights( List edges, EdgeMap ewm) {
		final boolean isInterruptedInLoop = AbortHandler.exitEarly;
		for(Iterator edges_it=edges.iterator() ; edges_it.hasNext(); ) {
			ewm.setDouble(edges_it.next(), 0.0);
			if( isInterruptedInLoop ) break;
		}
	}



	private ArrayList copyList( ArrayList al )  {
		final boolean isInterruptedInLoop = AbortHandler.exitEarly;
		ArrayList result = new ArrayList();
		for( Iterator it = al.iterator(); it.hasNext(); )  {
			if( isInterruptedInLoop ) break;
			result.add( it.next() );
		}
		return result;
	}



	private List groupByCluster(Graph graph, NodeMap comp_nm, int comp_count) {
		final boolean isInterruptedInLoop = AbortHandler.exitEarly;
		//collect the "clusters"
		ArrayList clusters = new ArrayList();
		for(int i=0; i<comp_count; ++i) {
			ArrayList cl = new ArrayList();
			clusters.add(cl);
			if( isInterruptedInLoop ) break;
		}
		if(comp_count==1) {
			ArrayList cluster = (ArrayList)clusters.get(0);
			for(NodeCursor nc=graph.nodes(); nc.ok(); nc.next()) {
				cluster.add(nc.node());
				if( isInterruptedInLoop ) break;
			}
		}
		else {
			for(NodeCursor nc=graph.nodes(); nc.ok(); nc.next()) {
				ArrayList cluster = (ArrayList)clusters.get(comp_nm.getInt(nc.node()));
				cluster.add(nc.node());
				if( isInterruptedInLoop ) break;
			}
		}		
		return clusters;
	}



	private double modularity(Edge[] ea, NodeMap comp_nm, int comp_count, boolean directed)
	{
		final boolean isInterruptedInLoop = AbortHandler.exitEarly;
		// Each cluster index in comp_nm must lie in [0, comp_count), since it indexes adjm
		// directly.
		double[][] adjm = new double[comp_count][comp_count];

		// count the edges
		for( int i = ea.length-1; i >= 0; --i )  {
			if( directed )  {
				int ipos = comp_nm.getInt( ea[i].source() );
				int jpos = comp_nm.getInt( ea[i].target() );
				adjm[ipos][jpos] += 1;
			}
			else  {
				int ipos = comp_nm.getInt( ea[i].source() );
				int jpos = comp_nm.getInt( ea[i].target() );
				adjm[ipos][jpos] += 1;
				adjm[jpos][ipos] += 1;
			}
			if( isInterruptedInLoop ) break;
		}
		// undirected, each edge is counted at both its ends (twice on the diagonal): 2m ends in all
		double ends = directed ? ea.length : 2.0 * ea.length;

		// compute modularity
		double modusum1 = 0.0;
		double modusum2 = 0.0;
		for( int i = adjm.length-1; i >= 0; --i )  {
			modusum1 += adjm[i][i];
			double sum1 = 0.0;
			double sum2 = 0.0;
			for( int j = adjm.length-1; j >= 0; --j )  {
				sum1 += adjm[i][j];
				sum2 += adjm[j][i];
				if( isInterruptedInLoop ) break;
			}
			modusum2 += sum1 * sum2;			
			if( isInterruptedInLoop ) break;
		}
		modusum1 /= ends;
		modusum2 /= ends * ends;
		return modusum1 - modusum2;
	}



	/**
	 * Checks whether the cluster with the nodes lst is still connected.<br>
	 * If it has been split, the nodes that are not reachable from the first node of lst
	 * get the cluster index comp_count, are moved from their old cluster in split_result
	 * into a new cluster that is appended to split_result, and comp_count+1 is returned.
	 * Otherwise comp_count is returned.
	 */
	private int splitIfDisconnected( Graph graph, List lst, NodeMap comp_nm, List split_result, int comp_count )  {
		final boolean isInterruptedInLoop = AbortHandler.exitEarly;
		// vtab is indexed by node index, so it must cover graph.N().
		boolean[] vtab = new boolean[graph.N()];
		// Hiding one edge splits a connected cluster into at most two parts. That is why one new
		// cluster and comp_count+1 are enough.
		GraphConnectivity.reachable( graph, (Node)lst.get(0), false, vtab );
		for( Iterator it = lst.iterator(); it.hasNext(); )  {
			Node nd = (Node)it.next();
			if( !vtab[nd.index()] )  {
				// Component lst has been split.
				List new_cmp = new ArrayList();
				// The first node is always reachable from itself, so it keeps the old index and
				// identifies the old cluster.
				List old_cmp = (ArrayList)split_result.get( comp_nm.getInt( (Node)lst.get(0) ) );
				for( Iterator nit = lst.iterator(); nit.hasNext(); )  {
					Node n = (Node)nit.next();
					if( vtab[n.index()] )  continue;
					// belongs to new component
					comp_nm.setInt( n, comp_count );
					new_cmp.add( n );
					int idx = old_cmp.indexOf( n );
					if( idx < 0 )  continue;
					old_cmp.remove( idx );
					if( isInterruptedInLoop ) break;
				}

				split_result.add( new_cmp );
				return comp_count+1;
			}
		}

		// component not split
		return comp_count;
	}



	/** Creates the candidate holding the edge with the highest weight in edges. */
	private EdgeCandidate bestCandidate( List edges, EdgeMap ewm )  {
		final boolean isInterruptedInLoop = AbortHandler.exitEarly;
		// Any real weight, including the zero of pendant edges, beats this start value. With no
		// edges, weight stays -1.0 and edge stays null.
		double bestw = -Double.MAX_VALUE;
		EdgeCandidate ec = new EdgeCandidate();
		ec.weight = -1.0;
		for( Iterator it = edges.iterator(); it.hasNext(); )  {
			Edge edge = (Edge)it.next();
			if( ewm.getDouble( edge )>bestw )  {
				bestw = ewm.getDouble( edge );
				ec.weight = ewm.getDouble( edge );
				ec.edge = edge;
				if( isInterruptedInLoop ) break;
			}
		}
		return ec;
	}



	/**
	 * Entry i of all_candidates must stay the best candidate of cluster i. A split cluster gets
	 * index comp_count, which is why its candidate is appended with add.
	 */
	private Edge nextEdgeToRemove( List all_candidates,
				    List all_edges,
				    EdgeMap ewm,
				    NodeMap group_nm,
				    boolean force_scanall,
				    int old_cluster_idx )  {
		final boolean isInterruptedInLoop = AbortHandler.exitEarly;

		// old_cluster_idx is -1 on the first call. The candidates built during setup are then
		// scanned unchanged.
		if( old_cluster_idx != -1 )  {

			if( !force_scanall )  {
				// the cluster was not split: recompute its best candidate
				double bestw = -Double.MAX_VALUE;
				EdgeCandidate bestc1 = new EdgeCandidate();
				bestc1.weight=-1.0;
				for( Iterator ait = all_edges.iterator(); ait.hasNext(); )  {
					Edge ae = (Edge)ait.next();
					if( ewm.getDouble( ae )>bestw )  {
						bestw = ewm.getDouble( ae );
						bestc1.weight = bestw;
						bestc1.edge = ae;
						if( isInterruptedInLoop ) break;
					}
				}
				all_candidates.set( old_cluster_idx, bestc1 );
			}
			else  {
				// the cluster was split: update the candidate of the old cluster and add one for the new cluster
				double bestw2 = -Double.MAX_VALUE;
				double bestw3 = -Double.MAX_VALUE;
				EdgeCandidate bestc2 = new EdgeCandidate();
				EdgeCandidate bestc3 = new EdgeCandidate();
				bestc2.weight=-1.0;
				bestc3.weight=-1.0;
				for( Iterator ait = all_edges.iterator(); ait.hasNext(); )  {
					Edge ae = (Edge)ait.next();
					// The source end decides the cluster, since both ends of an edge lie in the
					// same cluster.
					int src_cl_idx = group_nm.getInt( ae.source() );
					if( isInterruptedInLoop ) break;
					if( src_cl_idx == old_cluster_idx )  {
						// update best edge candidate for the old cluster
						if( ewm.getDouble( ae )>bestw2 )  {
							bestw2 = ewm.getDouble( ae );
							bestc2.edge = ae;
							bestc2.weight = bestw2;
						}
					}
					else  {
						// the newly split off cluster
						if( ewm.getDouble( ae ) > bestw3 )  {
							bestw3 = ewm.getDouble( ae );
							bestc3.edge = ae;
							bestc3.weight = bestw3;
						}
					}
				}
				all_candidates.set( old_cluster_idx, bestc2 );
				all_candidates.add( bestc3 );
			}
		}
		// scan all candidates
		double bestw = -Double.MAX_VALUE;
		Edge bestedge = null;
		for( Iterator it = all_candidates.iterator(); it.hasNext(); )  {
			EdgeCandidate ec = (EdgeCandidate)it.next();
			if( ec.weight>bestw )  {
				bestw = ec.weight;
				bestedge = ec.edge;
				if( isInterruptedInLoop ) break;
			}
		}
		return bestedge;
	}



	/** An edge together with its weight. */
	private static class EdgeCandidate  {
		double weight;
		Edge   edge;
	}



  /**
   * Clusters the graph. The cluster index of each node of the best partition found is stored in comp_nm.
   * @param graph the graph to cluster.
   * @param comp_nm the NodeMap to hold the cluster index for each node.
   * @param min_count partitions with fewer components are not evaluated.
   * @param max_count do not subdivide the graph beyond this many components
   * @param directed if true, the edge direction is taken into account for the modularity
   * @param edgeWeights optional provider passed to the edge weight computation, may be null
   * @return the number of clusters of the best partition
   */
  int cluster(Graph graph, NodeMap comp_nm, int min_count, int max_count, boolean directed, DataProvider edgeWeights)
  {    
    final boolean isInterruptedInLoop = AbortHandler.exitEarly; 

    // special case
    if(graph.E()==0) {
    	// Without edges, every connected component is a single node.
    	return GraphConnectivity.connectedComponents(graph, comp_nm);
    }

    Edge[] ea = graph.getEdgeArray();

    // Compute connected components.
    int comp_count = GraphConnectivity.connectedComponents( graph, comp_nm );

    // Group the nodes by their component
    List clusters = groupByCluster(graph, comp_nm, comp_count);

    // best edge candidate of each cluster
    List all_candidates = new ArrayList();

    // best found partition so far
    double bestscore = -Double.MAX_VALUE;
    // This map is index based, so it relies on node indices staying stable. Hiding edges does not
    // change them.
    NodeMap bestcomp_nm = Maps.createIndexNodeMap( new int[graph.N()] );
    int bestcomp_count;
    // The starting partition is checked against min_count only. If it has fewer clusters,
    // bestcomp_count stays 0 until a later split reaches min_count.
    if( comp_count >= min_count )  {
      bestscore = modularity( ea, comp_nm, comp_count, directed ); 
      copyClusterIndices( graph, comp_nm, bestcomp_nm );
      bestcomp_count = comp_count;
    }
    else  {
      bestcomp_count =0;
    }

    // temp data, used to assign every edge a weight (for selection of edge to remove)
    EdgeMap ewm = graph.createEdgeMap();
    // After setup this holds only the last cluster's edges. The first candidate selection does not
    // read it.
    ArrayList cluster_edges=null;
    
    for( Iterator it = clusters.iterator(); it.hasNext() ; )  {
      ArrayList cluster = (ArrayList)it.next();
			cluster_edges = outEdges(cluster);
			if(edgeWeights==null) {
				ClusterEdgeBetweenness.calculate(graph, cluster, cluster_edges, ewm, directed);
				if(isInterruptedInLoop) ClusterEdgeBetweenness.calculate(graph, cluster, cluster_edges, ewm, directed, edgeWeights);
			}
			else {
				ClusterEdgeBetweenness.calculate(graph, cluster, cluster_edges, ewm, directed, edgeWeights);
			}
			zeroPendantEdgeWeights(cluster_edges, ewm);

			// select kickoff candidate
			all_candidates.add( bestCandidate(cluster_edges, ewm) );
			if(isInterruptedInLoop) break;
    }

    AbortHandler aborter = AbortHandler.getFromGraph(graph);

    int old_cluster_idx = -1;
    boolean cluster_recompute_done = false;
    while( true )  {

      // select the edge with the highest weight
      Edge edge_to_kickoff = nextEdgeToRemove( all_candidates, cluster_edges, ewm, comp_nm, cluster_recompute_done, old_cluster_idx ); 

      // remove it
      graph.hide(edge_to_kickoff);

      // This is read before the split, so it is the cluster that held the hidden edge.
      old_cluster_idx = comp_nm.getInt( edge_to_kickoff.source() );

      // work on a copy, splitting removes nodes from the original cluster list
      ArrayList stl = copyList( (ArrayList)clusters.get( old_cluster_idx ) );

      int new_count = splitIfDisconnected( graph, stl, comp_nm, clusters, comp_count );

      if( new_count>comp_count )  {
        // This tells the candidate update to scan the old and the new cluster separately.
        cluster_recompute_done = true;

        // evaluate the new partition
        if( new_count>=min_count && new_count<=max_count )  {
          double modval = modularity( ea, comp_nm, new_count, directed );

          if( modval > bestscore )  {
            bestscore = modval;
            bestcomp_count = new_count;
            copyClusterIndices( graph, comp_nm, bestcomp_nm );
          }
        }
        comp_count = new_count;
      }
      else  {
        cluster_recompute_done = false;
      }

      // compute new edge weights in the affected cluster
      cluster_edges = outEdges( stl );			
      // Old weights of the affected edges are cleared before recomputation.
      clearWeights( cluster_edges, ewm );
      if( edgeWeights==null )  {
        ClusterEdgeBetweenness.calculate(graph, stl, cluster_edges, ewm, directed);
        if(isInterruptedInLoop) ClusterEdgeBetweenness.calculate(graph, stl, cluster_edges, ewm, directed, edgeWeights);
      }
      else  {
        ClusterEdgeBetweenness.calculate(graph, stl, cluster_edges, ewm, directed, edgeWeights);
      }
      zeroPendantEdgeWeights( cluster_edges, ewm );

      // Splitting stops on abort, once max_count clusters are reached, or when no edges remain.
      if( !aborter.check() && new_count<max_count && graph.E()!=0 )  {
        continue;
      }

      // restore the graph and the best clustering found
      unhideEdges( graph, ea );
      // If no partition ever met min_count, the backing array is still all zero. Every node then
      // gets cluster 0, and 0 is returned.
      copyClusterIndices( graph, bestcomp_nm, comp_nm );
      graph.disposeEdgeMap(ewm);
      return bestcomp_count;
    }
  }


}
