package y.layout.planar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;

/**
 * A combinatorial embedding of a graph: every edge has a reverse edge, the cyclic order of the
 * out-edges of a node is its order in the graph, and the faces follow from that order (the face
 * successor of an edge is the cyclic successor of its reverse).
 */
public class PlanarInformation {
  private final Graph graph;
  private final EdgeMap reverse;
  private final EdgeMap inserted;
  private final NodeMap vertices;
  private EdgeMap faceOf;
  private List faceList = new ArrayList();
  private Face outerFace;
  private final List handlers = new ArrayList();
  /** For each edge split so far: the original edge whose path it is part of. */
  private final Map pathOwner = new HashMap();
  /**
   * For each edge split at least once: its present path, in order from its source.
   */
  private final Map paths = new HashMap();

  public PlanarInformation(Graph graph) {
    this.graph = graph;
    this.reverse = graph.createEdgeMap();
    this.inserted = graph.createEdgeMap();
    this.vertices = graph.createNodeMap();
    this.faceOf = graph.createEdgeMap();
  }

  public Graph getGraph() {
    return graph;
  }

  public Edge getReverse(Edge e) {
    return (Edge) reverse.get(e);
  }

  public void setReverse(Edge e1, Edge e2) {
    reverse.set(e1, e2);
    // Set both ways, so either edge finds the other.
    reverse.set(e2, e1);
  }

  /**
   * Creates the reverse of an edge, placed after the edge's cyclic predecessor at its target.
   */
  public Edge createReverse(Edge e) {
    // The reverse runs from target back to source and counts as inserted, so doEdgeRecovery
    // removes it again.
    Edge re = graph.createEdge(e.target(), null, e.source(), null, 0, 0);
    setReverse(e, re);
    markAsInsertedEdge(re);
    return re;
  }

  /**
   * Gives every edge without a reverse a new reverse edge.
   */
  public void createReverseEdges() {
    // Iterates a copy, as creating reverses adds edges to the graph.
    for (EdgeCursor ec = new EdgeList(graph.edges()).edges(); ec.ok(); ec.next()) {
      if (getReverse(ec.edge()) == null) {
        createReverse(ec.edge());
      }
    }
  }

  public void markAsInsertedEdge(Edge e) {
    inserted.setBool(e, true);
  }

  public void markAsOriginalEdge(Edge e) {
    inserted.setBool(e, false);
  }

  public boolean isInsertedEdge(Edge e) {
    return inserted.getBool(e);
  }

  public void markAsVertex(Node v) {
    vertices.set(v, Boolean.TRUE);
  }

  /**
   * Whether the node is one of the graph's own or marked as vertex, not one made by splitting an
   * edge.
   */
  public boolean isVertex(Node v) {
    // Nodes never marked give null, not FALSE, so only nodes made by splitting count as no vertex.
    return vertices.get(v) != Boolean.FALSE;
  }

  public Edge cyclicNextEdge(Edge e) {
    Edge next = e.nextOutEdge();
    // The out-edge order is taken as cyclic: after the last comes the first.
    return next != null ? next : e.source().firstOutEdge();
  }

  public Edge cyclicPrevEdge(Edge e) {
    Edge prev = e.prevOutEdge();
    return prev != null ? prev : e.source().lastOutEdge();
  }

