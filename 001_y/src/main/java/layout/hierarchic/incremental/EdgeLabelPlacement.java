package layout.hierarchic.incremental;

import java.util.Iterator;

import y.base.DataMap;
import y.base.Edge;
import y.base.ListCell;
import y.base.Node;
import y.base.YCursor;
import y.base.YList;
import y.geom.YDimension;
import y.geom.YInsets;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.Direction;
import y.layout.EdgeLabelOrientationSupport;
import y.layout.LabelLayoutData;
import y.layout.LayoutGraph;
import y.layout.PreferredPlacementDescriptor;
import y.util.Maps;

/**
 * Holds the labels of an edge at one of its end nodes.
 * It also stores all required intermediate information that is needed during label
 * placement calculation.
 */
class EdgeLabelPlacement {

  /**
   * Constant that indicates 0 degree label orientation.
   */
  final static byte ORIENTATION_DEFAULT = 0;

  /**
   * Constant that indicates 90 degree label orientation.
   */
  final static byte ORIENTATION_QUARTER = 1;

  /**
   * Constant that indicates 180 degree label orientation.
   */
  final static byte ORIENTATION_HALF = 2;

  /**
   * Constant that indicates 270 degree label orientation.
   */
  final static byte ORIENTATION_THREE_QUARTER = 3;

  /**
   * The space between labels.
   */
  private static final double LABEL_SPACING = 3;

  /**
   * The margin around label sets.
   */
  private static final YInsets LABEL_PADDING = new YInsets(0, 0, 0, 0);

  /**
   * The x-offset of the labels.
   */
  private double offsetX;

  /**
   * The y-offset of the labels.
   */
  private double offsetY;

  /**
   * Fields for storing and distinguishing the labels on the sides of the edge.
   */
  private LabelSideLists labelSides;

  /**
   * The graph containing the node and the edge.
   */
  private final LayoutGraph layoutGraph;

  /**
   * The node owning this container.
   */
  private final Node node;

  /**
   * The edge owning this container.
   */
  private final Edge edge;

  /**
   * The coords of the label model parameter.
   */
  private YPoint relativeLocation;

  /**
   * A byte indicating the label placement.
   */
  private byte side;

  /**
   * The direction of the labels.
   */
  private Direction direction;

  /**
   * A helper instance for collecting label orientation information
   * and applying label flips.
   */
  private final EdgeLabelOrientationSupport orientationSupport;

  /**
   * Selects the appropriate strategy for the labels.
   */
  private LabelStrategySelector strategySelector;

  /**
   * A boolean that determines if this instance is registered to
   * a graph indexer.
   */
  private boolean registered;

  /**
   * Whether the labels have been marked as mirrored.
   */
  private boolean mirrored;

  /**
   * Whether this instance belongs to the source side of the edge.
   */
  private final boolean sourceSide;

  /**
   * This map stores whether a label has been flipped.
   */
  private final DataMap mirrorFlags;

  /**
   * Whether the labels have not been marked for fallback placement.
   */
  private boolean labelPlaceable = true;

  /**
   * Creates a new label container for the given layout graph, node, edge
   * and layout data provider. It is also necessary to specify whether the
   * created instance applies to the source ( or target ) side of the edge.
   */
  EdgeLabelPlacement(LabelLayoutData llData, Node node, Edge edge, final LayoutGraph graph, final LayoutDataProvider dp, boolean sourceSide) {
    // The labels are added last because orientation support, direction and the strategy selector
    // must all exist before addLabel runs.
    this.layoutGraph = graph;
    this.edge = edge;
    this.node = node;
    this.sourceSide = sourceSide;
    this.orientationSupport = GraphIndexer.getOrientationSupport(graph);
    final EdgeData ed = dp.getEdgeData(edge);
    direction = determineDirection(edge, ed, sourceSide);
    // Upward labels swap which side counts as left, so the side lists must be built with the
    // direction already known.
    labelSides = new LabelSideLists(direction == Direction.UP);
    strategySelector = new LabelStrategySelector(ed);
    mirrorFlags = Maps.createHashedDataMap();
    if (llData != null) {
      addLabel(llData);
    }
  }

