package y.layout;

import java.util.HashMap;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.geom.OrientedRectangle;
import y.geom.YPoint;

/**
 * Calculates the intersection points of edges that start or end at nodes.
 * A typical use scenario is the resetting of edge ports to the intersection of
 * the edge with the node symbol.
 *
 * @see LayoutGraph#getEdgeLayout(y.base.Edge)
 * @see LayoutGraph#getSourcePointRel(y.base.Edge)
 * @see LayoutGraph#getTargetPointRel(y.base.Edge)
 */
public class PortCalculator extends AbstractLayoutStage implements LayoutStage {
  // internal container to keep the edges whose label placements are stored
  private EdgeList edgeLabelEdges;

  // label placements stored before the ports are moved
  private HashMap labelPlacements;


  /**
   * Instantiates a new <code>PortCalculator</code> without a core layouter.
   */
  public PortCalculator() {
    super(null);
  }

  /**
   * Instantiates a new <code>PortCalculator</code> with a custom core layouter.
   *
   * @param coreLayouter the core layouter, this instance will be responsible
   * to delegating incoming layout requests.
   */
  public PortCalculator(final Layouter coreLayouter) {
    super(coreLayouter);
  }

  /**
   * Returns whether the core layouter can layout the graph.
   * @param graph the graph in question
   * @return <code>true</code> if the core layouter can layout the given graph,
   * <code>false</code> otherwise
   */
  public boolean canLayout(final LayoutGraph graph) {
    return graph != null && (getCoreLayouter() == null || getCoreLayouter().canLayout(graph));
  }

  /**
   * Reset all source and target ports to the intersection point of the
   * edges with the node border
   */
  public void doLayout(final LayoutGraph graph) {
    Layouter coreLayouter = getCoreLayouter();
    if (coreLayouter != null) {
      // Ports are computed on the result of the core layouter, so it runs first.
      coreLayouter.doLayout(graph);
    }
    calculatePorts(graph);
    // Label placements saved during port calculation are turned back into model parameters for the
    // new edge geometry.
    restoreLabelParameters(graph);
  }


  protected void calculatePorts(final LayoutGraph graph) {
    EdgeCursor ec;

    final DataProvider sourceIntersectionCalculatorDP = graph.getDataProvider(IntersectionCalculator.SOURCE_INTERSECTION_CALCULATOR_DPKEY);
    final DataProvider targetIntersectionCalculatorDP = graph.getDataProvider(IntersectionCalculator.TARGET_INTERSECTION_CALCULATOR_DPKEY);
    final DataProvider strongSourcePortConstraintDP = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
    final DataProvider strongTargetPortConstraintDP = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);

