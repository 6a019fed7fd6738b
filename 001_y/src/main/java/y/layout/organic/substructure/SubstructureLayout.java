package y.layout.organic.substructure;

import java.util.HashSet;

import y.base.Edge;
import y.base.Node;
import y.base.NodeList;
import y.geom.YPoint;
import y.geom.YVector;
import y.layout.LayoutGraph;
import y.layout.organic.SmartOrganicLayouter;
import y.util.GraphHider;

/**
 * The SubstructureLayout handles the layout of cycle substructures.
 */
class SubstructureLayout extends Substructure2
{
  private Node targetNode;
  private Node sourceNode;
  private final double spacing;
  private YVector referenceVector;

  SubstructureLayout(NodeList nodes, LayoutGraph graph, SmartOrganicLayouter layouter)
  {
    super(nodes, graph);

    // The radius is the larger of the base length and the node length, so it never falls below the
    // base length. For example, base 40 and node length 60 give a radius of 60.
    this.spacing = Math.max(SubstructureUtils.getBaseLength(layouter),
                            SubstructureUtils.
                                getNodeLength(layouter, graph, nodes, true));
    starStyle = layouter.getCycleSubstructureStyle() == 9;
  }

  SubgraphLayouter createLayout()
  {
    CircleSubstructure layout = new CycleLayoutHook();
    layout.setRadius(spacing);
    layout.setNodeComparator(null);
    return layout;
  }

  protected HashSet collectInternalNodes()
  {
    final HashSet nodeSet = super.collectInternalNodes();
    // Without moved edges, sourceNode and targetNode stay null. This is harmless only because
    // referenceVector is then never set and onPlaced returns early.
    if (movedEdges != null) {
      //
      // the internal end of the first moved edge becomes the source node,
      // the other end the target node.
      //
      final Edge edge = movedEdges.firstEdge();
      if (nodeSet.contains(edge.source())) {
        this.sourceNode = edge.source();
        this.targetNode = edge.target();
      } else {
        this.sourceNode = edge.target();
        this.targetNode = edge.source();
      }
    }
    return nodeSet;
  }

  protected void onPlaced(GraphHider hider, YPoint center)
  {
    // referenceVector is set only by CycleLayoutHook when moved edges exist, so a cycle without
    // external edges is never rotated.
    if (referenceVector == null) {
      return;
    }
    //
    // Determine the angle between the reference vector and the vector
    // from the target node to the source node shifted back by the reference vector.
    // This angle corresponds to the rotation that must be applied to the graph.
    //
    final YPoint sourceCenter = graph.getCenter(sourceNode);
    // The source node's placed center minus the recorded reference vector.
    final YPoint targetCenter = new YPoint(
        sourceCenter.getX() - referenceVector.getX(),
        sourceCenter.getY() - referenceVector.getY());
    final YVector srcAndTrgtVector =
        SubstructureUtils
        .vectorBetween(graph.getCenter(targetNode), targetCenter);
    final double angle = YVector.angle(referenceVector, srcAndTrgtVector);
    //
    // Perform the rotation by starting the RotatingSubstructure.
    //
    RotatingSubstructure context = new RotatingSubstructure();
    context.setAngle(angle);
    context.setCenter(center);
    context.layoutSubcomponent(this);
  }

  /**
   * The CycleLayoutHook records the reference vector of the source node
   * once the copy is finished.
   */
  private class CycleLayoutHook extends CircleSubstructure
  {
    protected void finishCopy(Substructure2 context, LayoutGraph oldGraph,
                              LayoutGraph newGraph) {
      super.finishCopy(context, oldGraph, newGraph);
      if (movedEdges != null) {
        // Records the source node's position in oldGraph. onPlaced subtracts this vector from the
        // source node's placed center.
        referenceVector = SubstructureUtils
            .toVector(oldGraph.getCenter(sourceNode));
      }
    }
  }
}
