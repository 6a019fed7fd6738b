/*
 * Turns a grouped graph into a flat graph that a series-parallel layout can handle, and later
 * turns it back. splitGroupNodes gives each non-root group an in node and an out node joined by an
 * edge. It replaces every edge that crosses a group border with a path that leaves groups through
 * out nodes and enters groups through in nodes, records that path and hides the original edge.
 * undo first copies the laid-out path geometry back onto the original edges, then deletes
 * everything it created. computeRepresentatives and buildNestedContext tie groups to nodes of a
 * decomposition tree, applyGroupLayout sizes the groups around their content, and the grouping is
 * rebuilt lazily whenever parent ids are rewritten.
 */
package y.layout.seriesparallel;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import graph.algo.Bfs;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YList;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.Direction;
import y.layout.EdgeLabelOrientationSupport;
import y.layout.EdgeLayout;
import y.layout.LabelLayoutData;
import y.layout.LabelLayoutKeys;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.OrientationLayouter;
import y.layout.grouping.Grouping;
import y.layout.grouping.GroupingKeys;
import y.layout.grouping.InsetsGroupBoundsCalculator;
import y.layout.grouping.RecursiveGroupLayouter;
import y.util.Comparators;
import y.util.DataProviderAdapter;
import y.util.GraphHider;
import y.util.Maps;
import y.util.WrappedObjectDataProvider;

class GroupedSeriesParallelHelper
{

  
  /**
   * Key of a graph-level provider holding an OrientationLayouter; it is used to turn edge-label
   * boxes into the layout's orientation when group bounds are computed.
   */
  private static final String  PARTITION_ORIENTATION_KEY     = "PARTITION_ORIENTATION_DPKEY";


  /**
   * May be null; most steps in splitGroupNodes check for it, but mapNewNode and the bounds
   * calculator in applyGroupLayout use it unchecked.
   */
  private final EdgeSelectionSink context;

  /**
   * Group nodes in the order getGroupNodesBottomUp gives, so each group comes after all of its
   * descendant groups.
   */
  private final NodeList groupNodes;
  /**
   * Parent of each node as it was at construction, plus parents registered by mapNewNode; it is
   * read instead of the current grouping, whose parents change once ids are rewritten.
   */
  private NodeMap oldParentMap;

  /**
   * Set to false after parent ids are rewritten; getGrouping then rebuilds the grouping before
   * returning it.
   */
  private boolean valid;
  private Grouping grouping;
  private final GraphHider graphHider;
  /**
   * Created lazily by getNodeIdProvider, so that ids for created nodes can be added on top of the
   * graph's own node ids.
   */
  private WrappedObjectDataProvider nodeIdProvider;
  private WrappedObjectDataProvider parentNodeIdProvider;
  /**
   * Nodes and edges that undo deletes again.
   */
  private NodeList createdNodes;
  private EdgeList createdEdges;


  /**
   * Maps each crossing original edge to its replacement path, an EdgeList ordered from the
   * original source to the original target.
   */
  private EdgeMap edgePaths;
  /**
   * Maps a path edge to the first original edge that used it; a path edge shared by several
   * original edges keeps that first entry.
   */
  private EdgeMap originalEdges;
  /**
   * Maps a parent node to the in and out nodes of its split child groups; getLeafChildren treats
   * them as leaves of that parent.
   */
  private NodeMap dummyNodesByParent;
  /**
   * Maps a group to its in node; outNodeMap does the same for out nodes, and originalNodes maps
   * both back to the group.
   */
  private NodeMap inNodeMap;
  private NodeMap outNodeMap;
  private NodeMap originalNodes;
  private Set inNodeSet;
  private Set outNodeSet;
  /**
   * Every edge that crosses at least one group border, each listed once; these edges stay hidden
   * while the layout runs on the paths.
   */
  private EdgeList edgesToRoute;

  /**
   * The label provider that was installed before splitGroupNodes put its overlay in place;
   * restoreEdgeLayouts puts it back.
   */
  private DataProvider edgeLabelData;

  /**
   * The comparator provider from before the overlay, kept so that restoreEdgeLayouts can put it
   * back.
   */
  private DataProvider outEdgeComparator;
  /**
   * Maps a decomposition-tree node to the group nodes assigned to it, in groupNodes order.
   */
  private NodeMap groupMembers;
  /**
   * Maps entry and exit nodes of decomposition parts to the tree node they are assigned to;
   * getCommonRepresentative reads it for leaf nodes.
   */
  private NodeMap representatives;

  GroupedSeriesParallelHelper( final Graph graph, EdgeSelectionSink context )
  {
    this.context = context;
    // The grouping must be built before groupNodes and oldParentMap, because both are read from
    // it.
    this.grouping = new Grouping( graph );
    this.graphHider = new GraphHider( graph );
    this.groupNodes = getGroupNodesBottomUp( grouping );
    this.oldParentMap = Maps.createHashedNodeMap();
    for ( NodeCursor nc = graph.nodes(); nc.ok(); nc.next() )
    {//remember the original parent of each node
      Node n = nc.node();
      this.oldParentMap.set( n, grouping.getParent( n ) );
    }
    this.valid = true;

    this.createdNodes = new NodeList();
    this.createdEdges = new EdgeList();
    this.edgePaths = Maps.createHashedEdgeMap();
    this.originalEdges = Maps.createHashedEdgeMap();
    this.dummyNodesByParent = Maps.createHashedNodeMap();
    this.inNodeMap = Maps.createHashedNodeMap();
    this.outNodeMap = Maps.createHashedNodeMap();
    this.originalNodes = Maps.createHashedNodeMap();
    this.inNodeSet = new HashSet();
    this.outNodeSet = new HashSet();
    this.edgesToRoute = new EdgeList();
    this.groupMembers = Maps.createHashedNodeMap();
    this.representatives = Maps.createHashedNodeMap();
  }

