/*
 * Adapts the generic spline router to the hierarchic layout by reading distances, segment lengths,
 * edge groups and curve settings from the layout data instead of from graph data providers.
 * prepare() marks spline edges and pads their segment lengths and minimum distances, the
 * calculator's node-to-edge distance and group-node halos. It also swaps each affected routing
 * style for a copy without spline values, keeping the originals in savedRoutingStyles. route()
 * removes the per-edge padding, adds fixed points for edge groups, runs the inherited routing and
 * lets the segment registry post-process. restoreRoutingStyles() reinstates the saved styles and
 * removes the calculator padding. The setters must be called first, because prepare(), route() and
 * getColumnPositions() dereference the cluster state, segment registry and swim-lane model without
 * null checks.
 */
package layout.hierarchic.incremental;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YPoint;
import y.layout.LabelLayoutData;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.NodeHalo;
import y.layout.SplineRoutingSupport;
import y.util.Maps;

/**
 * Spline router that integrates with the hierarchic layout algorithms.
 */
class HierarchicSplineRouter extends SplineRoutingSupport {

  /**
   * Added in prepare() and subtracted in route() and restoreRoutingStyles(); all three must use
   * this same value or the padding is not fully undone.
   */
  private static final double SEGMENT_PADDING = 15;
  /**
   * Tolerance for isNearEndpoint: a segment counts as sitting on an edge end only when its
   * relative location is closer than this.
   */
  private static final double DISTANCE_EPSILON = 1.0e-05;

  private LayoutDataProvider layoutData;
  private DefaultDrawingDistanceCalculator distanceCalculator;
  private ClusterState clusterState;
  private GraphIndexer segmentRegistry;
  private SwimLaneAssigner swimLaneModel;

  /**
   * Maps each EdgeLayoutDescriptor to its original RoutingStyle. It is created only when spline
   * edges exist and is set back to null by restoreRoutingStyles().
   */
  private HashMap savedRoutingStyles;
  /**
   * Stays null until prepare() finds at least one spline edge.
   */
  private NodeMap nodeMap;

  HierarchicSplineRouter(final LayoutGraph graph, final LayoutDataProvider layoutData) {
    super(graph);
    this.layoutData = layoutData;
  }

  void setClusterState(final ClusterState clusterState) {
    this.clusterState = clusterState;
  }

  void setSegmentRegistry(final GraphIndexer segmentRegistry) {
    this.segmentRegistry = segmentRegistry;
  }

  void setSwimLaneModel(final SwimLaneAssigner swimLaneModel) {
    this.swimLaneModel = swimLaneModel;
  }

  void setDistanceCalculator(final DefaultDrawingDistanceCalculator calc) {
    this.distanceCalculator = calc;
  }

  NodeMap getNodeMap() {
    return nodeMap;
  }

  /**
   * The result is the larger of the descriptor's minimum distance and the calculator's
   * edge-to-edge distance; for example 10 and 15 give 15.
   */
  protected double getEdgeToEdgeDistance(final Edge e) {
    double autoDist = layoutData.getEdgeData(e).getEdgeLayoutDescriptor().getMinimumDistance();
    if (distanceCalculator != null) {
      autoDist = Math.max(autoDist, distanceCalculator.getEdge2EdgeDistance());
    }
    return autoDist;
  }

  /**
   * The calculator value includes SEGMENT_PADDING between prepare() and restoreRoutingStyles().
   */
  protected double getNodeToEdgeDistance(final Node n) {
    double autoDist = layoutData.getNodeData(n).getNodeLayoutDescriptor().getMinimumDistance();
    if (distanceCalculator != null) {
      autoDist = Math.max(autoDist, distanceCalculator.getNode2EdgeDistance());
    }
    return autoDist;
  }

  /**
   * The per-edge variant returns 0 for every edge.
   */
  protected double getNodeToEdgeDistance(final Edge e) {
    return 0;
  }

  protected double getEdgeThickness(final Edge e) {
    return layoutData.getEdgeData(e).getThickness();
  }

