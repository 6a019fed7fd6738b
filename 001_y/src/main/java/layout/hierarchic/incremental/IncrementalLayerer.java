package layout.hierarchic.incremental;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.layout.grouping.Grouping;
import y.layout.hierarchic.IncrementalHierarchicLayouter;
import y.util.DataProviderAdapter;
import y.util.GraphPartitionManager;

//Assigns the nodes of a grouped graph to layers, group by group.
//Each group is layered by the layouter's core layerer while the incremental
//nodes and edges are hidden; afterwards the layers of nested groups are merged
//into the layering of their parent.

class IncrementalLayerer implements Layerer {

	//The owner of this layerer.
	private final HierarchicLayouter layouter;
	//The layerer that is responsible for layering a single group.
	private final Layerer coreLayerer;
	//The layerer used after restoring hidden incremental nodes.
	private final Layerer fallbackLayerer;
	//Provides the incremental hints for nodes and edges.
	private final DataProvider hintProvider;
	//Marks the incremental nodes that have been restored.
	private final NodeMap nodeFlags;
	//Whether edges between different groups get temporary representative edges.
	private final boolean normalizeEdges;
	//The merge policy passed to the components merger; also decides which layer
	//takes the nodes that were not merged.
	private final byte mergeStrategy;
	//Merges the layering of a group into the layering of its parent.
	private LayeredComponentsMerger componentsMerger;
	//Stores the original targets of edges that have been redirected to a group node.
	private Map originalTargets;
	//Stores the original sources of edges that have been redirected to a group node.
	private Map originalSources;

	//Creates a new instance of <code>IncrementalLayerer</code>.
	IncrementalLayerer(HierarchicLayouter layouter, Layerer fallbackLayerer, DataProvider hintProvider, NodeMap nodeFlags,
		boolean normalizeEdges, byte mergeStrategy) {
		this.layouter = layouter;
		this.coreLayerer = layouter.getLayerer();
		this.fallbackLayerer = fallbackLayerer;
		this.hintProvider = hintProvider;
		this.nodeFlags = nodeFlags;
		this.normalizeEdges = normalizeEdges;
		this.mergeStrategy = mergeStrategy;
	}

	//Assigns each node to a layer.
	//@param graph the graph whose nodes are layered.
	//@param layers the structure to which the nodes will be assigned.
	//@param layoutDataProvider the data provider which can be queried for layout related information.
	public void assignLayers(LayoutGraph graph, Layers layers, final LayoutDataProvider layoutDataProvider) {
		final Grouping grouping = new Grouping(graph);
		componentsMerger = new DefaultLayeredComponentsMerger(mergeStrategy);

		DataProviderAdapter dpAdapter = new DataProviderAdapter() {

			public Object get(Object node) {
				// Maps each node to its parent group, so the partition manager groups nodes by
				// their parent.
				return node == null ? null : grouping.getParent((Node) node);
			}
		};
		GraphPartitionManager partitionManager = new GraphPartitionManager(graph, dpAdapter);
		y.base.EdgeList realInterEdges = new y.base.EdgeList();
		if (normalizeEdges) {
			Grouping grouping2 = new Grouping(graph);

			try {
				List sPath = new ArrayList();
				List tPath = new ArrayList();
				// The edges are copied into a list first because new edges are created while
				// iterating.
				for (y.base.EdgeCursor ec = new y.base.EdgeList(graph.edges()).edges(); ec.ok(); ec.next()) {
					Edge e = ec.edge();
					if (!(grouping2.isNormalEdge(e))) {
						sPath.clear();
						tPath.clear();

						Node s = e.source();
						Node t = e.target();

						//the ancestor paths are stored top-down so that their common prefix
						//ends at the deepest common ancestor
						Node parent = grouping2.getParent(s);
						loop1:
						while (true) {
							// The inner while runs at most once per pass of loop1, so together
							// they climb from the node up to the root, prepending each ancestor.
							while (parent != grouping2.getRoot()) {
								sPath.add(0, parent);
								parent = grouping2.getParent(parent);
								continue loop1;
							}
							break;
						}
						parent = grouping2.getParent(t);
						loop2:
						while (true) {
							while (parent != grouping2.getRoot()) {
								tPath.add(0, parent);
								parent = grouping2.getParent(parent);
								continue loop2;
							}
							break;
						}
						int i = 0;
						// The common prefix of both top-down paths ends at the deepest shared
						// ancestor; i equals the prefix length, and 0 means the only shared
						// ancestor is the root.
						while ((i < sPath.size()) && (i < tPath.size()) && (sPath.get(i) == tPath.get(i))) {
							++i;
						}
						Node parentNode = (i > 0) ? (Node) sPath.get(i - 1) : grouping2.getRoot();
						// The temporary edge joins the representatives of both ends inside that
						// common ancestor, so the layerer of that group sees the dependency; these
						// edges are removed after layering.
						realInterEdges.add(graph.createEdge(grouping2.getRepresentative(s, parentNode),
								grouping2.getRepresentative(t, parentNode)));
					}
				}
			} finally {
				grouping2.dispose();
			}
		}
		layoutGroup(graph, null, layers, grouping, partitionManager, layoutDataProvider);

		for (y.base.EdgeCursor ec = realInterEdges.edges(); ec.ok(); ec.next()) {
			graph.removeEdge(ec.edge());
		}
		grouping.dispose();
	}

