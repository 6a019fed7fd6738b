package y.layout.router;

import java.util.ArrayList;
import java.util.HashMap;

import y.geom.YPointPath;
import y.layout.Direction;

/**
 * Base class for routing information specialization for result bends
 * for automatic orthogonal edge routing.
 *
 */
public abstract class AutoScopeInfo {

  /**
   * Is this edge originally considered by the edge router but not <em>selected</em> for routing.
   * This is final
   */
  private final boolean affectedInOriginalScope;

  /**
   * Is whole edge selected for routing?
   */
  private boolean wholeEdgeSelected;

  /**
   * Sub edge route selection?
   */
  private ArrayList segmentsToRoute;

  private ArrayList labels;

  private YPointPath originalPath;

  private HashMap fixedDirections;

  private int[] labelSegmentIndices;

  private boolean[] labelAtSelectedSegment;
  private boolean[] labelShouldBePlaced;

  /**
   * Whether the edge was in the original scope is fixed here and decides if any routing selection
   * may be set later.
   */
  protected AutoScopeInfo(boolean affectedInOriginalScope) {
    this.affectedInOriginalScope = affectedInOriginalScope;
  }

  public boolean isAffectedInOriginalScope() {
    return affectedInOriginalScope;
  }

  public abstract boolean localRouting();

  public boolean isWholeEdgeSelectedForRouting() {
    return this.wholeEdgeSelected;
  }

  /**
   * Selecting the whole edge clears any partial segment selection, so at most one of the two is in
   * effect. Deselecting leaves the segment list unchanged.
   */
  public void setWholeEdgeSelectedForRouting(boolean wholeEdgeSelected) {
    // Only edges affected in the original scope may be selected for routing; unselecting is always
    // allowed.
    if (!affectedInOriginalScope && wholeEdgeSelected) {
      throw new IllegalStateException("May not route an originally non-affected edge!");
    }
    this.wholeEdgeSelected = wholeEdgeSelected;
    if (wholeEdgeSelected) {
      setSegmentsToRoute(null);
    }
  }

  public ArrayList getSegmentsToRoute() {
    return segmentsToRoute;
  }

  /**
   * Null means no segment selection and is accepted even for edges outside the original scope.
   */
  protected void setSegmentsToRoute(ArrayList segmentsToRoute) {
    if (!affectedInOriginalScope && segmentsToRoute != null) {
      throw new IllegalStateException("May not route an originally non-affected edge!");
    }

    this.segmentsToRoute = segmentsToRoute;
  }

  /**
   * Returns the list of label information for this edge.
   * @return the list of label information for this edge or <code>null</code>
   *         if no labels are attached to this edge.
   */
  ArrayList getLabels() {
    return labels;
  }

  /**
   * Sets the list of label information for this edge.
   * Note that this list has an entry per attached label and
   * may be also <code>null</code>.
   * @param labels the list of label information for this edge
   */
  void setLabels(ArrayList labels) {
    this.labels = labels;

    if (labels != null) {
      labelSegmentIndices = new int[labels.size()];
      labelAtSelectedSegment = new boolean[labels.size()];
      labelShouldBePlaced = new boolean[labels.size()];
    }
  }

  public YPointPath getOriginalPath() {
    return originalPath;
  }

  void setOriginalPath(YPointPath originalPath) {
    this.originalPath = originalPath;
  }

  /**
   * The map is created on first use; a later call for the same point index replaces the earlier
   * direction.
   */
  void setFixedDirection(int pointIndex, Direction dir) {
    if (fixedDirections == null) {
      fixedDirections = new HashMap();
    }

    fixedDirections.put(new Integer(pointIndex), dir);
  }

  /**
   * Returns null for points without a fixed direction, including when none were set at all.
   */
  public Direction getFixedDirection(int pointIndex) {
    return fixedDirections != null ? (Direction) fixedDirections.get(new Integer(pointIndex)) : null;
  }

  /**
   * labelIndex must be below the size of the list given to setLabels; otherwise this throws.
   */
  public boolean isLabelShouldBePlaced(int labelIndex) {
    return labelShouldBePlaced[labelIndex];
  }

  void setLabelShouldBePlaced(int labelIndex, boolean shouldBePlaced) {
    labelShouldBePlaced[labelIndex] = shouldBePlaced;
  }

  public int getLabelSegmentIndex(int labelIndex) {
    return labelSegmentIndices[labelIndex];
  }

  void setLabelSegmentIndex(int labelIndex, int segmentIndex) {
    this.labelSegmentIndices[labelIndex] = segmentIndex;
  }

  public boolean isLabelAtSelectedSegment(int labelIndex) {
    return labelAtSelectedSegment[labelIndex];
  }

  void setLabelAtSelectedSegment(int labelIndex, boolean atSelectedSegment) {
    this.labelAtSelectedSegment[labelIndex] = atSelectedSegment;
  }

  protected abstract double getMinimumFirstSegmentLength();

  protected abstract double getMinimumLastSegmentLength();

  protected abstract double getMinimumEdgeToEdgeDistance();

  protected abstract double getMinimumEdgeToEdgeDistancePenalty();

  protected abstract double getMinimumGroupNodeToEdgeDistancePenalty();

  protected abstract double getMinimumNodeToEdgeDistancePenalty();

  protected abstract double getEdgeCrossingPenalty();

  protected abstract double getSelfCrossingPenalty();

  protected abstract double getEdgeLabelCrossingPenalty();

  protected abstract double getNodeCrossingPenalty();

  protected abstract double getNodeLabelCrossingPenalty();

  /**
   * Gets the penalty for a group node crossing.
   * @return the penalty for a group node crossing.
   */
  protected abstract double getGroupNodeCrossingPenalty();

  protected abstract double getBendPenalty();

  protected abstract double getSketchViolationPenalty();

  protected abstract double getPortViolationPenalty();

  protected abstract boolean isDirectGroupContentEdgeRoutingEnabled();
}
