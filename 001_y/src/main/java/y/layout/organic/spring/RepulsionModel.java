package y.layout.organic.spring;

/**
 * The repulsion of two nodes: s * s / d at gap d, so two nodes at gap s push as hard as a spring
 * stretched by s pulls.
 */
public class RepulsionModel {
  private double distance = 1;

  public void setDistance(double distance) {
    this.distance = distance;
  }

  double getRepulsion(double gap) {
    // At distance 10 and gap 20 this gives 100 / 20 = 5.
    return distance * distance / gap;
  }
}
