/*
 * Removes degree-one nodes on undirected edges from the graph before layering and later puts them
 * back, either beside their single neighbor in its layer or in a layer directly above or below it.
 * hideSameLayerLeaves picks the movable leaves, groups them by neighbor, records the layer and
 * sequence constraints that touch them and hides them. insertAndAssignLayers sorts each group into
 * top, bottom, left and right lists, inserts new outer layers where needed and places every leaf
 * except the side leaves of groups marked ready. placeSameLayerNodes places those remaining side
 * leaves next to their neighbor and reports their edges, and reverseSameLayerEdges flips back
 * edges reversed during placement. The hider, node groups and placements are shared across these
 * calls, so they must run in that order on one graph.
 */
package layout.hierarchic.incremental;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.layout.LabelLayoutData;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.PortCandidate;
import y.layout.PortCandidateSet;
import y.layout.PortConstraint;
import y.layout.PreferredPlacementDescriptor;
import y.layout.grid.PartitionGrid;
import y.layout.grouping.Grouping;
import y.layout.hierarchic.IncrementalHierarchicLayouter;
import y.util.GraphHider;
import y.util.Maps;

/**
 *	Keeps track of degree-one nodes at undirected edges that may be placed in the same layer as their only neighbor
 *	or in a layer next to it. These nodes are hidden before layering and later unhidden and placed in certain layers.
 */
class IncrementalLayerAssigner {
	
	//The hider used to remove the special nodes from the graph and then add them again. 
	private GraphHider hider;
	/**
	 * Used both to flip leaf edges that end up pointing against the layering and to flip them back
	 * in reverseSameLayerEdges.
	 */
	private final EdgeReverser edgeReverser;
	private final LayoutDataProvider layoutData;
	private final GroupingSupport groupingSupport;
	/**
	 * Edges flipped in placeHiddenNodes; stays null until the first flip, so reverseSameLayerEdges
	 * does nothing when no leaf edge needed reversal.
	 */
	private EdgeList reversedEdges;
	//keys of nodes that are flagged in the sequence constraint graph
	private DataMap flaggedNodes; 
	
	/**
	 * Maps the key of every leaf candidate (an ID or the node, see getNodeKey) to its
	 * NodeConstraintInfo; null when the graph carries neither layer nor sequence constraint
	 * mementos, and the conflict checks then report no conflict.
	 */
	private DataMap constraintInfos;
	
	/**
	 * Set once any leaf is marked movable; both later placement passes return at once while it is
	 * false, so they never touch the unset group maps.
	 */
	private boolean hasSameLayerNodes;
	/**
	 * Placements whose side leaves wait for placeSameLayerNodes; filled by insertAndAssignLayers,
	 * so that call must come first.
	 */
	private YList readyPlacements;
	/**
	 * Maps each neighbor (group head) to the list of its hidden leaves; groupHeads keeps each head
	 * once, in the order it was first met.
	 */
	private NodeMap nodeGroups;
	private NodeList groupHeads;
	/**
	 * Set when any layer constraint of type 2 (forceFirstLayer) or -2 (forceLastLayer) is seen on
	 * any node; createNodePlacement combines them with the head's layer index to steer leaves away
	 * from the top list in layer 0 and away from the bottom list in the last layer.
	 */
	private boolean forceFirstLayer;
	private boolean forceLastLayer;
	/**
	 * Optional per-edge flag; when absent every edge counts as a same-layer candidate.
	 */
	private DataProvider sameLayerCandidate;
	
	/**
	 * Only the same-layer candidate provider is read here; all other state is built by
	 * hideSameLayerLeaves.
	 */
	IncrementalLayerAssigner(EdgeReverser edgeReverser, GroupingSupport groupingSupport, LayoutDataProvider layoutData, LayoutGraph graph) {
		this.sameLayerCandidate = graph.getDataProvider("y.layout.hierarchic.incremental.UndirectedLayerer.SAME_LAYER_CANDIDATE_DPKEY");
		this.edgeReverser = edgeReverser;
		this.groupingSupport = groupingSupport;
		this.layoutData = layoutData;
	}
	
	// before layering, this identifies the leaves that are placed later and hides them
	void hideSameLayerLeaves(LayoutGraph graph, DataProvider nodeConstraints) { //degree-one nodes at undirected edges are same-layer candidates
		// Without a directedness provider no edge can be shown to be undirected, so nothing is
		// hidden and hasSameLayerNodes stays false.
		DataProvider edgeDirectedness = graph.getDataProvider(IncrementalHierarchicLayouter.EDGE_DIRECTEDNESS_DPKEY);
		if(edgeDirectedness == null) {
			return;
		}
		Grouping gi = new Grouping(graph);
		NodeList leaves = new NodeList();
		for(NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Node node = nc.node();
			int deg = node.degree();
			// A node of degree 0 gets a null edge, but the deg == 1 test runs before isUndirected,
			// so a null edge is never passed on.
			Edge edge = deg > 0 ? node.edges().edge() : null;
			if(!gi.isGroupNode(node) && deg == 1 && isUndirected(edge, edgeDirectedness)) {
				leaves.add(nc.node());
			}
		}
		if(!leaves.isEmpty()) {
			DataProvider nodePartitionCells = graph.getDataProvider(PartitionGrid.PARTITION_CELL_DPKEY);
			DataProvider swimLaneDescriptors = graph.getDataProvider(IncrementalHierarchicLayouter.SWIMLANE_DESCRIPTOR_DPKEY);
			DataProvider nodeIds = graph.getDataProvider(Layouter.NODE_ID_DPKEY);
			DataProvider ncSet = graph.getDataProvider(PortCandidateSet.NODE_DP_KEY);
			DataProvider pccSource = graph.getDataProvider(PortCandidate.SOURCE_PCLIST_DPKEY);
			DataProvider pccTarget = graph.getDataProvider(PortCandidate.TARGET_PCLIST_DPKEY);
			// Constraint info is gathered for all leaves before the movability test, because
			// conflictsWithLayerOrder and conflictsWithSequenceOrder read it.
			collectConstraintInfo(graph, leaves, nodeIds);
			// Created only when at least one leaf exists, so the hider stays null otherwise.
			hider = new GraphHider(graph);
			nodeGroups = Maps.createHashedNodeMap();
			groupHeads = new NodeList();
			NodeList otherLeaves = new NodeList();
			for(NodeCursor lc = leaves.nodes(); lc.ok(); lc.next()) {
				Node leaf = lc.node();
				if(isMovableSameLayerNode(leaf, gi, nodeIds, nodePartitionCells, swimLaneDescriptors, nodeConstraints, ncSet, pccSource, pccTarget)) { //leaf is a neighbor of a non-leaf
					otherLeaves.add(leaf);
					Node gh = leaf.neighbors().node(); //a leaf has exactly one neighbor
					// Leaves sharing a neighbor form one group; a hub with three movable leaves
					// gets one NodeList of three entries and appears once in groupHeads.
					NodeList group = (NodeList) nodeGroups.get(gh);
					if(group == null) {
						group = new NodeList();
						nodeGroups.set(gh, group);
						groupHeads.add(gh);
					}
					group.add(leaf);
					hasSameLayerNodes = true;
				}
			}
			// Leaves are hidden together after the loop, so neighbor degrees stay intact during
			// the tests; hiding inside the loop would, for a hub with two leaves, drop its degree
			// to 1 after the first leaf and reject the second.
			hider.hide(otherLeaves);
		}
		gi.dispose();
		// flaggedNodes is only needed by the movability checks, so it is dropped here;
		// constraintInfos is kept for createNodePlacement.
		flaggedNodes = null;
	}
	
