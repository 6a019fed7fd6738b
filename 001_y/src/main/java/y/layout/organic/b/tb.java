package y.layout.organic.b;

/**
 * The repulsion of two nodes: s * s / d at gap d, so two nodes at gap s push as hard as a spring
 * stretched by s pulls.
 */
public class tb {
  private double distance = 1;

  public void s(double distance) {
    this.distance = distance;
  }

  double b(double gap) {
    return distance * distance / gap;
  }
}
