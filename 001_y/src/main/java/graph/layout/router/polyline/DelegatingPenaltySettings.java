/*
 * Wraps another PenaltySettings and answers each penalty query either with a value set on this
 * object or, if none was set, by asking the wrapped delegate at the time of the call. Each penalty
 * is stored as a pair: a double holding the override and a boolean flag recording whether the
 * override was ever assigned. Calling a setter stores the value and raises the flag. No shown
 * method lowers a flag again, so an override lasts for the life of the object. Because unset
 * penalties are read from the delegate on every call, later changes to the delegate show through
 * for them. createCopy builds a new wrapper around the same delegate and carries over every
 * value/flag pair.
 */
package graph.layout.router.polyline;

/**
 * Delegating <code>PenaltySettings</code> implementation that allows to override individual penalty settings.
 */
class DelegatingPenaltySettings extends PenaltySettings {
  /**
   * Supplies every penalty whose flag is still false. It must be non-null whenever such a penalty
   * is read, because the getters dereference it with no check.
   */
  private PenaltySettings delegate;

  /**
   * The flag next to each value is what marks an override, not the value itself. A double field
   * defaults to 0.0, so without the flag an explicit override of 0 could not be told apart from
   * "never set".
   */
  private double edgeLengthPenalty;
  private boolean edgeLengthPenaltySet;
  private double bendPenalty;
  private boolean bendPenaltySet;
  private double edgeCrossingPenalty;
  private boolean edgeCrossingPenaltySet;
  private double nodeCrossingPenalty;
  private boolean nodeCrossingPenaltySet;
  private double groupNodeCrossingPenalty;
  private boolean groupNodeCrossingPenaltySet;
  private double nodeLabelCrossingPenalty;
  private boolean nodeLabelCrossingPenaltySet;
  private double edgeLabelCrossingPenalty;
  private boolean edgeLabelCrossingPenaltySet;
  private double minimalNodeToEdgeDistancePenalty;
  private boolean minimalNodeToEdgeDistancePenaltySet;
  private double minimalGroupNodeToEdgeDistancePenalty;
  private boolean minimalGroupNodeToEdgeDistancePenaltySet;
  private double minimalEdgeToEdgeDistancePenalty;
  private boolean minimalEdgeToEdgeDistancePenaltySet;
  private double minimalNodeCornerDistancePenalty;
  private boolean minimalNodeCornerDistancePenaltySet;
  private double minimalFirstLastSegmentLengthPenalty;
  private boolean minimalFirstLastSegmentLengthPenaltySet;
  private double bendsInNodeToEdgeDistancePenalty;
  private boolean bendsInNodeToEdgeDistancePenaltySet;
  private double monotonyViolationPenalty;
  private boolean monotonyViolationPenaltySet;
  private double partitionGridCellReentrancePenalty;
  private boolean partitionGridCellReentrancePenaltySet;
  private double portViolationPenalty;
  private boolean portViolationPenaltySet;
  private double invalidEdgeGroupingPenalty;
  private boolean invalidEdgeGroupingPenaltySet;
  private double singleSideSelfLoopPenalty;
  private boolean singleSideSelfLoopPenaltySet;
  private double sketchViolationPenalty;
  private boolean sketchViolationPenaltySet;
  private double adjacentEdgeCrossingPenalty;
  private boolean adjacentEdgeCrossingPenaltySet;
  private double selfCrossingPenalty;
  private boolean selfCrossingPenaltySet;

  /**
   * Creates a new <code>DelegatingPenaltySettings</code> instance with the given delegate.
   */
  public DelegatingPenaltySettings(PenaltySettings delegate) {
    // Only the reference is stored. The delegate's own setters keep affecting every penalty not
    // overridden here.
    this.delegate = delegate;
  }

  /**
   * Every getter follows this pattern. For example, if the delegate reports 5.0 and
   * setEdgeLengthPenalty was never called, 5.0 is returned. After setEdgeLengthPenalty(0), 0 is
   * returned no matter what the delegate holds.
   */
  public double getEdgeLengthPenalty() {
    return this.edgeLengthPenaltySet ? this.edgeLengthPenalty : this.delegate.getEdgeLengthPenalty();
  }

