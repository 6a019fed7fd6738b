package y.layout.organic.substructure;

import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeList;
import y.geom.YPoint;
import y.geom.YVector;
import y.layout.LayoutGraph;
import y.layout.organic.SmartOrganicLayouter;
import y.util.GraphHider;

/**
 * Nodes joined to the same two reference nodes, replaced by one proxy between them: they stand in
 * a row one base length apart, turned across the line between the reference nodes.
 */
class ReplacedSubstructure extends LayoutSubstructure
{
  private final EdgeMap edgeLengths;

  ReplacedSubstructure(Node sourceRefNode, Node targetRefNode, NodeList nodes, LayoutGraph graph,
                       SmartOrganicLayouter layouter, EdgeMap edgeLengths)
  {
    super(sourceRefNode, targetRefNode, nodes, graph, layouter);
    this.edgeLengths = edgeLengths;
  }

  SubgraphLayouter createLayout()
  {
    final StraightLineLayouter layout = new StraightLineLayouter();
    // Nodes stand one base length apart, in the order of this substructure's comparator.
    layout.setDistance(SubstructureUtils.getBaseLength(layouter));
    layout.setNodeComparator(SubgraphLayouter.createComparator(this));
    return layout;
  }

  /**
   * The edges to the reference nodes, now at the proxy, want the proxy's radius plus one base
   * length.
   */
  public void place(GraphHider hider)
  {
    super.place(hider);
    // With no edge map, no lengths are written.
    if (edgeLengths != null) {
      // Example: a 30 by 40 proxy has diagonal 50 and radius 25. With base length 10, its edges
      // want 35.
      final double length = SubstructureUtils.getNodeRadius(graph, proxyNode) + SubstructureUtils.getBaseLength(layouter);
      for (EdgeCursor ec = proxyNode.edges(); ec.ok(); ec.next()) {
        edgeLengths.setDouble(ec.edge(), length);
      }
    }
  }

  protected void onPlaced(GraphHider hider, YPoint center)
  {
    // across is the unit normal to the line joining the two reference nodes.
    final YVector across = YVector.orthoNormal(SubstructureUtils.vectorBetween(
        graph.getCenter(sourceRefNode), graph.getCenter(targetRefNode)));
    final RotatingSubstructure plc = new RotatingSubstructure();
    // The rotation is the angle from the x axis to that normal.
    plc.setAngle(YVector.angle(new YVector(1, 0), across));
    plc.setCenter(center);
    plc.layoutSubcomponent(this);
  }
}
