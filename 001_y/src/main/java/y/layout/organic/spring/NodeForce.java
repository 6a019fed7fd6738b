package y.layout.organic.spring;

/**
 * The force a node model computes for one node.
 */
public class NodeForce extends ForceVector {

  /**
   * How one-sided the force is: its strength over the summed strengths of its parts, from 0 (the
   * parts cancel out) to 1 (all pull one way).
   */
  public double getOneSidedness() {
    // Pieces (3,0) and (-1,0) give a net of 2 over parts 4, which is 0.5.
    return parts == 0 ? 0 : Math.sqrt(x * x + y * y) / parts;
  }
}
