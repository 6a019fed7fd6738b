package y.layout.planar;

/**
 * Computes a planar embedding into a planar information.
 */
public interface Embedder {
  void setPlanarInformation(PlanarInformation planarInfo);
  /**
   * Works on the planar information given by setPlanarInformation.
   */
  void embed();
  void dispose();
}