  protected double getMinimumFirstSegmentLength(final Edge e) {
    return layoutData.getEdgeData(e).getEdgeLayoutDescriptor().getMinimumFirstSegmentLength();
  }

  protected double getMinimumLastSegmentLength(final Edge e) {
    return layoutData.getEdgeData(e).getEdgeLayoutDescriptor().getMinimumLastSegmentLength();
  }

  /**
   * clusterState.begin and clusterState.end bracket all descriptor and halo changes, so the
   * cluster state must be set before this runs.
   */
  protected void prepare() {
    super.prepare();
    clusterState.begin(graph);

    //determine spline edges
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      RoutingStyle rs = layoutData.getEdgeData(e).getEdgeLayoutDescriptor().getRoutingStyle();
      int sourceLayer = layoutData.getNodeData(e.source()).getLayer();
      int targetLayer = layoutData.getNodeData(e.target()).getLayer();
      if (e.isSelfLoop() && isSplineStyle(rs.getSelfloopRoutingStyle())) {
        markSplineEdge(e);
      }
      else if (!e.isSelfLoop() && sourceLayer == targetLayer && isSplineStyle(rs.getSameLayerEdgeRoutingStyle())) {
        markSplineEdge(e);
      }
      else if (sourceLayer != targetLayer && (isSplineStyle(rs.getDefaultEdgeRoutingStyle())
          || isSplineStyle(rs.getBackloopRoutingStyle()) || isSplineStyle(rs.getEdgeGroupRoutingStyle()))) {
        markSplineEdge(e);
      }
    }

    //replace the spline routing styles by temporary non-spline styles; the originals are kept for restoring
    if (hasSplineEdges()) {
      savedRoutingStyles = new HashMap();
      //enlarge segment lengths and distances of spline edges
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        EdgeLayoutDescriptor eld = layoutData.getEdgeData(e).getEdgeLayoutDescriptor();
        if (isSplineEdge(e)) {

          RoutingStyle rs = eld.getRoutingStyle();

          // Self-loops get padding plus their node's largest halo side on both ends, even from a
          // zero length; for example 5 + 15 + 8 = 28.
          if (e.isSelfLoop()) {
            double maxHaloSize = getMaxHaloSize(e.source());
            eld.setMinimumFirstSegmentLength(eld.getMinimumFirstSegmentLength() + SEGMENT_PADDING + maxHaloSize);
            eld.setMinimumLastSegmentLength(eld.getMinimumLastSegmentLength() + SEGMENT_PADDING + maxHaloSize);
          }
          else {
            // Curve connection style 1 forces the length to 0. Otherwise a positive length gains
            // the padding (10 becomes 25) and a zero length stays zero.
            if (rs.getSourceCurveConnectionStyle() == 1) {
              eld.setMinimumFirstSegmentLength(0);
            }
            else {
              eld.setMinimumFirstSegmentLength(eld.getMinimumFirstSegmentLength() > 0 ? eld.getMinimumFirstSegmentLength() + SEGMENT_PADDING : 0);
            }
            if (rs.getTargetCurveConnectionStyle() == 1) {
              eld.setMinimumLastSegmentLength(0);
            }
            else {
              eld.setMinimumLastSegmentLength(eld.getMinimumLastSegmentLength() > 0 ? eld.getMinimumLastSegmentLength() + SEGMENT_PADDING : 0);
            }
          }

          //increase minimum distance
          eld.setMinimumDistance(eld.getMinimumDistance() + SEGMENT_PADDING);

          // The first visit to a descriptor records its real style. A later edge sharing that
          // descriptor would read the copy, which must not overwrite the saved original.
          if (!savedRoutingStyles.containsKey(eld)) {
            // Each spline value in the copy is replaced by a fixed non-spline value, and the copy
            // keeps every other setting of the original.
            RoutingStyle newRS = rs.createCopy();
            eld.setRoutingStyle(newRS);
            savedRoutingStyles.put(eld, rs);
            if (isSplineStyle(rs.getSelfloopRoutingStyle())) {
              newRS.setSelfloopRoutingStyle((byte) 0);
            }
            if (isSplineStyle(rs.getDefaultEdgeRoutingStyle())) {
              newRS.setDefaultEdgeRoutingStyle((byte) 2);
            }
            if (isSplineStyle(rs.getSameLayerEdgeRoutingStyle())) {
              newRS.setSameLayerEdgeRoutingStyle((byte) 0);
            }
            if (isSplineStyle(rs.getEdgeGroupRoutingStyle())) {
              newRS.setEdgeGroupRoutingStyle((byte) 1);
            }
            if (isSplineStyle(rs.getBackloopRoutingStyle())) {
              newRS.setBackloopRoutingStyle((byte) 0);
            }
          }
        }
      }
      // The matching subtraction is in restoreRoutingStyles().
      if (distanceCalculator != null) {
        distanceCalculator.setNode2EdgeDistance(distanceCalculator.getNode2EdgeDistance() + SEGMENT_PADDING);
      }

