package y.layout.organic.b;

/**
 * A force on one node, summed from its parts.
 */
public class g {
  double x;
  double y;
  double parts;

  void b(double dx, double dy) {
    x += dx;
    y += dy;
    parts += Math.hypot(dx, dy);
  }
}
