/*
 * Assigns a hierarchic layer to every non-group node, then uses those layers to bound where a
 * partial node may be placed vertically. assignLayers2 first layers the fixed nodes by their
 * current positions, with group and partial nodes hidden. It then inserts the partial nodes
 * incrementally into the same layering. For each layer, it records the vertical extent and mean
 * center of its fixed nodes. computeLayerBox and getLayerIndex read the map and arrays that
 * assignLayers2 fills, so assignLayers2 must be called first. The nested classes are small
 * implementations of the layering data interfaces that the hierarchic layerers need.
 */
package app.layout.partial;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YList;
import y.geom.BorderLine;
import y.geom.YDimension;
import y.geom.YRectangle;
import y.layout.LayoutGraph;
import y.layout.NodeLayout;
import y.layout.grid.RowDescriptor;
import y.layout.grouping.Grouping;
import y.layout.hierarchic.AsIsLayerer;
import y.layout.hierarchic.WeightedLayerer;
import layout.hierarchic.incremental.ConstraintIncrementalLayerer;
import layout.hierarchic.incremental.EdgeData;
import layout.hierarchic.incremental.HierarchicLayouter;
import layout.hierarchic.incremental.Layer;
import layout.hierarchic.incremental.Layers;
import layout.hierarchic.incremental.LayoutDataProvider;
import layout.hierarchic.incremental.NodeData;
import layout.hierarchic.incremental.NodeLayoutDescriptor;
import layout.hierarchic.incremental.SwimLaneDescriptor;
import y.util.GraphHider;
import y.util.Maps;

class LayerAssigner {

	/**
	 * A fixed padding added on every side in computeNodeBounds, on top of the configurable margin.
	 */
	private static final double MARGIN = 100.0d;
	/**
	 * Holds the layer index of each node; -1 means the node was never placed in a layer, as with
	 * group nodes.
	 */
	private NodeMap layerIndexMap;
	/**
	 * The smallest top y of the fixed nodes in each layer; if a layer has no fixed nodes, this
	 * stays at the bounding box's max y.
	 */
	private double[] layerTop;
	private double[] layerBottom;
	/**
	 * Holds the sum of fixed-node center y values during assignLayers2, which is then divided into
	 * the mean; 40 and 80 give 60.
	 */
	private double[] layerCenterSum;
	private boolean[] layerHasFixed;
	/**
	 * The largest node height in each layer, partial nodes included, widened to at least the span
	 * of the layer's fixed nodes.
	 */
	private double[] layerHeight;
	/**
	 * The gap kept between a partial node's box and the nearest fixed layer above or below it.
	 */
	private double margin;

	LayerAssigner( final double margin ) {
		this.margin = margin;
	}

	/**
	 * Assigns layers to all nodes.
	 * The fixed nodes are layered as they are placed, with group nodes and
	 * partial nodes hidden. Afterwards the partial nodes are added
	 * incrementally to this layering.
	 */
	public void assignLayers2( LayoutGraph graph, Grouping grouping ) {
		// A fresh map on each call drops the indices of any earlier run.
		layerIndexMap = Maps.createHashedNodeMap();
		// Taken before any node is hidden, and used as the inverted start values for each layer's
		// top and bottom.
		Rectangle2D boundingBox = graph.getBoundingBox();

		//configure the layering data
		NodeMap nodeData = Maps.createHashedNodeMap();
		EdgeMap edgeData = Maps.createHashedEdgeMap();
		LayoutDataProvider layoutData = new LayoutData(nodeData,edgeData);
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next() ) {
			Node n = nc.node();
			layerIndexMap.setInt(nc.node(),-1);
			// Every node gets its own data object with null descriptors, because the layerers and
			// LayerImpl.add write layer and position into it.
			nodeData.set(n,new NodeLayoutData(null,null,null));
		}
		Layers layers = new LayerList(layoutData);
		LayoutDataProvider layoutDataProvider = layoutData;


		// This provider is read without a null check here and later, so it must be registered on
		// the graph.
		DataProvider partialNodes = graph.getDataProvider(PartialLayouter.PARTIAL_NODES_DPKEY);
		GraphHider hider = new GraphHider(graph);