      //widen the halos of the group nodes
      GroupingSupport gs = (GroupingSupport)graph.getDataProvider(HierarchicLayouter.GROUPING_SUPPORT_DPKEY).get(graph);
      if (gs != null && gs.isActive()) {
        NodeList groups = gs.getGroupNodes();
        if (groups != null) {
          for (NodeCursor nc = groups.nodes(); nc.ok(); nc.next()) {
            NodeData nd = layoutData.getNodeData(nc.node());
            if (nd instanceof NodeDataContainer.HaloNodeData) {
              NodeDataContainer.HaloNodeData hnd = (NodeDataContainer.HaloNodeData)nd;
              NodeHalo org = hnd.getHalo();
              NodeHalo newHalo = NodeHalo.create(org.top, org.left + SEGMENT_PADDING, org.bottom, org.right + SEGMENT_PADDING);
              hnd.setHalo(newHalo);
            }
          }
        }
      }

      nodeMap = Maps.createHashedNodeMap();
    }

    clusterState.end(graph, false);
  }

  /**
   * Returns the largest of the four halo sides; for example top 2, left 8, bottom 0 and right 5
   * give 8.
   */
  private double getMaxHaloSize(final Node node) {
    NodeHalo halo = NodeHalo.getHalo(graph, node);
    return Math.max(halo.bottom, Math.max(halo.top, Math.max(halo.right, halo.left)));
  }

  /**
   * Does nothing when there are no spline edges. Per-edge lengths and distances are not touched
   * here, because route() already reverted them.
   */
  void restoreRoutingStyles() {
    if (hasSplineEdges()) {
      for (Iterator it = savedRoutingStyles.keySet().iterator(); it.hasNext();) {
        EdgeLayoutDescriptor eld = (EdgeLayoutDescriptor) it.next();
        eld.setRoutingStyle((RoutingStyle) savedRoutingStyles.get(eld));
      }
      if (distanceCalculator != null) {
        distanceCalculator.setNode2EdgeDistance(distanceCalculator.getNode2EdgeDistance() - SEGMENT_PADDING);
      }
      savedRoutingStyles = null;
    }
  }

  /**
   * The padding is removed before super.route() so the spline routing sees the descriptor's
   * unpadded distances and lengths.
   */
  protected void route() {
    if (hasSplineEdges()) {
      EdgeList addPointEdges = new EdgeList();
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        if (isSplineEdge(e)) {
          //revert the enlarged distances and segment lengths
          EdgeLayoutDescriptor eld = layoutData.getEdgeData(e).getEdgeLayoutDescriptor();
          eld.setMinimumDistance(eld.getMinimumDistance() - SEGMENT_PADDING);
          // Undoes the padding from prepare() only for positive lengths. A length set to zero
          // there, by curve connection style 1 or by a zero original, stays zero. Self-loops got
          // padding plus halo size in prepare(), and both are removed here.
          double pad = e.isSelfLoop() ? SEGMENT_PADDING + getMaxHaloSize(e.source()) : SEGMENT_PADDING;
          eld.setMinimumFirstSegmentLength(eld.getMinimumFirstSegmentLength() > 0 ? eld.getMinimumFirstSegmentLength() - pad : 0);
          eld.setMinimumLastSegmentLength(eld.getMinimumLastSegmentLength() > 0 ? eld.getMinimumLastSegmentLength() - pad : 0);

          // Every spline edge is collected, not only edges that belong to an edge group.
          addPointEdges.add(e);
        }
      }
      // Passing null for both providers leaves group lookup to the overridden getGroupId and
      // getPortGroupId.
      addFixedPointsForEdgeGroups(addPointEdges, null, null);
    }
    // The registry's post-processing depends on the finished spline routes, so it must follow
    // super.route().
    super.route();
    if (hasSplineEdges()) {
      segmentRegistry.postProcess(graph);
    }
  }

  /**
   * The edgeGroupIds provider is ignored; ids come from the edge data.
   */
  protected Object getGroupId(final Edge e, final DataProvider edgeGroupIds, final boolean isSourceGroup) {
    EdgeData ed = this.layoutData.getEdgeData(e);
    return isSourceGroup ? ed.getSourceGroup() : ed.getTargetGroup();
  }

  protected Object getPortGroupId(final Edge e, final DataProvider edgeGroupIds, final boolean isSourcePortGroup) {
    EdgeData ed = this.layoutData.getEdgeData(e);
    return isSourcePortGroup ? ed.getSourcePortGroup() : ed.getTargetPortGroup();
  }

  /**
   * Only the single value 3 counts as a spline style.
   */
  private static boolean isSplineStyle(final byte style) {
    return style == 3;
  }

  protected boolean shouldUseBezierPoints(final Edge e) {
    return layoutData.getEdgeData(e).getEdgeLayoutDescriptor().getRoutingStyle().isControlPointCreationEnabled();
  }

  protected byte getCurveConnectionStyle(final Edge e, final boolean sourceCurve) {
    RoutingStyle rs = layoutData.getEdgeData(e).getEdgeLayoutDescriptor().getRoutingStyle();
    return sourceCurve ? rs.getSourceCurveConnectionStyle() : rs.getTargetCurveConnectionStyle();
  }

  protected boolean curveShortcutsAllowed(final Edge e, boolean source) {
    return layoutData.getEdgeData(e).getEdgeLayoutDescriptor().getRoutingStyle().isCurveShortcutsAllowed();
  }

  protected double getUTurnSymmetry(Edge e) {
    return layoutData.getEdgeData(e).getEdgeLayoutDescriptor().getRoutingStyle().getCurveUTurnSymmetry();
  }

  /**
   * Starts from the inherited length and raises it to the distance from sourcePoint to the far
   * border of any nearby registered segment or related label. For example, with sourcePoint y 100,
   * node centre y 60 and offset 5, labelY is 65 and the distance is 35; an inherited 20 then
   * becomes 35.
   */
  protected double getRequiredFirstLastSegmentLength(final Edge e, final YPoint sourcePoint, final YPoint targetPoint, final boolean last) {
    double lengthy = super.getRequiredFirstLastSegmentLength(e, sourcePoint, targetPoint, last);
    Node n = last ? e.source() : e.target();
    ArrayList segments = this.segmentRegistry.getSegments(n);
    if (segments != null) {
      for (Iterator segIt = segments.iterator(); segIt.hasNext();) {
        EdgeLabelPlacement segment = (EdgeLabelPlacement) segIt.next();
        if (isNearEndpoint(e, segment, last)) {
          YPoint segLoc = graph.getCenter(segment.getNode());
          // Sides 0 and 3 use the offset alone, while sides 2 and 1 add the bounds height or width
          // to reach the opposite border.
          if (segment.getSide() == 0) {
            double labelY = segLoc.getY() + segment.getOffsetY();
            lengthy = Math.max(lengthy, Math.abs(sourcePoint.getY() - labelY));
          }
          if (segment.getSide() == 2) {
            double labelY = segLoc.getY() + segment.getOffsetY() + segment.getBoundsHeight();
            lengthy = Math.max(lengthy, Math.abs(sourcePoint.getY() - labelY));
          }
          if (segment.getSide() == 3) {
            double labelX = segLoc.getX() + segment.getOffsetX();
            lengthy = Math.max(lengthy, Math.abs(sourcePoint.getX() - labelX));
          }
          if (segment.getSide() == 1) {
            double labelX = segLoc.getX() + segment.getOffsetX() + segment.getBoundsWidth();
            lengthy = Math.max(lengthy, Math.abs(sourcePoint.getX() - labelX));
          }
        }
      }
    }
    // Only labels tied to this edge, directly or through its label layouts, can lengthen the
    // segment.
    ArrayList labels = this.segmentRegistry.getLabels(n);
    if (labels != null && !labels.isEmpty()) {
      for (Iterator labelsIt = labels.iterator(); labelsIt.hasNext();) {
        LabelPlacement label = (LabelPlacement) labelsIt.next();
        if (isRelatedToEdge(e, label)) {
          double labelY;
          // The label's vertical extent is measured from its centre; for example centre 50, offset
          // -20 and height 10 give 25 when above and 35 otherwise.
          if (label.getModel().isAbove()) {
            labelY = graph.getCenterY(n) + label.getOffsetY() - label.getHeight() * 0.5;
          }
          else {
            labelY = graph.getCenterY(n) + label.getOffsetY() + label.getHeight() * 0.5;
          }
          lengthy = Math.max(lengthy, Math.abs(sourcePoint.getY() - labelY));
        }
      }
    }
    return lengthy;
  }

  /**
   * Matches either by the placement's own edge or by identity against the edge's LabelLayoutData
   * array, which is looked up only when edgeLabelsDp exists.
   */
  private boolean isRelatedToEdge(final Edge edge, final LabelPlacement lp) {
    if (lp.getEdge() == edge) {
      return true;
    }
    else if (edgeLabelsDp != null) {
      LabelLayoutData[] lds = (LabelLayoutData[]) edgeLabelsDp.get(edge);
      if (lds != null) {
        for (int i = 0; i < lds.length; i++) {
          if (lds[i] == lp.getLabelLayout()) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Compares relative coordinates, so the segment location must also be relative to the node
   * centre.
   */
  private boolean isNearEndpoint(final Edge e, final EdgeLabelPlacement segment, final boolean source) {
    final YPoint endpoint = source ? graph.getSourcePointRel(e) : graph.getTargetPointRel(e);
    return segment.getRelativeLocation().distanceTo(endpoint) < DISTANCE_EPSILON;
  }

  /**
   * Without a partition grid but with swim lanes, a single row spans the graph bounding box from
   * its minimum to its maximum y.
   */
  protected double[] getRowPositions() {
    if (partitionGrid == null && graph.getDataProvider(HierarchicLayouter.SWIMLANE_DESCRIPTOR_DPKEY) != null) {
      Rectangle2D graphBB = LayoutTool.getBoundingBox(graph, graph.nodes(), graph.edges(), true, true, true);
      return new double[]{graphBB.getMinY(), graphBB.getMaxY()};
    }
    return super.getRowPositions();
  }

  /**
   * Produces laneCount + 1 boundaries, the last being the final lane's position plus its width.
   * Lanes at 0 (width 100) and 100 (width 50) give [0, 100, 150], and zero lanes give [0.0].
   */
  protected double[] getColumnPositions() {
    int laneCount = swimLaneModel.getLaneCount();
    double[] positions = new double[laneCount + 1];
    for (int i = 0; i < laneCount; i++) {
      SwimLaneDescriptor desc = swimLaneModel.getLaneDescriptor(i);
      positions[i] = desc.getComputedLanePosition();
      if (i == laneCount - 1) {
        positions[i + 1] = desc.getComputedLanePosition() + desc.getComputedLaneWidth();
      }
    }
    return positions;
  }

}
