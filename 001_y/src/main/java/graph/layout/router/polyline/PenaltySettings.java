/*
 * Holds the twenty-one weights of the path search's costs, each a plain double with a default
 * value and its own getter and setter pair. Because every field is a primitive, two instances
 * share no state, so changing one never affects another. createCopy builds a new instance carrying
 * every current value, while copyValues overwrites an existing instance in place; both assign the
 * same fields one at a time. The setters store whatever they are given, without any range check.
 */
package graph.layout.router.polyline;

/**
 * The weights of the path search's costs.
 */
public class PenaltySettings {
  /**
   * Bend and edge length weights both start at 1, the lowest default, so most other rules start at
   * several times their weight.
   */
  private double bendPenalty = 1;
  private double edgeLengthPenalty = 1;
  /**
   * Node crossing starts at 10, ten times the bend weight, and is one of the two largest defaults
   * together with the port violation weight.
   */
  private double nodeCrossingPenalty = 10;
  private double nodeLabelCrossingPenalty = 5;
  private double edgeLabelCrossingPenalty = 5;
  private double minimalNodeToEdgeDistancePenalty = 3;
  /**
   * Cell reentrance, invalid edge grouping, group node crossing and both label crossings share the
   * middle default of 5, half of a node crossing.
   */
  private double partitionGridCellReentrancePenalty = 5;
  private double singleSideSelfLoopPenalty = 1;
  private double invalidEdgeGroupingPenalty = 5;
  private double monotonyViolationPenalty = 1;
  private double minimalFirstLastSegmentLengthPenalty = 1;
  /**
   * Node corner distance starts at 3 like the node to edge distance, while the group node to edge
   * distance starts lower at 1.
   */
  private double minimalNodeCornerDistancePenalty = 3;
  private double sketchViolationPenalty = 1;
  private double selfCrossingPenalty = 1;
  private double minimalEdgeToEdgeDistancePenalty = 1;
  private double adjacentEdgeCrossingPenalty = 1;
  private double edgeCrossingPenalty = 1;
  private double minimalGroupNodeToEdgeDistancePenalty = 1;
  private double groupNodeCrossingPenalty = 5;
  private double bendsInNodeToEdgeDistancePenalty = 1;
  /**
   * Last of the twenty-one fields; any field added after it must also be added to createCopy and
   * copyValues, or copies will keep its default instead of the caller's value.
   */
  private double portViolationPenalty = 10;

  public double getBendPenalty() {
    return bendPenalty;
  }

  /**
   * Like every setter in this class, stores the value as given: zero, negative, NaN or infinite
   * weights are accepted and reach every reader unchanged.
   */
  public void setBendPenalty(double bendPenalty) {
    this.bendPenalty = bendPenalty;
  }

  public double getEdgeLengthPenalty() {
    return edgeLengthPenalty;
  }

  public void setEdgeLengthPenalty(double edgeLengthPenalty) {
    this.edgeLengthPenalty = edgeLengthPenalty;
  }

  public double getNodeCrossingPenalty() {
    return nodeCrossingPenalty;
  }

  public void setNodeCrossingPenalty(double nodeCrossingPenalty) {
    this.nodeCrossingPenalty = nodeCrossingPenalty;
  }

  public double getNodeLabelCrossingPenalty() {
    return nodeLabelCrossingPenalty;
  }

  public void setNodeLabelCrossingPenalty(double nodeLabelCrossingPenalty) {
    this.nodeLabelCrossingPenalty = nodeLabelCrossingPenalty;
  }

  public double getPartitionGridCellReentrancePenalty() {
    return partitionGridCellReentrancePenalty;
  }

  public void setPartitionGridCellReentrancePenalty(double penalty) {
    this.partitionGridCellReentrancePenalty = penalty;
  }

  public double getEdgeLabelCrossingPenalty() {
    return edgeLabelCrossingPenalty;
  }

  public void setEdgeLabelCrossingPenalty(double edgeLabelCrossingPenalty) {
    this.edgeLabelCrossingPenalty = edgeLabelCrossingPenalty;
  }

  public double getMinimalNodeToEdgeDistancePenalty() {
    return minimalNodeToEdgeDistancePenalty;
  }

  public void setMinimalNodeToEdgeDistancePenalty(double minimalNodeToEdgeDistancePenalty) {
    this.minimalNodeToEdgeDistancePenalty = minimalNodeToEdgeDistancePenalty;
  }

