package y.layout.orthogonal;

/**
 * The keys of the directed orthogonal layout.
 */
public class DirectedOrthogonalLayouter {
  /** Edge to its {@link EdgeLayoutDescriptor} (an edge map, which stages may write to). */
  public static final Object EDGE_LAYOUT_DESCRIPTOR_DPKEY = "y.layout.orthogonal.DirectedOrthogonalLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY";
}
