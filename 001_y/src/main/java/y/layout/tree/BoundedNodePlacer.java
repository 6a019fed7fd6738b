/*
 * Wraps another NodePlacer: the delegate places the subtree, then computeNodeBounds measures the
 * placed nodes together with their halos, labels, edge bends and child shapes, pads the result,
 * and writes it into the hidden node rootNode. The nodes list, the subtreeOffsets shapes, the
 * parents map and the excluded set are shared with the caller. computeLocationWith turns
 * coordinates stored relative to each subtree into positions relative to the current root by
 * walking parent edges. Bounds are only meaningful after the delegate has run, so placeSubtree
 * always places first and measures second.
 */
package y.layout.tree;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YDimension;
import y.geom.YInsets;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.LabelLayoutData;
import y.layout.LabelLayoutKeys;
import y.layout.LayoutGraph;
import y.layout.NodeHalo;
import y.layout.NodeLayout;
import y.layout.grouping.GroupingKeys;

/**
 * This node placer is a decorator. It ensures that the final bounds of a subtree
 * are stored in a "hidden node" (also sometimes called "external node").
 */
class BoundedNodePlacer implements NodePlacer
{
	/**
	 * @param delegate the child placer
	 */
	public BoundedNodePlacer(final NodePlacer delegate, final Node rootNode,
							 final NodeList nodes, final NodeMap subtreeOffsets,
							 final NodeMap parents, final DataProvider flags,
							 final YInsets insets, final boolean nodeLabelsAware,
							 final boolean edgeLabelsAware, final MultiParentTreeHelper helper,
							 final HashSet excluded) {
		this.delegate = delegate;
		this.rootNode = rootNode;
		this.subtreeOffsets = subtreeOffsets;
		this.nodes = nodes;
		this.parents = parents;
		this.flags = flags;
		this.helper = helper;
		this.excluded = excluded;

		// Uses the inner placer's already resolved base, so basePlacer is never itself a
		// BoundedNodePlacer, however deeply placers are nested.
		if( delegate instanceof BoundedNodePlacer ) {
			basePlacer = (( BoundedNodePlacer ) delegate).getBasePlacer();
		} else {
			basePlacer = delegate;
		}

		// Null insets become zero insets so that computeNodeBounds can read them without a null
		// check.
		if( insets == null ) {
			this.insets = new YInsets( 0, 0, 0, 0 );
		} else {
			this.insets = insets;
		}
		this.nodeLabelsAware = nodeLabelsAware;
		this.edgeLabelsAware = edgeLabelsAware;
	}

	public NodePlacer getBasePlacer() {
		return basePlacer;
	}

	/**
	 * Delegates.
	 */
	public void determineChildConnectors( final Node root, final DataMap childConnectors ) {
		delegate.determineChildConnectors( root, childConnectors );
	}

	/**
	 * The subtree is placed by the delegate. Afterwards the final bounds
	 * of the subtree are stored in the hidden node.
	 */
	public GenericTreeLayouter.SubtreeShape placeSubtree( final DataProvider selectedNodes,
														  final DataProvider rootNodes, final LayoutGraph graph,
														  final Node root, final byte layerJustification ) {
		// let the delegate place the subtree
		final GenericTreeLayouter.SubtreeShape shape = delegate.placeSubtree(
				selectedNodes, rootNodes, graph, root, layerJustification );

		// Measured only after the delegate has run, because the measurement reads final node
		// locations and child shapes; addBoundsToShape then grows the shape handed back to the
		// caller.
		final YRectangle r = computeNodeBounds( graph, root, shape );
		shape.addBoundsToShape( r.getX(), r.getY(), r.getWidth(), r.getHeight() );

		// map the hidden node to the root of the subtree
		parents.set( rootNode, root );

		// The hidden node is stored relative to the shape origin, e.g. r.x = 10 with origin x 40
		// gives x = -30; computeBounds relies on this when it adds the parent's location for
		// external nodes.
		graph.setSize( rootNode, r.width, r.height );
		graph.setLocation( rootNode, r.x - shape.getOriginX(), r.y - shape.getOriginY() );
		return shape;
	}

