package y.layout.organic.b;

import y.base.EdgeCursor;

/**
 * The spring model of a node: each edge pulls or pushes its end toward the preferred edge length
 * plus the two node radii; with a ring radius set, a node in the band inside the ring or anywhere
 * beyond it is drawn to the ring, the harder the narrower the band. Nodes deeper inside are free.
 */
public class yb {
  private double ringRadius;
  private double band = 1;

  public void t(double ringRadius) {
    this.ringRadius = ringRadius;
  }

  public void u(double band) {
    this.band = band;
  }

  public g b(h e, kc ic, ab forces) {
    sb._b own = e.data();
    double length = e.staticData().preferredEdgeLength();
    for (EdgeCursor ec = e.n().edges(); ec.ok(); ec.next()) {
      sb._b other = e.staticData().c(ec.edge().opposite(e.n()));
      double dx = other.x - own.x;
      double dy = other.y - own.y;
      double d = Math.hypot(dx, dy);
      if (other != own && d > 0) {
        double stretch = d - length - (own.size + other.size) / 2;
        forces.b(0.5 * stretch * dx / d, 0.5 * stretch * dy / d);
      }
    }
    double distance = Math.hypot(own.x, own.y);
    if (ringRadius > 0 && distance > ringRadius - band && distance > 0) {
      double pull = (distance - ringRadius) * length / Math.max(band, 1e-6);
      forces.b(-pull * own.x / distance, -pull * own.y / distance);
    }
    return forces;
  }
}
