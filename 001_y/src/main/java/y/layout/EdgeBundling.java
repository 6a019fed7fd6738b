package y.layout;

/**
 * The settings of edge bundling: how strongly edges are pulled together (0 to 1), how fine the
 * bundles are computed (0 to 1), and the descriptor of edges that have none of their own.
 */
public class EdgeBundling {
  /** Edge to its {@link EdgeBundleDescriptor}. */
  public static final Object EDGE_BUNDLE_DESCRIPTOR_DPKEY = "y.layout.EdgeBundling.EDGE_BUNDLE_DESCRIPTOR_DPKEY";

  /**
   * No range check is made here; the class comment gives 0 to 1 for both values.
   */
  private double bundlingStrength = 0.95;
  private double bundlingQuality = 0.5;
  /**
   * Final and handed out by reference: callers change the default in place, since it can't be
   * replaced.
   */
  private final EdgeBundleDescriptor defaultBundleDescriptor = new EdgeBundleDescriptor();

  public double getBundlingStrength() { return bundlingStrength; }
  public void setBundlingStrength(double strength) { this.bundlingStrength = strength; }
  public double getBundlingQuality() { return bundlingQuality; }
  public void setBundlingQuality(double quality) { this.bundlingQuality = quality; }

  public EdgeBundleDescriptor getDefaultBundleDescriptor() {
    return defaultBundleDescriptor;
  }
}