	//Called by assignLayers to compute a layering for a single group and,
	//recursively, for its nested groups.
	//As a side effect, the node flag (see {@link #nodeFlags}) that is passed to
	//this layerer's constructor stores whether each node in the processed group
	//has been restored.
	private void layoutGroup(LayoutGraph graph, Node groupNode, Layers layers,
							 Grouping grouping, GraphPartitionManager partitionManager,
							 LayoutDataProvider layoutDataProvider) {
		NodeList children = grouping.getChildren(groupNode);
		// Edges must be redirected before the partition is displayed, because the descendants of
		// child groups become hidden and their edges would otherwise not reach the group node that
		// stands for them.
		redirectGroupEdges(graph, grouping, children);
		partitionManager.displayPartition(groupNode);

		final ClusterState clusterState = layouter.createClusterState(GraphStateCapture.capture(graph),
				GraphIndexer.index((Graph) graph));
		clusterState.apply(graph);
		HierarchicLayouter.HiddenElements hiddenElements = hideIncrementalElements(graph);
		// The core layerer sees only this group's children, without the incremental elements;
		// those are restored and layered by the fallback layerer afterwards.
		coreLayerer.assignLayers(graph, layers, layoutDataProvider);
		SwimLaneAssigner.assignPartitionLayers(graph, layers);
		restoreHiddenElements(graph, layers, layoutDataProvider, hiddenElements, grouping, groupNode);

		// Restoring runs in the reverse order of setup: cluster state first, then the partitions
		// are unhidden, and only then are edges moved back to their original ends.
		clusterState.restore(graph);
		partitionManager.unhideAll();
		restoreRedirectedEdges(graph);

		// The loop bound is read again each pass because merging inserts layers; i is advanced
		// past the inserted layers so they are not processed a second time.
		for (int i = 0; i < layers.size(); ) {

			final y.base.NodeList childrenNodes = layers.getLayer(i).getList();
			Layers partitionLayers;
			partitionLayers = layers.createInstance();
			NodeList drawParts = new NodeList();
			boolean hadPart = false;
			for (NodeCursor ngc = childrenNodes.nodes(); ngc.ok(); ngc.next()) {
				Node n = ngc.node();
				if (grouping.isGroupNode(n)) {
					Layers nodeLayers = layers.createInstance();
					// Recursion reuses the same originalSources and originalTargets fields; this
					// is only sound because restoreRedirectedEdges has already run for this group
					// before any child group is processed.
					layoutGroup(graph, n, nodeLayers, grouping, partitionManager, layoutDataProvider);

					if (nodeLayers.size() > 0) {
						// Nodes of this layer that are not merged group layerings are collected in
						// drawParts and placed afterwards into a single layer of partitionLayers.
						componentsMerger.merge(graph, layoutDataProvider, nodeLayers, partitionLayers);
						hadPart = true;
					} else {
						drawParts.add(n);
					}
				} else {
					drawParts.add(n);
				}
			}

			if (hadPart) {
				final int size = partitionLayers.size();
				int pos = 0;
				// Codes other than 34, 18 and 66 leave pos at 0, so the unmerged nodes go into the
				// first merged layer; 34 takes the last and 66 the middle one, e.g. size 5 gives
				// 4, 0 or 2.
				switch (mergeStrategy) {
					case 34:
						pos = size - 1;
						break;
					case 18:
						pos = 0;
						break;
					case 66:
						pos = size / 2;
						break;
				}
				for (NodeCursor ngc = drawParts.nodes(); ngc.ok(); ngc.next()) {
					Node childrenNode = ngc.node();
					partitionLayers.getLayer(pos).add(childrenNode);
				}

				for (int j = 0; j < size; j++) {
					final Layer oldLayer = partitionLayers.getLayer(j);
					final Layer newLayer = layers.insert(oldLayer.getType(), i + j);
					for (y.base.NodeCursor lc = oldLayer.getList().nodes(); lc.ok(); lc.next()) {
						newLayer.add(lc.node());
					}
				}

				i += size;
				// Size is at least 1 here, so i now points at the original layer i, which was
				// pushed right by the inserted layers; removing it replaces it by the merged
				// layers.
				layers.remove(i);
			} else {
				i++;
			}
		}
	}

