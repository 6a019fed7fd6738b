package y.layout.organic.substructure;

import java.util.HashSet;

import y.base.Edge;
import y.base.Node;
import y.base.NodeList;
import y.geom.YPoint;
import y.geom.YVector;
import y.layout.LayoutGraph;
import y.util.GraphHider;

/**
 * The PathSubstructure handles layouts of paths. This is done by determining
 * the angle between the moved edges and rotating the placed subgraph.
 */
class PathSubstructure extends Substructure2
{
  private final double distance;
  private YPoint center;

  PathSubstructure(NodeList nodes, LayoutGraph graph, final double spacing,
                   final boolean starStyle)
  {
    super(nodes, graph);
    this.distance = spacing;
    this.starStyle = starStyle;
  }

  SubgraphLayouter createLayout()
  {
    final StraightLineLayouter layout = new StraightLineLayouter();
    layout.setDistance(distance);
    return layout;
  }

  public void dissolve(GraphHider hider)
  {
    // Captured before super.dissolve. onPlaced uses it when both moved edges reach the same
    // external node.
    this.center = graph.getCenter(proxyNode);
    super.dissolve(hider);
  }

  protected void onPlaced(GraphHider hider, YPoint center)
  {
    if (movedEdges == null) {
      //
      // no external edges - no rotation required
      //
      return;
    }
    final HashSet nodeSet = new HashSet(nodes);
    //
    // Determine the external end nodes of the first and the last moved edge.
    // The vector between them is compared to the vector between
    // their opposite nodes.
    //
    final Edge firstEdge = movedEdges.firstEdge();
    final Node e1Target = nodeSet.contains(firstEdge.source()) ?
                          firstEdge.target() : firstEdge.source();
    final Edge lastEdge = movedEdges.lastEdge();
    final Node e2Target = nodeSet.contains(lastEdge.source()) ?
                          lastEdge.target() : lastEdge.source();

    // With a shared external node, the vector between the two external nodes would be zero. The
    // stored center replaces the second point instead.
    final boolean ref = e1Target == e2Target;
    final YVector vectorCorrection = SubstructureUtils
        .vectorBetween(graph.getCenter(e1Target),
                       ref ? this.center : graph.getCenter(e2Target));
    final Node opposite1 = firstEdge.opposite(e1Target);
    final Node opposite2 = lastEdge.opposite(e2Target);

    final YVector actualVector =
        SubstructureUtils.vectorBetween(graph.getCenter(opposite1),
                                    ref ? this.center : graph.getCenter(opposite2));
    //
    // Perform the rotation
    //
    final double angle = YVector.angle(actualVector, vectorCorrection);
    final RotatingSubstructure plc = new RotatingSubstructure();
    plc.setAngle(angle);
    plc.setCenter(center);
    plc.layoutSubcomponent(this);
  }
}
