package y.layout.orthogonal.edgelabel;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.layout.planar.Face;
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
  private final EdgeMap segmentDirections;
  private final y.base.NodeMap registered;
  private EdgeLabelHandler labelHandler;
  private final EdgeMap elementData;
  private final EdgeMap angles;
  private final y.base.NodeMap done;
  private final y.base.NodeMap nodeTypes;
  /** Set to stop the stages working on a context early; no stage sets it so far. */
  public static boolean abort;

  public LayoutContext(PlanarInformation planarInfo) {
    this.planarInfo = planarInfo;
    this.directions = y.util.Maps.createHashedEdgeMap();
    this.types = y.util.Maps.createHashedEdgeMap();
    this.segmentDirections = y.util.Maps.createHashedEdgeMap();
    this.registered = y.util.Maps.createHashedNodeMap();
    this.elementData = y.util.Maps.createHashedEdgeMap();
    this.angles = y.util.Maps.createHashedEdgeMap();
    this.done = y.util.Maps.createHashedNodeMap();
    this.nodeTypes = y.util.Maps.createHashedNodeMap();
  }

  /** The representation of a graph not embedded yet. */
  public LayoutContext(Graph graph) {
    this(new PlanarInformation(graph));
  }

  /** The data a stage keeps for an element; subclasses make their own kind. */
  public static class ElementData {
  }

  /**
   * Called only from getElementData, once per edge.
   */
  protected ElementData createElementData() {
    return new ElementData();
  }

  /** The element's data, made on first use. */
  public ElementData getElementData(Edge e) {
    ElementData data = (ElementData) elementData.get(e);
    // Made on first use and stored, so later calls return the same object.
    if (data == null) {
      data = createElementData();
      elementData.set(e, data);
    }
    return data;
  }

  public int getNodeType(Node v) {
    return nodeTypes.getInt(v);
  }

  public void setNodeType(Node v, int type) {
    nodeTypes.setInt(v, type);
  }

  public Graph getGraph() {
    return planarInfo.getGraph();
  }

  public PlanarInformation getPlanarInformation() {
    return planarInfo;
  }

  /** The planar information, under the name the bend stages use. */
  public PlanarInformation getPlanarInfo() {
    return planarInfo;
  }

  /** The edge of this representation that stands for an edge of the input graph (the same edge). */
  public Edge mapEdge(Edge e) {
    return e;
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

  /** A real node not marked done. */
  public boolean isPlaced(Node v) {
    // A node marked done stays real but is no longer placed.
    return isRealNode(v) && !done.getBool(v);
  }

  /** Marks a node as dealt with: it no longer counts as placed. */
  public void markNodeDone(Node v) {
    done.setBool(v, true);
  }

  /** After an edge's directions changed: its reverse takes them the other way round. */
  public void releaseEdge(Edge e) {
    // The reverse takes the segments in reverse order, each turned round: ">_" gives "^<", and its
    // direction is the first of these.
    Edge reverse = planarInfo.getReverse(e);
    String forth = getDirections(e);
    StringBuffer back = new StringBuffer();
    for (int i = forth.length() - 1; i >= 0; i--) {
      back.append(EdgeDirection.valueOf(forth.charAt(i)).opposite());
    }
    // Without a reverse nothing is stored.
    if (reverse != null) {
      segmentDirections.set(reverse, back.toString());
      directions.set(reverse, EdgeDirection.valueOf(back.charAt(0)));
    }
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
    // counts[side][turn]: turn 0 is left, 1 straight or not followed, 2 right.
    int[][] counts = new int[4][3];
    for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
      Edge d = ec.edge();
      EdgeDirection side = getEdgeDirection(d);
      EdgeType type = types != null ? types.getEdgeType(d) : null;
      if (side == null || (type != null && type.isFixed())) {
        continue;
      }
      int turn = 1;
      // Followed only while it goes straight, and only through nodes that are not real and have
      // exactly two out-edges.
      while (turn == 1 && !isRealNode(d.target()) && d.target().outDegree() == 2) {
        Edge next = d.target().firstOutEdge();
        // Of the two edges leaving the pass-through node, the one that is not the way back.
        next = next == planarInfo.getReverse(d) ? d.target().lastOutEdge() : next;
        // +4 keeps the difference non-negative; indices run clockwise, so RIGHT (0) to DOWN (1)
        // gives 1, a right turn.
        int change = (getEdgeDirection(next).index() - getEdgeDirection(d).index() + 4) % 4;
        // 3 is a quarter turn counter-clockwise, a left turn: UP (3) to LEFT (2) gives 3.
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
      // Edges without a direction are not counted.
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

  /** Gives the edge segments in these directions; the edge's direction is the first one (its reverse's stays). */
  public void setDirections(Edge e, String directions) {
    segmentDirections.set(e, directions);
    // Only this edge's direction is set; call releaseEdge after it to bring the reverse in line.
    this.directions.set(e, EdgeDirection.valueOf(directions.charAt(0)));
  }

  public void setDirection(Edge e, EdgeDirection d) {
    setEdgeDirection(e, d);
  }

  /**
   * Gives the edges their segment directions from the corners and turns of a bend router's output
   * (see {@code BendRouter}): the given edge starts in the given direction, the others of its
   * component follow along the faces; each other component starts to the right.
   */
  public void setEdgeDirection(EdgeMap labels, Edge first, EdgeDirection direction) {
    java.util.Map start = new java.util.HashMap();
    // With no first edge every component starts to the right.
    if (first != null) {
      walk(labels, first, direction.index(), start);
    }
    for (EdgeCursor ec = getGraph().edges(); ec.ok(); ec.next()) {
      // An edge reached by an earlier walk keeps what it got, so each component is walked once.
      if (!start.containsKey(ec.edge())) {
        walk(labels, ec.edge(), 0, start);
      }
    }
  }

  private void walk(EdgeMap labels, Edge first, int dir, java.util.Map start) {
    java.util.List queue = new java.util.ArrayList();
    visit(first, dir, start, queue);
    // The queue grows while it is read, so the size is checked on each pass.
    for (int i = 0; i < queue.size(); i++) {
      Edge d = (Edge) queue.get(i);
      int[] label = (int[]) labels.get(d);
      int end = ((Integer) start.get(d)).intValue();
      StringBuffer symbols = new StringBuffer(EdgeDirection.ofIndex(end).toString());
      for (int j = 1; j < label.length; j++) {
        // A left turn (1) turns counter-clockwise, a right turn (-1) clockwise: going RIGHT (0), a
        // left turn gives UP (3).
        end = (end - label[j] + 4) % 4;
        symbols.append(EdgeDirection.ofIndex(end));
      }
      setDirections(d, symbols.toString());
      Edge r = planarInfo.getReverse(d);
      Edge next = planarInfo.cyclicNextEdge(r);
      int angle = ((int[]) labels.get(next))[0];
      // The reverse starts against the edge's last direction: an edge ending DOWN (1) gives a
      // reverse starting UP (3).
      visit(r, (end + 2) % 4, start, queue);
      // +8 keeps the sum non-negative; ending RIGHT (0) with a corner of 2 quarter turns, the next
      // edge leaves RIGHT again.
      visit(next, (end - 2 + angle + 8) % 4, start, queue);
    }
  }

  private static void visit(Edge d, int dir, java.util.Map start, java.util.List queue) {
    if (!start.containsKey(d)) {
      // The first direction given wins; later visits of the same edge are ignored.
      start.put(d, new Integer(dir));
      queue.add(d);
    }
  }

  /** The quarter turns of the corner before the edge at its source. */
  public void setAngle(Edge e, int angle) {
    angles.setInt(e, angle);
  }

  /**
   * Gives the edges their segment directions from their bends ("&lt;" a left, "&gt;" a right turn)
   * and the corners set before: the given edge starts in the given direction, the others follow.
   */
  public void setBends(EdgeMap bends, Edge first, EdgeDirection direction) {
    EdgeMap labels = y.util.Maps.createHashedEdgeMap();
    for (EdgeCursor ec = getGraph().edges(); ec.ok(); ec.next()) {
      String turns = (String) bends.get(ec.edge());
      // The corner first, then one entry per bend: "<>" gives {corner, 1, -1}.
      int[] label = new int[1 + (turns != null ? turns.length() : 0)];
      label[0] = angles.getInt(ec.edge());
      for (int i = 1; i < label.length; i++) {
        // Any character other than '<' counts as a right turn.
        label[i] = turns.charAt(i - 1) == '<' ? 1 : -1;
      }
      labels.set(ec.edge(), label);
    }
    setEdgeDirection(labels, first, direction);
  }

  public y.layout.planar.FaceMap getFaceMap() {
    return planarInfo.createFaceMap();
  }

  public Face getOuterFace() {
    return planarInfo.getOuterFace();
  }

  public Face faceOf(Edge e) {
    return planarInfo.faceOf(e);
  }

  public FaceCursor faces() {
    return planarInfo.faces();
  }

  public Edge getReverse(Edge e) {
    return planarInfo.getReverse(e);
  }

  /** The directions of an edge at its source (side 0 and 2: the first segment) and target (1: the last). */
  public PortConfig getPortConfig(Edge e) {
    return new PortConfig(getDirections(e));
  }

  public static class PortConfig {
    private final String directions;

    PortConfig(String directions) {
      this.directions = directions;
    }

    public EdgeDirection getSide(int side) {
      // Side 1 reads the last segment, every other side the first: "^>" gives RIGHT for side 1 and
      // UP otherwise.
      return EdgeDirection.valueOf(directions.charAt(side == 1 ? directions.length() - 1 : 0));
    }
  }

  /** The edge running against the given one. */
  public Edge getMirrorEdge(Edge e) {
    return planarInfo.getReverse(e);
  }

  /** Whether the node is a crossing or other node made on the way, not one of the graph. */
  public boolean isSpecialNode(Node v) {
    return !isRealNode(v);
  }

  /** Whether the node was registered, its place being given by the one who registered it. */
  public boolean isPinned(Node v) {
    return registered.getBool(v);
  }

  /** The label handler working on the context (null: none). */
  public void setLabelHandler(EdgeLabelHandler labelHandler) {
    this.labelHandler = labelHandler;
  }

  /** Takes a node into the laid-out graph. */
  public void registerNode(Node v) {
    planarInfo.markAsVertex(v);
    // markAsVertex makes the node real; the flag makes isPinned true.
    registered.setBool(v, true);
  }

  /** Takes an edge into the representation: its reverse is made if missing and points the other way. */
  public void registerEdge(Edge e) {
    // A reverse is made only once; an existing one is kept.
    if (planarInfo.getReverse(e) == null) {
      planarInfo.createReverse(e);
    }
    // Setting the direction again gives a newly made reverse the opposite direction.
    if (getEdgeDirection(e) != null) {
      setEdgeDirection(e, getEdgeDirection(e));
    }
  }

  /** The edge next to which edges are placed at the target of the given edge: its reverse. */
  public Edge referenceOf(Edge e) {
    return planarInfo.getReverse(e);
  }

  /** Makes room for labels on an edge: a node for each of them, splitting the edge. */
  public void reserveSpace(Edge e, int labels) {
    planarInfo.subdivideEdge(e, labels);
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
    // Kept opposite in both directions: setting the reverse later overwrites this edge's direction
    // as well.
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