  /**
   * Determines the logical 'direction' of the labels depending on the presence of
   * self-loops and port constraints.
   */
  private static Direction determineDirection(Edge edge, EdgeData ed, boolean sourceSide) {
    // For a self-loop both ends touch the same node, so the direction comes from the port
    // constraint at this end rather than from edge reversal.
    if (edge.isSelfLoop()) {
      if (sourceSide) {
        if (ed.getSPC() != null && ed.getSPC().isAtNorth()) {
          return Direction.UP;
        }
        return Direction.DOWN;
      }
      if (ed.getTPC() != null && ed.getTPC().isAtSouth()) {
        return Direction.UP;
      }
      return Direction.DOWN;
    }
    // A reversed edge runs against the layering, so its labels are arranged upward.
    return ed.isReversed() ? Direction.UP : Direction.DOWN;
  }

  /**
   * Returns whether the labels of this instance are arranged upward.
   */
  public boolean isUpward() {
    return labelSides.upward;
  }

  /**
   * Returns whether this instance belongs to the source side of its edge.
   */
  public boolean isSourceSide() {
    return sourceSide;
  }

  /**
   * Returns the edge for this instance.
   */
  public Edge getEdge() {
    return edge;
  }

  /**
   * Returns the node, to which this instance refers to.
   */
  public Node getNode() {
    return node;
  }

  /**
   * Returns the width of the label bounds used by this instance.
   */
  public double getBoundsWidth() {
    return strategySelector.getStrategy().getBounds().getWidth();
  }

  /**
   * Returns the extent of the label bounds before the anchor location.
   */
  public double getLeftOffset() {
    return strategySelector.getStrategy().getMinOffset();
  }

  /**
   * Returns the extent of the label bounds after the anchor location.
   */
  public double getRightOffset() {
    return strategySelector.getStrategy().getMaxOffset();
  }

  /**
   * Returns the height of the label bounds used by this instance.
   */
  public double getBoundsHeight() {
    return strategySelector.getStrategy().getBounds().getHeight();
  }

  /**
   * Returns the side option for this instance.
   */
  public byte getSide() {
    return side;
  }

  /**
   * Sets the side option for this instance.
   */
  public void setSide(byte side) {
    this.side = side;
  }

  /**
   * Returns the total number of labels added to this instance.
   */
  public int getLabelCount() {
    return labelSides.getLabelCount();
  }

  /**
   * Returns an iterator over all {@link y.layout.LabelLayoutData}
   * instances contained in this instance.
   */
  public Iterator labelIterator() {
    return labelSides.labelIterator();
  }

  /**
   * Adds a label to this instance.
   */
  public void addLabel(LabelLayoutData labelLayoutData) {
    addLabelOnSide(labelLayoutData, false);
  }

  /**
   * Adds a label to this instance.
   */
  public void addLabelOnSide(LabelLayoutData labelLayoutData, boolean mirrored) {
    // The flag is stored before the label is sorted into a side, because LabelSideLists.addLabel
    // reads it to pick left or right.
    mirrorFlags.setBool(labelLayoutData, mirrored);
    // A mirrored label is preprocessed with the opposite direction, so its orientation matches the
    // side it ends up on.
    orientationSupport.preProcessLabel(layoutGraph, labelLayoutData, mirrored ? direction.getMirror() : direction);
    // Any cached strategy layout is now stale because the label set changed; the next getStrategy
    // call recomputes it.
    strategySelector.resetApplied();
    labelSides.addLabel(labelLayoutData);
  }

  /**
   * Flips the label positions.
   */
  private void flipSide() {
    YList allLabels = labelSides.allLabels;
    // Rebuilding with the opposite upward flag re-sorts every label, since the left/right choice
    // in addLabel depends on that flag.
    labelSides = new LabelSideLists(!labelSides.upward);
    for (ListCell cell = allLabels.firstCell(); cell != null; cell = cell.succ()) {
      LabelLayoutData data = (LabelLayoutData) cell.getInfo();
      labelSides.addLabel(data);
    }
    strategySelector.resetApplied();
  }