    for (ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      EdgeLayout el = graph.getEdgeLayout(e);

      //source side
      IntersectionCalculator sourceIntersectionCalculator = null;

      // Edges with a strong source port constraint keep their port; no intersection calculator is
      // consulted.
      if (sourceIntersectionCalculatorDP != null && !hasStrongConstraint(strongSourcePortConstraintDP, e)) {
        sourceIntersectionCalculator = (IntersectionCalculator) sourceIntersectionCalculatorDP.get(e);
      }

      if (sourceIntersectionCalculator != null) {
        Node n = e.source();

        //get the new and the old geometry.

        YPoint targetPoint;
        // The edge direction at the source comes from the first bend, or the target point when
        // there are no bends.
        if (el.pointCount() > 0) {
          targetPoint = el.getPoint(0);
        } else {
          targetPoint = graph.getTargetPointAbs(e);
        }
        YPoint sourcePoint = graph.getSourcePointAbs(e);

        double x1 = sourcePoint.x;
        double y1 = sourcePoint.y;
        double dx = x1 - targetPoint.x;
        double dy = y1 - targetPoint.y;
        double length = Math.sqrt(dx * dx + dy * dy);

        // A segment shorter than 0.001 gives no usable direction, and normalizing it would divide
        // by about zero.
        if (length > 0.001) {
          dx /= length;
          dy /= length;
          YPoint locatorPoint = graph.getCenter(n);

          //calculate the new geometry
          YPoint sourcePort = sourceIntersectionCalculator.calculateIntersectionPoint(
              graph.getNodeLayout(n), x1 - locatorPoint.x, y1 - locatorPoint.y, dx, dy);

          if (sourcePort != null) {
            double xPos = locatorPoint.x + sourcePort.x;
            double yPos = locatorPoint.y + sourcePort.y;

            if (!(equalsEps(xPos, yPos, x1, y1))) {
              // This cross product is the distance of the new port from the line through the old
              // port and the next point; if it is off that line, the old port is kept as a bend so
              // the path shape is preserved.
              if (Math.abs(dy * (xPos - targetPoint.x) - dx * (yPos - targetPoint.y)) > 0.001) { // != 0

                el.addPoint(sourcePoint.x, sourcePoint.y);

                // The new point appended at the end is shifted to the front, so the old source
                // port becomes the first bend.
                for (int pc = el.pointCount() - 1; pc > 0; pc--) {
                  YPoint prevPoint = el.getPoint(pc - 1);
                  el.setPoint(pc, prevPoint.x, prevPoint.y);
                }
                el.setPoint(0, sourcePoint.x, sourcePoint.y);
              }

              // Labels are saved before the port moves because their model parameters are relative
              // to the edge geometry.
              storeLabelPlacements(graph, e);

              graph.setSourcePointRel(e, sourcePort);
            }
          }
        }
      }
      //target side
      IntersectionCalculator targetIntersectionCalculator = null;

      if (targetIntersectionCalculatorDP != null && !hasStrongConstraint(strongTargetPortConstraintDP, e)) {
        targetIntersectionCalculator = (IntersectionCalculator) targetIntersectionCalculatorDP.get(e);
      }
      if (targetIntersectionCalculator != null) {

        YPoint sourcePoint;
        if (el.pointCount() > 0) {
          // At the target, the last bend is the reference point; a source-side bend added above is
          // already included.
          sourcePoint = el.getPoint(el.pointCount() - 1);
        } else {
          sourcePoint = graph.getSourcePointAbs(e);
        }
        YPoint targetPoint = graph.getTargetPointAbs(e);

        double x1 = targetPoint.x;
        double y1 = targetPoint.y;
        double dx = x1 - sourcePoint.x;
        double dy = y1 - sourcePoint.y;
        double length = Math.sqrt(dx * dx + dy * dy);

        if (length > 0.001) {
          dx /= length;
          dy /= length;

          Node n = e.target();
          YPoint locator = graph.getCenter(n);

          YPoint targetPort = targetIntersectionCalculator.calculateIntersectionPoint(
              graph.getNodeLayout(n), x1 - locator.x, y1 - locator.y, dx, dy);

          if (targetPort != null) {
            double xPos = locator.x + targetPort.x;
            double yPos = locator.y + targetPort.y;

            if (!(equalsEps(xPos, yPos, x1, y1))) {
              if (Math.abs(dy * (xPos - sourcePoint.x) - dx * (yPos - sourcePoint.y)) > 0.001) {
                // Appending keeps the old target port as the last bend when the new port is off
                // the original segment line.
                el.addPoint(targetPoint.x, targetPoint.y);
              }
              storeLabelPlacements(graph, e);

              graph.setTargetPointRel(e, targetPort);
            }
          }
        }
      }
    }
  }

  /**
   * Tolerance in both axes below which a new port counts as equal to the old one and nothing
   * changes.
   */
  protected double EPS = 0.2;

  protected boolean equalsEps(final double x1, final double y1, final double x2, final double y2) {
    return Math.abs(x1 - x2) < EPS && Math.abs(y1 - y2) < EPS;
  }

  /*
  * Returns true if the edge has a strong port constraint.
  */
  private static boolean hasStrongConstraint(final DataProvider dp, final Edge e) {
    // Only constraints marked strong block recalculation; weak constraints and other values do
    // not.
    return dp != null && dp.get(e) instanceof PortConstraint && ((PortConstraint) dp.get(e)).isStrong();
  }

  private void storeLabelPlacements(final LayoutGraph graph, final Edge e) {
    EdgeLabelLayout[] lls = graph.getEdgeLabelLayout(e);

    if (lls != null) {
      if (labelPlacements == null) {
        labelPlacements = new HashMap();
        edgeLabelEdges = new EdgeList();
      }

      // An edge changed at both ends is stored once, so the placements from before any port moved
      // are kept.
      if (labelPlacements.containsKey(e)) {
        //placements of this edge are already stored
        return;
      }

      labelPlacements.put(e, null);
      for (int i = 0; i < lls.length; i++) {
        EdgeLabelLayout ell = lls[i];

        OrientedRectangle what = ell.getLabelModel().getLabelPlacement(ell.getOrientedBox().getSize(), graph.getEdgeLayout(e),
            graph.getNodeLayout(e.source()), graph.getNodeLayout(e.target()), ell.getModelParameter());

        // The placement is copied so that later changes to the edge layout do not alter the stored
        // geometry.
        labelPlacements.put(ell, new OrientedRectangle(what));
      }
      edgeLabelEdges.add(e);
    }
  }

  private void restoreLabelParameters(final LayoutGraph graph) {
    if (labelPlacements != null) {
      EdgeCursor it = edgeLabelEdges.edges();

      while (it.ok()) {
        Edge e = it.edge();
        EdgeLabelLayout[] lls = graph.getEdgeLabelLayout(e);
        if (lls != null) {
          for (int i = 0; i < lls.length; i++) {
            EdgeLabelLayout ell = lls[i];
            OrientedRectangle what = (OrientedRectangle) labelPlacements.get(ell);
            ell.setModelParameter(ell.getLabelModel().createModelParameter(what, graph.getEdgeLayout(e),
                graph.getNodeLayout(e.source()), graph.getNodeLayout(e.target())));
          }
        }
        it.next();
      }
    }

    // The state is cleared after each run so that edges from a previous graph are never restored
    // again.
    labelPlacements = null;	//gc in charge
    edgeLabelEdges = null;

  }

}
