package graph.layout.router.polyline;

/**
 * The weights of the path search's costs.
 */
public class PenaltySettings {
  private double bendPenalty = 1;
  private double edgeLengthPenalty = 1;
  private double nodeCrossingPenalty = 10;
  private double nodeLabelCrossingPenalty = 5;
  private double edgeLabelCrossingPenalty = 5;
  private double minimalNodeToEdgeDistancePenalty = 3;
  private double partitionGridCellReentrancePenalty = 5;

  public double getBendPenalty() {
    return bendPenalty;
  }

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

  public PenaltySettings createCopy() {
    PenaltySettings copy = new PenaltySettings();
    copy.bendPenalty = bendPenalty;
    copy.edgeLengthPenalty = edgeLengthPenalty;
    copy.nodeCrossingPenalty = nodeCrossingPenalty;
    copy.nodeLabelCrossingPenalty = nodeLabelCrossingPenalty;
    copy.edgeLabelCrossingPenalty = edgeLabelCrossingPenalty;
    copy.minimalNodeToEdgeDistancePenalty = minimalNodeToEdgeDistancePenalty;
    copy.partitionGridCellReentrancePenalty = partitionGridCellReentrancePenalty;
    return copy;
  }
}
