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
 * Finds chains: maximal paths of movable nodes of degree one or two, with at least the chain
 * substructure size of nodes. Chain style 2 packs a chain into a box, any other style lays it out
 * on a straight line; style 9 marks it as laid out in star style.
 */
class ChainSubstructure extends VertexLayouterBase {

  ChainSubstructure(final SmartOrganicLayouter layouter, final NodeMap vertexByNode) {
    super(layouter, vertexByNode);
    // Chains with fewer nodes than this are dropped.
    this.itemCount = layouter.getChainSubstructureSize();
  }

  List collectVertices(final LayoutGraph g) {
    final Grouping grouping = new Grouping(g);
    final NodeMap visited = Maps.createHashedNodeMap();
    final List result = new ArrayList();
    final byte style = layouter.getChainSubstructureStyle();
    final double spacing = SubstructureUtils.getBaseLength(layouter);
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      final Node start = nc.node();
      // Visited marks keep each node in at most one chain.
      if (visited.getBool(start) || !isChainNode(start, grouping)) {
        continue;
      }
      final NodeList chain = new NodeList(start);
      visited.setBool(start, true);
      boolean closed = false;
      int side = 0;
      // Side 0 grows the chain at its end and later sides at its front, so the list stays in path
      // order.
      for (EdgeCursor ec = start.edges(); ec.ok(); ec.next(), side++) {
        Edge e = ec.edge();
        Node v = e.opposite(start);
        // The walk stops at a visited node, a node that is not a chain node, or a node in another
        // group or partition.
        while (!visited.getBool(v) && isChainNode(v, grouping) && grouping.getParent(v) == grouping.getParent(start)
            && inSamePartition(start, v)) {
          visited.setBool(v, true);
          if (side == 0) {
            chain.addLast(v);
          } else {
            chain.addFirst(v);
          }
          // A degree-one node ends the walk because it has no further edge.
          if (v.degree() == 1) {
            break;
          }
          // A degree-two node continues along the edge it did not come in on.
          e = otherEdge(v, e);
          v = e.opposite(v);
        }
        // Reaching start again means the walk went round a cycle.
        closed |= v == start;
      }
      // a cycle of degree-two nodes is no chain
      if (!closed && chain.size() >= itemCount) {
        // The box gets spacing times node count: 5 nodes at spacing 10 give 50.
        result.add(style == 2 ? (Substructure2) new BoxSubstructure(chain, g, spacing * chain.size(), false)
            : new PathSubstructure(chain, g, spacing, style == 9));
      }
    }
    grouping.dispose();
    return result;
  }

  private boolean isChainNode(final Node v, final Grouping grouping) {
    return (v.degree() == 1 || v.degree() == 2 && !v.edges().edge().isSelfLoop()) && isMovable(v)
        && !grouping.isGroupNode(v);
  }

  private static Edge otherEdge(final Node v, final Edge e) {
    for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
      if (ec.edge() != e) {
        return ec.edge();
      }
    }
    // Returns e itself when the node has no other edge.
    return e;
  }
}
