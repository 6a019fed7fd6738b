package y.layout.orthogonal.edgelabel;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.layout.planar.FaceCursor;
import y.layout.planar.PlanarInformation;

/**
 * The orthogonal representation of a graph: a planar embedding whose every edge is a horizontal
 * or vertical segment with a direction and a type. Each edge has a reverse edge in the embedding;
 * an inserted reverse edge points the other way.
 */
public class LayoutContext {
  private final PlanarInformation planarInfo;
  private final EdgeMap directions;
  private final EdgeMap types;
  private final EdgeMap reserved;
  private final EdgeMap segmentDirections;
  /** Set to stop the stages working on a context early; no stage sets it so far. */
  public static boolean abort;

  public LayoutContext(PlanarInformation planarInfo) {
    this.planarInfo = planarInfo;
    this.directions = planarInfo.getGraph().createEdgeMap();
    this.types = planarInfo.getGraph().createEdgeMap();
    this.reserved = planarInfo.getGraph().createEdgeMap();
    this.segmentDirections = planarInfo.getGraph().createEdgeMap();
  }

  public Graph getGraph() {
    return planarInfo.getGraph();
  }

  public PlanarInformation getPlanarInformation() {
    return planarInfo;
  }

  public FaceCursor getFaces() {
    return planarInfo.faces();
  }

  /**
   * Whether the node is a node of the laid-out graph, not a crossing or bend made on the way.
   */
  public boolean isRealNode(Node v) {
    return planarInfo.isVertex(v);
  }

  public boolean isPlaced(Node v) {
    return isRealNode(v);
  }

  public boolean isLayoutNode(Node v) {
    return isRealNode(v);
  }

  /**
   * For each side of the node (right, down, left, up) how many of the edges leaving there turn
   * first to the left, go straight to their end, or turn first to the right; an edge is followed
   * through the nodes that are not real and have two edges. Edges of a fixed type (in the map,
   * if given) are not counted.
   */
  public int[][] getBendCounts(Node v, EdgeDirectionMap types) {
    int[][] counts = new int[4][3];
    for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
      Edge d = ec.edge();
      EdgeDirection side = getEdgeDirection(d);
      EdgeType type = types != null ? types.getEdgeType(d) : null;
      if (side == null || (type != null && type.isFixed())) {
        continue;
      }
      int turn = 1;
      while (turn == 1 && !isRealNode(d.target()) && d.target().outDegree() == 2) {
        Edge next = d.target().firstOutEdge();
        next = next == planarInfo.getReverse(d) ? d.target().lastOutEdge() : next;
        int change = (getEdgeDirection(next).index() - getEdgeDirection(d).index() + 4) % 4;
        turn = change == 3 ? 0 : change == 1 ? 2 : 1;
        d = next;
      }
      counts[side.index()][turn]++;
    }
    return counts;
  }

  public int[][] getLabelPositions(Node v, EdgeDirectionMap types) {
    return getBendCounts(v, types);
  }

  /**
   * How many edges leave the node to the right, down, left and up.
   */
  public int[] getSizes(Node v) {
    int[] sides = new int[4];
    for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
      EdgeDirection d = getEdgeDirection(ec.edge());
      if (d != null) {
        sides[d.index()]++;
      }
    }
    return sides;
  }

  public boolean isReverseEdge(Edge e) {
    return planarInfo.isInsertedEdge(e);
  }

  public boolean isReversed(Edge e) {
    return isReverseEdge(e);
  }

  /** The edge that a reverse edge runs against. */
  public Edge getOriginalEdge(Edge e) {
    return planarInfo.getReverse(e);
  }

  public EdgeDirection getDirection(Edge e) {
    return getEdgeDirection(e);
  }

  /** The direction as one character: right "&gt;", left "&lt;", up "^", down "_". */
  public String getDirectionSymbol(Edge e) {
    return getEdgeDirection(e).toString();
  }

  /**
   * The directions of the edge's segments as symbols (see {@link EdgeDirection#valueOf(char)});
   * one while no other are set.
   */
  public String getDirections(Edge e) {
    String directions = (String) segmentDirections.get(e);
    return directions != null ? directions : getDirectionSymbol(e);
  }

  /** Gives the edge segments in these directions; the edge's direction is the first one. */
  public void setDirections(Edge e, String directions) {
    segmentDirections.set(e, directions);
    setEdgeDirection(e, EdgeDirection.valueOf(directions.charAt(0)));
  }

  public void setDirection(Edge e, EdgeDirection d) {
    setEdgeDirection(e, d);
  }

  /** Takes a node into the laid-out graph. */
  public void registerNode(Node v) {
    planarInfo.markAsVertex(v);
  }

  /** Takes an edge into the representation: its reverse is made if missing and points the other way. */
  public void registerEdge(Edge e) {
    if (planarInfo.getReverse(e) == null) {
      planarInfo.createReverse(e);
    }
    if (getEdgeDirection(e) != null) {
      setEdgeDirection(e, getEdgeDirection(e));
    }
  }

  /** The edge next to which edges are placed at the target of the given edge: its reverse. */
  public Edge referenceOf(Edge e) {
    return planarInfo.getReverse(e);
  }

  /** How many label places an edge asks for beside it. */
  public void reserveSpace(Edge e, int labels) {
    reserved.setInt(e, labels);
  }

  public int getReservedSpace(Edge e) {
    return reserved.getInt(e);
  }

  /** Told that a node (a label's place) moved; the context keeps no coordinates of its own. */
  public void updateNode(Node v) {
  }

  /**
   * The direction of the edge; the reverse of an edge points the opposite way.
   */
  public EdgeDirection getEdgeDirection(Edge e) {
    return (EdgeDirection) directions.get(e);
  }

  public void setEdgeDirection(Edge e, EdgeDirection d) {
    directions.set(e, d);
    Edge reverse = planarInfo.getReverse(e);
    if (reverse != null) {
      directions.set(reverse, d.opposite());
    }
  }

  public int getEdgeType(Edge e) {
    return types.getInt(e);
  }

  public void setEdgeType(Edge e, int type) {
    types.setInt(e, type);
  }
}