  /**
   * Registers a node for removal by undo.
   */
  public void addCreatedNode( Node node )
  {
    this.createdNodes.add( node );
  }

  /**
   * Registers an edge for removal by undo.
   */
  public void addCreatedEdge( Edge edge )
  {
    this.createdEdges.add( edge );
  }

  public Grouping getGrouping()
  {
    // Hidden nodes are shown for a moment so the new grouping covers the whole graph and picks up
    // the rewritten parent ids. The same nodes are then hidden again; hidden edges stay hidden
    // throughout.
    if ( !valid )
    {//rebuild the grouping since node parents may have changed
      final NodeList hiddenNodes = new NodeList( graphHider.hiddenNodes( ) );
      graphHider.unhideNodes( );
      Graph graph = grouping.getGraph();
      grouping.dispose();
      grouping = new Grouping( graph );
      graphHider.hide( hiddenNodes );
      valid = true;
    }
    return grouping;
  }

  public NodeList getReplacementNodes( Node originalNode )
  {
    // Returns [in, out] for a group split by splitGroupNodes and null for any other node, so
    // callers must check for null.
    final Node in = (Node) this.inNodeMap.get( originalNode );
    final Node out = (Node) this.outNodeMap.get( originalNode );
    if ( in == null && out == null )
    {
      return null;
    }
    NodeList replacement = new NodeList();
    if ( in != null )
    {
      replacement.add( in );
    }
    if ( out != null )
    {
      replacement.add( out );
    }
    return replacement;
  }

  NodeList getLeafChildren( Node group, Grouping grouping )
  {
    // Collects the direct children that have no children of their own. The in and out nodes of
    // child groups split earlier also count, so the parent can link to them when the split runs
    // bottom up.
    final NodeList result = new NodeList();
    for ( NodeCursor nc = grouping.getChildren( group ).nodes(); nc.ok(); nc.next() )
    {
      final Node child = nc.node();
      if ( !grouping.hasChildren( child ) )
      {
        result.add( child );
      }
    }
    /* in case the group already contains dummy nodes, we need to add those
     * in order to have correct connections to in-nodes
     */
    final NodeList dummyNodes = getDummyNodes( group );
    if ( dummyNodes != null )
    {
      result.addAll( dummyNodes );
    }
    return result;
  }

  public boolean isInNode( Node node )
  {
    return inNodeSet.contains( node );
  }

  public boolean isOutNode( Node node )
  {
    return outNodeSet.contains( node );
  }

  public NodeList getDummyNodes( Node group )
  {
    return (NodeList) dummyNodesByParent.get( group );
  }

  public void undo( Graph g )
  {
    // Layouts must be restored while the path edges still exist; edges are removed before nodes so
    // that each created edge is removed only once.
    restoreEdgeLayouts( g );
    removeCreatedEdges( g );
    removeCreatedNodes( g );
  }

  private void removeCreatedNodes( Graph g )
  {
    for ( NodeCursor nc = createdNodes.nodes(); nc.ok(); nc.next() )
    {
      final Node n = nc.node();
      g.removeNode( n );
    }
  }

  private void removeCreatedEdges( Graph g )
  {
    for ( EdgeCursor ec = createdEdges.edges(); ec.ok(); ec.next() )
    {
      final Edge e = ec.edge();
      g.removeEdge( e );
    }
  }

  public void splitGroupNodes( final Graph graph, Grouping grouping, final NodeList nodes )
  {
    EdgeList newEdges;
    edgeLabelData = graph.getDataProvider( LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY );

    final EdgeMap extendedLabelData;
    // With integrated labeling, the label provider is wrapped so that original edges keep their
    // own labels and new path edges get labels from extendedLabelData, which is filled further
    // down.
    if (context != null && context.isIntegratedEdgeLabeling() && edgeLabelData != null ) {
      extendedLabelData = Maps.createHashedEdgeMap();
      final EdgeMap extendedLabelDataCopy = extendedLabelData;
      graph.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY, new DataProviderAdapter() {
        @Override
        public Object get(Object dataHolder) {
          if (edgeLabelData.get(dataHolder) != null) {
            return edgeLabelData.get(dataHolder);
          }
          return extendedLabelDataCopy.get(dataHolder);
        }
      });
    } else {
      extendedLabelData = null;
    }
    outEdgeComparator = graph.getDataProvider(SeriesParallelLayouter.OUT_EDGE_COMPARATOR_DPKEY);
    final Map extendedComparators = new HashMap();

    // Like the label overlay, this keeps comparators the graph already has and adds the
    // EdgeOrderComparator set below for each in node.
    if (outEdgeComparator != null) {
        graph.addDataProvider(SeriesParallelLayouter.OUT_EDGE_COMPARATOR_DPKEY, new DataProviderAdapter(){
                @Override
                public Object get ( Object o ) {
                  if (outEdgeComparator.get(o) != null) {
                    return outEdgeComparator.get(o);
                  }
                  return extendedComparators.get(o);
                }
            });

    }

    // Sorts each node's outgoing edges by its context comparator before any dummies exist, so new
    // path edges are added after edges that are already sorted.
    if (context != null) {
      for (NodeCursor cursor = graph.nodes(); cursor.ok(); cursor.next()) {
        Node node = cursor.node();
        Comparator comparator = context.getOutEdgeComparator(node);
        if (comparator != null) {
          node.sortOutEdges(comparator);
        }
      }
    }