  /**
   * Raising the flag detaches this penalty from the delegate permanently. Passing the delegate's
   * current value still freezes it, so later delegate changes are no longer seen.
   */
  public void setEdgeLengthPenalty(double edgeLengthPenalty) {
    this.edgeLengthPenalty = edgeLengthPenalty;
    this.edgeLengthPenaltySet = true;
  }

  public double getBendPenalty() {
    return this.bendPenaltySet ? this.bendPenalty : this.delegate.getBendPenalty();
  }

  public void setBendPenalty(double bendPenalty) {
    this.bendPenalty = bendPenalty;
    this.bendPenaltySet = true;
  }

  public double getEdgeCrossingPenalty() {
    return this.edgeCrossingPenaltySet ? this.edgeCrossingPenalty : this.delegate.getEdgeCrossingPenalty();
  }

  public void setEdgeCrossingPenalty(double edgeCrossingPenalty) {
    this.edgeCrossingPenalty = edgeCrossingPenalty;
    this.edgeCrossingPenaltySet = true;
  }

  public double getNodeCrossingPenalty() {
    return this.nodeCrossingPenaltySet ? this.nodeCrossingPenalty : this.delegate.getNodeCrossingPenalty();
  }

  public void setNodeCrossingPenalty(double nodeCrossingPenalty) {
    this.nodeCrossingPenalty = nodeCrossingPenalty;
    this.nodeCrossingPenaltySet = true;
  }

  public double getGroupNodeCrossingPenalty() {
    return this.groupNodeCrossingPenaltySet
        ? this.groupNodeCrossingPenalty
        : this.delegate.getGroupNodeCrossingPenalty();
  }

  public void setGroupNodeCrossingPenalty(double groupNodeCrossingPenalty) {
    this.groupNodeCrossingPenalty = groupNodeCrossingPenalty;
    this.groupNodeCrossingPenaltySet = true;
  }

  public double getNodeLabelCrossingPenalty() {
    return this.nodeLabelCrossingPenaltySet
        ? this.nodeLabelCrossingPenalty
        : this.delegate.getNodeLabelCrossingPenalty();
  }

  public void setNodeLabelCrossingPenalty(double nodeLabelCrossingPenalty) {
    this.nodeLabelCrossingPenalty = nodeLabelCrossingPenalty;
    this.nodeLabelCrossingPenaltySet = true;
  }

  public double getEdgeLabelCrossingPenalty() {
    return this.edgeLabelCrossingPenaltySet
        ? this.edgeLabelCrossingPenalty
        : this.delegate.getEdgeLabelCrossingPenalty();
  }

  public void setEdgeLabelCrossingPenalty(double edgeLabelCrossingPenalty) {
    this.edgeLabelCrossingPenalty = edgeLabelCrossingPenalty;
    this.edgeLabelCrossingPenaltySet = true;
  }

  /**
   * Each flag is checked before its value, so a stale value left in an unset field is never
   * returned.
   */
  public double getMinimalNodeToEdgeDistancePenalty() {
    return this.minimalNodeToEdgeDistancePenaltySet
        ? this.minimalNodeToEdgeDistancePenalty
        : this.delegate.getMinimalNodeToEdgeDistancePenalty();
  }

  public void setMinimalNodeToEdgeDistancePenalty(double minimalNodeToEdgeDistancePenalty) {
    this.minimalNodeToEdgeDistancePenalty = minimalNodeToEdgeDistancePenalty;
    this.minimalNodeToEdgeDistancePenaltySet = true;
  }

  public double getMinimalGroupNodeToEdgeDistancePenalty() {
    return this.minimalGroupNodeToEdgeDistancePenaltySet ? this.minimalGroupNodeToEdgeDistancePenalty
        : this.delegate.getMinimalGroupNodeToEdgeDistancePenalty();
  }

