/*
 * Adjusts a layering so that a tree of tight edges spans the nodes reached from the first node; an
 * edge is tight when its target level minus its source level equals its length. expandTree pulls
 * in every node reachable over tight edges. growTree then shifts all open tree nodes by the
 * smallest positive slack to an outside node, which makes that edge tight. Closed nodes are logged
 * together with the later shifts and corrected at the end.
 */
package graph.algo;

import java.util.ArrayList;
import java.util.List;

import y.base.Edge;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeList;
import y.util.BoundedQueue;

class TightTreeLayering {
	/**
	 * Holds each node's cell in settledNodes, by node index. The entry is non-null once the node
	 * has joined the tree and stays non-null after the node is closed.
	 */
	private ListCell[] cellsByNode;
	/**
	 * Holds the tree nodes that still have a neighbour outside the tree; only these are shifted by
	 * growTree.
	 */
	private NodeList settledNodes;
	private List orderedNodes;
	private int[] levels;
	private int[] edgeLengths;
	private int[] visitStamps;
	private int stamp;
	private BoundedQueue queue;
	private int settledCount;
	
	public TightTreeLayering() {
	}
	
	public int assignLevels(final Graph g, final int[] nodeLevels, final int[] el, final long timeLimit) {
		final long currentTime = System.currentTimeMillis();
		final AbortHandler handler = AbortHandler.getFromGraph(g);
		
		cellsByNode = new ListCell[g.N()];
		settledNodes = new NodeList();
		levels = nodeLevels;
		edgeLengths = el;
		visitStamps = new int[g.N()];
		stamp = 0;
		queue = new BoundedQueue(cellsByNode.length);
		orderedNodes = new ArrayList(g.N() * 2);
		settledCount = 0;
		final Node firstNode = g.firstNode();
		
		final int firstIndex = firstNode.index();
		
		queue.append(firstNode);
		cellsByNode[firstIndex] = settledNodes.addFirst(firstNode);
		
		while (!queue.isEmpty()) {
			// When timeLimit runs out the loop stops, and nodes outside the tree keep their
			// starting levels; the replay and normalization below still run.
			if (System.currentTimeMillis() - currentTime >= timeLimit) {
				break;
			}
			handler.check();
			expandTree();
			
			if (settledNodes.size() + settledCount < g.N()) {
				growTree();
			}
		}
		
		// nodes dropped from the tree list missed the later shifts; apply them backwards
		int shift = 0;
		// For a log of A, +2, B, -1, the backward pass gives B -1 and A +1, the net of the shifts
		// made after each node was closed.
		for (int k = orderedNodes.size() - 1; k >= 0; --k) {
			final Object o = orderedNodes.get(k);
			
			if (o instanceof Integer) {
				shift += ((Integer)o).intValue();
			} else {
				nodeLevels[((Node)o).index()] += shift;
			}
		}
		
		int min = Integer.MAX_VALUE;
		int numMax = 0;
		
		for (int k = nodeLevels.length - 1; k >= 0; --k) {
			min = Math.min(min, nodeLevels[k]);
			numMax = Math.max(numMax, nodeLevels[k]);
		}
		
		// Subtracting the minimum makes the lowest level 0: levels -2..3 become 0..5, and the
		// method returns 6.
		for (int k = nodeLevels.length - 1; k >= 0; --k) {
			nodeLevels[k] = nodeLevels[k] - min;
		}
		
		cellsByNode = null;
		settledNodes = null;
		orderedNodes = null;
		edgeLengths = null;
		queue = null;
		levels = null;
		return numMax - min + 1;
	}
	
	public int assignLevels(final Graph g, final int[] nodeLevels, final int[] el) {
		return assignLevels(g, nodeLevels, el, Long.MAX_VALUE);
	}
	