    // New in and out nodes use themselves as their id, so a rebuilt grouping can identify them.
    final NodeMap tempNodeIds = (NodeMap) getNodeIdProvider( graph ).getWrappingProvider();
    final boolean isLayoutGraph = graph instanceof LayoutGraph;
    Set visitedEdges = new HashSet();
    for ( NodeCursor nc = nodes.nodes(); nc.ok(); nc.next() )
    {
      final Node group = nc.node();
      if ( group == grouping.getRoot() )
      {//the root is never split
        continue;
      }

      // An edge can cross the borders of several groups; visitedEdges makes sure it is routed only
      // once.
      newEdges = grouping.getEdgesGoingIn( group );
      for ( EdgeCursor ec = newEdges.edges(); ec.ok(); ec.next() )
      {
        Edge e = ec.edge();
        boolean firstTime = visitedEdges.add( e );
        if ( firstTime )
        {
          edgesToRoute.add( e );
        }
      }
      newEdges = grouping.getEdgesGoingOut( group );
      for ( EdgeCursor ec = newEdges.edges(); ec.ok(); ec.next() )
      {
        Edge e = ec.edge();
        boolean firstTime = visitedEdges.add( e );
        if ( firstTime )
        {
          edgesToRoute.add( e );
        }
      }

      // A 1x1 size keeps the dummy node from taking visible space when the graph carries a layout.
      final Node in = graph.createNode( );
      tempNodeIds.set( in, in );
      if ( isLayoutGraph )
      {
        ((LayoutGraph)graph).setSize( in, 1d, 1d );
      }
      inNodeMap.set( group, in );
      originalNodes.set( in, group );
      inNodeSet.add( in );
      addCreatedNode( in );

      // With nothing entering the group, the in node would be a dead end, so it is linked to the
      // first leaf child that has no incoming edge. If no such child exists, no link is made.
      if ( grouping.getEdgesGoingIn( group ).isEmpty() )
      {//the group has no incoming edges: connect the in node to the first leaf child without incoming edges
        for ( NodeCursor nc2 = getLeafChildren( group, grouping ).nodes(); nc2.ok(); nc2.next() )
        {
          Node child = nc2.node();
          if ( child.inDegree() == 0 )
          {
            this.addCreatedEdge( graph.createEdge( in, child ) );
            break;
          }          
        }
      }
      else if (context != null) {
        //propagate successors order onto in node
        final Map comparatorsByEdge = new HashMap();
        // The comparator is stored under the source node of each entering edge;
        // EdgeOrderComparator then orders the in node's outgoing path edges by their original
        // edges.
        for ( EdgeCursor ec = grouping.getEdgesGoingIn( group ).edges(); ec.ok(); ec.next() ) {
          Node source = ec.edge().source();
          comparatorsByEdge.put(source, context.getOutEdgeComparator(source));
        }
        Comparator edgeComparator = new EdgeOrderComparator(comparatorsByEdge);
        extendedComparators.put(in, edgeComparator);
      }

      final Node out = graph.createNode( );
      tempNodeIds.set( out, out );
      if ( isLayoutGraph )
      {
        ((LayoutGraph)graph).setSize( out, 1d, 1d );
      }
      outNodeMap.set( group, out );
      originalNodes.set( out, group );
      outNodeSet.add( out );
      addCreatedNode( out );
      // This mirrors the in-node case: a group with no leaving edge has its first sink leaf linked
      // to the out node.
      if ( grouping.getEdgesGoingOut( group ).isEmpty() )
      {//the group has no outgoing edges: connect the first leaf child without outgoing edges to the out node
        for ( NodeCursor nc2 = getLeafChildren( group, grouping ).nodes(); nc2.ok(); nc2.next() )
        {
          Node child = nc2.node();

          if ( child.outDegree() == 0 )
          {
            this.addCreatedEdge( graph.createEdge( child, out ) );
            break;
          }
        }
      }
      // The in-to-out edge is created for every split group, even an empty one, so each pair stays
      // connected.
      this.addCreatedEdge( graph.createEdge( in, out ) );

      // The pair is registered with the parent so that, if the parent is split later, its
      // getLeafChildren includes them.
      Node parent = grouping.getParent( group );
      NodeList dummyNodes = (NodeList) dummyNodesByParent.get( parent );
      if ( dummyNodes == null )
      {
        dummyNodes = new NodeList();
        this.dummyNodesByParent.set( parent, dummyNodes );
      }
      dummyNodes.add( in );
      dummyNodes.add( out );
    }