  public void setMinimalGroupNodeToEdgeDistancePenalty(double minimalGroupNodeToEdgeDistancePenalty) {
    this.minimalGroupNodeToEdgeDistancePenalty = minimalGroupNodeToEdgeDistancePenalty;
    this.minimalGroupNodeToEdgeDistancePenaltySet = true;
  }

  public double getMinimalEdgeToEdgeDistancePenalty() {
    return this.minimalEdgeToEdgeDistancePenaltySet
        ? this.minimalEdgeToEdgeDistancePenalty
        : this.delegate.getMinimalEdgeToEdgeDistancePenalty();
  }

  public void setMinimalEdgeToEdgeDistancePenalty(double minimalEdgeToEdgeDistancePenalty) {
    this.minimalEdgeToEdgeDistancePenalty = minimalEdgeToEdgeDistancePenalty;
    this.minimalEdgeToEdgeDistancePenaltySet = true;
  }

  public double getMinimalNodeCornerDistancePenalty() {
    return this.minimalNodeCornerDistancePenaltySet ? this.minimalNodeCornerDistancePenalty
        : this.delegate.getMinimalNodeCornerDistancePenalty();
  }

  public void setMinimalNodeCornerDistancePenalty(double minimalNodeCornerDistancePenalty) {
    this.minimalNodeCornerDistancePenalty = minimalNodeCornerDistancePenalty;
    this.minimalNodeCornerDistancePenaltySet = true;
  }

  public double getMinimalFirstLastSegmentLengthPenalty() {
    return this.minimalFirstLastSegmentLengthPenaltySet ? this.minimalFirstLastSegmentLengthPenalty
        : this.delegate.getMinimalFirstLastSegmentLengthPenalty();
  }

  public void setMinimalFirstLastSegmentLengthPenalty(double minimalFirstLastSegmentLengthPenalty) {
    this.minimalFirstLastSegmentLengthPenalty = minimalFirstLastSegmentLengthPenalty;
    this.minimalFirstLastSegmentLengthPenaltySet = true;
  }

  public double getBendsInNodeToEdgeDistancePenalty() {
    return this.bendsInNodeToEdgeDistancePenaltySet ? this.bendsInNodeToEdgeDistancePenalty
        : this.delegate.getBendsInNodeToEdgeDistancePenalty();
  }

  public void setBendsInNodeToEdgeDistancePenalty(double bendsInNodeToEdgeDistancePenalty) {
    this.bendsInNodeToEdgeDistancePenalty = bendsInNodeToEdgeDistancePenalty;
    this.bendsInNodeToEdgeDistancePenaltySet = true;
  }

  public double getMonotonyViolationPenalty() {
    return this.monotonyViolationPenaltySet
        ? this.monotonyViolationPenalty
        : this.delegate.getMonotonyViolationPenalty();
  }

  public void setMonotonyViolationPenalty(double monotonyViolationPenalty) {
    this.monotonyViolationPenalty = monotonyViolationPenalty;
    this.monotonyViolationPenaltySet = true;
  }

  public double getPartitionGridCellReentrancePenalty() {
    return this.partitionGridCellReentrancePenaltySet ? this.partitionGridCellReentrancePenalty
        : this.delegate.getPartitionGridCellReentrancePenalty();
  }

  public void setPartitionGridCellReentrancePenalty(double partitionGridCellReentrancePenalty) {
    this.partitionGridCellReentrancePenalty = partitionGridCellReentrancePenalty;
    this.partitionGridCellReentrancePenaltySet = true;
  }

  /**
   * Reading through the delegate costs one extra call per query when no override exists. The
   * result is never cached, which keeps it in step with the delegate.
   */
  public double getPortViolationPenalty() {
    return this.portViolationPenaltySet
        ? this.portViolationPenalty
        : this.delegate.getPortViolationPenalty();
  }

  public void setPortViolationPenalty(double portViolationPenalty) {
    this.portViolationPenalty = portViolationPenalty;
    this.portViolationPenaltySet = true;
  }

