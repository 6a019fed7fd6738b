package y.layout.organic.substructure;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeList;
import y.geom.YPoint;
import y.geom.YVector;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.organic.SmartOrganicLayouter;
import y.util.GraphHider;

/**
 * This layout substructure-class places a set of nodes between two reference nodes.
 * It supports star-like and linear arrangements and keeps the structure together
 * with a temporary bridge edge.
 */
class BridgeSubstructure extends LayoutSubstructure
{
  private final boolean useStarLayouter;
  private final EdgeMap edgeLengths;
  private final boolean spreadEdges;
  private Edge closingEdge;

  BridgeSubstructure(Node sNode, Node tNode, NodeList nodes, LayoutGraph graph,
                     final SmartOrganicLayouter layouter, EdgeMap edgeLengths,
                     final boolean useStarLayouter, final boolean spreadEdges)
  {
    // Reference nodes and the node batch come from ParallelSubstructure's key.
    super(sNode, tNode, nodes, graph, layouter);
    this.edgeLengths = edgeLengths;
    this.useStarLayouter = useStarLayouter;
    this.spreadEdges = spreadEdges;
  }

  SubgraphLayouter createLayout()
  {
    final double nodeLength = SubstructureUtils.getBaseLength(layouter);
    final Comparator nodeComparator = SubgraphLayouter.createComparator(this);
    if (useStarLayouter) {
      final RouterContext plcs = new CurvedLayoutHook();
      plcs.setNodeComparator(nodeComparator);
      plcs.setBaseLength(nodeLength);
      return plcs;
    }
    final SwimlaneLayouter plcs = new PlainLayoutHook();
    plcs.setNodeComparator(nodeComparator);
    plcs.setSpacing(nodeLength);
    return plcs;
  }

  public void place(GraphHider hider)
  {
    final double minNodeDistance = SubstructureUtils.
                                    getNodeLength(layouter, graph, nodes, false);
    super.place(hider);

    //
    // the closing edge gets a preferred length that spans the center node
    // plus the distance on both sides.
    //
    if (edgeLengths != null) {
      // Example: base length 30, minimum node distance 40 and center radius 10 give a closing edge
      // of 10 + 2*40 = 90. Spread edges then get max(40, 29.7) = 40.
      final double bl = SubstructureUtils.getBaseLength(layouter);

      final double distance = Math.max(bl, minNodeDistance);
      final double length = SubstructureUtils.
          getNodeRadius(graph, proxyNode) + 2.0 * distance;
      // closingEdge exists only after finishCopy has run createBridgeEdge, which happens inside
      // super.place.
      edgeLengths.setDouble(closingEdge, length);
      //
      // optionally spread all edges of the center node as well
      //
      if (spreadEdges) {
        final EdgeCursor edges = proxyNode.edges();
        while (edges.ok()) {
          edgeLengths.setDouble(edges.edge(), Math.max(distance, length * 0.33));
          edges.next();
        }
      }
    }
  }

  public void dissolve(GraphHider hider)
  {
    super.dissolve(hider);
    // The bridge edge is temporary and is removed before bend points are added.
    graph.removeEdge(closingEdge);
    //
    // add bend points at the inserted position in order
    // to keep the chain intact
    //
    if (dirty) {
      addBendPoints(targetGroups2);
      addBendPoints(sourceGroups2);
    }
  }