	// shifts the tree by the smallest slack of an edge to a non-tree node and
	// queues the nodes that become reachable by tight edges
	private void growTree() {
		++stamp;
		int min = Integer.MAX_VALUE;
		// dir is true when the current minimum comes from an in-edge, where the outside node is
		// the source, and false for an out-edge. Ties are queued only when they come from the same
		// direction.
		boolean dir = true;
		ListCell treeCell = settledNodes.firstCell();
		
		while (treeCell != null) {
			final Node treeM = (Node)treeCell.getInfo();
			boolean treeClosed = true;
			
			Edge e = treeM.firstInEdge();
			
			while (e != null) {
				final Node m = e.source();
				final ListCell c = cellsByNode[m.index()];
				
				if (c == null) {
					treeClosed = false;
					final int diff = levels[treeM.index()] - levels[m.index()] - edgeLengths[e.index()];
					
					if (diff > 0) {
						if (diff < min) {
							min = diff;
							queue.clear();
							
							++stamp;
							queue.enqueue(m);
							visitStamps[m.index()] = stamp;
							dir = true;
						} else if (dir && diff == min) {
							if (visitStamps[m.index()] < stamp) {
								queue.enqueue(m);
								visitStamps[m.index()] = stamp;
							}
						}
					}
				}
				
				e = e.nextInEdge();
			}
			
			Edge e1 = treeM.firstOutEdge();
			
			while (e1 != null) {
				final Node opp = e1.target();
				final ListCell c = cellsByNode[opp.index()];
				
				if (c == null) {
					treeClosed = false;
					final int diff = levels[opp.index()] - levels[treeM.index()] - edgeLengths[e1.index()];
					
					if (diff > 0) {
						if (diff < min) {
							min = diff;
							queue.clear();
							
							++stamp;
							queue.enqueue(opp);
							visitStamps[opp.index()] = stamp;
							dir = false;
						} else if (!dir && diff == min && visitStamps[opp.index()] < stamp) {
							queue.enqueue(opp);
							visitStamps[opp.index()] = stamp;
						}
					}
				}
				
				e1 = e1.nextOutEdge();
			}
			
			// A tree node whose neighbours are all in the tree is closed here, before the shift
			// below, so it misses this shift and receives it from the final replay.
			if (treeClosed) {
				orderedNodes.add(treeM);
				++settledCount;
				settledNodes.removeCell(cellsByNode[treeM.index()]);
			}
			
			treeCell = treeCell.succ();
		}
		
		// For an in-edge, lowering the tree by the slack makes it tight. Levels 5 and 2 with
		// length 1 give slack 2, and a shift of -2 leaves 3 - 2 - 1 = 0.
		if (dir) {
			min = -min;
		}
		
		orderedNodes.add(new Integer(min));
		treeCell = settledNodes.firstCell();
		
		while (treeCell != null) {
			levels[((Node)treeCell.getInfo()).index()] += min;
			treeCell = treeCell.succ();
		}
		
		// Each queued node of minimal slack joins the tree and is queued again, so the next
		// expandTree starts from it.
		int i = queue.size();
		
		while (i > 0) {
			final Node treeM = (Node)queue.dequeue();
			cellsByNode[treeM.index()] = settledNodes.addFirst(treeM);
			queue.enqueue(treeM);
			--i;
		}
	}
	
	// adds all nodes reachable by tight edges to the tree
	private void expandTree() {
		while (!queue.isEmpty()) {
			final Node m = (Node)queue.dequeue();
			boolean treeClosed = true;
			final int oi = m.index();
			
			Edge e = m.firstOutEdge();
			
			while (e != null) {
				final Node opp = e.target();
				final ListCell c = cellsByNode[opp.index()];
				
				if (c == null) {
					final int diff = levels[opp.index()] - levels[oi] - edgeLengths[e.index()];
					
					// A diff of 0 means the edge is tight, so the outside node joins the tree at
					// once; any other slack leaves m open.
					if (diff == 0) {
						queue.enqueue(opp);
						cellsByNode[opp.index()] = settledNodes.addFirst(opp);
					} else {
						treeClosed = false;
					}
				}
				
				e = e.nextOutEdge();
			}
			
			e = m.firstInEdge();
			
			while (e != null) {
				final Node opp = e.source();
				final ListCell c = cellsByNode[opp.index()];
				
				if (c == null) {
					final int diff = levels[oi] - levels[opp.index()] - edgeLengths[e.index()];
					
					if (diff == 0) {
						queue.enqueue(opp);
						cellsByNode[opp.index()] = settledNodes.addFirst(opp);
					} else {
						treeClosed = false;
					}
				}
				
				e = e.nextInEdge();
			}
			
			if (treeClosed) {
				orderedNodes.add(m);
				++settledCount;
				settledNodes.removeCell(cellsByNode[oi]);
			}
		}
	}
}