	// true if no label of the leaf's edge prefers a placement at one of its ports
	private boolean hasNoPortLabels(LayoutGraph graph, EdgeLabels labelInfo, Node node) {
		// The leaf's edge is hidden with it, so the leaf is briefly unhidden to read the labels
		// and hidden again, leaving the graph as the caller had it.
		hider.unhideNode(node, true);
		LabelLayoutData[] lds = labelInfo.getLabels(graph, node.edges().edge(), true);
		hider.hide(node);
		if(lds != null) {
			for(int i = 0; i < lds.length; i++) {
				PreferredPlacementDescriptor ppd = lds[i].getPreferredPlacementDescriptor();
				// A single label at either port is enough to make the leaf's group unready.
				if(ppd.isAtSourcePort() || ppd.isAtTargetPort()) {
					return false;
				}
			}
		}
		return true;
	}
	
	private void collectConstraintInfo(LayoutGraph graph, NodeList leaves, DataProvider nodeIds) {
		// When neither memento exists, constraintInfos stays null.
		DataProvider layerConstraints = graph.getDataProvider(LayerConstraintFactory.LAYER_CONSTRAINTS_MEMENTO_DPKEY);
		DataProvider sequenceConstraints = graph.getDataProvider(SequenceConstraintFactory.SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY);
		if(layerConstraints == null && sequenceConstraints == null) {
			return;
		}
		constraintInfos = Maps.createHashedDataMap();
		// Every leaf gets an empty info first, so a later lookup that returns null means the key
		// is not a leaf.
		for(NodeCursor cursor = leaves.nodes(); cursor.ok(); cursor.next()) {
			Node node = cursor.node();
			Object nodeKey = getNodeKey(node, nodeIds);
			constraintInfos.set(nodeKey, new NodeConstraintInfo());
		}
		if(layerConstraints != null) { //all layer constraints that point to a leaf will be collected in the NCI of this leaf
			// The memento yields a provider from node key to the list of that node's layer
			// constraints.
			DataProvider mcs = (DataProvider) layerConstraints.get(graph);
			if(mcs != null) {
				for(NodeCursor cursor = graph.nodes(); cursor.ok(); cursor.next()) {
					Node node = cursor.node();
					Object nodeKey = getNodeKey(node, nodeIds);
					YList cons = (YList) mcs.get(nodeKey);
					if(cons != null) {
						for(YCursor c = cons.cursor(); c.ok(); c.next()) {
							LayerConstraint lc = (LayerConstraint) c.current();
							if(lc instanceof DefaultLayerConstraint) {
								DefaultLayerConstraint llc = (DefaultLayerConstraint) lc;
								Object other = llc.getTargetId();
								NodeConstraintInfo nci = (NodeConstraintInfo) constraintInfos.get(nodeKey);
								NodeConstraintInfo otherNci = (NodeConstraintInfo) constraintInfos.get(other);
								// Types 2 and -2 set the global flags for any constrained node,
								// leaf or not, because this test runs before the leaf check below.
								if(llc.getType() == 2) {
									forceFirstLayer = true;
								}
								if(llc.getType() == -2) {
									forceLastLayer = true;
								}
								// Only constraints with a leaf at either end are recorded; a
								// constraint between two non-leaves changes no info.
								if(nci != null || otherNci != null) {
									if(llc.getType() != 0) { //constraint other than same layer
										if(nci != null) {
											nci.constrained = true;
										}
										if(otherNci != null) {
											otherNci.constrained = true;
										}
									} else {
										if(nci != null) {
											// A same-layer constraint is recorded on both ends, so
											// each leaf lists the keys it must share a layer with.
											nci.addSameLayerNode(other);
										}
										if(otherNci != null) {
											otherNci.addSameLayerNode(nodeKey);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		if(sequenceConstraints == null) {
			return;
		}
		Graph seqGraph = (Graph) sequenceConstraints.get(graph);
		if(seqGraph != null) {
			// The provider returns a map from node key to sequence-graph node; scopeMap inverts it
			// so sequence-graph edges can be traced back to node keys.
			Map ncMap = (Map) seqGraph.getDataProvider(SequenceConstraintKeys.id2NodeKey).get(null);
			DataProvider dpScope = seqGraph.getDataProvider(SequenceConstraintKeys.headTailKey);
			Map scopeMap = new HashMap();
			for(NodeCursor cursor = graph.nodes(); cursor.ok(); cursor.next()) {
				Object nodeKey = getNodeKey(cursor.node(), nodeIds);
				scopeMap.put(ncMap.get(nodeKey), nodeKey);
			}
			for(EdgeCursor ec = seqGraph.edges(); ec.ok(); ec.next()) {
				Edge e = ec.edge();
				// For a sequence edge from A to B, A's info records B as a second link and B's
				// info records A as a first link; a leaf that is the source of a sequence edge to
				// its neighbor gets that neighbor in secondLinks.
				Object key1 = scopeMap.get(e.source());
				Object key2 = scopeMap.get(e.target());
				NodeConstraintInfo nci = (NodeConstraintInfo) constraintInfos.get(key1);
				if(nci != null) {
					nci.addLink(key2, false); //this enables direction-based restrictions between leaves
				}
				NodeConstraintInfo nci2 = (NodeConstraintInfo) constraintInfos.get(key2);
				if(nci2 != null) {
					nci2.addLink(key1, true);
				}
			}
			if(dpScope != null) {
				for(NodeCursor cursor = seqGraph.nodes(); cursor.ok(); cursor.next()) {
					Node n = cursor.node();
					Object head = dpScope.get(n);
					// Any sequence-graph node carrying a Boolean head/tail value, true or false,
					// flags its node key; a flagged leaf or flagged neighbor blocks moving the
					// leaf.
					if(Boolean.TRUE.equals(head) || Boolean.FALSE.equals(head)) {
						if(flaggedNodes == null) {
							flaggedNodes = Maps.createHashedDataMap();
						}
						flaggedNodes.setBool(scopeMap.get(n), true);
					}
				}
			}
		}
	}
	
	/**
	 * Returns false on the first failing test; a leaf is movable only when every test passes.
	 */
	private boolean isMovableSameLayerNode(Node leaf, Grouping gi, DataProvider nodeIds, DataProvider nodePartitionCells, DataProvider swimLaneDescriptors, 
			DataProvider nodeConstraints, DataProvider ncSet, DataProvider pccSource, DataProvider pccTarget) {		
		Edge leafEdge = leaf.edges().edge(); //the actual edge. Assumes a leaf has only one edge
		Node other = leafEdge.opposite(leaf); //the only neighbor
		if(other.degree() == 1) {
			return false; //both ends of the edge are leaves
		}
		if(gi.isGroupNode(other)) {
			return false;
		}
		// The leaf must share the neighbor's group parent, so no group boundary lies between them.
		if(gi.getParent(leaf) != gi.getParent(other)) {
			return false;
		}
		if(hasSamePortSide(leafEdge)) {
			return false;
		}
		if(hasGroupedEnds(leafEdge)) { //edges that have groups at either end are not handled as same-layer edges
			return false;
		}
		if(nodeConstraints != null) { //with incremental hints only leaves with a matching hint are movable
			HierarchicLayouter.IncrementalHint hint = (HierarchicLayouter.IncrementalHint) nodeConstraints.get(leaf);
			// A leaf without a hint, or with a hint of nonzero kind, stays in the normal layering.
			if(hint == null || hint.kind != 0) {
				return false;
			}
		}
		if(hasPortCandidateList(leafEdge, pccSource) || hasPortCandidateList(leafEdge, pccTarget) || hasPortConnections(leaf, ncSet)) {
			//edges with port candidate lists and nodes with port connections are too complicated
			return false;
		}
		if(hasDifferentValue(leaf, other, nodePartitionCells)) { //leaf and neighbor must share the partition cell
			return false;
		}
		if(differsInSwimLane(leaf, other, swimLaneDescriptors)) { //leaf and neighbor must share the swim lane
			return false;
		}
		// Both constraint checks return false at once when no constraint info was collected.
		if(conflictsWithLayerOrder(leaf, other, nodeIds)) {
			return false;
		}
		if(conflictsWithSequenceOrder(leaf, other, nodeIds)) {
			return false;
		}
		return true;
	}
	
	/**
	 * True only when both ends' constraints are on the north side, or both are on the south side;
	 * such an edge stays a normal edge.
	 */
	private boolean hasSamePortSide(Edge edge) {
		EdgeData edgeData = layoutData.getEdgeData(edge);
		PortConstraint tpc = edgeData.getTPC();
		PortConstraint spc = edgeData.getSPC();
		return tpc != null && spc != null && ((tpc.isAtNorth() && spc.isAtNorth()) || (tpc.isAtSouth() && spc.isAtSouth()));
	}

	private boolean conflictsWithSequenceOrder(Node leaf, Node other, DataProvider nodeIds) {
		if(constraintInfos == null) {
			return false;
		}
		Object key = getNodeKey(leaf, nodeIds);
		NodeConstraintInfo nci = (NodeConstraintInfo) constraintInfos.get(key);
		if(nci != null) {
			Object key2 = getNodeKey(other, nodeIds);
			// A head/tail flag on either the leaf or its neighbor counts as a conflict.
			if(flaggedNodes != null && (flaggedNodes.getBool(key2) || flaggedNodes.getBool(key))) {
				return true;
			}
			// Any link to a node other than the neighbor is a conflict, so a leaf may only be
			// sequenced against its own neighbor; firstLinks [neighbor] passes, [neighbor, X]
			// fails at X.
			YList firstLinks = nci.getFirstLinks();
			if(firstLinks != null) {
				for(YCursor fl = firstLinks.cursor(); fl.ok(); fl.next()) {
					if(fl.current() != key2) {
						return true;
					}
				}
			}
			YList secondLinks = nci.getSecondLinks();
			if(secondLinks != null) {
				for(YCursor fl = secondLinks.cursor(); fl.ok(); fl.next()) {
					if(fl.current() != key2) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	private boolean conflictsWithLayerOrder(Node leaf, Node other, DataProvider nodeIds) {
		if(constraintInfos == null) {
			return false;
		}
		Object key = getNodeKey(leaf, nodeIds);
		NodeConstraintInfo nci = (NodeConstraintInfo) constraintInfos.get(key);
		if(nci != null) {
			if(nci.constrained) {
				return true; //the leaf has a layer constraint other than same layer
			}
			Object key2 = getNodeKey(other, nodeIds);
			// Same-layer constraints are allowed only toward the neighbor itself; any entry naming
			// another key fails.
			YList sameLayerNodes = nci.getSameLayerNodes();
			if(sameLayerNodes != null) {
				for(YCursor sucs = sameLayerNodes.cursor(); sucs.ok(); sucs.next()) {
					if(key2 != sucs.current()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean hasGroupedEnds(Edge edge) {
		EdgeData edgeData = layoutData.getEdgeData(edge);
		// Any source or target group or port group on the edge excludes the leaf.
		return edgeData.getSourceGroup() != null || edgeData.getTargetGroup() != null || 
			edgeData.getSourcePortGroup() != null || edgeData.getTargetPortGroup() != null;
	}

	private static boolean differsInSwimLane(Node leaf, Node other, DataProvider swimLaneDescriptors) {
		if(swimLaneDescriptors != null) {
			SwimLaneDescriptor sldl = (SwimLaneDescriptor) swimLaneDescriptors.get(leaf);
			SwimLaneDescriptor sldo = (SwimLaneDescriptor) swimLaneDescriptors.get(other);
			// A leaf without a descriptor never differs; one with a descriptor needs a descriptor
			// on the neighbor that compares equal (compareTo 0).
			if(sldl != null) {
				return sldo == null || sldl.compareTo(sldo) != 0;
			}
		}
		return false;
	}
	
	private static boolean hasDifferentValue(Node leaf, Node other, DataProvider partitionCells) {
		if(partitionCells != null) {
			Object cl = partitionCells.get(leaf);
			Object co = partitionCells.get(other);
			// Cells are compared by reference; a leaf without a cell is accepted whatever cell the
			// neighbor has.
			if(cl != null) {
				return cl != co;
			}
		}
		return false;
	}
	
	private static boolean isUndirected(Edge edge, DataProvider dpDirectedness) {
		// Only an exact 0.0 counts as undirected; any other value, fractions included, is treated
		// as directed.
		return dpDirectedness.getDouble(edge) == 0.0;
	}
	
	private static boolean hasPortCandidateList(Edge edge, DataProvider pccEdges) {
		// A missing provider, a missing list or an empty list all mean no candidates.
		return pccEdges != null && pccEdges.get(edge) != null && !((Collection) pccEdges.get(edge)).isEmpty(); // the candidate list contains elements
	}
	
	private static boolean hasPortConnections(Node node, DataProvider ncSet) {
		// Only a set with at least one connection counts.
		return ncSet != null && ncSet.get(node) != null && ((PortCandidateSet) ncSet.get(node)).getConnectionCount() > 0;
	}
	
	void insertAndAssignLayers(LayoutGraph graph, Layers layers) {
		if(!hasSameLayerNodes) {
			return;
		}
		// placements holds every group's placement in head order, and readyPlacements the subset
		// whose side leaves are deferred.
		YList placements = new YList();
		readyPlacements = new YList();
		DataProvider nodeIds = graph.getDataProvider(Layouter.NODE_ID_DPKEY);
		EdgeLabels labelInfo = EdgeLabels.of(graph);
		boolean topLayerNeeded = false;
		boolean bottomLayerNeeded = false;
		for(NodeCursor gc = groupHeads.nodes(); gc.ok(); gc.next()) {
			Node n = gc.node();
			NodeList group = (NodeList) nodeGroups.get(n);
			if(group != null) {
				NodePlacement gp = createNodePlacement(graph, layers, labelInfo, nodeIds, n, group);
				Layer normalLayer = layers.getLayer(gp.nodeData.getLayer());
				// Top and bottom layers are resolved against the head's layer before any new layer
				// is inserted, so indices are still those of the finished layering.
				gp.assignAdjacentLayers(layers, normalLayer);
				// A null layer on a side that has waiting nodes means the head has no type 0 layer
				// there, so a shared new layer is needed.
				if(!gp.topNodes.isEmpty() && gp.topLayer == null) {
					topLayerNeeded = true;
				}
				if(!gp.bottomNodes.isEmpty() && gp.bottomLayer == null) {
					bottomLayerNeeded = true;
				}
				placements.add(gp);
				if(gp.ready) {
					readyPlacements.add(gp);
				}
			}
		}
		Layer topLayer = null;
		if(topLayerNeeded) {
			// One new type 0 layer at index 0 serves all groups; the bottom index uses size()
			// after the top insertion, so the new bottom layer lands at the true end.
			topLayer = layers.insert((byte) 0, 0);
		}
		Layer bottomLayer = null;
		if(bottomLayerNeeded) {
			bottomLayer = layers.insert((byte) 0, layers.size());
		}
		if(topLayerNeeded || bottomLayerNeeded) {
			// Every placement still missing a layer gets the shared new one; placements without
			// top or bottom nodes may receive one too, which placeHiddenNodes ignores because
			// their lists are empty.
			for(YCursor c = placements.cursor(); c.ok(); c.next()) {
				NodePlacement np = (NodePlacement) c.current();
				if(np != null) {
					if(np.topLayer == null) {
						np.topLayer = topLayer;
					}
					if(np.bottomLayer == null) {
						np.bottomLayer = bottomLayer;
					}
				}
			}
		}
		// Top and bottom leaves are placed for every group, ready or not.
		for(YCursor c = placements.cursor(); c.ok(); c.next()) {
			((NodePlacement) c.current()).placeTopAndBottomNodes(graph);
		}
		for(YCursor c = placements.cursor(); c.ok(); c.next()) {
			NodePlacement gp = (NodePlacement) c.current();
			// Unready groups place side leaves now with a null registrar; placeInLayer uses the
			// registrar only for ready groups, so no same-layer edge is registered for them.
			if(!gp.ready) {
				gp.placeSideNodes(graph, layers, null);
			}
		}
		// Grouping data is refreshed after layers were inserted and filled.
		groupingSupport.refreshLayers(layers);
		groupingSupport.refreshGroupLayers(layers);
		groupingSupport.dropRemovedMembers(layers);
	}
	
	/**
	 * Places side leaves only for ready groups, whose edge labels do not prefer a port. These
	 * leaves are set directly beside their head in the existing order, and sameLayerEdges is notified of each
	 * edge.
	 */
	void placeSameLayerNodes(LayoutGraph graph, Layers layers, SameLayerEdgeRegistrar sameLayerEdges) {
		// readyPlacements is still null if insertAndAssignLayers never ran while leaves were
		// hidden, so that call must come first.
		if(!hasSameLayerNodes || readyPlacements.isEmpty()) {
			return;
		}
		for(YCursor rc = readyPlacements.cursor(); rc.ok(); rc.next()) {
			NodePlacement rp = (NodePlacement) rc.current();
			// Balancing reads the head's current position and same-layer edge list, so it runs
			// here, just before the side leaves are inserted.
			rp.balanceSides();
			rp.placeSideNodes(graph, layers, sameLayerEdges);
		}
		groupingSupport.refreshGroupLayers(layers);
		groupingSupport.dropRemovedMembers(layers);
	}
	
	private boolean isSameLayerCandidate(Edge edge) {
		return sameLayerCandidate == null || sameLayerCandidate.getBool(edge);
	}
	
	/**
	 * Sorts one head's leaves into top, bottom, left or right, first by constraints and then by a
	 * fallback, and marks the group ready or not from its side leaves' labels.
	 */
	private NodePlacement createNodePlacement(LayoutGraph graph, Layers layers, EdgeLabels labelInfo, DataProvider nodeIds, Node node, NodeList group) {
		NodePlacement gp = new NodePlacement(node, layers);
		int layer = gp.nodeData.getLayer();
		// canUseLastLayer holds only for a head in the last layer when some type -2 constraint was
		// seen; canUseFirstLayer likewise for layer 0 and type 2.
		boolean canUseLastLayer =  forceLastLayer && layer == layers.size() - 1;
		boolean canUseFirstLayer = forceFirstLayer && layer == 0;
		HashSet placed = new HashSet();
		for(NodeCursor nc = group.nodes(); nc.ok(); nc.next()) {
			Node leaf = nc.node();
			// Each leaf is unhidden only to reach its edge and hidden again at the end of the
			// iteration, so the graph is unchanged on return.
			hider.unhideNode(leaf, true);
			Edge edge = leaf.edges().edge();
			NodeConstraintInfo nci = constraintInfos != null ? (NodeConstraintInfo) constraintInfos.get(getNodeKey(leaf, nodeIds)) : null;
			boolean sameLayer = isSameLayerCandidate(edge);
			// Order of precedence: a same-layer constraint to the head, then sequence links, then
			// port constraints; a leaf matching none is left for the fallback loop.
			if(isSameLayerLinked(node, nodeIds, nci)) {
				// The left side gets the leaf only when it is strictly shorter: sizes 0/0 send it
				// right, then 0/1 send the next one left.
				if(gp.leftNodes.size() < gp.rightNodes.size()) {
					gp.leftNodes.add(leaf);
				} else {
					gp.rightNodes.add(leaf);
				}
				placed.add(leaf);
			} else if(sameLayer && isSecondLinked(node, nodeIds, nci)) {
				gp.leftNodes.add(leaf);
				placed.add(leaf);
				gp.setFlagged(leaf);
			} else if(sameLayer && isFirstLinked(node, nodeIds, nci)) {
				gp.rightNodes.add(leaf);
				placed.add(leaf);
				gp.setFlagged(leaf);
			} else if(assignPortSides(leaf, gp, canUseFirstLayer, canUseLastLayer, sameLayer)) {
				placed.add(leaf);
			}
			hider.hide(leaf);
		}
		// Fallback: the first unplaced same-layer candidates fill an empty right and then an empty
		// left side, and the rest go above or below the head.
		for(NodeCursor n = group.nodes(); n.ok(); n.next()) {
			Node currentNode = n.node();
			if(!placed.contains(currentNode)) {
				hider.unhideNode(currentNode, true);
				Edge edge = currentNode.edges().edge();
				hider.hide(currentNode);
				boolean sameLayer = isSameLayerCandidate(edge);
				if(sameLayer && gp.rightNodes.isEmpty()) {
					gp.rightNodes.add(currentNode);
				} else if(sameLayer && gp.leftNodes.isEmpty()) {
					gp.leftNodes.add(currentNode);
				} else if(canUseLastLayer && canUseFirstLayer) {
					gp.rightNodes.add(currentNode);
				} else if(canUseLastLayer) {
					gp.topNodes.add(currentNode);
				} else if(canUseFirstLayer) {
					gp.bottomNodes.add(currentNode);
				} else if(gp.bottomNodes.size() > gp.topNodes.size()) {
					gp.topNodes.add(currentNode);
				} else {
					gp.bottomNodes.add(currentNode);
				}
			}
		}
		// ready stays true only if no left or right leaf has an edge label at a port; one such
		// label makes the whole group unready.
		gp.ready = true;
		for(NodeCursor lc = gp.leftNodes.nodes(); lc.ok(); lc.next()) {
			if(!hasNoPortLabels(graph, labelInfo, lc.node())) {
				gp.ready = false;
				break;
			}
		}
		// Same check for right leaves; the labeled loop stops at the first port label or at the
		// end of the list.
		NodeCursor rc = gp.rightNodes.nodes();
		loop:
		while(gp.ready) {
			if(rc.ok()) {
				if(!hasNoPortLabels(graph, labelInfo, rc.node())) {
					gp.ready = false;
					break loop;
				}
				rc.next();
			} else {
				break loop;
			}
		}
		return gp;
	}
	
	/**
	 * sc is the constraint at the leaf's end and tc the one at the neighbor's end, whatever the
	 * edge direction; only constraints not at any side count, and with none the leaf goes to the
	 * fallback.
	 */
	private boolean assignPortSides(Node leaf, NodePlacement gp, boolean canUseFirstLayer, boolean canUseLastLayer, boolean sameLayer) {
		Edge edge = leaf.edges().edge();
		EdgeData edgeData = layoutData.getEdgeData(edge);
		PortConstraint sc = edge.source() == leaf ? edgeData.getSPC() : edgeData.getTPC();
		PortConstraint tc = edge.source() == leaf ? edgeData.getTPC() : edgeData.getSPC();
		boolean sf = sc != null && !sc.isAtAnySide();
		boolean tf = tc != null && !tc.isAtAnySide();
		if(sf || tf) {
			if(!sf) { // only the neighbor's end is constrained
				// West or east ports need a same-layer placement, so for a non-candidate edge the
				// leaf is left to the fallback.
				if(!sameLayer && (tc.isAtWest() || tc.isAtEast())) {
					return false;
				}
				// A north port on the neighbor puts the leaf above the head, unless
				// canUseFirstLayer holds; the leaf then drops through the tests below and lands on
				// the left.
				if(tc.isAtNorth() && !canUseFirstLayer) {
					gp.topNodes.add(leaf);
				} else if(tc.isAtSouth() && !canUseLastLayer) {
					gp.bottomNodes.add(leaf);
				} else if(tc.isAtEast()) {
					gp.rightNodes.add(leaf);
					gp.setFlagged(leaf);
				} else {
					gp.leftNodes.add(leaf);
					gp.setFlagged(leaf);
				}
			} else if(!tf) { // only the leaf's end is constrained
				if(!sameLayer && (sc.isAtWest() || sc.isAtEast())) {
					return false;
				}
				// The leaf's own port mirrors this: north puts the leaf below the head, south
				// above, east to the left and west to the right.
				if(sc.isAtNorth() && !canUseLastLayer) {
					gp.bottomNodes.add(leaf);
				} else if(sc.isAtSouth() && !canUseFirstLayer) {
					gp.topNodes.add(leaf);
				} else if(sc.isAtEast()) {
					gp.leftNodes.add(leaf);
					gp.setFlagged(leaf);
				} else {
					gp.rightNodes.add(leaf);
					gp.setFlagged(leaf);
				}
			} else {
				// Both ports on the same west or east side go to the top or bottom list instead of
				// a side.
				if((sc.isAtWest() && tc.isAtWest()) || (sc.isAtEast() && tc.isAtEast())) {
					if(canUseFirstLayer) {
						gp.bottomNodes.add(leaf);
					} else if(canUseLastLayer) {
						gp.topNodes.add(leaf);
					} else if(gp.topNodes.size() < gp.bottomNodes.size()) {
						gp.topNodes.add(leaf);
					} else {
						gp.bottomNodes.add(leaf);
					}
				} else if(!canUseLastLayer && (sc.isAtNorth() && !tc.isAtNorth() || 
						sc.isAtWest() && tc.isAtSouth() || sc.isAtEast() && tc.isAtSouth())) {
					gp.bottomNodes.add(leaf);
				} else if(!canUseFirstLayer && (sc.isAtSouth() && !tc.isAtSouth() ||
						sc.isAtWest() && tc.isAtNorth() || sc.isAtEast() && tc.isAtNorth())) {
					gp.topNodes.add(leaf);
				} else if(sameLayer && sc.isAtWest() && tc.isAtEast()) {
					gp.rightNodes.add(leaf);
					gp.setFlagged(leaf);
				} else if(sameLayer && sc.isAtEast() && tc.isAtWest()) {
					gp.leftNodes.add(leaf);
					gp.setFlagged(leaf);
				} else {
					// Combinations not matched above go to the fallback.
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * True when the leaf has a same-layer constraint naming the head's key.
	 */
	private boolean isSameLayerLinked(Node node, DataProvider nodeIds, NodeConstraintInfo nci) {
		if(nci == null || nci.sameLayerNodes == null) {
			return false;
		}
		Object nodeId = getNodeKey(node, nodeIds);
		for(YCursor c = nci.sameLayerNodes.cursor(); c.ok(); c.next()) {
			if(c.current().equals(nodeId)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True when the head is among the leaf's second links, meaning the leaf is the source of a
	 * sequence edge to the head; such leaves go left.
	 */
	private boolean isSecondLinked(Node node, DataProvider nodeIds, NodeConstraintInfo nci) {
		if(nci == null) {
			return false;
		}
		Object nodeId = getNodeKey(node, nodeIds);
		return nci.hasSecondLink(nodeId);
	}
	
	/**
	 * True when the head is among the leaf's first links, meaning a sequence edge runs from the
	 * head to the leaf; such leaves go right.
	 */
	private boolean isFirstLinked(Node node, DataProvider nodeIds, NodeConstraintInfo nci) {
		if(nci == null) {
			return false;
		}
		Object nodeId = getNodeKey(node, nodeIds);
		return nci.hasFirstLink(nodeId);
	}
	
	/**
	 * Flipping each recorded edge again restores the direction it had before placeHiddenNodes; the
	 * list is kept, so each call flips the same edges again.
	 */
	void reverseSameLayerEdges(LayoutGraph graph) { //reverses the edges again that were reversed while placing the leaves
		if(reversedEdges == null) {
			return;
		}
		for(EdgeCursor ec = reversedEdges.edges(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			edgeReverser.reverse(graph, layoutData, edge);
		}
	}
	
	private static void copySwimLaneDescriptor(NodeData placedNodeData, NodeData anchorData) {
		// Only fills a missing descriptor on the placed leaf, and only for IncrementalLayerData;
		// an existing descriptor is kept.
		if(anchorData.getSwimLaneDescriptor() != null && placedNodeData.getSwimLaneDescriptor() == null) {
			if(placedNodeData instanceof IncrementalLayerData) {
				((IncrementalLayerData)placedNodeData).setSwimLane(anchorData.getSwimLaneDescriptor());
			}
		}
	}
	
	private static Object getNodeKey(Node node, DataProvider nodeIds) {
		// Falls back to the node itself when it has no ID, so keys in constraintInfos and
		// flaggedNodes may mix IDs and nodes.
		return nodeIds != null && nodeIds.get(node) != null ? nodeIds.get(node) : node;
	}
	
	/**
	 * Per-leaf record built by collectConstraintInfo: constrained marks any layer constraint other
	 * than same layer, sameLayerNodes the keys the leaf must share a layer with, firstLinks the
	 * sources of sequence edges into it and secondLinks the targets of its outgoing ones. Lists
	 * are created on first add and stay null while empty, and the getters hand that null on to
	 * callers.
	 */
	private static class NodeConstraintInfo {
		private boolean constrained;
		private YList sameLayerNodes;
		private YList firstLinks;
		private YList secondLinks;
		void addSameLayerNode(Object other) {
			if(sameLayerNodes == null) {
				sameLayerNodes = new YList();
			}
			sameLayerNodes.add(other);
		}
		YList getSameLayerNodes() {
			return sameLayerNodes;
		}
		void addLink(Object other, boolean first) {
			if(first) {
				if(firstLinks == null) {
					firstLinks = new YList();
				}
				firstLinks.add(other);
			} else {
				if(secondLinks == null) {
					secondLinks = new YList();
				}
				secondLinks.add(other);
			}
		}
		YList getFirstLinks() {
			return firstLinks;
		}
		YList getSecondLinks() {
			return secondLinks;
		}
		/**
		 * Uses contains, so a match depends on equals of the stored keys.
		 */
		boolean hasFirstLink(Object node) {
			return firstLinks != null && firstLinks.contains(node);
		}
		boolean hasSecondLink(Object node) {
			return secondLinks != null && secondLinks.contains(node);
		}
	}
	
	/**
	 * Holds one head's leaves in four lists and later inserts them: top and bottom leaves into
	 * adjacent layers, left and right leaves into the head's own layer. topLayer and bottomLayer
	 * come from assignAdjacentLayers or insertAndAssignLayers, and ready decides whether side
	 * leaves are ordered next to the head and registered as same-layer edges.
	 */
	private class NodePlacement {
		private final Node node;
		private final NodeData nodeData;
		private final NodeList rightNodes = new NodeList();
		private final NodeList leftNodes = new NodeList();
		private final NodeList bottomNodes = new NodeList();
		private final NodeList topNodes = new NodeList();
		private Layer topLayer;
		private Layer bottomLayer;
		private boolean ready;
		/**
		 * Leaves whose side came from a sequence link or a port constraint; balanceSides never
		 * moves them.
		 */
		private NodeMap flaggedLeaves; 
		private NodePlacement(Node n, Layers layers) {
			this.node = n;
			this.nodeData = layoutData.getNodeData(n);
		}
		
		/**
		 * Skipped when no leaf needs another layer, leaving both layers null.
		 */
		private void assignAdjacentLayers(Layers layers, Layer normalLayer) {
			if(topNodes.isEmpty() && bottomNodes.isEmpty()) {
				return;
			}
			// With a single layer nothing lies above or below, so both stay null and
			// insertAndAssignLayers supplies new layers.
			if(layers.size() == 1) {
				topLayer = null;
				bottomLayer = null;
			} else {
				int l = normalLayer.getIndex();
				// With 4 layers and the head at index 3, topLayer is the nearest type 0 layer
				// among indices 2, 1, 0, and bottomLayer is null.
				if(l == layers.size() - 1) {
					topLayer = findPreviousLayer(layers, l);
					bottomLayer = null;
				} else if(l == 0) {
					topLayer = null;
					bottomLayer = findNextLayer(layers, l);
				} else {
					topLayer = findPreviousLayer(layers, l);
					bottomLayer = findNextLayer(layers, l);
				}
			}
		}
		/**
		 * Walks upward past layers whose type is not 0; returns null when no earlier layer has
		 * type 0, which also leads to a new top layer.
		 */
		private Layer findPreviousLayer(Layers layers, int startIndex) {
			int l = startIndex - 1;
			while(l >= 0) {
				Layer layer = layers.getLayer(l);
				if(layer.getType() == 0) {
					return layer;
				} else {
					l--;
				}
			}
			return null;
		}
		private Layer findNextLayer(Layers layers, int startIndex) {
			int l = startIndex + 1;
			while(l < layers.size()) {
				Layer layer = layers.getLayer(l);
				if(layer.getType() == 0) {
					return layer;
				} else {
					l++;
				}
			}
			return null;
		}
		private void placeHiddenNodes(LayoutGraph graph, boolean bottom) {
			// The layer is non-null whenever the list has nodes, because insertAndAssignLayers
			// fills every missing layer before this runs.
			NodeList list = bottom ? bottomNodes : topNodes;
			if(list.isEmpty()) {
				return;
			}
			hider.unhideNodes(list, true);
			Layer layer = bottom ? bottomLayer : topLayer;
			for(NodeCursor nc = list.nodes(); nc.ok(); nc.next()) {
				Node n = nc.node();
				layer.add(n);
				copySwimLaneDescriptor(layoutData.getNodeData(n), nodeData);
				Edge edge = n.edges().edge();
				// An edge whose source now has a higher layer index than its target points against
				// the layering, so it is reversed and recorded for reverseSameLayerEdges.
				if(layoutData.getNodeData(edge.source()).getLayer() > layoutData.getNodeData(edge.target()).getLayer()) {
					edgeReverser.reverse(graph, layoutData, edge);
					if(reversedEdges == null) {
						reversedEdges = new EdgeList();
					}
					reversedEdges.add(edge);
				}
			}
		}
		private void placeInLayer(LayoutGraph graph, Layers layers, SameLayerEdgeRegistrar sameLayerEdges, boolean right) {
			NodeList list = right ? rightNodes : leftNodes;
			if(list.isEmpty()) {
				return;
			}
			hider.unhideNodes(list, true);
			// Side leaves join the head's own layer.
			Layer layer = layers.getLayer(nodeData.getLayer());
			for(NodeCursor nc = list.nodes(); nc.ok(); nc.next()) {
				Node n = nc.node();
				layer.add(n);
				copySwimLaneDescriptor(layoutData.getNodeData(n), nodeData);
				// Only ready groups fix the order: the leaf is taken out of the layer's list,
				// reinserted next to the head, and its edge is registered as a same-layer edge.
				if(this.ready) {
					NodeList lr = layer.getList();
					lr.remove(n);
					int i = lr.indexOf(this.node);
					if(right) {
						// Right leaves go directly after the head, left ones directly before it;
						// right leaves x then y on [H] give [H, y, x], and left leaves x then y on
						// [a, H] give [a, x, y, H].
						lr.add(i + 1, n);
					} else {
						lr.add(i, n);
					}
					layer.setNodeOrder(lr);
					sameLayerEdges.register(graph, n.edges().edge());
				}
			}
		}
		void placeTopAndBottomNodes(LayoutGraph graph) {
			// Bottom leaves are placed before top leaves.
			placeHiddenNodes(graph, true); //bottom nodes
			placeHiddenNodes(graph, false); //top nodes
		}
		void placeSideNodes(LayoutGraph graph, Layers layers, SameLayerEdgeRegistrar sameLayerEdges) {
			placeInLayer(graph, layers, sameLayerEdges, true);
			placeInLayer(graph, layers, sameLayerEdges, false);
		}
		/**
		 * Acts only when exactly one side has leaves and the head already has same-layer edges;
		 * those edges count as left or right by sequence position, and unflagged leaves move to
		 * the empty side.
		 */
		void balanceSides() {
			if(leftNodes.isEmpty() && rightNodes.isEmpty()) {
				return;
			}
			if(!leftNodes.isEmpty() && !rightNodes.isEmpty()) {
				return;
			}
			if(nodeData.sameLayerEdgeCount() == 0) {
				return;
			}
			int lc = leftNodes.size();
			int rc = rightNodes.size();
			// direct means a same-layer neighbor sits directly after the head, indirect one
			// directly before it.
			boolean direct = false, indirect = false;
			int seqIndex = nodeData.getPosition();
			ListCell lcCell = nodeData.getFirstSameLayerEdgeCell();
			while(lcCell != null) {
				Edge edge = (Edge) lcCell.getInfo();
				Node opposite = edge.opposite(node); //node is the head of this group
				int otherSeqIndex = layoutData.getNodeData(opposite).getPosition();
				if(otherSeqIndex > seqIndex) {
					rc++;
				} else {
					lc++;
				}
				if(otherSeqIndex - seqIndex == 1) {
					direct = true;
				} else if(seqIndex - otherSeqIndex == 1) {
					indirect  = true;
				}
				lcCell = lcCell.succ();
			}
			if(leftNodes.isEmpty()) { //only right nodes: move some of them to the left
				YList legal = null; //collection of cells that are valid move candidates
				for(ListCell cell = rightNodes.firstCell(); cell != null; cell = cell.succ()) {
					boolean hasFlag = isFlagged((Node) cell.getInfo());
					if(hasFlag) {
						continue;
					}
					if(legal == null) {
						legal = new YList();
					}
					legal.add(cell);
				}
				if(legal == null) {
					return;
				}
				if(!indirect && direct) { // the right side is taken by an adjacent same-layer neighbor
					ListCell nodeToMove = (ListCell) legal.pop(); // take any node
					leftNodes.add(nodeToMove.getInfo());
					lc++;
					rightNodes.removeCell(nodeToMove);
					rc--;
				}
				// Five unflagged right leaves and one same-layer edge to position +1 give rc 6, lc
				// 0; the direct rule moves one (lc 1, rc 5), then 1 + 1 < 5 moves (5 + 1 - 1) / 2
				// = 2 more, ending at lc 3, rc 3.
				if(lc + 1 < rc) {
					int factor = 2;
					int l = (rc + 1 - lc)/factor;
					for(int i = 0; i < l; i++) {
						// Flagged leaves are never in legal, so the loop stops early when movable
						// leaves run out.
						if(legal.size() <= 0) {
							break;
						}
						ListCell nodeToMove = (ListCell) legal.pop(); // take any movable node
						leftNodes.add(nodeToMove.getInfo());
						lc++;
						rightNodes.removeCell(nodeToMove);
						rc--;
					}
				}
			} else if(rightNodes.isEmpty()) { //only left nodes: move some of them to the right
				YList legal = null; //collection of cells that are valid move candidates
				for(ListCell cell = leftNodes.firstCell(); cell != null; cell = cell.succ()) {
					boolean hasFlag = isFlagged((Node) cell.getInfo());
					if(hasFlag) {
						continue;
					}
					if(legal == null) {
						legal = new YList();
					}
					legal.add(cell);
				}
				if(legal == null) {
					return;
				}
				if(!direct && indirect) { // the left side is taken by an adjacent same-layer neighbor
					ListCell nodeToMove = (ListCell) legal.pop(); // take any node
					rightNodes.add(nodeToMove.getInfo());
					rc++;
					leftNodes.removeCell(nodeToMove);
					lc--;
				}
				// Mirror of the right-side case, moving left leaves to the right.
				if(rc + 1 < lc) {
					int factor = 2;
					int l = (lc + 1 - rc)/factor;
					for(int i = 0; i < l; i++) {
						if(legal.size() <= 0) {
							break;
						}
						ListCell nodeToMove = (ListCell) legal.pop(); // take any movable node
						rightNodes.add(nodeToMove.getInfo());
						rc++;
						leftNodes.removeCell(nodeToMove);
						lc--;
					}
				}
			}
		}
		boolean isFlagged(Node node) {
			// A null map means no leaf is flagged.
			return flaggedLeaves != null && flaggedLeaves.getBool(node);
		}
		void setFlagged(Node node) {
			if(flaggedLeaves == null) {
				flaggedLeaves = Maps.createHashedNodeMap();
			}
			flaggedLeaves.setBool(node, true);
		}
	}
	
}
