package y.layout.hierarchic;

import y.base.Edge;
import layout.hierarchic.incremental.EdgeData;
import layout.hierarchic.incremental.HierarchicLayouter;
import layout.hierarchic.incremental.LayoutDataProvider;

/**
 * The hierarchic layouter under its public name, with the keys by which the stages read the
 * client's data.
 */
public class IncrementalHierarchicLayouter extends HierarchicLayouter {
  /** Node to its swim lane descriptor. */
  public static final Object SWIMLANE_DESCRIPTOR_DPKEY = HierarchicLayouter.SWIMLANE_DESCRIPTOR_DPKEY;
  /** Group node to bounds that stand for its contents. */
  public static final Object ALTERNATIVE_GROUP_BOUNDS_DPKEY = "y.layout.hierarchic.IncrementalHierarchicLayouter.ALTERNATIVE_GROUP_BOUNDS_DPKEY";
  /** Edge to a path that stands for it. */
  public static final Object ALTERNATIVE_EDGE_PATH_DPKEY = "y.layout.hierarchic.IncrementalHierarchicLayouter.ALTERNATIVE_EDGE_PATH_DPKEY";
  /** Edge to its directedness: 1 along, -1 against, 0 undirected. */
  public static final Object EDGE_DIRECTEDNESS_DPKEY = "y.layout.hierarchic.IncrementalHierarchicLayouter.EDGE_DIRECTEDNESS_DPKEY";

  /**
   * The edge of the input graph that the given edge stands for: a piece of a split edge gives the
   * edge it was split from, any other edge itself.
   */
  /** The minimal layer distance under the name the partial layouter's spacing applier uses. */
  public void setMinimumLayerDistance(double d) {
    // This only forwards to the base setter, so both names set one and the same distance.
    setMinimalLayerDistance(d);
  }

  /** The minimal node distance under the name the partial layouter's spacing applier uses. */
  public void setNodeToNodeDistance(double d) {
    setMinimalNodeDistance(d);
  }

  /**
   * With no edge data, or data naming no associated edge, the edge itself comes back, so a
   * non-null edge never yields null. The provider must not be null, since it is dereferenced
   * directly.
   */
  public static Edge getOriginalEdge(Edge edge, LayoutDataProvider ldp) {
    EdgeData data = ldp.getEdgeData(edge);
    Edge associated = data == null ? null : data.getAssociatedEdge();
    return associated == null ? edge : associated;
  }
}