    //create path information
    EdgeMap tempLabelList = Maps.createHashedEdgeMap();
    // Builds the path: first it climbs from the source through the out nodes of its enclosing
    // groups up to just below the nearest common ancestor, then it descends the same way through
    // in nodes to the target. Example: source a in G1 in G2, target b at root level, lca root
    // gives a→out(G1), out(G1)→out(G2), out(G2)→b.
    for ( EdgeCursor ec = edgesToRoute.edges( ); ec.ok( ); ec.next( ) )
    {
      Edge oldEdge = ec.edge( );
      Node oldSource = oldEdge.source( );
      Node oldTarget = oldEdge.target( );

      final Node lca = grouping.getNearestCommonAncestor( oldSource, oldTarget );

      final EdgeList path = new EdgeList( );

      Node currentParent = grouping.getParent( oldSource );
      Node currentSource = oldSource;
      Edge e;
      while ( currentParent != lca )
      {
        final Node targetNode = (Node) outNodeMap.get( currentParent );
        // An edge that already exists is reused, so several crossing edges that leave the same
        // group share one path edge.
        e = currentSource.getEdgeTo( targetNode );
        if ( e == null )
        {
          e = graph.createEdge( currentSource, targetNode );
          addCreatedEdge( e );
        }
        path.add( e );
        if ( originalEdges.get( e ) == null )
        {
          originalEdges.set( e, oldEdge );
        }
        currentSource = e.target( );
        currentParent = grouping.getParent( currentParent );
      }

      // The descending part is inserted at this fixed index. Each outer edge found later goes
      // before the inner ones already placed, so the path stays ordered from source to target.
      int index = path.size( );

      currentParent = grouping.getParent( oldTarget );
      Node currentTarget = oldTarget;

      while ( currentParent != lca )
      {
        final Node sourceNode = (Node) inNodeMap.get( currentParent );
        e = currentTarget.getEdgeFrom( sourceNode );
        if ( e == null )
        {
          e = graph.createEdge( sourceNode, currentTarget );
          addCreatedEdge( e );
        }
        path.add( index, e );
        if ( originalEdges.get( e ) == null )
        {
          originalEdges.set( e, oldEdge );
        }
        currentTarget = e.source( );
        currentParent = grouping.getParent( currentParent );
      }

      // Joins the topmost node reached from the source to the topmost node reached from the
      // target, both directly under the nearest common ancestor.
      e = currentTarget.getEdgeFrom( currentSource );
      if ( e == null )
      {
        e = graph.createEdge( currentSource, currentTarget );
        addCreatedEdge( e );
      }
      path.add( index, e );
      if ( originalEdges.get( e ) == null )
      {
        originalEdges.set( e, oldEdge );
      }

      // Labels are preprocessed for a downward flow. Labels placed at the target go to the last
      // path edge and all others go to the first. tempLabelList gathers labels from every original
      // edge that shares a path edge, and the array is rebuilt each time.
      if (context != null && context.isIntegratedEdgeLabeling() && extendedLabelData != null && edgeLabelData.get(oldEdge) != null) {
        LabelLayoutData[] labels = (LabelLayoutData[]) edgeLabelData.get(oldEdge);
        List nonTargetLabels = new ArrayList();
        List targetLabels = new ArrayList();
        EdgeLabelOrientationSupport labelOrientation = context.getLabelSupport();
        for (int i = 0; i < labels.length; i++) {
          LabelLayoutData label = labels[i];
          labelOrientation.preProcessLabel( (LayoutGraph) graph, label, Direction.DOWN );
          boolean atTarget = label.getPreferredPlacementDescriptor().isAtTarget();
          if (atTarget) {
            targetLabels.add(label);
          } else {
            nonTargetLabels.add(label);
          }
        }

        if (!nonTargetLabels.isEmpty()) {
          Edge newSource = path.firstEdge();
          List sourceLabelList = (List)  tempLabelList.get(newSource);
          if (sourceLabelList == null) {
            sourceLabelList = new ArrayList();
            tempLabelList.set(newSource, sourceLabelList);
          }
          sourceLabelList.addAll(nonTargetLabels);
          extendedLabelData.set(newSource, sourceLabelList.toArray(new LabelLayoutData[sourceLabelList.size()]));
        }

        if (!targetLabels.isEmpty()) {
          Edge newTarget = path.lastEdge();
          List targetLabelList = (List)  tempLabelList.get(newTarget);
          if (targetLabelList == null) {
            targetLabelList = new ArrayList();
            tempLabelList.set(newTarget, targetLabelList);
          }
          targetLabelList.addAll(targetLabels);
          extendedLabelData.set(newTarget, targetLabelList.toArray(new LabelLayoutData[targetLabelList.size()]));
        }
      }
      edgePaths.set( oldEdge, path );
    }

    // Hands every finished path to the context, keyed by its original edge.
    if (context != null) {
      for ( EdgeCursor ec = edgesToRoute.edges( ); ec.ok( ); ec.next( ) )
      {
        Edge oldEdge = ec.edge();
        EdgeList newRoute= (EdgeList)edgePaths.get(oldEdge);
        context.setEdgeRoute(oldEdge, newRoute);
      }
    }

