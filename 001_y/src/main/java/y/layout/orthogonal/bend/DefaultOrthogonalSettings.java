package y.layout.orthogonal.bend;

/**
 * Settings of the bend phase: a bend costs 2 unless set otherwise.
 */
public class DefaultOrthogonalSettings implements OrthogonalSettings {
  /**
   * No setter here, so every instance reports 2.
   */
  private int bendCost = 2;

  public int getBendCost() {
    return bendCost;
  }
}