  public double getInvalidEdgeGroupingPenalty() {
    return this.invalidEdgeGroupingPenaltySet
        ? this.invalidEdgeGroupingPenalty
        : this.delegate.getInvalidEdgeGroupingPenalty();
  }

  public void setInvalidEdgeGroupingPenalty(double invalidEdgeGroupingPenalty) {
    this.invalidEdgeGroupingPenalty = invalidEdgeGroupingPenalty;
    this.invalidEdgeGroupingPenaltySet = true;
  }

  public double getSingleSideSelfLoopPenalty() {
    return this.singleSideSelfLoopPenaltySet
        ? this.singleSideSelfLoopPenalty
        : this.delegate.getSingleSideSelfLoopPenalty();
  }

  public void setSingleSideSelfLoopPenalty(double singleSideSelfLoopPenalty) {
    this.singleSideSelfLoopPenalty = singleSideSelfLoopPenalty;
    this.singleSideSelfLoopPenaltySet = true;
  }

  public double getSketchViolationPenalty() {
    return this.sketchViolationPenaltySet
        ? this.sketchViolationPenalty
        : this.delegate.getSketchViolationPenalty();
  }

  public void setSketchViolationPenalty(double sketchViolationPenalty) {
    this.sketchViolationPenalty = sketchViolationPenalty;
    this.sketchViolationPenaltySet = true;
  }

  public double getAdjacentEdgeCrossingPenalty() {
    return this.adjacentEdgeCrossingPenaltySet
        ? this.adjacentEdgeCrossingPenalty
        : this.delegate.getAdjacentEdgeCrossingPenalty();
  }

  public void setAdjacentEdgeCrossingPenalty(double adjacentEdgeCrossingPenalty) {
    this.adjacentEdgeCrossingPenalty = adjacentEdgeCrossingPenalty;
    this.adjacentEdgeCrossingPenaltySet = true;
  }

  /**
   * Getter and setter here form the last of the 21 value/flag pairs. Any new penalty needs its own
   * pair, getter and setter following the same scheme, plus copy lines in createCopy.
   */
  public double getSelfCrossingPenalty() {
    return this.selfCrossingPenaltySet
        ? this.selfCrossingPenalty
        : this.delegate.getSelfCrossingPenalty();
  }

  public void setSelfCrossingPenalty(double selfCrossingPenalty) {
    this.selfCrossingPenalty = selfCrossingPenalty;
    this.selfCrossingPenaltySet = true;
  }

