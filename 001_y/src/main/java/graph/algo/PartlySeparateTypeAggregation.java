/*
 * Wraps another clustering core and, when the graph has node types and the settings flags equal 2,
 * splits that core's aggregations by type afterwards. An AggregationGraph built over the step
 * clustering is walked node by node. The non-inner children of each node are bucketed by their
 * input node's type, and each bucket gets a fresh parent AggregationInfo when two or more types
 * occur.
 */
package graph.algo;

import java.util.HashMap;
import java.util.Iterator;

import y.base.DataProvider;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;

class PartlySeparateTypeAggregation implements ClusteringCore {
	private final ClusteringCore core;

	public PartlySeparateTypeAggregation(final ClusteringCore core) {
		this.core = core;
	}

	public boolean accepts(final ClusterSettings cs) {
		return core.accepts(cs);
	}

	public boolean aggregate(final Graph g, final NodeMap stepClustering, final ClusterSettings cs) {
		final DataProvider nodeTypeDP = g.getDataProvider(NodeAggregation.NODE_TYPE_DPKEY);
		
		// Without a type provider, or with any other flags value, the result is exactly that of
		// the wrapped core.
		if (nodeTypeDP == null || cs.getFlags() != 2) {
			return core.aggregate(g, stepClustering, cs);
		}
		
		// A failed core run is returned as is, before any aggregation graph is built.
		if (!core.aggregate(g, stepClustering, cs)) {
			return false;
		}
		
		final AggregationGraph group = new AggregationGraph(g, stepClustering);
		final NodeCursor nc1 = group.getAuxGraph().nodes();
		
		while (nc1.ok()) {
			final Node n = nc1.node();
			
			if (n.outDegree() != 0) {
				final AggregationInfo ai = group.infoOf(n);
				
				// group the unmarked successors by the type of their input node
				final NodeCursor nc2 = group.childrenOf(n).nodes();
				// Buckets are keyed by the equals and hashCode of the type objects, so equal types
				// from different input nodes share one bucket.
				final HashMap typeMap = new HashMap();
				
				while (nc2.ok()) {
					final Node m = nc2.node();
					final AggregationInfo tmp = group.infoOf(m);
					
					// Children without info, inner children and children whose type is null stay
					// out of every bucket, so their parent is left unchanged.
					if (tmp != null && !tmp.inner) {
						final Node inputNode = group.toInputNode(m);
						final Object type = inputNode == null ? null : nodeTypeDP.get(inputNode);
						if (type != null) {
							if (typeMap.get(type) == null) {
								typeMap.put(type, new NodeList());
							}
							
							((NodeList)typeMap.get(type)).add(m);
						}
					}
					
					nc2.next();
				}
				
				// only split if more than one type is present
				if (typeMap.keySet().size() >= 2) {
					final Iterator it2 = typeMap.keySet().iterator();
					
					while (it2.hasNext()) {
						final NodeList nodeList2 = (NodeList)typeMap.get(it2.next());
						// For children typed A, A, B this makes two new infos, one shared by both
						// A children and one for B, and each input node's entry in stepClustering
						// is repointed to its bucket's info.
						final AggregationInfo ai2 = new AggregationInfo(ai, true);
						final NodeCursor nc3 = nodeList2.nodes();
						
						while (nc3.ok()) {
							final Node m = group.toInputNode(nc3.node());
							
							if (m != null) {
								((AggregationInfo)stepClustering.get(m)).setParentAggregation(ai2);
							}
							
							nc3.next();
						}
					}
				}
			}
			
			nc1.next();
		}
		
		group.dispose();
		return true;
	}
	
	public String toString() {
		return "PartlySeparateTypeAggregation{" +
			"core=" + core +
			'}';
	}
}
