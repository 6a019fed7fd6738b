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
    // Starts from the node's own shape, which nodeShapes must supply for every leaf.
    GenericTreeLayouter.SubtreeShape rs =
        (GenericTreeLayouter.SubtreeShape) nodeShapes.get(root);
    final d bounds = new d(AbstractRotatableNodePlacer.Matrix.DEFAULT, rs);
    final w._c ca = new w._c(bounds, bounds);

    bounds.p();
    Edge in = root.firstInEdge();
    // The root has no incoming edge, and an edge may carry no target port constraint. Both cases
    // fall back to the same default constraint.
    PortConstraint tpc = (in == null) ? PortConstraint.create((byte)0) : PortConstraint.getTPC(graph, in);
    if (tpc == null) tpc = PortConstraint.create((byte)0);

    // Each of the four orientations maps the incoming side differently. A side not listed in a
    // case keeps the default connector. Orientation values other than 0 to 3 skip connector setup
    // entirely.
    switch (rootOrientation) {
      case 0:
        switch (tpc.getSide()) {
          case PortConstraint.SOUTH:
            ca.f(0, true);
            ca.d(0, true);
            break;
          case PortConstraint.EAST:
            ca.d(0, true);
            break;
          case PortConstraint.WEST:
            ca.b(0, true);
            break;
        }
        ca.h(1);
        break;
      case 1:
        switch (tpc.getSide()) {
          case PortConstraint.NORTH:
            ca.e(0, true);
            break;
          case PortConstraint.SOUTH:
            ca.f(0, true);
            break;
          case PortConstraint.WEST:
            ca.b(0, true);
            ca.e(0, true);
            break;
        }
        ca.b(1);
        break;
      case 2:
        switch (tpc.getSide()) {
          case PortConstraint.NORTH:
            ca.e(0, true);
            ca.b(1, true);
            break;
          case PortConstraint.EAST:
            ca.d(0, true);
            break;
          case PortConstraint.WEST:
            ca.b(0, true);
            break;
        }
        ca.d(1);
        break;
      case 3:
        switch (tpc.getSide()) {
          case PortConstraint.NORTH:
            ca.e(0, true);
            break;
          case PortConstraint.SOUTH:
            ca.f(0, true);
            break;
          case PortConstraint.EAST:
            ca.d(0, true);
            ca.e(0, true);
            break;
        }
        ca.g(1);
        break;
    }
    bounds.p();
    bounds.h();
    return bounds.m();
  }

  /**
   * Returns <code>null</code>; no processor is needed.
   */
  public Processor createProcessor(GenericTreeLayouter layouter, LayoutGraph graph, Node root)
  {
    // Leaves need no graph changes before or after placement.
    return null;
  }
}