		//hide group nodes and partial nodes, remember the partial nodes
		NodeList hiddenPartialNodes = new NodeList();
		for( NodeCursor nc = graph.nodes(); nc.ok(); nc.next() ) {
			Node n = nc.node();
			// Group nodes are hidden whatever their partial flag, so they take no layer and keep
			// index -1.
			if( grouping.isGroupNode(n) ) {
				hider.hide(n);
				continue;
			}
			if( partialNodes.getBool(n) ) {
				hiddenPartialNodes.add(n);
				hider.hide(n);
			}
		}

		//hide self-loops
		for( EdgeCursor ec = graph.edges(); ec.ok(); ec.next() ) {
			Edge e = ec.edge();
			if( e.isSelfLoop() ) {
				hider.hide(e);
			}
		}

		//run as-is layering for the fixed nodes
		AsIsLayerer asIsLayerer = new AsIsLayerer();
		asIsLayerer.setMaximumNodeSize(30);
		// Only the visible fixed, non-group nodes and their non-loop edges take part in this
		// layering.
		asIsLayerer.assignLayers(graph,layers,layoutDataProvider);

		// Brings the partial nodes back for the incremental pass; group nodes stay hidden.
		hider.unhideNodes( hiddenPartialNodes, true );
		//hide self-loops and edges that are not marked as directed
		DataProvider directedEdges = graph.getDataProvider(PartialLayouter.DIRECTED_EDGES_DPKEY);
		for( EdgeCursor ec = graph.edges(); ec.ok(); ec.next() ) {
			Edge e = ec.edge();
			// Self-loops are hidden again, since they may return with the partial nodes. Without a
			// directed-edges provider, every remaining edge is kept.
			if( e.isSelfLoop() || (directedEdges != null && !directedEdges.getBool(e))) {
				hider.hide( e );
			}
		}
		// The incremental layerer reads this key to find the nodes to insert; the partial-node
		// provider serves as that marker.
		graph.addDataProvider(HierarchicLayouter.INCREMENTAL_NODES_DPKEY, partialNodes);


		//run the incremental layerer for the partial nodes
		new ConstraintIncrementalLayerer( new WeightedLayerer() ).assignLayers(graph,layers,layoutDataProvider);
		// Removed straight away, so the graph is not left carrying the marker.
		graph.removeDataProvider(HierarchicLayouter.INCREMENTAL_NODES_DPKEY);

		layerTop = new double[layers.size()];
		layerBottom = new double[layers.size()];
		layerHeight = new double[layers.size()];
		layerCenterSum = new double[layers.size()];
		layerHasFixed = new boolean[layers.size()];