	private YRectangle computeBounds( final LayoutGraph graph, final Node root,
									  final GenericTreeLayouter.SubtreeShape shape, final boolean allNodes ) {
		final DataProvider nodeLabels = graph.getDataProvider( LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY );
		final DataProvider edgeLabels = graph.getDataProvider( LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY );

		// Inverted extremes make the first contribution set both minimum and maximum.
		double minX = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;

		// With the root's flag set, each child's whole SubtreeShape is included; the shape is in
		// the child's own coordinates, so it is shifted by the gap between the child's computed
		// location and its graph coordinates.
		if( allNodes ) {
			for( NodeCursor nc = root.successors(); nc.ok(); nc.next() ) {
				final Node curr = nc.node();
				final YPoint location = computeLocation( curr, root, graph, shape, subtreeOffsets );
				final double dx = location.getX() - graph.getX( curr );
				final double dy = location.getY() - graph.getY( curr );
				final GenericTreeLayouter.SubtreeShape currShape = getShape( curr, subtreeOffsets );

				minX = Math.min( minX, currShape.getMinX() + dx );
				maxX = Math.max( maxX, currShape.getMaxX() + dx );
				minY = Math.min( minY, currShape.getMinY() + dy );
				maxY = Math.max( maxY, currShape.getMaxY() + dy );
			}
		}

		// Also appends the included direct targets to nodes, so the loop below visits them too;
		// the returned set filters which out-edges are measured.
		final Set coveredNodes = expandNodes();
		for( NodeCursor nc = nodes.nodes(); nc.ok(); nc.next() ) {
			final Node curr = nc.node();
			if( curr != rootNode ) {
				// A node without a graph is an external node of a nested subtree, whose stored
				// location is relative to its parent and so is added to the parent's computed
				// location.
				final boolean isExternalNode = curr.getGraph() == null;
				final YPoint location;
				if( isExternalNode ) {
					final Node parent = ( Node ) parents.get( curr );
					YPoint parentPoint = computeLocation( parent, root, graph, shape, subtreeOffsets );
					location = YPoint.add( parentPoint, graph.getLocation( curr ) );
				} else {
					location = computeLocation( curr, root, graph, shape, subtreeOffsets );
				}

				// Multi-parent nodes take their whole rectangle from the helper, and their halo,
				// labels and edges are not measured here.
				if( helper != null && helper.isMultiParent( curr ) ) {
					final YRectangle bounds;
					bounds = helper.calculateBounds(
							graph, curr, root, shape, getNodeLabelsAware(), getCompact(), coveredNodes,
							subtreeOffsets );
					minX = Math.min( minX, bounds.getX() );
					maxX = Math.max( maxX, bounds.getX() + bounds.getWidth() );
					minY = Math.min( minY, bounds.getY() );
					maxY = Math.max( maxY, bounds.getY() + bounds.getHeight() );
				} else {
					// External nodes get no halo because their stored size already includes one,
					// added at the end of computeNodeBounds.
					final NodeHalo halo = isExternalNode ? NodeHalo.ZERO_HALO : NodeHalo.getHalo( graph, curr );

					minX = Math.min( minX, location.getX() - halo.left );
					maxX = Math.max( maxX, location.getX() + graph.getWidth( curr ) + halo.right );
					minY = Math.min( minY, location.getY() - halo.top );
					maxY = Math.max( maxY, location.getY() + graph.getHeight( curr ) + halo.bottom );

					// Ensure that node labels are in the overall bounding box
					if( getNodeLabelsAware() && nodeLabels != null ) {
						final LabelLayoutData[] data = ( LabelLayoutData[] ) nodeLabels.get( curr );
						if( data != null ) {
							for( int i = 0; i < data.length; i++ ) {
								final LabelLayoutData lData = data[ i ];
								// Labels with zero width or height are ignored.
								if( lData.getBounds().getWidth() > 0 && lData.getBounds().getHeight() > 0 ) {
									// use the bounding box of the label
									final YRectangle bBox = lData.getBounds().getBoundingBox();
									final NodeLayout layout = graph.getNodeLayout( curr );
									// Node label boxes are relative to the node center: a node at
									// (100, 50) of size 40 x 20 has center (120, 60), so a box at
									// x = -10 gives minX 110.
									final double x = location.getX() + layout.getWidth() * 0.5;
									final double y = location.getY() + layout.getHeight() * 0.5;
									minX = Math.min( minX, bBox.getX() + x );
									maxX = Math.max( maxX, bBox.getX() + x + bBox.getWidth() );
									minY = Math.min( minY, bBox.getY() + y );
									maxY = Math.max( maxY, bBox.getY() + y + bBox.getHeight() );
								}
							}
						}
					}


					final double dx = location.getX() - graph.getX( curr );
					final double dy = location.getY() - graph.getY( curr );
					// Edge labels count only when getCompact returns true, which reflects
					// edgeLabelsAware, and the graph provides edge label data.
					final boolean usePlacement = getCompact() && edgeLabels != null;
					for( EdgeCursor ec = curr.outEdges(); ec.ok(); ec.next() ) {
						final Edge outEdge = ec.edge();
						final Node target = outEdge.target();
						// Only edges whose target is inside the covered set contribute bends and
						// labels.
						if( !coveredNodes.contains( target ) ) {
							continue;
						}

						// Bends are measured only when child shapes were not included above.
						if( ! allNodes ) {
							for( Iterator btrit = graph.getPointList( outEdge ).iterator(); btrit.hasNext(); ) {
								final YPoint bend = ( YPoint ) btrit.next();
								minX = Math.min( minX, bend.getX() + dx );
								maxX = Math.max( maxX, bend.getX() + dx );
								minY = Math.min( minY, bend.getY() + dy );
								maxY = Math.max( maxY, bend.getY() + dy );
							}
						}

						final LabelLayoutData[] data;
						if( usePlacement ) {
							data = ( LabelLayoutData[] ) edgeLabels.get( outEdge );
						} else {
							data = null;
						}

						if( data != null ) {
							for( int i = 0; i < data.length; i++ ) {
								final LabelLayoutData lData = data[ i ];

								if( lData.getBounds().getWidth() > 0 && lData.getBounds().getHeight() > 0 ) {
									final YRectangle bBox = lData.getBounds().getBoundingBox();
									final YPoint tPoint = computeLocation( target, root, graph, shape,
											subtreeOffsets );
									// Edge label boxes are taken relative to the target's computed
									// location, shifted by the helper's offset for that target
									// when a helper exists.
									final YPoint centered =
											helper == null ? YPoint.ORIGIN : helper.getOffset( target );
									final double adx = tPoint.getX() + centered.getX();
									final double ady = tPoint.getY() + centered.getY();

									minX = Math.min( minX, bBox.getX() + adx );
									maxX = Math.max( maxX, bBox.getX() + adx + bBox.getWidth() );
									minY = Math.min( minY, bBox.getY() + ady );
									maxY = Math.max( maxY, bBox.getY() + ady + bBox.getHeight() );
								}
							}
						}
					}
				}
			}
		}

		return new YRectangle( minX, minY, maxX - minX, maxY - minY );
	}