  /**
   * Moves all labels to the specified location.
   */
  public void setPosition(double centerX, double centerY) {
    final YPoint center = layoutGraph.getCenter(node);
    // The offset is kept relative to the node center so it stays valid if callers compare it with
    // the node position.
    offsetX = centerX - center.getX();
    offsetY = centerY - center.getY();

    final LabelLayoutStrategy strategy = strategySelector.getStrategy();
    for (Iterator it = labelSides.labelIterator(); it.hasNext();) {
      LabelLayoutData llData = (LabelLayoutData) it.next();
      YPoint loc = strategy.getPosition(llData);
      // Strategy positions are relative to the label bounds, so each label is shifted by the
      // requested center minus the node center.
      llData.setLocation((centerX + loc.getX()) - center.getX(), (centerY + loc.getY()) - center.getY());
    }
  }

  /**
   * Returns the horizontal offset relative to the owner node depending
   * on the chosen layout of the edge labels.
   */
  public double getOffsetX() {
    return offsetX;
  }

  /**
   * Returns the vertical offset relative to the owner node depending on the chosen layout of the edge labels.
   */
  public double getOffsetY() {
    return offsetY;
  }

  /**
   * Sets the relative model parameter coords.
   */
  public void setRelativeLocation(YPoint location) {
    final YPoint center = layoutGraph.getCenter(node);
    relativeLocation = new YPoint(location.getX() - center.getX(), location.getY() - center.getY());
  }

  /**
   * Returns the relative model parameter coords.
   */
  public YPoint getRelativeLocation() {
    return relativeLocation;
  }

  /**
   * Determines the preferred distance of the label to its edge, which is 0 for labels on the edge.
   */
  private static double getPlacementDistance(LabelLayoutData llData) {
    PreferredPlacementDescriptor descr = llData.getPreferredPlacementDescriptor();
    // Only side labels keep a distance; negative distances are clamped to 0, e.g. -5 becomes 0 and
    // 8 stays 8.
    return descr.isLeftOfEdge() || descr.isRightOfEdge() ? Math.max(0.0, descr.getDistanceToEdge()) : 0.0;
  }

  /**
   * Adds this instance to the specified graph indexer.
   */
  public void addTo(GraphIndexer index) {
    index.register(getNode(), this);
    registered = true;
  }

  /**
   * Whether this instance is added to the label indexer.
   */
  public boolean isRegistered() {
    return registered;
  }

  /**
   * Sets the nominal label direction for this instance.
   */
  public void setDirection(Direction direction) {
    // The old orientation must be undone before preprocessing with the new direction, or the two
    // adjustments would stack.
    restoreLabelOrientation();
    this.direction = direction;
    for (Iterator it = labelSides.labelIterator(); it.hasNext();) {
      LabelLayoutData llData = (LabelLayoutData) it.next();
      final boolean mirrored = mirrorFlags.getBool(llData);
      orientationSupport.preProcessLabel(layoutGraph, llData, mirrored ? direction.getMirror() : direction);
    }
    final YList allLabels = this.labelSides.allLabels;
    // Side assignment depends on direction through the mirrored check in addLabel, so all labels
    // are re-sorted.
    labelSides = new LabelSideLists(labelSides.upward);
    for (ListCell cell = allLabels.firstCell(); cell != null; cell = cell.succ()) {
      LabelLayoutData data = (LabelLayoutData) cell.getInfo();
      labelSides.addLabel(data);
    }
    this.strategySelector.resetApplied();
  }

  /**
   * Guarantee that all labels associated with this instance are set back to the original state.
   */
  public void restoreLabelOrientation() {
    for (Iterator it = labelSides.labelIterator(); it.hasNext();) {
      LabelLayoutData llData = (LabelLayoutData) it.next();
      orientationSupport.postProcessLabel(layoutGraph, llData);
    }
  }

  /**
   * Marks the labels as mirrored and, if requested, flips their left and right side.
   */
  public void setMirrored(boolean flipped) {
    // Mirrored stays set once marked; passing false here never clears it.
    mirrored = true;
    if (flipped) {
      flipSide();
    }
  }

  /**
   * Marks all label along the edge as fallback labels.
   */
  public void markPortLabelsForFallback() {
    for (Iterator it = labelSides.labelIterator(); it.hasNext();) {
      LabelLayoutData data = (LabelLayoutData) it.next();
      orientationSupport.markPortLabelForFallbackPlacement(data);
    }
    labelPlaceable = false;
  }

