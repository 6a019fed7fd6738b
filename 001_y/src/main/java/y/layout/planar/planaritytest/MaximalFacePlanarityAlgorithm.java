package y.layout.planar.planaritytest;

import y.layout.planar.GT;
import y.layout.planar.PlanarInformation;
import y.layout.planar.PlanarityTestWrapper;
import y.layout.planar.SimpleEdgeRouter;

/**
 * Embeds the planar graph of a planar information again, putting each fragment into the largest
 * face it fits, so that large faces arise; edges that find no place are routed.
 */
public class MaximalFacePlanarityAlgorithm {
  public void embed(PlanarInformation planarInfo) {
    planarInfo.doEdgeRecovery();
    GT gt = new GT();
    gt.setPreferLargeFaces(true);
    PlanarityTestWrapper wrapper = new PlanarityTestWrapper(gt);
    wrapper.createPlanarization(planarInfo);
    // With Long.MAX_VALUE as the limit, the time never runs out. Edges left out by the
    // planarization are routed into the embedding.
    new SimpleEdgeRouter(planarInfo, Long.MAX_VALUE).insertEdges(wrapper.getHiddenEdges());
  }
}