  /**
   * Makes a new object from the defaults and then overwrites all twenty-one fields with this
   * object's values, so later setter calls on either object leave the other untouched.
   */
  public PenaltySettings createCopy() {
    PenaltySettings copy = new PenaltySettings();
    // The assignments follow the order in which the fields are declared, which makes it easy to
    // check this list against the fields and against copyValues.
    copy.bendPenalty = bendPenalty;
    copy.edgeLengthPenalty = edgeLengthPenalty;
    copy.nodeCrossingPenalty = nodeCrossingPenalty;
    copy.nodeLabelCrossingPenalty = nodeLabelCrossingPenalty;
    copy.edgeLabelCrossingPenalty = edgeLabelCrossingPenalty;
    copy.minimalNodeToEdgeDistancePenalty = minimalNodeToEdgeDistancePenalty;
    copy.partitionGridCellReentrancePenalty = partitionGridCellReentrancePenalty;
    copy.singleSideSelfLoopPenalty = singleSideSelfLoopPenalty;
    copy.invalidEdgeGroupingPenalty = invalidEdgeGroupingPenalty;
    copy.monotonyViolationPenalty = monotonyViolationPenalty;
    copy.minimalFirstLastSegmentLengthPenalty = minimalFirstLastSegmentLengthPenalty;
    copy.minimalNodeCornerDistancePenalty = minimalNodeCornerDistancePenalty;
    copy.sketchViolationPenalty = sketchViolationPenalty;
    copy.selfCrossingPenalty = selfCrossingPenalty;
    copy.minimalEdgeToEdgeDistancePenalty = minimalEdgeToEdgeDistancePenalty;
    copy.adjacentEdgeCrossingPenalty = adjacentEdgeCrossingPenalty;
    copy.edgeCrossingPenalty = edgeCrossingPenalty;
    copy.minimalGroupNodeToEdgeDistancePenalty = minimalGroupNodeToEdgeDistancePenalty;
    copy.groupNodeCrossingPenalty = groupNodeCrossingPenalty;
    copy.bendsInNodeToEdgeDistancePenalty = bendsInNodeToEdgeDistancePenalty;
    copy.portViolationPenalty = portViolationPenalty;
    return copy;
  }

  /**
   * Port violation starts at 10, as high as node crossing.
   */
  public double getPortViolationPenalty() {
    return portViolationPenalty;
  }

  public void setPortViolationPenalty(double portViolationPenalty) {
    this.portViolationPenalty = portViolationPenalty;
  }

  public double getBendsInNodeToEdgeDistancePenalty() {
    return bendsInNodeToEdgeDistancePenalty;
  }

  public void setBendsInNodeToEdgeDistancePenalty(double bendsInNodeToEdgeDistancePenalty) {
    this.bendsInNodeToEdgeDistancePenalty = bendsInNodeToEdgeDistancePenalty;
  }

  public double getGroupNodeCrossingPenalty() {
    return groupNodeCrossingPenalty;
  }

  public void setGroupNodeCrossingPenalty(double groupNodeCrossingPenalty) {
    this.groupNodeCrossingPenalty = groupNodeCrossingPenalty;
  }

  public double getMinimalGroupNodeToEdgeDistancePenalty() {
    return minimalGroupNodeToEdgeDistancePenalty;
  }

  public void setMinimalGroupNodeToEdgeDistancePenalty(double minimalGroupNodeToEdgeDistancePenalty) {
    this.minimalGroupNodeToEdgeDistancePenalty = minimalGroupNodeToEdgeDistancePenalty;
  }

  public double getEdgeCrossingPenalty() {
    return edgeCrossingPenalty;
  }

  public void setEdgeCrossingPenalty(double edgeCrossingPenalty) {
    this.edgeCrossingPenalty = edgeCrossingPenalty;
  }

  public double getAdjacentEdgeCrossingPenalty() {
    return adjacentEdgeCrossingPenalty;
  }

  public void setAdjacentEdgeCrossingPenalty(double adjacentEdgeCrossingPenalty) {
    this.adjacentEdgeCrossingPenalty = adjacentEdgeCrossingPenalty;
  }

  public double getMinimalEdgeToEdgeDistancePenalty() {
    return minimalEdgeToEdgeDistancePenalty;
  }

  public void setMinimalEdgeToEdgeDistancePenalty(double minimalEdgeToEdgeDistancePenalty) {
    this.minimalEdgeToEdgeDistancePenalty = minimalEdgeToEdgeDistancePenalty;
  }

