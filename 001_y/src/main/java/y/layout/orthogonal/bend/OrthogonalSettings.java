package y.layout.orthogonal.bend;

/**
 * Settings of the bend phase of the orthogonal layout.
 */
public interface OrthogonalSettings {
  /** What one bend of an edge costs. */
  int getBendCost();
}
