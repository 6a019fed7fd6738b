/*
 * Holds three flags for one edge: it is bundled by default, while Bezier fitting and direction
 * consideration are off. The copy constructor copies all three, and only the bundled flag has a
 * setter.
 */
package y.layout;

/**
 * How one edge takes part in edge bundling.
 */
public class EdgeBundleDescriptor {
  private boolean bundled = true;
  private boolean bezierFittingEnabled;
  private boolean directionConsiderationEnabled;

  public EdgeBundleDescriptor() {
  }

  public EdgeBundleDescriptor(EdgeBundleDescriptor other) {
    this.bundled = other.bundled;
    this.bezierFittingEnabled = other.bezierFittingEnabled;
    this.directionConsiderationEnabled = other.directionConsiderationEnabled;
  }

  public boolean isBundled() { return bundled; }
  public void setBundled(boolean bundled) { this.bundled = bundled; }
  public boolean isBezierFittingEnabled() { return bezierFittingEnabled; }
  public boolean isDirectionConsiderationEnabled() { return directionConsiderationEnabled; }
}