  public double getSelfCrossingPenalty() {
    return selfCrossingPenalty;
  }

  public void setSelfCrossingPenalty(double selfCrossingPenalty) {
    this.selfCrossingPenalty = selfCrossingPenalty;
  }

  public double getSketchViolationPenalty() {
    return sketchViolationPenalty;
  }

  public void setSketchViolationPenalty(double sketchViolationPenalty) {
    this.sketchViolationPenalty = sketchViolationPenalty;
  }

  public double getMinimalNodeCornerDistancePenalty() {
    return minimalNodeCornerDistancePenalty;
  }

  public void setMinimalNodeCornerDistancePenalty(double minimalNodeCornerDistancePenalty) {
    this.minimalNodeCornerDistancePenalty = minimalNodeCornerDistancePenalty;
  }

  public double getMinimalFirstLastSegmentLengthPenalty() {
    return minimalFirstLastSegmentLengthPenalty;
  }

  public void setMinimalFirstLastSegmentLengthPenalty(double minimalFirstLastSegmentLengthPenalty) {
    this.minimalFirstLastSegmentLengthPenalty = minimalFirstLastSegmentLengthPenalty;
  }

  public double getMonotonyViolationPenalty() {
    return monotonyViolationPenalty;
  }

  public void setMonotonyViolationPenalty(double monotonyViolationPenalty) {
    this.monotonyViolationPenalty = monotonyViolationPenalty;
  }

  public double getInvalidEdgeGroupingPenalty() {
    return invalidEdgeGroupingPenalty;
  }

  public void setInvalidEdgeGroupingPenalty(double invalidEdgeGroupingPenalty) {
    this.invalidEdgeGroupingPenalty = invalidEdgeGroupingPenalty;
  }

  public double getSingleSideSelfLoopPenalty() {
    return singleSideSelfLoopPenalty;
  }

  public void setSingleSideSelfLoopPenalty(double singleSideSelfLoopPenalty) {
    this.singleSideSelfLoopPenalty = singleSideSelfLoopPenalty;
  }

  /** Copies the values of one settings object into another. */
  static void copyValues(PenaltySettings from, PenaltySettings to) {
    // If either argument is null, this first assignment throws a NullPointerException before any
    // field of the target has changed, so a null never leaves the target partly updated.
    to.bendPenalty = from.bendPenalty;
    to.edgeLengthPenalty = from.edgeLengthPenalty;
    to.nodeCrossingPenalty = from.nodeCrossingPenalty;
    to.nodeLabelCrossingPenalty = from.nodeLabelCrossingPenalty;
    to.edgeLabelCrossingPenalty = from.edgeLabelCrossingPenalty;
    to.minimalNodeToEdgeDistancePenalty = from.minimalNodeToEdgeDistancePenalty;
    to.partitionGridCellReentrancePenalty = from.partitionGridCellReentrancePenalty;
    to.singleSideSelfLoopPenalty = from.singleSideSelfLoopPenalty;
    to.invalidEdgeGroupingPenalty = from.invalidEdgeGroupingPenalty;
    to.monotonyViolationPenalty = from.monotonyViolationPenalty;
    to.minimalFirstLastSegmentLengthPenalty = from.minimalFirstLastSegmentLengthPenalty;
    to.minimalNodeCornerDistancePenalty = from.minimalNodeCornerDistancePenalty;
    to.sketchViolationPenalty = from.sketchViolationPenalty;
    to.selfCrossingPenalty = from.selfCrossingPenalty;
    to.minimalEdgeToEdgeDistancePenalty = from.minimalEdgeToEdgeDistancePenalty;
    to.adjacentEdgeCrossingPenalty = from.adjacentEdgeCrossingPenalty;
    to.edgeCrossingPenalty = from.edgeCrossingPenalty;
    to.minimalGroupNodeToEdgeDistancePenalty = from.minimalGroupNodeToEdgeDistancePenalty;
    to.groupNodeCrossingPenalty = from.groupNodeCrossingPenalty;
    to.bendsInNodeToEdgeDistancePenalty = from.bendsInNodeToEdgeDistancePenalty;
    // This assignment list must stay in step with the field list and with createCopy; a field left
    // out here would keep the target's old value without any error.
    to.portViolationPenalty = from.portViolationPenalty;
  }
}
