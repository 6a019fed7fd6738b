package y.layout.organic.spring;

/**
 * A force on one node, summed from its parts.
 */
public class ForceVector {
  double x;
  double y;
  double parts;

  void add(double dx, double dy) {
    x += dx;
    y += dy;
    // parts adds up the lengths of the pieces, not the length of the net force.
    parts += Math.hypot(dx, dy);
  }
}