    // The original crossing edges are hidden so that the layout sees only the paths.
    graphHider.hide( edgesToRoute );
  }

  public void restoreEdgeLayouts( Graph graph )
  {
    // With no routed edges this returns early and leaves any label or comparator overlay in place.
    if ( edgesToRoute.isEmpty() )
    {
      return;
    }
    graphHider.unhideEdges( edgesToRoute );

    if ( graph instanceof LayoutGraph )
    {
      LayoutGraph g = (LayoutGraph) graph;
      for ( EdgeCursor ec = edgesToRoute.edges( ); ec.ok( ); ec.next( ) )
      {
        Edge oldEdge = ec.edge();
        final EdgeList newEdges = (EdgeList) edgePaths.get( oldEdge );
        EdgeLayout oldEdgeLayout = g.getLayout( oldEdge );
        // Port points come from the first and last path edges. Each later path edge adds its
        // absolute source point, which is the dummy node's position, and then its own bends.
        // Example: path bends 0, 2, 1 give 0 + (1+2) + (1+1) = 5 bends on the original edge.
        oldEdgeLayout.setSourcePoint( g.getSourcePointRel( newEdges.firstEdge() ) );
        oldEdgeLayout.setTargetPoint( g.getTargetPointRel( newEdges.lastEdge() ) );
        oldEdgeLayout.clearPoints();
        for ( EdgeCursor ec2 = newEdges.edges(); ec2.ok(); ec2.next() )
        {
          Edge newEdge = ec2.edge();
          EdgeLayout l = g.getLayout( newEdge );
          if ( newEdge != newEdges.firstEdge() )
          {
            final YPoint sourcePoint = ((LayoutGraph) graph).getSourcePointAbs( newEdge );
            oldEdgeLayout.addPoint( sourcePoint.getX(), sourcePoint.getY() );
          }
          for ( int i = 0; i < l.pointCount(); i++ )
          {
            final YPoint point = l.getPoint( i );
            oldEdgeLayout.addPoint( point.getX(), point.getY() );
          }
        }
      }
    }
    // Puts the providers from before the split back, replacing the overlays.
    if (edgeLabelData != null) {
      graph.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY, edgeLabelData);
    }
    if (outEdgeComparator != null) {
      graph.addDataProvider(SeriesParallelLayouter.OUT_EDGE_COMPARATOR_DPKEY, outEdgeComparator);

    }
  }

  public Edge getOriginalEdge( Edge e )
  {
    // Any edge not created for a path maps to itself.
    Edge origEdge = (Edge) originalEdges.get( e );
    if ( origEdge != null )
    {
      return origEdge;
    }
    else
    {
      return e;
    }
  }

  public static NodeList getGroupNodes( LayoutGraph graph )
  {
    NodeList result = new NodeList();
    // A flat graph gives an empty list; otherwise a temporary grouping lists every node that has
    // children, and it is disposed right away.
    if ( !Grouping.isFlat(graph) )
    {
      Grouping grouping = new Grouping( graph );
      for ( NodeCursor nc = graph.nodes( ); nc.ok( ); nc.next( ) )
      {
        final Node node = nc.node( );
        if ( grouping.hasChildren( node ) )
        {
          result.add( node );
        }
      }
      grouping.dispose();
    }
    return result;
  }

  public void computeRepresentatives( LayoutGraph graph, Node start )
  {
    // Does nothing for an ungrouped graph. Otherwise it assigns each group to the lowest tree node
    // above the representatives of all of its leaf descendants, and stores the result in
    // groupMembers.
    if (groupNodes.isEmpty()) {
      return;
    }
    // BFS layers from start serve as depths for getLowestCommonAncestor.
    NodeMap bfsMap = computeBfsLayers( graph, start );
    collectDecompositionNodes( graph, start );

    for ( NodeCursor nc = groupNodes.nodes(); nc.ok(); nc.next() )
    {
      Node groupNode = nc.node( );
      NodeList descendants = getLeafDescendants( groupNode, getGrouping() );
      // Groups with no leaf descendants get no representative.
      if (descendants.isEmpty()) {
        continue;
      }
      Node representative = getCommonRepresentative(start, descendants, bfsMap);
      if (groupMembers.get(representative) == null) {
        groupMembers.set(representative, new NodeList(groupNode));
      } else {
        ((NodeList)groupMembers.get(representative)).add(groupNode);
      }
    }
  }

  /**
   *
   * @param g arbitrary grouping
   * @return List with group nodes layered bottom up.
   */
  public static NodeList getGroupNodesBottomUp ( Grouping g ) {
    // The agenda takes nodes from its front and adds children at its back, so groups are collected
    // level by level from the root. Reversing that list puts deeper levels first, so every group
    // comes after its descendants.
    NodeList result = new NodeList();
    NodeList agenda = new NodeList(g.getChildren(g.getRoot()));
    //create bottom up order of grouped nodes
    while (!agenda.isEmpty()) {
      Node n = agenda.popNode();
      if (g.hasChildren(n)) {
        result.add(n);
        agenda.addAll(g.getChildren(n));
      }
    }
    result.reverse();
    return result;
  }

  private static NodeMap computeBfsLayers(Graph g, Node start) {
    // The index map is sized to nodeCount, so it relies on dense node indices; each node's entry
    // is its BFS layer from start.
    NodeMap ordering = Maps.createIndexNodeMap(new int[g.nodeCount()]);
    final NodeList startNodes = new NodeList(start);
    Bfs.getLayers( g, startNodes, ordering );
    return ordering;
  }

  public static NodeList getLeafDescendants ( Node group, Grouping g) {
    // Only descendants that have no children are kept, so nested groups are left out.
    NodeList descendants = g.getDescendants(group);
    NodeList result = new NodeList();
    for ( NodeCursor nc = descendants.nodes(); nc.ok(); nc.next() )
    {
      Node desc = nc.node();
      if (!g.hasChildren(desc)) {
        result.add(desc);
      }
    }
    return result;
  }

  private void collectDecompositionNodes( LayoutGraph graph, Node start )
  {
    // The agenda works as a stack, so this is a depth-first walk. Each visited node is put at the
    // front of order, so when successors form a tree every node comes after all of its successors.
    YList agenda = new YList();
    NodeList order = new NodeList();
    agenda.push(start);
    while (!agenda.isEmpty()) {
      Node n = (Node) agenda.pop();
      order.addFirst(n);
      for ( NodeCursor nc = n.successors( ); nc.ok( ); nc.next( ) )
      {
        Node succ = nc.node( );
        agenda.push(succ);
      }
    }

    //gather relevant nodes for result computation
    DataProvider decompositionNodes = graph.getDataProvider( "y.layout.seriesparallel.SeriesParallelGraph.DECOMPOSITION_NODES_DPKEY" );
    for ( NodeCursor nc = order.nodes( ); nc.ok( ); nc.next( ) )
    {
      Node n = nc.node();
      DecompositionNode dn = (DecompositionNode) decompositionNodes.get( n );
      // The start node owns the overall entry and exit nodes.
      if (n.equals(start)) {
        //initialize start node visits for in-/out-Nodes
        representatives.set(dn.getEntryNode(), n);
        representatives.set(dn.getExitNode(), n);
      }
      // A series node's first and last children meet at one node, which is the entry of one child
      // and the exit of the other; that shared node is assigned to the series node.
      if ( dn.getKind( ) == DecompositionNode.TYPE_SERIES )
      {
        DecompositionNode succ1 = (DecompositionNode) decompositionNodes.get( n.firstOutEdge( ).target( ) );
        DecompositionNode succ2 = (DecompositionNode) decompositionNodes.get( n.lastOutEdge( ).target( ) );
        Node s1Entry = succ1.getEntryNode();
        Node s2Entry = succ2.getEntryNode();
        if ( s1Entry.equals( succ2.getExitNode() ) )
        {
          this.representatives.set( s1Entry, n );
        }
        else if ( s2Entry.equals( succ1.getExitNode() ) )
        {
          this.representatives.set( s2Entry, n );
        }
      }
    }
  }

  public Node getCommonRepresentative( Node start, NodeList destinationNodes, NodeMap ordering )
  {
    // Folds getLowestCommonAncestor over the representatives of all nodes in the list, starting
    // from the first node's representative.
    Node result = (Node) representatives.get(destinationNodes.firstNode());
    for ( NodeCursor nc = destinationNodes.nodes( ); nc.ok( ); nc.next( ) )
    {
      Node element = nc.node( );
      Node otherRep = (Node) representatives.get(element);
      result = getLowestCommonAncestor(result, otherRep, ordering);
      // Start is the top of the tree, so no later node can change the result.
      if (result == start) {
        //can't get higher up the entry node
        return start;
      }
    }
    return result;
  }

  private Node getLowestCommonAncestor( Node node1, Node node2, NodeMap ordering )
  {
    // Every step up uses the node's first in-edge as its parent. This needs each node other than
    // start to have one, and the BFS layer serves as its depth.
    if (node1 == node2) {
      return node1;
    }
    Node u = node1, v = node2;
    // First the deeper node is lifted to the other's layer, then both move up together until they
    // meet. Example: layers 3 and 1 lift u twice, then both climb.
    while (ordering.getInt(u) < ordering.getInt(v)) {
      v = v.firstInEdge().source();
    }

    while (ordering.getInt(u) > ordering.getInt(v)) {
      u = u.firstInEdge().source();
    }

    while (u != v) {
      u = u.firstInEdge().source();
      v = v.firstInEdge().source();
    }
    return u;
  }

  public void hideGroupNodes()
  {
    // Hides all group nodes, together with their adjacent edges, while the flat layout runs.
    if (!groupNodes.isEmpty()) {
      graphHider.hide(groupNodes);
    }
  }
  
  public void unhideGroupNodes()
  {
    if (!groupNodes.isEmpty()) {
      // Brings the group nodes back; the second argument also asks the hider to restore their
      // adjacent edges.
      graphHider.unhideNodes(groupNodes, true);
    }
  }


  public ParentContext buildNestedContext ( ParentContext baseContext, Node group) {
    // Wraps one NestedContext per group assigned to this tree node. The first wraps baseContext
    // and each later one wraps the previous, so the last group in groupMembers order is outermost;
    // with no groups, baseContext is returned unchanged.
    if (groupMembers.get(group) != null) {
      NodeList groupedNodes = (NodeList) groupMembers.get(group);
      NestedContext result = null;
      for ( NodeCursor nc = groupedNodes.nodes( ); nc.ok( ); nc.next( ) )
      {
        Node node = nc.node( );
        if (result == null) {
          result = new NestedContext(baseContext, node);
        } else {
          result = new NestedContext(result, node);
        }
      }
      return result;
    }
    return baseContext;
  }

  /**
   * Orders the outgoing path edges of an in node through their original edges: first by the index
   * of the original source node, then by that source's context comparator.
   */
  private class EdgeOrderComparator implements Comparator {

    private final Map nodeComparators;

    public EdgeOrderComparator(Map nodeComparators) {
      this.nodeComparators = nodeComparators;
    }

    public int compare( Object o1, Object o2 )
    {
      final Edge e1 = getOriginalEdge((Edge)o1);
      final Edge e2 = getOriginalEdge((Edge)o2);
      Node source = e1.source();
      Node source1 = e2.source();
      if (source != source1) {
        return Comparators.compare(source.index(), source1.index());
      }
      Comparator nodeComparator = (Comparator) nodeComparators.get(source);
      return nodeComparator.compare(e1, e2);
    }
  }

  public void unhideEdges ( ) {
    // Shows the original crossing edges again without restoring their layouts.
    graphHider.unhideEdges(edgesToRoute);
  }

  public void hideEdges()
  {
    graphHider.hide(edgesToRoute);
  }

  public void applyGroupLayout( final LayoutGraph graph, final EdgeSelectionSink context )
  {
    // The null layouter keeps node positions, so only the bounds calculator below decides each
    // group's size. copyGroupAssignments first makes the in and out nodes children of their
    // groups.
    final RecursiveGroupLayouter subLayouter = new RecursiveGroupLayouter( RecursiveGroupLayouter.NULL_LAYOUTER );
    subLayouter.setConsiderEmptyGroupsEnabled( false );
    copyGroupAssignments( graph );

    final HashSet groupNodeSet = new HashSet( groupNodes );
    InsetsGroupBoundsCalculator groupBoundsCalculator = new InsetsGroupBoundsCalculator()
    {

      public Rectangle2D calculateBounds( LayoutGraph graph, Node group, NodeList children )
      {
        // Starts from the box around the given graph without this group's own in and out nodes,
        // then adds label boxes. Zero-size labels are skipped, and labels of group nodes are left
        // out.
        Rectangle2D bounds = getNonGroupBounds( graph, group );

        if ( context.isConsiderNodeLabels() )
        {
          DataProvider nodeLabelData = graph.getDataProvider( LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY );
          if ( nodeLabelData != null )
          {
            for ( NodeCursor nc = graph.nodes( ); nc.ok( ); nc.next( ) )
            {
              Node node = nc.node( );
              if ( groupNodeSet.contains( node ) )
              {
                continue;
              }

              LabelLayoutData[] labelData = (LabelLayoutData[]) nodeLabelData.get( node );
              if ( labelData != null )
              {
                for ( int i = 0; i < labelData.length; i++ )
                {
                  LabelLayoutData label = labelData[i];
                  if ( label.getBounds().getWidth() <= 0 || label.getBounds().getHeight() <= 0.0 )
                  {
                    continue;
                  }

                  YRectangle bb = label.getBounds().getBoundingBox();
                  bounds.add( bb.getX( ), bb.getY( ) );
                  bounds.add( bb.getX( ) + bb.getWidth( ), bb.getY( ) + bb.getHeight( ) );
                }
              }
            }
          }
        }

        if ( context.isIntegratedEdgeLabeling() )
        {
          DataProvider edgeLabelData = graph.getDataProvider( LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY );
          if ( edgeLabelData != null )
          {
            for ( EdgeCursor ec = graph.edges( ); ec.ok( ); ec.next( ) )
            {
              Edge edge = ec.edge( );
              LabelLayoutData[] labelData = (LabelLayoutData[]) edgeLabelData.get( edge );
              if ( labelData != null )
              {
                for ( int i = 0; i < labelData.length; i++ )
                {
                  LabelLayoutData label = labelData[i];
                  if ( label.getBounds().getWidth() <= 0 || label.getBounds().getHeight() <= 0.0 )
                  {
                    continue;
                  }
                  YRectangle bb = label.getBounds().getBoundingBox();
                  double halfWidth = 0.5d * bb.getWidth();
                  double halfHeight = 0.5d * bb.getHeight();
                  double centerX = bb.getX( ) + halfWidth;
                  double centerY = bb.getY( ) + halfHeight;
                  // Each edge-label box is turned around its center into the layout's orientation.
                  // Example: center (10,20), size 4x2, orientation 1 adds (-21,8) and (-19,12). A
                  // mirrored orientation flips the first axis.
                  if ( !isMirrored( graph ) )
                  {
                    switch ( getOrientation( graph ) )
                    {
                      case 0:
                        bounds.add( centerX - halfWidth, centerY - halfHeight );
                        bounds.add( centerX + halfWidth, centerY + halfHeight );
                        break;
                      case 1:
                        bounds.add( -centerY - halfHeight, centerX - halfWidth );
                        bounds.add( -centerY + halfHeight, centerX + halfWidth );
                        break;
                      case 2:
                        bounds.add( -centerX - halfWidth, -centerY - halfHeight );
                        bounds.add( -centerX + halfWidth, -centerY + halfHeight );
                        break;
                      case 3:
                        bounds.add( centerY - halfHeight, -centerX - halfWidth );
                        bounds.add( centerY + halfHeight, -centerX + halfWidth );
                        break;
                    }
                  }
                  else
                  {
                    switch ( getOrientation( graph ) )
                    {
                      case 0:
                        bounds.add( -centerX - halfWidth, centerY - halfHeight );
                        bounds.add( -centerX + halfWidth, centerY + halfHeight );
                        break;
                      case 1:
                        bounds.add( centerY - halfHeight, centerX - halfWidth );
                        bounds.add( centerY + halfHeight, centerX + halfWidth );
                        break;
                      case 2:
                        bounds.add( centerX - halfWidth, -centerY - halfHeight );
                        bounds.add( centerX + halfWidth, -centerY + halfHeight );
                        break;
                      case 3:
                        bounds.add( -centerY - halfHeight, -centerX - halfWidth );
                        bounds.add( -centerY + halfHeight, -centerX + halfWidth );
                        break;
                    }
                  }

                }
              }
            }
          }
        }


        // The box is enlarged by the calculator's own rules first, then raised to any minimum
        // size.
        Rectangle2D bounds2 = createEnlargedBounds( graph, group, children, bounds );
        bounds2 = enforceMinimumSize( graph, group, bounds2.getX(), bounds2.getY(), bounds2.getWidth(), bounds2.getHeight() );
        return bounds2;
      }

      private Rectangle2D getNonGroupBounds( LayoutGraph graph, Node group )
      {
        // Removes the group's in and out nodes, and every edge that touches them, from the box
        // computation.
        Set tmpSet = new HashSet( getReplacementNodes( group ) );
        NodeList tmpNodes = new NodeList();
        for ( NodeCursor nc2 = graph.nodes( ); nc2.ok( ); nc2.next( ) )
        {
          Node n = nc2.node( );
          if ( !tmpSet.contains( n ) )
          {
            tmpNodes.add( n );
          }
        }
        EdgeList tmpEdges = new EdgeList();
        for ( EdgeCursor ec = graph.edges( ); ec.ok( ); ec.next( ) )
        {
          Edge edge = ec.edge( );

          if ( !tmpSet.contains( edge.source( ) ) && !tmpSet.contains( edge.target( ) ) )
          {
            tmpEdges.add( edge );
          }
        }
        return LayoutTool.getBoundingBox( graph, tmpNodes.nodes(), tmpEdges.edges(), false, false, true );
      }

      private boolean isMirrored( Graph g )
      {
        // The orientation provider is looked up by the graph object itself; without it, no
        // mirroring and orientation 0 are assumed.
        DataProvider orientation = g.getDataProvider( PARTITION_ORIENTATION_KEY );
        if ( orientation != null )
        {
          OrientationLayouter oL = (OrientationLayouter) orientation.get( g );
          return oL.isOrientationMirrored( oL.getOrientation() );
        }
        return false;
      }

      private byte getOrientation( Graph g )
      {
        DataProvider orientation = g.getDataProvider( PARTITION_ORIENTATION_KEY );
        if ( orientation != null )
        {
          OrientationLayouter oL = (OrientationLayouter) orientation.get( g );
          return oL.getOrientation();
        }
        return 0;
      }

    };
    subLayouter.setGroupBoundsCalculator( groupBoundsCalculator );
    subLayouter.doLayout( graph );
  }

  static Rectangle2D enforceMinimumSize ( LayoutGraph graph, Node node, double x, double y, double width, double height) {
    // Grows the rectangle around its center to the minimum size given for the node, and never
    // shrinks it. Example: x 10, width 20, minimum 30 gives x 5, width 30. Without a provider or a
    // value, the input is returned unchanged.
    Rectangle2D rect = new Rectangle2D.Double(x, y, width, height);
    DataProvider minSizeProvider = graph.getDataProvider( GroupingKeys.MINIMUM_NODE_SIZE_DPKEY );
    if ( minSizeProvider != null )
    {
      YDimension dim = (YDimension) minSizeProvider.get( node );
      if ( dim != null )
      {
        double minWidth = dim.width;
        double minHeight = dim.height;
        double xcoord = rect.getX();
        double ycoord = rect.getY();
        double tempWidth = rect.getWidth();
        double tempHeight = rect.getHeight();
        if ( tempWidth < minWidth )
        {
          xcoord = xcoord - 0.5d * ( minWidth - tempWidth );
          tempWidth = minWidth;
        }
        if ( tempHeight < minHeight )
        {
          ycoord = ycoord - 0.5d * ( minHeight - tempHeight );
          tempHeight = minHeight;
        }
        if ( tempWidth != rect.getWidth() || tempHeight != rect.getHeight() )
        {
          rect.setFrame( xcoord, ycoord, tempWidth, tempHeight );
        }
      }
    }
    return rect;
  }

  private void copyGroupAssignments( Graph graph )
  {
    if (groupNodes == null || groupNodes.isEmpty()) {
      return;
    }
    // Each in and out node gets itself as id and its group's id as parent id, so it is a member of
    // the group once the grouping is rebuilt.
    final NodeMap tempNodeIds = (NodeMap) getNodeIdProvider(graph).getWrappingProvider();
    final NodeMap tempParentIds = (NodeMap) getParentNodeIdProvider( graph ).getWrappingProvider();
    for ( NodeCursor nc = groupNodes.nodes( ); nc.ok( ); nc.next( ) )
    {
      Node origGroup = nc.node( );
      NodeList replacementNodes = this.getReplacementNodes( origGroup );
      if (replacementNodes != null) {
        for ( NodeCursor nc2 = replacementNodes.nodes( ); nc2.ok( ); nc2.next( ) )
        {
          Node newNode = nc2.node( );
          tempNodeIds.set( newNode, newNode );
          tempParentIds.set( newNode, getNodeIdProvider(graph).get( origGroup) );
        }
      }
    }

    // Makes the next getGrouping rebuild the grouping with the new parent ids.
    this.valid = false;
  }

  public void dispose ( )
  {
    // Everything hidden is shown again and the grouping is released, so the helper cannot be used
    // after this.
    this.graphHider.unhideAll();
    this.grouping.dispose();
    this.grouping = null;
    if ( nodeIdProvider != null )
    {
      nodeIdProvider.dispose();
    }
    if ( parentNodeIdProvider != null )
    {
      parentNodeIdProvider.dispose();
    }
    this.groupNodes.clear();
    this.createdNodes.clear();
    this.createdEdges.clear();
    this.edgesToRoute.clear();
  }

  public void mapNewNode ( Node newNode, Edge newIncomingEdge )
  {
    LayoutGraph graph = context.getGraph();
    if (!Grouping.isGrouped(graph)) {
      return;
    }
    // The parent comes from the source of the new node's incoming edge. An in node's group is the
    // parent itself, an out node's parent is its group's saved parent, and any other source gives
    // its own saved parent. When no parent is found, only the id is set.
    final Node source = newIncomingEdge.source( );
    Node parent;
    if (isInNode(source)) {
      parent = (Node) originalNodes.get(source);
    } else
    if (isOutNode(source)) {
      parent = (Node) oldParentMap.get((Node) originalNodes.get(source));
    } else {
      // use the saved parent rather than the current one
      parent = (Node)oldParentMap.get(source);
    }


    WrappedObjectDataProvider nodeIdProvider = getNodeIdProvider(graph);
    WrappedObjectDataProvider parentNodeIdProvider = getParentNodeIdProvider( graph );
    NodeMap tempNodeIds = (NodeMap) nodeIdProvider.getWrappingProvider();
    NodeMap tempParentIds = (NodeMap) parentNodeIdProvider.getWrappingProvider();
    tempNodeIds.set( newNode, newNode );
    if (parent != null) {
      tempParentIds.set( newNode, nodeIdProvider.get( parent ) );
      oldParentMap.set(newNode, parent);
    }

    // Invalidates the grouping so the new node's parent id takes effect.
    this.valid = false;
  }

  WrappedObjectDataProvider getNodeIdProvider( Graph graph )
  {
    // Created once per helper; on later calls the graph argument is ignored.
    if ( nodeIdProvider == null )
    {
      nodeIdProvider = WrappedObjectDataProvider.wrapUsingNodeMap( graph, GroupingKeys.NODE_ID_DPKEY );
    }
    return nodeIdProvider;
  }

  WrappedObjectDataProvider getParentNodeIdProvider( Graph graph )
  {
    // Created once per helper like the node id provider; on later calls the graph argument is
    // ignored.
    if ( parentNodeIdProvider == null )
    {
      parentNodeIdProvider = WrappedObjectDataProvider.wrapUsingNodeMap( graph, GroupingKeys.PARENT_NODE_ID_DPKEY );
    }
    return parentNodeIdProvider;
  }

}
