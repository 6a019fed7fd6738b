package y.layout.organic.spring;

/**
 * What the force stages and models may read of a running spring embedding.
 */
public abstract class InformationCenter {

  /** The share of the round budget used so far, from 0 to 1. */
  public abstract double getProgress();
}