  /**
   * Computes the faces from the cyclic order of the out-edges.
   */
  public void calcFaces() {
    // the outer face stays the face of an edge it had, where one is left
    Edge outerEdge = null;
    for (EdgeCursor ec = outerFace != null ? outerFace.edges() : null; ec != null && ec.ok() && outerEdge == null; ec.next()) {
      outerEdge = graph.contains(ec.edge()) ? ec.edge() : null;
    }
    // Faces are built as new objects; Face references and face maps from before no longer match.
    faceOf = graph.createEdgeMap();
    faceList = new ArrayList();
    outerFace = null;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge start = ec.edge();
      // An edge without a reverse has no face successor and lies on no face.
      if (faceOf.get(start) != null || getReverse(start) == null) {
        continue;
      }
      Face face = new Face();
      Edge e = start;
      do {
        face.addEdge(e);
        faceOf.set(e, face);
        // Face successor: the out-edge after the reverse at the edge's target. Example: for u to v
        // the next face edge is the one after v to u in v's order.
        e = cyclicNextEdge(getReverse(e));
      } while (e != start);
      faceList.add(face);
    }
    // Null when no edge of the former outer face is left or none was set.
    outerFace = outerEdge != null ? faceOf(outerEdge) : null;
  }

  /**
   * Orders the out-edges of every node as the faces give them, so that the faces computed again
   * are the present ones.
   */
  public void calcOrdering() {
    Map next = new HashMap();
    for (int i = 0; i < faceList.size(); i++) {
      for (EdgePairCursor pc = ((Face) faceList.get(i)).pairs(); pc.ok(); pc.next()) {
        // For consecutive face edges f, g the order at f's target must have g right after the
        // reverse of f.
        next.put(getReverse(pc.firstEdge()), pc.secondEdge());
      }
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      Edge first = v.firstOutEdge();
      if (first == null || next.get(first) == null) {
        continue;
      }
      Edge ref = first;
      // Each node's out-edges are relinked in the chain the map gives from its first out-edge; a
      // chain stops at null or back at the first.
      for (Edge e = (Edge) next.get(first); e != first && e != null; e = (Edge) next.get(e)) {
        graph.changeEdge(e, v, ref, 0, e.target(), null, 0);
        ref = e;
      }
    }
    // The faces are kept as they are; only the edge-to-face map is rebuilt.
    faceOf = graph.createEdgeMap();
    for (int i = 0; i < faceList.size(); i++) {
      for (EdgeCursor ec = ((Face) faceList.get(i)).edges(); ec.ok(); ec.next()) {
        faceOf.set(ec.edge(), faceList.get(i));
      }
    }
  }

  public Face faceOf(Edge e) {
    return (Face) faceOf.get(e);
  }

  public FaceCursor faces() {
    // A copy, so a later calcFaces does not change a cursor in use.
    final List list = new ArrayList(faceList);
    return new FaceCursor() {
      private int pos;
      public boolean ok() { return pos < list.size(); }
      public void next() { pos++; }
      public void prev() { pos--; }
      public void toFirst() { pos = 0; }
      public void toLast() { pos = list.size() - 1; }
      public int size() { return list.size(); }
      public Object current() { return list.get(pos); }
      public Face face() { return (Face) list.get(pos); }
    };
  }

  public int faceCount() {
    return faceList.size();
  }

  public Face getOuterFace() {
    return outerFace;
  }

  public void setOuterFace(Face face) {
    this.outerFace = face;
  }

  public FaceMap createFaceMap() {
    return new FaceMap();
  }

  public void disposeFaceMap(FaceMap map) {
  }

  public void addSubdivisionHandler(SubdivisionHandler handler) {
    handlers.add(handler);
  }

  public void removeSubdivisionHandler(SubdivisionHandler handler) {
    handlers.remove(handler);
  }

  /**
   * The crossing cost of the edge as a registered cost helper gives it, else 1.
   */
  public int getCrossingCost(Edge e) {
    for (int i = 0; i < handlers.size(); i++) {
      // The first registered cost helper decides; its value is truncated to an int.
      if (handlers.get(i) instanceof BendAndCrossingCostHelper) {
        return (int) ((BendAndCrossingCostHelper) handlers.get(i)).getCrossingCost(e);
      }
    }
    return 1;
  }

  /**
   * The bend cost of the edge as a registered cost helper gives it, else 1.
   */
  public int getBendCost(Edge e) {
    for (int i = 0; i < handlers.size(); i++) {
      if (handlers.get(i) instanceof BendAndCrossingCostHelper) {
        return (int) ((BendAndCrossingCostHelper) handlers.get(i)).getBendCost(e);
      }
    }
    return 1;
  }

  /**
   * Splits an edge and its reverse at a new node; the pieces keep the places of the split edges
   * in the cyclic orders and in the faces. Returns the new node.
   */
  public Node splitEdge(Edge e) {
    Edge re = getReverse(e);
    Node x = graph.createNode();
    // FALSE marks the new node as a split node, not a vertex.
    vertices.set(x, Boolean.FALSE);
    // e1 takes e's place at the source and r1 re's place at its source; at x e2 comes first, r2
    // after it.
    Edge e1 = graph.createEdge(e.source(), e, x, null, 0, 0);
    Edge e2 = graph.createEdge(x, null, e.target(), null, 0, 0);
    Edge r1 = graph.createEdge(re.source(), re, x, null, 0, 0);
    Edge r2 = graph.createEdge(x, e2, re.target(), null, 0, 0);
    // e1 (source to x) pairs with r2 (x to source), e2 with r1.
    setReverse(e1, r2);
    setReverse(e2, r1);
    inserted.setBool(e1, isInsertedEdge(e));
    inserted.setBool(e2, isInsertedEdge(e));
    inserted.setBool(r1, isInsertedEdge(re));
    inserted.setBool(r2, isInsertedEdge(re));
    // Faces and paths are updated and handlers told while e and re still exist; they are removed
    // last.
    replaceInFace(e, e1, e2);
    replaceInFace(re, r1, r2);
    replaceInPath(e, e1, e2);
    replaceInPath(re, r1, r2);
    for (int i = 0; i < handlers.size(); i++) {
      ((SubdivisionHandler) handlers.get(i)).subdivide(e, new Edge[]{e1, e2});
      ((SubdivisionHandler) handlers.get(i)).subdivide(re, new Edge[]{r1, r2});
    }
    graph.removeEdge(e);
    graph.removeEdge(re);
    return x;
  }

  /**
   * Tells the subdivision handlers that an edge was replaced by a path of new edges.
   */
  void subdivided(Edge deleted, Edge[] created) {
    replaceInPath(deleted, created);
    for (int i = 0; i < handlers.size(); i++) {
      ((SubdivisionHandler) handlers.get(i)).subdivide(deleted, created);
    }
  }

  private void replaceInPath(Edge old, Edge first, Edge second) {
    replaceInPath(old, new Edge[]{first, second});
  }

  /** The pieces take the place of the edge in the path of the edge it is part of. */
  private void replaceInPath(Edge old, Edge[] pieces) {
    // An edge never split is its own owner; its path is made only now, holding the edge itself.
    Edge owner = pathOwner.containsKey(old) ? (Edge) pathOwner.remove(old) : old;
    EdgeList path = (EdgeList) paths.get(owner);
    if (path == null) {
      path = new EdgeList(old);
      paths.put(owner, path);
    }
    int at = path.indexOf(old);
    path.remove(at);
    // Pieces go in back to front at one index so they end up in order. Example: path a, b, c with
    // b split into b1, b2 gives a, b1, b2, c.
    for (int i = pieces.length - 1; i >= 0; i--) {
      path.add(at, pieces[i]);
      pathOwner.put(pieces[i], owner);
    }
  }

  /**
   * Splits an edge and its reverse at the given number of new nodes in one go (the handlers are
   * told once, of the edge); returns the pieces from the edge's source on.
   */
  public Edge[] subdivideEdge(Edge e, int nodes) {
    Edge re = getReverse(e);
    // Example: two new nodes give three pieces and three reverses.
    Edge[] pieces = new Edge[nodes + 1];
    Edge[] reverses = new Edge[nodes + 1];
    Node v = e.source();
    for (int i = 0; i <= nodes; i++) {
      Node w = i < nodes ? graph.createNode() : e.target();
      // The first piece takes e's place at the source, the last at the target.
      pieces[i] = graph.createEdge(v, i == 0 ? e : null, w, i == nodes ? e : null, 0, 0);
      v = w;
    }
    for (int i = nodes; i >= 0; i--) {
      Edge piece = pieces[i];
      // Reverses run from re's source on: reverses[0] is the reverse of the last piece.
      reverses[nodes - i] = graph.createEdge(piece.target(), i == nodes ? re : null, piece.source(), i == 0 ? re : null, 0, 0);
      setReverse(piece, reverses[nodes - i]);
      inserted.setBool(piece, isInsertedEdge(e));
      inserted.setBool(reverses[nodes - i], isInsertedEdge(re));
      if (i < nodes) {
        vertices.set(piece.target(), Boolean.FALSE);
      }
    }
    Face f = faceOf(e), g = faceOf(re);
    for (int i = 0; i < nodes; i++) {
      if (f != null) {
        // Each step replaces the piece just put in by it and the next, so the face ends up with
        // all pieces in order.
        f.replaceEdge(i == 0 ? e : pieces[i], pieces[i], pieces[i + 1]);
      }
      if (g != null) {
        g.replaceEdge(i == 0 ? re : reverses[i], reverses[i], reverses[i + 1]);
      }
    }
    for (int i = 0; i <= nodes; i++) {
      faceOf.set(pieces[i], f);
      faceOf.set(reverses[i], g);
    }
    replaceInPath(e, pieces);
    replaceInPath(re, reverses);
    // Handlers hear of e only, not of re.
    for (int i = 0; i < handlers.size(); i++) {
      ((SubdivisionHandler) handlers.get(i)).subdivide(e, pieces);
    }
    graph.removeEdge(e);
    graph.removeEdge(re);
    return pieces;
  }

  /**
   * The edges an edge of the graph is now made of, from its source on (the edge itself while it
   * is not split).
   */
  public EdgeCursor getCurrentPath(Edge e) {
    EdgeList path = (EdgeList) paths.get(e);
    // An edge never split gives just itself.
    return path != null ? path.edges() : new EdgeList(e).edges();
  }

  /**
   * Puts an edge into the embedding: at its source after the reverse of the given edge arriving
   * there, at its target its reverse after the reverse of the edge arriving there (null: at the
   * end of the node's order), so that both lie in the face those arriving edges open into; the
   * reverse is created if missing and the faces are computed again.
   */
  public void bridgeFace(Edge e, Edge atSource, Edge atTarget) {
    Edge re = getReverse(e);
    if (re == null) {
      re = createReverse(e);
    }
    if (atSource != null) {
      // The reverse of an edge arriving at the source leaves the source, so e is placed right
      // after it there.
      graph.changeEdge(e, e.source(), getReverse(atSource), 0, e.target(), null, 0);
    }
    if (atTarget != null) {
      graph.changeEdge(re, re.source(), getReverse(atTarget), 0, re.target(), null, 0);
    }
    // Faces are rebuilt as new objects.
    calcFaces();
  }

  /**
   * Puts an edge to a node not yet embedded into the embedding: at its other end right after the
   * reference edge where that leaves the same node; the reverse is made if missing.
   */
  public void insertNodeWithEdge(Edge e, Node v, Edge reference) {
    Edge re = getReverse(e) != null ? getReverse(e) : createReverse(e);
    // out is the edge leaving the embedded end, the end other than v.
    Edge out = e.source() == v ? re : e;
    // A reference leaving another node, or out itself, leaves out where it is. Faces are not
    // computed again here.
    if (reference != null && reference.source() == out.source() && reference != out) {
      graph.changeEdge(out, out.source(), reference, 0, out.target(), null, 0);
    }
  }

  public void bridgeFace(Edge e) {
    bridgeFace(e, null, null);
  }

  /**
   * Takes the given edges of the graph out, with the edges of their present paths and the reverse
   * edges; the nodes splitting them stay.
   */
  public void doRemoveOriginalEdges(EdgeList edges) {
    for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      // A copy of the path, since its edges are removed while it is walked.
      for (EdgeCursor pc = new EdgeList(getCurrentPath(ec.edge())).edges(); pc.ok(); pc.next()) {
        Edge piece = pc.edge();
        Edge re = getReverse(piece);
        // An edge may be gone already, as the reverse of a piece removed earlier.
        if (re != null && graph.contains(re)) {
          graph.removeEdge(re);
        }
        if (graph.contains(piece)) {
          graph.removeEdge(piece);
        }
      }
      paths.remove(ec.edge());
    }
    calcFaces();
  }

  private void replaceInFace(Edge old, Edge first, Edge second) {
    Face f = faceOf(old);
    if (f != null) {
      f.replaceEdge(old, first, second);
      faceOf.set(first, f);
      faceOf.set(second, f);
    }
  }

  /**
   * Removes the inserted edges from the graph, so that it holds its own edges again.
   */
  public void doEdgeRecovery() {
    // A copy, since edges are removed during the walk.
    for (EdgeCursor ec = new EdgeList(graph.edges()).edges(); ec.ok(); ec.next()) {
      if (isInsertedEdge(ec.edge())) {
        // The reverse link is cleared on both edges, so the partner left behind has no reverse.
        reverse.set(getReverse(ec.edge()), null);
        reverse.set(ec.edge(), null);
        graph.removeEdge(ec.edge());
      }
    }
  }

  public void dispose() {
    faceList = new ArrayList();
    outerFace = null;
    handlers.clear();
  }
}