  /**
   * Indicates whether the labels have not been marked for fallback placement.
   */
  public boolean isLabelPlaceable() {
    return labelPlaceable;
  }

  /**
   * Utility class for managing label lists on the left and right side of
   * an edge.
   */
  private class LabelSideLists {
    private final boolean upward;
    private final YList onEdgeLabels;
    private final YList rightLabels;
    private final YList leftLabels;
    private final YList allLabels;

    LabelSideLists(boolean upward) {
      this.upward = upward;
      onEdgeLabels = new YList();
      leftLabels = new YList();
      rightLabels = new YList();
      allLabels = new YList();
    }

    public YList getOnEdgeLabels() {
      return onEdgeLabels;
    }

    public YList getLeftLabels() {
      return leftLabels;
    }

    public YList getRightLabels() {
      return rightLabels;
    }

    public Iterator labelIterator() {
      return allLabels.iterator();
    }

    /**
     * Adds a label to the labels list, keeping them in order of insertion.
     */
    public void addLabel(LabelLayoutData data) {
      allLabels.add(data);
      final PreferredPlacementDescriptor descr = data.getPreferredPlacementDescriptor();
      // On-edge labels ignore mirroring and direction entirely.
      if ((descr.isOnEdge())) {
        onEdgeLabels.add(data);
        return;
      }
      final boolean flipped = mirrorFlags.getBool(data);
      // For a mirrored, non-vertical direction the upward flag is ignored and only the per-label
      // flip decides the side.
      if (mirrored && !direction.isVertical()) {
        if (descr.isLeftOfEdge()) {
          (flipped ? rightLabels : leftLabels).add(data);
          return;
        }
        (flipped ? leftLabels : rightLabels).add(data);
        return;
      }
      // XOR with upward swaps sides for upward edges, e.g. a left label on an upward edge goes to
      // the right list unless flipped.
      if ((descr.isLeftOfEdge()) ^ upward) {
        (flipped ? rightLabels : leftLabels).add(data);
        return;
      }
      (flipped ? leftLabels : rightLabels).add(data);
    }

    public int getLabelCount() {
      return allLabels.size();
    }
  }

  /**
   * The abstract strategy for the label layout.
   */
  private static abstract class LabelLayoutStrategy {

    protected YRectangle bounds;
    protected DataMap positions = Maps.createHashedDataMap();
    protected double minOffset;
    protected double maxOffset;
    protected double thickness;

    public LabelLayoutStrategy(double thickness) {
      this.thickness = thickness;
    }

    /**
     * Returns the bounds of the label layout.
     */
    public YDimension getBounds() {
      return bounds;
    }

    /**
     * Returns the approximated label position.
     */
    public YPoint getPosition(LabelLayoutData data) {
      return (YPoint) positions.get(data);
    }

    /**
     * Returns the extent of the bounds before the anchor location.
     */
    public double getMinOffset() {
      return minOffset;
    }

    /**
     * Returns the extent of the bounds after the anchor location.
     */
    public double getMaxOffset() {
      return maxOffset;
    }

    /**
     * Performs an approximation of the label layout contained in the
     * specified label sides list.
     */
    abstract void layout(LabelSideLists lists);
  }

  /**
   * Layout strategy that places labels on both sides of vertical edges.
   */
  private static class LeftRightLayout extends LabelLayoutStrategy {

    public LeftRightLayout(double thickness) {
      super(thickness);
    }

