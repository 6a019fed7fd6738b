/*
 * Builds the layout shape for a leaf subtree: it wraps the leaf's precomputed shape in bounds,
 * routes the connector according to the target port side of the incoming edge, adds a final bend
 * chosen by the orientation, and returns the resulting shape. It has no child connectors to set
 * and needs no processor.
 */
package y.layout.tree;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.Node;
import y.layout.LayoutGraph;
import y.layout.PortConstraint;

/**
 * NodePlacer implementation for leaf nodes.
 */
public class LeafPlacer implements NodePlacer
{

  /**
   * Empty method.
   */
  public void determineChildConnectors(Node root, DataMap orientation)
  {
  }

  /**
   * Compute the layout for the subtree with the specified root.
   * @param root the current subtree root
   * @param rootOrientation the desired orientation of the root node.
   * @return shape of the subtree.
   */
  public GenericTreeLayouter.SubtreeShape placeSubtree(DataProvider nodeShapes,
                                   DataProvider subtreeOrientation,
                                   LayoutGraph graph,
                                   Node root, byte rootOrientation)
  {
    // The shape map must already hold a SubtreeShape for root, or this cast fails.
    GenericTreeLayouter.SubtreeShape rs =
        (GenericTreeLayouter.SubtreeShape) nodeShapes.get(root);
    final SubtreeBounds bounds = new SubtreeBounds(AbstractRotatableNodePlacer.Matrix.DEFAULT, rs);
    final PortAnchors ca = new PortAnchors(bounds, bounds);

    bounds.updateConnector();
    Edge in = root.firstInEdge();
    // The tree root has no incoming edge, and an edge may have no target constraint; both fall
    // back to ANY_SIDE, which none of the switches below names, so only the orientation's bend is
    // applied.
    PortConstraint tpc = (in == null) ? PortConstraint.create(PortConstraint.ANY_SIDE) : PortConstraint.getTPC(graph, in);
    if (tpc == null) tpc = PortConstraint.create(PortConstraint.ANY_SIDE);

    // Orientation 0 bends down, 1 left, 2 up and 3 right after any side-specific routing; any
    // other value adds no route or bend.
    switch (rootOrientation) {
      case 0:
        switch (tpc.getSide()) {
          case PortConstraint.SOUTH:
            // A SOUTH port under orientation 0 takes two route steps, south and then east.
            ca.routeSouth(0, true);
            ca.routeEast(0, true);
            break;
          case PortConstraint.EAST:
            ca.routeEast(0, true);
            break;
          case PortConstraint.WEST:
            ca.routeWest(0, true);
            break;
        }
        ca.bendDown(1);
        break;
      case 1:
        switch (tpc.getSide()) {
          case PortConstraint.NORTH:
            ca.routeNorth(0, true);
            break;
          case PortConstraint.SOUTH:
            ca.routeSouth(0, true);
            break;
          case PortConstraint.WEST:
            ca.routeWest(0, true);
            ca.routeNorth(0, true);
            break;
        }
        ca.bendLeft(1);
        break;
      case 2:
        switch (tpc.getSide()) {
          case PortConstraint.NORTH:
            ca.routeNorth(0, true);
            ca.routeWest(1, true);
            break;
          case PortConstraint.EAST:
            ca.routeEast(0, true);
            break;
          case PortConstraint.WEST:
            ca.routeWest(0, true);
            break;
        }
        ca.bendUp(1);
        break;
      case 3:
        switch (tpc.getSide()) {
          case PortConstraint.NORTH:
            ca.routeNorth(0, true);
            break;
          case PortConstraint.SOUTH:
            ca.routeSouth(0, true);
            break;
          case PortConstraint.EAST:
            ca.routeEast(0, true);
            ca.routeNorth(0, true);
            break;
        }
        ca.bendRight(1);
        break;
    }
    // The connector and bounds are recomputed after routing, so the returned shape includes the
    // added route points.
    bounds.updateConnector();
    bounds.updateBounds();
    return bounds.getShape();
  }

  /**
   * Returns <code>null</code>; no processor is needed.
   */
  public Processor createProcessor(GenericTreeLayouter layouter, LayoutGraph graph, Node root)
  {
    return null;
  }
}