	//Hides the incremental nodes and edges according to their hints.
	private HierarchicLayouter.HiddenElements hideIncrementalElements(LayoutGraph graph) {
		final HierarchicLayouter.HiddenElements result = new HierarchicLayouter.HiddenElements();
		y.base.DataProvider groupBounds = graph.getDataProvider(IncrementalHierarchicLayouter.ALTERNATIVE_GROUP_BOUNDS_DPKEY);
		//add new nodes
		if (hintProvider != null || groupBounds != null) {
			//first mark all of the nodes that must be laid out
			for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
				final Node n = nc.node();
				HierarchicLayouter.IncrementalHint hint = (HierarchicLayouter.IncrementalHint) (hintProvider == null ? null : hintProvider.get(n));
				if (hint != null) {
					if (hint.kind == 0 || hint.kind == 2) {
						// Nodes with alternative group bounds stay visible even when their hint
						// asks for incremental layering.
						if (groupBounds == null || groupBounds.get(n) == null) {
							result.hiddenNodes.add(n);
						}
					}
				}
			}
			//now hide them
			for (int i = 0; i < result.hiddenNodes.size(); i++) {
				final Node node = (Node) result.hiddenNodes.get(i);
				// The node's edges are hidden first so that none stays visible with a hidden end.
				for (y.base.EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
					final Edge edge = ec.edge();
					result.hiddenEdges.add(edge);
					graph.hide(edge);
				}
				graph.hide(node);
			}
		}
		//add new edges
		if (hintProvider != null) {
			for (y.base.EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
				final Edge e = ec.edge();
				final HierarchicLayouter.IncrementalHint hint = (HierarchicLayouter.IncrementalHint) hintProvider.get(e);
				// Every edge hint other than kind 1 hides the edge from the core layerer.
				if (hint != null && hint.kind != 1) {
					result.hiddenEdges.add(e);
					graph.hide(e);
				}
			}
		}
		return result;
	}

	//Unhides the hidden nodes that belong to the given group and the hidden edges
	//whose end nodes are visible again. If any nodes had been hidden, the fallback
	//layerer is run before the deferred edges are restored.
	private void restoreHiddenElements(LayoutGraph graph, Layers layers, LayoutDataProvider layoutDataProvider,
									   HierarchicLayouter.HiddenElements hiddenElements, Grouping grouping, Node parentGroup) {
		for (Iterator it = hiddenElements.hiddenNodes.iterator(); it.hasNext(); ) {
			Node n = (Node) it.next();
			if (grouping.getParent(n) != parentGroup) {
				continue;
			}
			graph.unhide(n);
			nodeFlags.setBool(n, true);
		}
		Edge e = null;
		int i = 0;
		//unhide the hidden edges whose end nodes are both visible
		while (i < hiddenElements.hiddenEdges.size()) {
			e = (Edge) hiddenElements.hiddenEdges.get(i);
			// An edge is unhidden only once both ends are visible; otherwise it stays in the list
			// for a later group, and removing it keeps i on the next entry.
			if (e != null && graph.contains(e.source()) && graph.contains(e.target())) {
				graph.unhide(e);
				hiddenElements.hiddenEdges.remove(i);
			} else {
				i++;
			}
		}
		// This checks every hidden node, including those of other groups that were not unhidden
		// here.
		if (hiddenElements.hiddenNodes.size() > 0) {
			fallbackLayerer.assignLayers(graph, layers, layoutDataProvider);
		}
		//find all the remaining edges that can be unhidden
		i = 0;
		while (i < hiddenElements.deferredEdges.size()) {
			e = (Edge) hiddenElements.deferredEdges.get(i);
			if (graph.contains(e.source()) && graph.contains(e.target())) {
				graph.unhide(e);
				hiddenElements.deferredEdges.remove(i);
			} else {
				i++;
			}
		}
	}

	//Redirects the edges that pass into or out of a group node to the group node itself.
	//The original sources and targets are stored in two hash maps, see
	//{@link #originalSources}  and {@link #originalTargets} .
	private void redirectGroupEdges(LayoutGraph graph, Grouping grouping, NodeList nl) {
		originalTargets = new HashMap();
		originalSources = new HashMap();
		for (NodeCursor nc = nl.nodes(); nc.ok(); nc.next()) {
			Node groupNode = nc.node();
			if (grouping.isGroupNode(groupNode)) {
				NodeList descendants = new NodeList();
				collectDescendants(grouping, groupNode, descendants);
				EdgeList outitEdges = new EdgeList();
				EdgeList initEdges = new EdgeList();
				for (NodeCursor dnc = descendants.nodes(); dnc.ok(); dnc.next()) {
					Node n = dnc.node();
					initEdges.addAll(n.inEdges());
					outitEdges.addAll(n.outEdges());
				}
				//For edges that point towards the group
				//the target is changed towards the group node.
				for (EdgeCursor ec = initEdges.edges(); ec.ok(); ec.next()) {
					Edge e = ec.edge();
					Object node;
					node = e.source();
					// Edges from the group node itself are skipped so that no self loop is formed.
					if (node != groupNode) {
						originalTargets.put(e, e.target());
						graph.changeEdge(e, e.source(), groupNode);
					}
				}
				//For edges that start at the group
				//the source is changed towards the group node.
				for (EdgeCursor ec = outitEdges.edges(); ec.ok(); ec.next()) {
					Edge e = ec.edge();
					Object node;
					node = e.target();
					if (node != groupNode) {
						originalSources.put(e, e.source());
						graph.changeEdge(e, groupNode, e.target());
					}
				}
			}
		}
	}

	//Collects the nodes that are contained in the specified group node.
	//@param grouping the grouping instance which provides the information about
	//the group hierarchy.
	//@param groupNode the group whose descendants will be collected.
	//@param descendants the list that the descendants will be stored in.
	private void collectDescendants(Grouping grouping, Node groupNode, NodeList descendants) {
		// The descendants are added depth first; a group node is listed before its contents.
		for (NodeCursor nc = grouping.getChildren(groupNode).nodes(); nc.ok(); nc.next()) {
			Node n = nc.node();
			descendants.add(n);
			if (grouping.isGroupNode(n)) {
				collectDescendants(grouping, n, descendants);
			}
		}
	}

	//Undoes the redirection of the edges that has taken place before
	//the children of a group were processed.
	private void restoreRedirectedEdges(LayoutGraph graph) {
		EdgeList laEdges = new EdgeList(graph.edges());
		Node oldTarget;
		Node oldSource;
		Edge e = null;
		for (EdgeCursor ec = laEdges.edges(); ec.ok(); ec.next()) {
			e = ec.edge();
			// Sources are restored in a separate pass before targets, because an edge may have had
			// both ends redirected and each pass keeps the other end unchanged.
			oldSource = (Node) originalSources.get(e);
			if (oldSource != null) {
				graph.changeEdge(e, oldSource, e.target());
			}
		}
		for (EdgeCursor ec = laEdges.edges(); ec.ok(); ec.next()) {
			e = ec.edge();
			oldTarget = (Node) originalTargets.get(e);
			if (oldTarget != null) {
				graph.changeEdge(e, e.source(), oldTarget);
			}
		}
	}
}
