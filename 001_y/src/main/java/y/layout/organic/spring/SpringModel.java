package y.layout.organic.spring;

import y.base.EdgeCursor;

/**
 * The spring model of a node: each edge pulls or pushes its end toward the preferred edge length
 * plus the two node radii; with a ring radius set, a node in the band inside the ring or anywhere
 * beyond it is drawn to the ring, the harder the narrower the band. Nodes deeper inside are free.
 */
public class SpringModel {
  private double ringRadius;
  private double band = 1;

  public void setRingRadius(double ringRadius) {
    this.ringRadius = ringRadius;
  }

  public void setBand(double band) {
    this.band = band;
  }

  public ForceVector computeForce(ModelNode e, InformationCenter ic, NodeForce forces) {
    EmbeddingData.NodeData own = e.data();
    double length = e.staticData().preferredEdgeLength();
    for (EdgeCursor ec = e.getNode().edges(); ec.ok(); ec.next()) {
      EmbeddingData.NodeData other = e.staticData().getNodeData(ec.edge().opposite(e.getNode()));
      double dx = other.x - own.x;
      double dy = other.y - own.y;
      double d = Math.hypot(dx, dy);
      if (other != own && d > 0) {
        // Zero at L plus both radii; sizes are diameters, hence the halves.
        double stretch = d - length - (own.size + other.size) / 2;
        // A stretch of 10 pulls by 5 toward the neighbour; a negative stretch pushes away.
        forces.add(0.5 * stretch * dx / d, 0.5 * stretch * dy / d);
      }
    }
    double distance = Math.hypot(own.x, own.y);
    if (ringRadius > 0 && distance > ringRadius - band && distance > 0) {
      // A positive pull outside the ring draws the node in, a negative one in the band pushes it
      // out; the clamp keeps a zero band from dividing.
      double pull = (distance - ringRadius) * length / Math.max(band, 1e-6);
      forces.add(-pull * own.x / distance, -pull * own.y / distance);
    }
    return forces;
  }
}
