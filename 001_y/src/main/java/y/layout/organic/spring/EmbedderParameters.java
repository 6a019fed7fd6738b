package y.layout.organic.spring;

/**
 * The limits of a spring embedding: at most so many rounds, and it stops early once the
 * temperature falls below its final share of the preferred edge length, or no node moves more than
 * the rest share of it.
 */
public class EmbedderParameters {
  /**
   * A value below 1 still allows one round.
   */
  private long maxRounds = 1000;
  /**
   * Both limits are shares of the preferred length: with length 40, the run stops below
   * temperature 0.4 or when no move reaches 0.4.
   */
  private double finalTemperature = 0.01;
  private double restDistance = 0.01;

  public void setMaxRounds(long maxRounds) {
    this.maxRounds = maxRounds;
  }

  public long getMaxRounds() {
    return maxRounds;
  }

  public void setFinalTemperature(double finalTemperature) {
    this.finalTemperature = finalTemperature;
  }

  double getFinalTemperature() {
    return finalTemperature;
  }

  public void setRestDistance(double restDistance) {
    this.restDistance = restDistance;
  }

  double getRestDistance() {
    return restDistance;
  }
}
