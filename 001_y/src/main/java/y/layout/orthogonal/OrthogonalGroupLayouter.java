package y.layout.orthogonal;

import y.layout.orthogonal.pipeline.OrthogonalCoreLayouter;

/**
 * Orthogonal layout of a grouped graph, run by the orthogonal core layouter: the nodes nest as
 * the grouping gives them, the orthogonal embedder leads each edge between groups through the
 * group nodes on its way (a chain of segments), embeds and routes the rest, and the main stage
 * gives the embedding its shape and coordinates; each edge then takes the joined path of its
 * segments. Edge layout descriptors are read under {@link #EDGE_LAYOUT_DESCRIPTOR_DPKEY}.
 */
public class OrthogonalGroupLayouter extends OrthogonalCoreLayouter {
  public static final Object EDGE_LAYOUT_DESCRIPTOR_DPKEY = "y.layout.orthogonal.OrthogonalGroupLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY";
}