  /**
   * Returns a new <code>DelegatingPenaltySettings</code> instance that is a copy of this
   * <code>DelegatingPenaltySettings</code> instance.
   */
  public PenaltySettings createCopy() {
    // The cast only succeeds if newInstance returns a DelegatingPenaltySettings. A subclass that
    // overrides newInstance with another PenaltySettings type makes this line throw
    // ClassCastException.
    DelegatingPenaltySettings copy = (DelegatingPenaltySettings) newInstance();
    // Copies the base settings; the override values and their flags are copied by the lines
    // below, which the copy needs in order to use those values instead of the delegate.
    copyValues(this, copy);
    // Values are copied even where the flag is false. That does no harm, since a getter ignores
    // the value while its flag is down. A field left out here would make the copy return 0.0 for
    // an override that the original reports.
    copy.edgeLengthPenalty = this.edgeLengthPenalty; copy.bendPenalty = this.bendPenalty; copy.edgeCrossingPenalty = this.edgeCrossingPenalty; copy.nodeCrossingPenalty = this.nodeCrossingPenalty; copy.groupNodeCrossingPenalty = this.groupNodeCrossingPenalty;
    copy.nodeLabelCrossingPenalty = this.nodeLabelCrossingPenalty; copy.edgeLabelCrossingPenalty = this.edgeLabelCrossingPenalty; copy.minimalNodeToEdgeDistancePenalty = this.minimalNodeToEdgeDistancePenalty; copy.minimalGroupNodeToEdgeDistancePenalty = this.minimalGroupNodeToEdgeDistancePenalty; copy.minimalEdgeToEdgeDistancePenalty = this.minimalEdgeToEdgeDistancePenalty;
    copy.minimalNodeCornerDistancePenalty = this.minimalNodeCornerDistancePenalty; copy.minimalFirstLastSegmentLengthPenalty = this.minimalFirstLastSegmentLengthPenalty; copy.bendsInNodeToEdgeDistancePenalty = this.bendsInNodeToEdgeDistancePenalty; copy.monotonyViolationPenalty = this.monotonyViolationPenalty; copy.partitionGridCellReentrancePenalty = this.partitionGridCellReentrancePenalty;
    copy.portViolationPenalty = this.portViolationPenalty; copy.invalidEdgeGroupingPenalty = this.invalidEdgeGroupingPenalty; copy.singleSideSelfLoopPenalty = this.singleSideSelfLoopPenalty; copy.sketchViolationPenalty = this.sketchViolationPenalty; copy.adjacentEdgeCrossingPenalty = this.adjacentEdgeCrossingPenalty;
    copy.selfCrossingPenalty = this.selfCrossingPenalty;
    // A value copied without its flag stays invisible in the copy, which would fall back to the
    // delegate. The flags therefore matter as much as the values. All 21 must appear in this list.
    copy.bendPenaltySet = this.bendPenaltySet;
    copy.edgeCrossingPenaltySet = this.edgeCrossingPenaltySet;
    copy.nodeCrossingPenaltySet = this.nodeCrossingPenaltySet;
    copy.groupNodeCrossingPenaltySet = this.groupNodeCrossingPenaltySet;
    copy.nodeLabelCrossingPenaltySet = this.nodeLabelCrossingPenaltySet;
    copy.edgeLabelCrossingPenaltySet = this.edgeLabelCrossingPenaltySet;
    copy.minimalNodeToEdgeDistancePenaltySet = this.minimalNodeToEdgeDistancePenaltySet;
    copy.minimalGroupNodeToEdgeDistancePenaltySet = this.minimalGroupNodeToEdgeDistancePenaltySet;
    copy.minimalEdgeToEdgeDistancePenaltySet = this.minimalEdgeToEdgeDistancePenaltySet;
    copy.minimalNodeCornerDistancePenaltySet = this.minimalNodeCornerDistancePenaltySet;
    copy.minimalFirstLastSegmentLengthPenaltySet = this.minimalFirstLastSegmentLengthPenaltySet;
    copy.bendsInNodeToEdgeDistancePenaltySet = this.bendsInNodeToEdgeDistancePenaltySet;
    copy.monotonyViolationPenaltySet = this.monotonyViolationPenaltySet;
    copy.partitionGridCellReentrancePenaltySet = this.partitionGridCellReentrancePenaltySet;
    copy.portViolationPenaltySet = this.portViolationPenaltySet;
    copy.invalidEdgeGroupingPenaltySet = this.invalidEdgeGroupingPenaltySet;
    copy.singleSideSelfLoopPenaltySet = this.singleSideSelfLoopPenaltySet;
    copy.sketchViolationPenaltySet = this.sketchViolationPenaltySet;
    copy.adjacentEdgeCrossingPenaltySet = this.adjacentEdgeCrossingPenaltySet;
    // The edge length flag edgeLengthPenaltySet is among the flags copied here.
    copy.edgeLengthPenaltySet = this.edgeLengthPenaltySet;
    copy.selfCrossingPenaltySet = this.selfCrossingPenaltySet;
    // Overrides are primitives, so after this point the copy and the original can be changed
    // independently. The delegate, however, is shared by reference: changing it affects unset
    // penalties in both.
    return copy;
  }

  /**
   * Called by createCopy to obtain the empty target object. The new instance starts with all flags
   * false, so until createCopy fills in the pairs it reports the delegate's values for every
   * penalty.
   */
  protected PenaltySettings newInstance() {
    return new DelegatingPenaltySettings(this.delegate);
  }
}
