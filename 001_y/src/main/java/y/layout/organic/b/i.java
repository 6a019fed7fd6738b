package y.layout.organic.b;

/**
 * The limits of a spring embedding: at most so many rounds, and it stops early once the
 * temperature falls below its final share of the preferred edge length, or no node moves more than
 * the rest share of it.
 */
public class i {
  private long maxRounds = 1000;
  private double finalTemperature = 0.01;
  private double restDistance = 0.01;

  public void c(long maxRounds) {
    this.maxRounds = maxRounds;
  }

  public long l() {
    return maxRounds;
  }

  public void g(double finalTemperature) {
    this.finalTemperature = finalTemperature;
  }

  double g() {
    return finalTemperature;
  }

  public void f(double restDistance) {
    this.restDistance = restDistance;
  }

  double f() {
    return restDistance;
  }
}