    /**
     * Approximates the label bounds for vertical edges.
     */
    void layout(LabelSideLists labelSides) {
      double width;
      double yOffset = 0;

      //Arrange edge center labels
      double top = -thickness * 0.5;
      double right = thickness * 0.5;
      YList list = labelSides.getOnEdgeLabels();
      YCursor cursor = list.cursor();
      while (cursor.ok()) {
        LabelLayoutData data = (LabelLayoutData) cursor.current();
        width = data.getWidth();
        // On-edge labels are centered horizontally on the edge and stacked downward with
        // LABEL_SPACING between them.
        YPoint loc = new YPoint(-width * 0.5, yOffset);
        top = Math.min(top, -width * 0.5);
        right = Math.max(right, -width * 0.5 + width);
        positions.set(data, loc);
        yOffset += LABEL_SPACING + data.getHeight();
        cursor.next();
      }

      //Arrange left labels
      double maxY = yOffset;
      cursor = labelSides.getRightLabels().cursor();
      while (cursor.ok()) {
        LabelLayoutData data = (LabelLayoutData) cursor.current();
        width = data.getWidth();
        // Labels in the right list go to the negative x side, past half the thickness plus their
        // preferred distance.
        YPoint loc = new YPoint(-width - getPlacementDistance(data) - thickness * 0.5, yOffset);
        top = Math.min(top, -width - getPlacementDistance(data) - thickness * 0.5);
        positions.set(data, loc);
        yOffset += LABEL_SPACING + data.getHeight();
        cursor.next();
      }

      //Arrange right labels
      final double leftEndY = yOffset;
      yOffset = maxY;
      cursor = labelSides.getLeftLabels().cursor();
      while (cursor.ok()) {
        LabelLayoutData data = (LabelLayoutData) cursor.current();
        width = data.getWidth();
        YPoint loc = new YPoint(getPlacementDistance(data) + thickness * 0.5, yOffset);
        right = Math.max(right, getPlacementDistance(data) + thickness * 0.5 + width);
        positions.set(data, loc);
        yOffset += LABEL_SPACING + data.getHeight();
        cursor.next();
      }

      // The taller column sets the height; the trailing spacing added after the last label is
      // removed again.
      maxY = Math.max(yOffset, leftEndY);
      maxY -= LABEL_SPACING;

      // make label positions relative to the bounds
      final double boundsHeight = maxY + LABEL_PADDING.bottom;
      bounds = new YRectangle(
          top - LABEL_PADDING.left,
          -LABEL_PADDING.top,
          right - top + LABEL_PADDING.left + LABEL_PADDING.right,
          boundsHeight);

      // minOffset is the extent left of the edge axis, maxOffset the extent right of it, e.g. x
      // -20 and width 50 give 20 and 30.
      minOffset = Math.abs(bounds.getX());
      maxOffset = bounds.getX() + bounds.getWidth();
      final double left = bounds.getX();
      final double midY = bounds.getY();

      for (Iterator i = labelSides.labelIterator(); i.hasNext(); ) {
        LabelLayoutData ld = (LabelLayoutData) i.next();
        final YPoint p = (YPoint) positions.get(ld);
        // Positions are shifted so the bounds' top-left corner becomes the origin, matching how
        // setPosition applies them.
        final YPoint newP = new YPoint(p.getX() - left, p.getY() - midY);
        positions.set(ld, newP);
      }
    }
  }

  /**
   * Layout strategy that places labels on both sides of a horizontal edge.
   */
  private static class TopBottomLayout extends LabelLayoutStrategy {

    private final boolean leftFirst;
    private final boolean sourceSideFlag;

    public TopBottomLayout(final double thickness, final boolean leftFirst, final boolean sourceSideFlag) {
      super(thickness);
      this.leftFirst = leftFirst;
      this.sourceSideFlag = sourceSideFlag;
    }

    private boolean isMirrored() {
      // The strategy counts as mirrored when leftFirst differs from the source-side flag, which
      // swaps which list goes above the edge.
      return leftFirst != sourceSideFlag;
    }

