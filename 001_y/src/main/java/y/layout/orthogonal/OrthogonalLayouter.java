package y.layout.orthogonal;

public class OrthogonalLayouter {
  public static final Object EDGE_CROSSING_COST_DPKEY = "y.layout.orthogonal.OrthogonalLayouter.EDGE_CROSSING_COST_DPKEY";
  public static final Object EDGE_BEND_COST_DPKEY = "y.layout.orthogonal.OrthogonalLayouter.EDGE_BEND_COST_DPKEY";
}