  private void addBendPoints(List refGroups)
  {
    final Iterator iterator = refGroups.iterator();
    while (iterator.hasNext()) {
      final BoundaryEdge refGroup = (BoundaryEdge) iterator.next();
      // The group with this substructure's own key gets no bend points.
      if (key.equals(refGroup.getKey())) {
        continue;
      }
      final Rectangle2D bounds = LayoutTool.getBoundingBox(graph, refGroup.getNodes());
      final YPoint srrgCenter = new YPoint(bounds.getCenterX(), bounds.getCenterY());
      //
      // first bend point. use the direction between group center and reference node.
      // this vector is used to place the bend point on the border
      //
      final YVector dirVecFirst = new YVector(graph.getCenter(refGroup.getRefNode()), srrgCenter);
      dirVecFirst.norm();
      // After normalizing, the step is a quarter of width plus height. For example, bounds of 40
      // by 20 give 15.
      dirVecFirst.scale((bounds.getWidth() + bounds.getHeight()) / 4);
      final YPoint bendPointFirst = YVector.add(srrgCenter, dirVecFirst);
      //
      // second bend point. use the direction between first bend point and reference node.
      // the point is used to place the actual bend point
      //
      final YVector dirVecSecond = new YVector(graph.getCenter(refGroup.getRefNode()), bendPointFirst);
      // This vector is not normalized, so the step is 0.66 or 0.33 times the distance between the
      // reference node and the first bend point.
      dirVecSecond.scale(useStarLayouter && refGroups.size() > 1 ? 0.66 : 0.33);
      final YPoint bendPointSecond = YVector.add(bendPointFirst, dirVecSecond);

      final EdgeCursor edgeCursor = refGroup.getEdges();
      while (edgeCursor.ok()) {
        // Every edge of the group receives the same bend point.
        graph.getEdgeLayout(edgeCursor.edge()).addPoint(
            bendPointSecond.getX(), bendPointSecond.getY());
        edgeCursor.next();
      }
    }
  }

  protected void onPlaced(GraphHider hider, YPoint center)
  {
    // The rotation angle is measured between the x-axis and the unit normal of the line joining
    // the two reference nodes.
    final YVector currentPrefDir = YVector
        .orthoNormal(SubstructureUtils.
                     vectorBetween(graph.getCenter(sourceRefNode),
                                   graph.getCenter(targetRefNode)));
    final YVector preferredDirection = new YVector(1, 0);

    final double angle = YVector.angle(preferredDirection, currentPrefDir);
    final RotatingSubstructure plc = new RotatingSubstructure();
    plc.setAngle(angle);
    plc.setCenter(center);
    plc.layoutSubcomponent(this);
  }

  private void createBridgeEdge(LayoutGraph oldGraph, Object bnKey)
  {
    // Created on oldGraph when the copy finishes, and removed again in dissolve.
    this.closingEdge = oldGraph.createEdge(sourceRefNode, targetRefNode);

    // The provider under this key is dropped from oldGraph once copying is done. prepareCopy
    // installs the caller's provider on newGraph beforehand.
    if (oldGraph.getDataProvider(bnKey) != null) {
      oldGraph.removeDataProvider(bnKey);
    }
  }

  private void copyProvider(Substructure2 caller, LayoutGraph newGraph,
                            Object bnKey)
  {
    final DataProvider bnProv = SubstructureUtils.getProvider(caller);
    if (bnProv != null) {
      newGraph.addDataProvider(bnKey, bnProv);
    }
  }

  private class PlainLayoutHook extends SwimlaneLayouter
  {
    protected void finishCopy(Substructure2 oldContext,
                              LayoutGraph oldGraph,
                              LayoutGraph newGraph)
    {
      super.finishCopy(oldContext, oldGraph, newGraph);
      //
      // add a bridge edge in order to keep the group together
      //
      createBridgeEdge(oldGraph, SWIMLANE_KEY);
    }

    protected void prepareCopy(Substructure2 oldContext, LayoutGraph newGraph)
    {
      //
      // prepare bridge node provider
      //
      copyProvider(oldContext, newGraph, SWIMLANE_KEY);
      // Installed first, so the provider is already registered when super.prepareCopy runs.
      super.prepareCopy(oldContext, newGraph);
    }
  }

  private class CurvedLayoutHook extends RouterContext
  {
    protected void finishCopy(Substructure2 oldContext, LayoutGraph oldGraph,
                              LayoutGraph newGraph)
    {
      super.finishCopy(oldContext, oldGraph, newGraph);
      //
      // add a bridge edge in order to keep the group together
      //
      createBridgeEdge(oldGraph, PROVIDER_KEY);
    }

    protected void prepareCopy(Substructure2 oldContext, LayoutGraph newGraph)
    {
      //
      // prepare bridge node provider
      //
      copyProvider(oldContext, newGraph, PROVIDER_KEY);
      super.prepareCopy(oldContext, newGraph);
    }
  }
}
