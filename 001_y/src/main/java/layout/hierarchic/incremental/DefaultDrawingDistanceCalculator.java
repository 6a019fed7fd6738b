package layout.hierarchic.incremental;

/**
 * The least distances between the items of a layer: node to edge and edge to edge.
 */
class DefaultDrawingDistanceCalculator {
  /**
   * Both least distances start at 5 layout units.
   */
  private double node2EdgeDistance = 5;
  private double edge2EdgeDistance = 5;

  double getNode2EdgeDistance() {
    return node2EdgeDistance;
  }

  void setNode2EdgeDistance(double distance) {
    this.node2EdgeDistance = distance;
  }

  double getEdge2EdgeDistance() {
    return edge2EdgeDistance;
  }
}