	/**
	 * Applies insets, then the minimum size, then the hidden node's halo, so the minimum size
	 * constrains the padded box and not the halo.
	 */
	private YRectangle computeNodeBounds( final LayoutGraph graph, final Node root,
										  final GenericTreeLayouter.SubtreeShape shape ) {
		final YRectangle bounds = computeBounds(
				graph, root, shape, flags != null && flags.getBool( root ) );

		NodeHalo halo = NodeHalo.getHalo( graph, rootNode );
		double x = bounds.getX() - insets.left;
		double y = bounds.getY() - insets.top;
		double w = bounds.getWidth() + insets.left + insets.right;
		double h = bounds.getHeight() + insets.top + insets.bottom;

		final DataProvider minSizeMap = graph.getDataProvider( GroupingKeys.MINIMUM_NODE_SIZE_DPKEY );
		if( minSizeMap != null ) {
			final YDimension minSize = ( YDimension ) minSizeMap.get( rootNode );
			if( minSize != null ) {
				final double minW = minSize.width;
				final double minH = minSize.height;
				double autoMinW = w;
				double autoMinH = h;
				double autoX = x;
				double autoY = y;

				if( autoMinW < minW ) {
					// Growth is split evenly between both sides: w = 60 with a minimum of 100
					// moves x left by 20 and sets w to 100.
					autoX -= 0.5 * ( minW - autoMinW );
					autoMinW = minW;
				}
				if( autoMinH < minH ) {
					autoY -= 0.5 * ( minH - autoMinH );
					autoMinH = minH;
				}

				if( autoMinW != w || autoMinH != h ) {
					x = autoX;
					y = autoY;
					w = autoMinW;
					h = autoMinH;
				}
			}
		}

		x -= halo.left;
		y -= halo.top;
		w += halo.left + halo.right;
		h += halo.top + halo.bottom;

		return new YRectangle( x, y, w, h );
	}

	/**
	 * Computes the absolute layout of a node.
	 */
	YPoint computeLocation( final Node node, final Node root, final LayoutGraph graph,
							final GenericTreeLayouter.SubtreeShape shape,
							final DataProvider subtreeOffsets ) {
		return computeLocationWith( node, root, graph, shape, subtreeOffsets, helper );
	}


	/**
	 * Without a helper the first in-edge is taken as the parent edge; with one, the helper picks a
	 * representative edge for multi-parent nodes.
	 */
	private static Edge getParentEdge( final Node node, final MultiParentTreeHelper helper ) {
		return helper == null ? node.firstInEdge() : helper.getRepresentativeInEdge( node );
	}