		//calculate layer information
		for( int i = 0; i < layers.size(); i++ ) {
			Layer defaultLayer = layers.getLayer(i);
			// Top starts at the maximum and bottom at the minimum, so the first fixed node
			// replaces both; layers without fixed nodes keep these inverted values, and
			// layerHasFixed keeps them from being used.
			layerTop[i]    = boundingBox.getMaxY();
			layerBottom[i] = boundingBox.getMinY();
			int numFixedNodes = 0;

			for( NodeCursor nc = defaultLayer.getList().nodes(); nc.ok(); nc.next() ) {
				Node n = nc.node();
				layerHeight[i] = Math.max(layerHeight[i],graph.getHeight(n));
				// Only nodes that appear in some layer get an index here.
				layerIndexMap.setInt(n, i);
				boolean isFixed = !partialNodes.getBool(n);
				if( isFixed ) {
					numFixedNodes += 1;
					layerCenterSum[i] += graph.getCenterY(n);
					layerTop[i]    = Math.min(layerTop[i], graph.getY(n));
					layerBottom[i] = Math.max(layerBottom[i], graph.getY(n)+graph.getHeight(n));
					layerHeight[i] = Math.max(layerHeight[i], layerBottom[i]-layerTop[i]);
				}
			}

			if( numFixedNodes > 0 ) {
				layerHasFixed[i] = true;
				layerCenterSum[i] = layerCenterSum[i] / numFixedNodes;
			}
		}
		// Restores every hidden node and edge, including group nodes and self-loops.
		hider.unhideAll();
	}

	public int getLayerIndex( Node v ) {
    return layerIndexMap.getInt(v);
  }

	/**
	 * Returns null for a node without a layer. The x range comes from computeNodeBounds. The y
	 * range lies between the nearest fixed layers above and below, each kept at the margin's
	 * distance. For example, a layer above ending at 200 and a layer below starting at 400, with
	 * margin 20, give y from 220 to 380. A node of height 30 fits in that band, so the band is
	 * returned.
	 */
	YRectangle computeLayerBox( Node v, LayoutGraph graph, Set additionalNodes ) {
		int l = layerIndexMap.getInt(v);
		if( l < 0 ) {
			return null;
		}

		Rectangle2D nodeBounds = computeNodeBounds(graph,v,additionalNodes);
		double minY = nodeBounds.getMinY();
		double minYCenter = nodeBounds.getMinY();
		// Searches only toward lower indices and stops at the first layer that has fixed nodes; if
		// none is found, the node bounds' top is kept.
		for( int i = l-1; i >= 0; i-- ) {
			if( layerHasFixed[i] ) {
				minY = layerBottom[i] + margin;
				minYCenter = layerCenterSum[i];
				break;
			}
		}

		double maxY = nodeBounds.getMaxY();
		double maxYCenter = nodeBounds.getMaxY();
		int comp = 0;
		for( int i = l+1; i < layerHasFixed.length; i++ ) {
			if( layerHasFixed[i] ) {
				maxY = layerTop[i] - margin;
				maxYCenter = layerCenterSum[i];
				break;
			}
		}

		//check if box can accommodate the node completely
		double boxHeight = maxY - minY;
		double nodeHeight = graph.getHeight(v);
		// A band exactly as tall as the node counts as too small, just like a shorter band.
		if( boxHeight < nodeHeight ) {
			comp = -1;
		}
		else if( boxHeight == nodeHeight ) {
			comp = 0;
		}
		else {
			comp = 1;
		}

		//box too small: use the region between the centers of the neighboring layers
		if( comp <= 0 ) {
			if( maxYCenter - minYCenter > graph.getHeight(v) ) {
				return new YRectangle(nodeBounds.getX(),minYCenter,nodeBounds.getWidth(),maxYCenter-minYCenter);
			}
			else {
				// This centers a box of node height on the midpoint between the neighboring
				// centers; with centers 100 and 120 and height 30, size is (100-120+30)/2=5, which
				// gives y 95 to 125.
				double size = minYCenter - maxYCenter;
				size = size + graph.getHeight(v);
				size = size * 0.5;
				return new YRectangle(nodeBounds.getX(),minYCenter-size,nodeBounds.getWidth(),graph.getHeight(v));
			}
		}

		return new YRectangle(nodeBounds.getX(),minY,nodeBounds.getWidth(),maxY-minY);
	}

	/**
	 * Takes the union of the layouts of the nodes in lookup, or of all nodes when lookup is null.
	 * Each side is enlarged by margin, MARGIN and the node's own width or height. A union from x 0
	 * to 100 with margin 20 and width 30 gives x -150 with width 400. If no node matches, the
	 * result is a box of the node's size at the origin.
	 */
	private Rectangle2D computeNodeBounds( LayoutGraph graph, Node v, Set lookup ) {
		YDimension ydim = graph.getSize(v);

		boolean hit = false;
		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;

		for( NodeCursor nc = graph.nodes(); nc.ok(); nc.next() ) {
		  if (lookup == null || lookup.contains(nc.node())) {
		    NodeLayout nl = graph.getLayout(nc.node());
		    minX = Math.min(minX,nl.getX());
		    minY = Math.min(minY,nl.getY());
		    maxX = Math.max(maxX,nl.getX()+nl.getWidth());
		    maxY = Math.max(maxY,nl.getY()+nl.getHeight());
		    hit = true;
		  }
		}
		if( hit ) {
			//bounds of the considered nodes, enlarged by the margin,
			//the size of the node and a fixed padding
			return new Rectangle2D.Double(minX-margin-ydim.getWidth()-MARGIN,minY-margin-ydim.getHeight()-MARGIN,
							  maxX-minX+2*(margin+MARGIN+ydim.getWidth()),maxY-minY+2*(margin+MARGIN+ydim.getHeight()));

		}
		else {
			return new Rectangle2D.Double(0,0,ydim.getWidth(),ydim.getHeight());
		}
	}

	/**
	 * The write side of the node data: LayerImpl uses it to store a node's layer and its position
	 * within that layer.
	 */
	private interface NodeLayoutInfo extends NodeData {

		/**
		 * sets the layer of a node.
		 * @param layer the layer.
		 */
		public void setLayer(Layer layer);

		/**
		 * sets the position of a node.
		 * @param position the position.
		 */
		public void setPosition(int position);

		/**
		 * sets the group node of a node.
		 * @param node the group node.
		 */
		public void setGroupNode(Node node);

		/**
		 * sets the swim lane descriptor for a node.
		 * @param swimLaneDescriptor the swim lane.
		 */
		public void setSwimLaneDescriptor(SwimLaneDescriptor swimLaneDescriptor);

		/**
		 * adds a new list cell that contains the specified edge.
		 * @param edge the edge to store.
		 * @return the new list cell.
		 * @throws UnsupportedOperationException if this object does not support
		 * storage for same layer edges.
		 */
		public ListCell addSameLayerEdgeCell(Edge edge);

		/**
		 * removes a list cell that is associated with an edge.
		 * @param cell the list cell to remove.
		 * @throws UnsupportedOperationException if this object does not support
		 * storage for same layer edges.
		 */
		public void removeSameLayerEdgeCell(ListCell cell);
	}

	/**
	 * The node data the layerers see. It always reports type 0. Its same-layer edge list and its
	 * border lines are created only when first needed.
	 */
	private static class NodeLayoutData extends AbstractNodeLayoutData
			implements
		NodeLayoutInfo
	{

		YList sameLayoutEdgeList;
		BorderLine[] borderLines;
		final HierarchicLayouter.IncrementalHint incrementalHint;

		NodeLayoutData(
				final NodeLayoutDescriptor nodeLayoutDescriptor,
				final SwimLaneDescriptor swimLaneDescriptor,
				HierarchicLayouter.IncrementalHint incrementalHint)
		{
			super(nodeLayoutDescriptor, swimLaneDescriptor);
			// A null hint is stored as NONE, so getIncrementalHint never returns null.
			if (incrementalHint == null) {
				incrementalHint = HierarchicLayouter.IncrementalHint.NONE;
			}
			this.incrementalHint = incrementalHint;
		}

		public HierarchicLayouter.IncrementalHint getIncrementalHint(){
			return incrementalHint;
		}

		public byte getType() {
			return 0;
		}

		public ListCell getFirstSameLayerEdgeCell() {
			return sameLayoutEdgeList != null ? sameLayoutEdgeList.firstCell() : null;
		}

		public ListCell addSameLayerEdgeCell( final Edge e ) {
			if( sameLayoutEdgeList == null ) {
				sameLayoutEdgeList = new YList();
			}
			return sameLayoutEdgeList.addLast( e );
		}

		public void removeSameLayerEdgeCell( final ListCell listCell ) {
			sameLayoutEdgeList.removeCell( listCell );
		}

		public int sameLayerEdgeCount() {
			return sameLayoutEdgeList != null ? sameLayoutEdgeList.size() : 0;
		}

		/**
		 * Side must be 0 to 3. Each side's line is built once from the given layout and cached, so
		 * later calls return it unchanged. Sides 0 and 2 span the width at y 0 and at the height.
		 * Sides 1 and 3 span the height at x equal to the width and at x 0.
		 */
		public BorderLine createBorderLine( final int side, final NodeLayout nodeLayout ) {
			if( borderLines == null ) {
				borderLines = new BorderLine[4];
			}
			if( borderLines[ side ] == null ) {
				switch( side ) {
					case 0:
						borderLines[ side ] = new BorderLine( 0d, nodeLayout.getWidth(), 0d );
						break;
					case 1:
						borderLines[ side ] = new BorderLine( 0d, nodeLayout.getHeight(), nodeLayout.getWidth() );
						break;
					case 2:
						borderLines[ side ] = new BorderLine( 0d, nodeLayout.getWidth(), nodeLayout.getHeight() );
						break;
					case 3:
						borderLines[ side ] = new BorderLine( 0d, nodeLayout.getHeight(), 0d );
						break;
				}
			}
			return borderLines[ side ];
		}

		public BorderLine getNormalizedBorderLine( final int side ) {
			// Returns null until createBorderLine has built a line for that side.
			return borderLines == null ? null : borderLines[ side ];
		}
	}

	/**
	 * Holds the layer, position and group node set during layering. Calls for an associated edge
	 * or node throw UnsupportedOperationException.
	 */
	private static abstract class AbstractNodeLayoutData implements NodeLayoutInfo {

		Layer layer;
		int position; //within the layer
		final NodeLayoutDescriptor nodeLayoutDescriptor;
		SwimLaneDescriptor swimLaneDescriptor;
		Node groupNode;

		AbstractNodeLayoutData(
				final NodeLayoutDescriptor nodeLayoutDescriptor,
				final SwimLaneDescriptor swimLaneDescriptor )
		{
			this.nodeLayoutDescriptor = nodeLayoutDescriptor;
			this.swimLaneDescriptor = swimLaneDescriptor;
		}

		public HierarchicLayouter.IncrementalHint getIncrementalHint() {
			return HierarchicLayouter.IncrementalHint.NONE;
		}

		public final SwimLaneDescriptor getSwimLaneDescriptor() {
			return swimLaneDescriptor;
		}

		public final NodeLayoutDescriptor getNodeLayoutDescriptor() {
			return nodeLayoutDescriptor;
		}

		public Edge getAssociatedEdge() {
			throw new UnsupportedOperationException();
		}

		public Node getAssociatedNode() {
			throw new UnsupportedOperationException();
		}

		public int getLayer() {
			// Valid only after the node has been added to a layer; until then, layer is null.
			return layer.getIndex();
		}

		public Node getParentGroupNode() {
			return null;
		}

		public int getPosition() {
			return position;
		}

		public void setAssociatedEdge( final Edge edge ) {
			throw new UnsupportedOperationException();
		}

		public void setAssociatedNode( final Node nodeOfInterest ) {
			throw new UnsupportedOperationException();
		}

		public void setLayer( final Layer layer ) {
			this.layer = layer;
		}

		public void setPosition( final int position ) {
			this.position = position;
		}

		public Layers getGroupLayers() {
			return null;
		}

		public Object getGroupId() {
			return null;
		}

		public Node getGroupNode() {
			return groupNode;
		}

		public void setGroupNode( final Node groupNode ) {
			this.groupNode = groupNode;
		}

		public ListCell getFirstSameLayerEdgeCell() {
			return null;
		}

		public ListCell addSameLayerEdgeCell( final Edge e ) {
			throw new UnsupportedOperationException();
		}

		public void removeSameLayerEdgeCell( final ListCell listCell ) {
			throw new UnsupportedOperationException();
		}

		public int sameLayerEdgeCount() {
			return 0;
		}

		public BorderLine getNormalizedBorderLine( final int side ) {
			return null;
		}

		public BorderLine createBorderLine( final int side, final NodeLayout nodeLayout ) {
			throw new UnsupportedOperationException();
		}

		public void setSwimLaneDescriptor(final SwimLaneDescriptor swimLaneDescriptor) {
			this.swimLaneDescriptor = swimLaneDescriptor;
		}
	}

	/**
	 * Looks up node and edge data in the two hashed maps that assignLayers2 created.
	 */
	private static final class LayoutData implements LayoutDataProvider {
		NodeMap nodeData;
		EdgeMap edgeData;

		public LayoutData( NodeMap nodeData, EdgeMap edgeData ) {
			this.nodeData = nodeData;
			this.edgeData = edgeData;
		}

		public EdgeData getEdgeData( Edge edge ) {
			return (EdgeData)edgeData.get(edge);
		}

		public NodeData getNodeData( Node node ) {
			return (NodeData)nodeData.get(node);
		}
	}

	/**
	 * Keeps the layers in order. A layer's stored index is only renumbered when the layer is read
	 * after an insert or removal in the middle of the list.
	 */
	private static final class LayerList implements Layers {

		final List layers = new ArrayList();
		final LayoutDataProvider nodeDataProvider;
		//must the indices of all layers be corrected?
		boolean indicesDirty;

		LayerList( final LayoutDataProvider nodeDataProvider ) {
			this.nodeDataProvider = nodeDataProvider;
		}

		/**
		 * The new list is empty but shares this list's data provider.
		 */
		public Layers createInstance() {
			return new LayerList( nodeDataProvider );
		}

		public Layer getLayer( int index ) {
			return ( Layer ) layers.get( index );
		}

		public Layer insert( final byte layerType, final int index ) {
			// Inserting before existing layers shifts their positions, so their stored indices go
			// stale; appending at the end leaves them correct. An index past the end throws.
			if ( layers.size() > index ) {
				final LayerImpl result = new LayerImpl( layerType, index );
				layers.add( index, result );
				indicesDirty = true;
				return result;
			} else if ( layers.size() == index ) {
				final LayerImpl result = new LayerImpl(layerType, index);
				layers.add( result );
				return result;
			} else {
				throw new IndexOutOfBoundsException();
			}
		}

		public void remove( final int index ) {
			try {
				// Only removing a layer before the last one shifts the others; the removed layer's
				// index becomes -1.
				if ( index < layers.size() - 1 ) {
					indicesDirty = true;
				}
				( ( LayerImpl ) layers.remove( index ) ).layerIndex = -1;
			} catch ( IndexOutOfBoundsException ex ) {
				throw ex;
			}
		}

		public int size() {
			return layers.size();
		}

		/**
		 * Renumbers each layer by its current position in the list and then clears the dirty flag.
		 */
		void updateIndices() {
			if ( indicesDirty ) {
				for ( int i = 0; i < layers.size(); i++ ) {
					final LayerImpl layerImpl = ( LayerImpl ) layers.get( i );
					try {
						layerImpl.layerIndex = i;
					} catch ( IndexOutOfBoundsException ex ) {
						throw( ex );
					}
				}
				indicesDirty = false;
			}
		}

		final class LayerImpl implements Layer {

			int layerIndex;
			NodeList nodes;
			byte type;
			EdgeList sameLayerEdges;

			public void remove() {
				try {
					// A layer already removed from its list has index -1 and cannot be removed
					// again.
					if( layerIndex < 0 ) {
						throw new IllegalStateException();
					}
				} catch( IllegalStateException ex ) {
					throw( ex );
				}
				LayerList.this.remove( getIndex() );
			}

			public LayerImpl( final byte layerType, final int index ) {
				nodes = new NodeList();
				sameLayerEdges = new EdgeList();
				layerIndex = index;
				this.type = layerType;
			}

			/**
			 * Appends the node and gives it the next position, so nodes added in turn get
			 * positions 0, 1, 2 and so on.
			 */
			public void add( final Node node ) {
				final NodeLayoutInfo nodeData = ( NodeLayoutInfo ) nodeDataProvider.getNodeData( node );
				nodeData.setLayer( this );
				nodeData.setPosition( nodes.size() );
				nodes.add( node );
			}

			public int getIndex() {
				try {
					// Renumbers every layer first, so the value returned matches the layer's
					// current position in the list.
					if( indicesDirty ) {
						updateIndices();
					}
				} catch ( IllegalStateException ex ) {
					throw( ex );
				}
				return layerIndex;
			}

			public RowDescriptor getRow() {
				return null;
			}

			public void setRow( final RowDescriptor rowDescriptor ) {
				//do nothing
			}

			public NodeList getList() {
				return nodes;
			}

			public byte getType() {
				return type;
			}

			/**
			 * The new order must have the same size as the current one. The cells are overwritten
			 * in place, and positions are renumbered from 0 in the new order.
			 */
			public void setNodeOrder( final YList newOrdering ) {
				try {
					if ( newOrdering.size() != nodes.size() ) {
						throw new IllegalArgumentException();
					}
					ListCell oldIt = newOrdering.firstCell();
					ListCell it = nodes.firstCell();
					int pos = 0;
					while ( oldIt != null ) {
						final Node node = ( Node ) oldIt.getInfo();
						it.setInfo( node );
						( ( NodeLayoutInfo ) nodeDataProvider.getNodeData( node ) ).setPosition( pos++ );
						oldIt = oldIt.succ();
						it = it.succ();
					}
				} catch ( IllegalStateException ex ) {
					throw ( ex );
				}
			}

			/**
			 * Removes the matching node and renumbers the other nodes' positions in order from 0.
			 */
			public void remove( final Node node ) {
				int pos = 0;
				for (ListCell oldIt = nodes.firstCell(); oldIt != null; oldIt = oldIt.succ()) {
					Node n = (Node) oldIt.getInfo();
					try {
						if ( n == node ) {
							nodes.removeCell( oldIt );
						} else {
							( ( NodeLayoutInfo ) nodeDataProvider.getNodeData( n ) ).setPosition( pos++ );
						}
					} catch ( IllegalStateException ex ) {
						throw ( ex );
					}
				}
			}

			/**
			 * This list is kept per layer and is separate from each node's own same-layer edge
			 * list.
			 */
			public YList getSameLayerEdges()
			{
				return sameLayerEdges;
			}

			public void addSameLayerEdge( final Edge e )
			{
				sameLayerEdges.add(e);
			}
		}
	}

}