    /**
     * Approximates the label positions for non-vertical edges.
     */
    void layout(LabelSideLists labelSides) {
      double height;
      double xOffset = 0;

      // Arrange edge center labels
      double top = -thickness * 0.5;
      double bottom = thickness * 0.5;
      YList list = labelSides.getOnEdgeLabels();
      YCursor cursor = list.cursor();
      while (cursor.ok()) {
        LabelLayoutData data = (LabelLayoutData) cursor.current();
        height = data.getHeight();
        YPoint loc = new YPoint(xOffset, -height * 0.5);
        top = Math.min(top, -height * 0.5);
        bottom = Math.max(bottom, -height * 0.5 + height);
        positions.set(data, loc);
        xOffset += data.getWidth() + LABEL_SPACING;
        cursor.next();
      }

      // Arrange upward labels
      double maxX = xOffset;
      // The list chosen here is placed above the edge, at negative y.
      cursor = (isMirrored() ? labelSides.getLeftLabels() : labelSides.getRightLabels()).cursor();
      while (cursor.ok()) {
        LabelLayoutData data = (LabelLayoutData) cursor.current();
        height = data.getHeight();
        YPoint loc = new YPoint(xOffset,
            -height - getPlacementDistance(data) - thickness * 0.5);
        top = Math.min(top, -height - getPlacementDistance(data) - thickness * 0.5);
        positions.set(data, loc);
        xOffset += data.getWidth() + LABEL_SPACING;
        cursor.next();
      }

      // Arrange downward labels
      final double upperEndX = xOffset;
      xOffset = maxX;
      cursor = (isMirrored() ? labelSides.getRightLabels() : labelSides.getLeftLabels()).cursor();
      while (cursor.ok()) {
        LabelLayoutData data = (LabelLayoutData) cursor.current();
        height = data.getHeight();
        YPoint loc = new YPoint(xOffset,
            getPlacementDistance(data) + thickness * 0.5);
        bottom = Math.max(bottom, getPlacementDistance(data) + thickness * 0.5 + height);
        positions.set(data, loc);
        xOffset += data.getWidth() + LABEL_SPACING;
        cursor.next();
      }

      // The longer row sets the width; the trailing spacing after the last label is dropped.
      maxX = Math.max(xOffset, upperEndX);
      maxX -= LABEL_SPACING;

      // make label positions relative to the bounds
      final double boundsWidth = maxX + LABEL_PADDING.right;
      bounds = new YRectangle(
          -LABEL_PADDING.left,
          top - LABEL_PADDING.top,
          boundsWidth,
          bottom - top + LABEL_PADDING.top + LABEL_PADDING.bottom);

      // Here the offsets measure the extent above and below the edge axis instead of left and
      // right.
      minOffset = Math.abs(bounds.getY());
      maxOffset = bounds.getY() + bounds.getHeight();
      final double left = bounds.getX();
      final double top2 = bounds.getY();

      for (Iterator i = labelSides.labelIterator(); i.hasNext(); ) {
        LabelLayoutData ld = (LabelLayoutData) i.next();
        final YPoint p = (YPoint) positions.get(ld);
        final YPoint newP = new YPoint(p.getX() - left, p.getY() - top2);
        positions.set(ld, newP);
      }
    }
  }

  /**
   * Utility class for selecting label layout strategies.
   */
  private class LabelStrategySelector {

    private LabelLayoutStrategy leftRightStrategy;
    private LabelLayoutStrategy topBottomStrategy;
    private LabelLayoutStrategy alternateStrategy;
    private boolean leftRightApplied;
    private boolean topBottomApplied;
    private boolean alternateApplied;

    public LabelStrategySelector(EdgeData ed) {
      final double thickness = ed.getThickness();
      leftRightStrategy = new LeftRightLayout(thickness);
      // Both TopBottom strategies use the same flag source; they differ only in leftFirst, so one
      // is the mirror of the other.
      topBottomStrategy = new TopBottomLayout(thickness, true, isSourceSide());
      alternateStrategy = new TopBottomLayout(thickness, false, sourceSide);
    }

    public LabelLayoutStrategy getStrategy() {
      // Sides 0 and 2 use the left/right layout, 3 the top/bottom one, any other value the
      // alternate one.
      if (side == 0 || side == 2) {
        // Each strategy is laid out lazily once and cached until resetApplied clears the flag.
        if (!leftRightApplied) {
          leftRightStrategy.layout(labelSides);
          leftRightApplied = true;
        }
        return leftRightStrategy;
      }

      if (side == 3) {
        if (!topBottomApplied) {
          topBottomStrategy.layout(labelSides);
          topBottomApplied = true;
        }
        return topBottomStrategy;
      }

      if (!alternateApplied) {
        alternateStrategy.layout(labelSides);
        alternateApplied = true;
      }
      return alternateStrategy;
    }

    public void resetApplied() {
      leftRightApplied = false;
      topBottomApplied = false;
      alternateApplied = false;
    }
  }
}
