package y.layout.organic.substructure;

import java.util.ArrayList;
import java.util.List;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.layout.grouping.Grouping;
import y.layout.organic.SmartOrganicLayouter;
import y.util.Maps;

/**
 * Finds cycles of movable nodes of degree two, either closed on themselves or hanging at one
 * other node, with at least the cycle substructure size of nodes; each becomes a cycle layout.
 */
class CycleSubstructureFinder extends VertexLayouterBase {

  /**
   * itemCount is the fewest nodes a cycle needs before it becomes a layout.
   */
  CycleSubstructureFinder(final SmartOrganicLayouter layouter, final NodeMap vertexByNode) {
    super(layouter, vertexByNode);
    this.itemCount = layouter.getCycleSubstructureSize();
  }

  List collectVertices(final LayoutGraph g) {
    final Grouping grouping = new Grouping(g);
    final NodeMap visited = Maps.createHashedNodeMap();
    final List result = new ArrayList();
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      final Node start = nc.node();
      // Each node joins at most one cycle, so nodes already taken by an earlier walk are skipped.
      if (visited.getBool(start) || !isCycleNode(start, grouping)) {
        continue;
      }
      // walk both ways along nodes of degree two
      final NodeList cycle = new NodeList(start);
      visited.setBool(start, true);
      final Node[] ends = new Node[2];
      int side = 0;
      // A cycle node has exactly two edges. The first walk appends and the second prepends, so the
      // list stays in path order. If the first walk returns to start, the ring is closed and the
      // second walk is not made.
      for (EdgeCursor ec = start.edges(); ec.ok() && side < 2; ec.next(), side++) {
        Edge e = ec.edge();
        Node v = e.opposite(start);
        // A walk stops at start, at a node already taken, at a node that fails the test, or at one
        // with another parent group. That node is the walk's end.
        while (v != start && !visited.getBool(v) && isCycleNode(v, grouping)
            && grouping.getParent(v) == grouping.getParent(start)) {
          visited.setBool(v, true);
          if (side == 0) {
            cycle.addLast(v);
          } else {
            cycle.addFirst(v);
          }
          // This step leaves v by the edge it was not entered by.
          e = otherEdge(v, e);
          v = e.opposite(v);
        }
        ends[side] = v;
        if (v == start) {
          break;
        }
      }
      // closed on itself, or both ends at the same outside node
      final boolean closed = ends[0] == start || ends[0] == ends[1] && !cycle.contains(ends[0]);
      if (closed && cycle.size() >= itemCount && inSamePartition(start, ends[0])) {
        result.add(new SubstructureLayout(cycle, g, layouter));
      }
    }
    grouping.dispose();
    return result;
  }

  private boolean isCycleNode(final Node v, final Grouping grouping) {
    // The degree test runs first, so the cursor has an edge. A node whose only edge is a self loop
    // also has degree two, and is ruled out.
    return v.degree() == 2 && !v.edges().edge().isSelfLoop() && isMovable(v) && !grouping.isGroupNode(v);
  }

  private static Edge otherEdge(final Node v, final Edge e) {
    for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
      if (ec.edge() != e) {
        return ec.edge();
      }
    }
    // This is reached only when v has no edge besides e.
    return e;
  }
}
