package y.layout.orthogonal.compaction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YList;
import y.layout.orthogonal.edgelabel.EdgeDirection;
import y.layout.orthogonal.edgelabel.LayoutContext;

/**
 * The constraint graph of one coordinate of an orthogonal representation. For the horizontal
 * layout (0) the nodes joined by vertical edges form one segment sharing an x coordinate, and
 * every edge pointing right (or left) asks its target segment to lie at least one unit right of
 * (or left of) its source segment; the vertical layout (1) does the same with rows and y.
 */
public class CompactionLayout {
  private final Graph graph = new Graph();
  private final NodeMap infoOfNode = graph.createNodeMap();
  private final NodeMap segmentOf;
  private final EdgeMap lengths = graph.createEdgeMap();
  private final EdgeMap capacities = graph.createEdgeMap();
  private final NodeMap constraints = graph.createNodeMap();
  private final List infos = new ArrayList();

  public CompactionLayout(int direction, LayoutContext context) {
    Graph g = context.getGraph();
    segmentOf = g.createNodeMap();
    // Direction 0: segments run down and constraints point right, so a segment shares an x;
    // direction 1 swaps the two.
    EdgeDirection forward = direction == 0 ? EdgeDirection.DOWN : EdgeDirection.RIGHT;
    EdgeDirection across = direction == 0 ? EdgeDirection.RIGHT : EdgeDirection.DOWN;
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      Node first = nc.node();
      // A node already on a segment is skipped, so every node ends up on exactly one segment.
      if (segmentOf.get(first) != null) {
        continue;
      }
      // Walks back against the forward direction to the segment's first node, so the path lists
      // its nodes in forward order.
      for (Node prev = step(context, first, forward.opposite()); prev != null; prev = step(context, prev, forward.opposite())) {
        first = prev;
      }
      YList path = new YList();
      CompactionNode info = new CompactionNode(graph.createNode(), path);
      // Stops at the segment's end or at a node some segment already holds.
      for (Node v = first; v != null && segmentOf.get(v) == null; v = step(context, v, forward)) {
        path.add(v);
        segmentOf.set(v, info);
      }
      infoOfNode.set(info.getNode(), info);
      infos.add(info);
    }
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      EdgeDirection d = context.getEdgeDirection(e);
      // Reverse edges are skipped so a pair of opposite edges gives one constraint; undirected
      // edges and edges along the segments give none.
      if (context.isReverseEdge(e) || d == null || (!d.contains(across) && !d.contains(across.opposite()))) {
        continue;
      }
      // An edge pointing the other way (left for direction 0) is read backwards, so every
      // constraint edge points in the across direction.
      CompactionNode s = getOriginalNodeInfo(d.contains(across) ? e.source() : e.target());
      CompactionNode t = getOriginalNodeInfo(d.contains(across) ? e.target() : e.source());
      Edge c = graph.createEdge(s.getNode(), t.getNode());
      // One unit of distance, standing for one edge of the representation.
      lengths.setDouble(c, 1);
      capacities.setInt(c, 1);
    }
  }

  /** The neighbour of v reached by an edge of the given direction, or null. */
  private static Node step(LayoutContext context, Node v, EdgeDirection d) {
    for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
      if (context.getEdgeDirection(ec.edge()) == d) {
        return ec.edge().target();
      }
    }
    for (EdgeCursor ec = v.inEdges(); ec.ok(); ec.next()) {
      if (context.getEdgeDirection(ec.edge()) == d.opposite()) {
        return ec.edge().source();
      }
    }
    return null;
  }

  /**
   * The constraint graph: a node per segment, an edge per unit distance asked for.
   */
  public Graph getGraph() {
    return graph;
  }

  public CompactionNode getNodeInfo(Node constraintNode) {
    return (CompactionNode) infoOfNode.get(constraintNode);
  }

  public CompactionNode getOriginalNodeInfo(Node node) {
    return (CompactionNode) segmentOf.get(node);
  }

  /**
   * The segment an edge running along the segments lies on.
   */
  public CompactionNode getEdgeInfo(Edge edge) {
    CompactionNode s = getOriginalNodeInfo(edge.source());
    // Null where the edge's ends lie on two segments, that is, for an edge across the segments.
    return s == getOriginalNodeInfo(edge.target()) ? s : null;
  }

  public Iterator getNodeInfos() {
    return infos.iterator();
  }

  public double getEdgeLength(Edge constraintEdge) {
    return lengths.getDouble(constraintEdge);
  }

  /**
   * How many edges of the representation the constraint edge stands for; its length is weighed by
   * this when the layout is made small.
   */
  public int getEdgeCapacity(Edge constraintEdge) {
    return capacities.getInt(constraintEdge);
  }

  /**
   * Asks the segment to lie at least dist units after the segment from.
   */
  public void connect(CompactionNode from, CompactionNode to, int dist) {
    // Only the length is set; the capacity is left unset, unlike the unit edges made by the
    // constructor.
    Edge c = graph.createEdge(from.getNode(), to.getNode());
    lengths.setDouble(c, dist);
  }

  /**
   * A constraint that keeps two segments at most its length apart, found under either segment.
   */
  public Constraint getConstraint(CompactionNode node) {
    return (Constraint) constraints.get(node.getNode());
  }

  public void setConstraint(Constraint constraint) {
    // Stored under both segments so either finds it; a later constraint at the same segment
    // replaces the earlier one there.
    constraints.set(constraint.getSource().getNode(), constraint);
    constraints.set(constraint.getTarget().getNode(), constraint);
  }

  public void dispose() {
    // Only the segment list is cleared: getNodeInfos is empty afterwards, while the node and edge
    // maps keep their entries.
    infos.clear();
  }
}
