package y.layout.organic.spring;

/**
 * The information center of a spring embedding: how hot it starts (times the preferred edge
 * length), how fast it cools (the temperature falls with (1 - progress) to this power) and how far
 * the run has come.
 */
public class DefaultInformationCenter extends InformationCenter {
  double temperatureFactor = 1;
  double coolingExponent = 1;
  /**
   * SpringEmbedder writes this each round, from 0 up to just below 1.
   */
  double progress;

  public void setTemperatureFactor(double temperatureFactor) {
    this.temperatureFactor = temperatureFactor;
  }

  public void setCoolingExponent(double coolingExponent) {
    this.coolingExponent = coolingExponent;
  }

  public double getProgress() {
    return progress;
  }

  double temperature(double preferredEdgeLength) {
    // Factor 1, length 40, exponent 2 and progress 0.5 give 40 * 0.25 = 10.
    return temperatureFactor * preferredEdgeLength * Math.pow(1 - progress, coolingExponent);
  }
}