	/**
	 * Requires root to be reachable from node by following parent edges; a node directly under
	 * root keeps its graph location, since the loop does not run.
	 */
	static YPoint computeLocationWith( final Node node, final Node root, final LayoutGraph graph,
									   final GenericTreeLayouter.SubtreeShape shape,
									   final DataProvider subtreeOffsets,
									   final MultiParentTreeHelper helper ) {
		if( node == root ) {
			return new YPoint( shape.getOriginX(), shape.getOriginY() );
		}
		double dx = 0, dy = 0;
		// For node -> a -> b -> root, a adds its offset, and b, whose parent is root, adds its
		// origin minus its offset; the node's own shape is never added.
		for( Node curr = getParentEdge( node, helper ).source();
			 curr != root;
			 curr = getParentEdge( curr, helper ).source() ) {
			final Node parent = getParentEdge( curr, helper ).source();
			final GenericTreeLayouter.SubtreeShape currShape = getShape( curr, subtreeOffsets );

			if( parent == root ) {
				dx += currShape.getOriginX() - currShape.offsetX;
				dy += currShape.getOriginY() - currShape.offsetY;
			} else {
				dx += currShape.offsetX;
				dy += currShape.offsetY;
			}
		}
		final NodeLayout layout = graph.getNodeLayout( node );
		return new YPoint( layout.getX() + dx, layout.getY() + dy );
	}

	private static GenericTreeLayouter.SubtreeShape getShape( final Node node, final DataProvider subtreeOffsets ) {
		return ( GenericTreeLayouter.SubtreeShape ) subtreeOffsets.get( node );
	}

	/**
	 * Expands one level only: targets added now are not expanded in turn, because the loop runs
	 * over a copy taken before adding; the set prevents duplicates.
	 */
	private HashSet expandNodes() {
		final HashSet coveredNodes = new HashSet( nodes );
		if( !nodes.isEmpty() ) {
			final Node[] nodesArray = nodes.toNodeArray();
			for( int i = 0; i < nodesArray.length; i++ ) {
				for( EdgeCursor ec = nodesArray[ i ].outEdges(); ec.ok(); ec.next() ) {
					final Node tgt = ec.edge().target();
					if( isIncluded( tgt ) && !coveredNodes.contains( tgt ) ) {
						nodes.add( tgt );
						coveredNodes.add( tgt );
					}
				}
			}
		}

		return coveredNodes;
	}

	private boolean isIncluded( final Node node ) {
		return ! excluded.contains( node );
	}


	/**
	 * Delegates.
	 */
	public Processor createProcessor( final GenericTreeLayouter tl, final LayoutGraph graph,
									  final Node root ) {
		return delegate.createProcessor( tl, graph, root );
	}


	/**
	 * @see #setCompact(boolean)
	 */
	public boolean getNodeLabelsAware() {
		// Set by setCompact and controls whether node label boxes enter the bounds.
		return nodeLabelsAware;
	}

	/**
	 * Specifies whether or not node labels are taken into account when
	 * calculating the bounds of the subtree.
	 * @param compact <code>true</code> if node labels should be considered,
	 * <code>false</code> otherwise.
	 */
	public void setCompact( final boolean compact ) {
		// Writes nodeLabelsAware, not edgeLabelsAware, despite the parameter name.
		this.nodeLabelsAware = compact;
	}

	/**
	 * @see #setEdgeLabelsAware(boolean)
	 */
	public boolean getCompact() {
		// Returns edgeLabelsAware; controls edge label measurement and is also passed to the
		// helper's calculateBounds.
		return edgeLabelsAware;
	}

	/**
	 * Specifies whether or not edge labels are taken into account when
	 * calculating the bounds of the subtree.
	 *
	 * @param edgeLabelsAware <code>true</code> if edge labels should be considered,
	 *                        <code>false</code> otherwise.
	 * @see #getCompact()
	 */
	public void setEdgeLabelsAware( final boolean edgeLabelsAware ) {
		this.edgeLabelsAware = edgeLabelsAware;
	}


	/**
	 * Nodes whose bounds are measured; expandNodes appends to this list on each measurement.
	 */
	private NodeList nodes;
	/**
	 * SubtreeShape per node, in the node's own subtree coordinates.
	 */
	private NodeMap subtreeOffsets;
	/**
	 * Maps each hidden node to the subtree root it bounds; external nodes' parents are read from
	 * here.
	 */
	private NodeMap parents;
	/**
	 * Per root, whether whole child shapes are included instead of edge bends.
	 */
	private DataProvider flags;
	/**
	 * The hidden node that receives the bounds; it is skipped while measuring.
	 */
	private Node rootNode;
	private final MultiParentTreeHelper helper;
	/**
	 * Nodes that expandNodes never adds.
	 */
	private HashSet excluded;
	private NodePlacer delegate;
	private YInsets insets;
	private boolean nodeLabelsAware;
	private boolean edgeLabelsAware;
	private NodePlacer basePlacer;
}
