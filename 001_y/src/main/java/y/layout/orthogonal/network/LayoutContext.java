package y.layout.orthogonal.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.orthogonal.embedding.tree.OrthoNodeMap;
import y.layout.planar.BendAndCrossingCostHelper;
import y.layout.planar.PlanarInformation;

/**
 * The graph of a grouped orthogonal layout with its nesting tree: each edge has a reverse edge,
 * an edge between nodes of different groups is replaced by a chain of segments through the group
 * nodes between them (the original edge hidden), and each node keeps an order of its edges.
 */
public class LayoutContext {
  public static boolean earlyExit;

  private final Graph graph;
  private final OrthoNodeMap nodeMap;
  private PlanarInformation planarInfo;
  private BendAndCrossingCostHelper costHelper;
  private final Map reverse = new HashMap();
  private final Set reverseEdges = new HashSet();
  private final Map segments = new HashMap();
  private final Map originals = new HashMap();
  private final Map cells = new HashMap();
  private final Map nextSegment = new HashMap();
  private final Map orders = new HashMap();
  private final Map originalOrders = new HashMap();
  private final Map replacements = new HashMap();
  private final EdgeList registered = new EdgeList();
  private final Set marked = new HashSet();
  private boolean updating;

  public LayoutContext(Graph graph, OrthoNodeMap nodeMap) {
    this.graph = graph;
    this.nodeMap = nodeMap;
  }

  public Graph getGraph() {
    return graph;
  }

  public OrthoNodeMap getNodeMap() {
    return nodeMap;
  }

  /** The context itself answers for the layouter that owns it. */
  public LayoutContext getLayouter() {
    return this;
  }

  public BendAndCrossingCostHelper getBendAndCrossingCostHelper() {
    return costHelper;
  }

  public void initialize(PlanarInformation planarInfo) {
    this.planarInfo = planarInfo;
  }

  public PlanarInformation getPlanarInformation() {
    return planarInfo;
  }

  public void beginUpdate() {
    updating = true;
  }

  /** Ends changes to the embedding: the faces follow from the present order of the edges. */
  public void endUpdate() {
    updating = false;
    // Faces are recalculated only when planar information is set.
    if (planarInfo != null) {
      planarInfo.calcFaces();
    }
  }

  public Edge createReverseEdge(Edge e) {
    // A new edge of the graph, mapped both ways and marked as auxiliary.
    Edge re = graph.createEdge(e.target(), e.source());
    reverse.put(e, re);
    reverse.put(re, e);
    reverseEdges.add(re);
    return re;
  }

  public boolean isReverseEdge(Edge e) {
    return reverseEdges.contains(e);
  }

  public Edge getReverseEdge(Edge e) {
    Edge re = (Edge) reverse.get(e);
    // The context's own map comes first; once removeReverseEdges has cleared it, the embedding
    // answers.
    return re != null || planarInfo == null ? re : planarInfo.getReverse(e);
  }

  /** Takes the reverse edges out of the graph; the embedding gives every edge a reverse of its own. */
  public void removeReverseEdges() {
    for (Iterator it = reverseEdges.iterator(); it.hasNext();) {
      Edge re = (Edge) it.next();
      // One already removed is skipped; both maps are emptied either way.
      if (graph.contains(re)) {
        graph.removeEdge(re);
      }
    }
    reverseEdges.clear();
    reverse.clear();
  }

  /** Edges a layout step added (reverse edges), as opposed to edges of the graph and their segments. */
  public boolean isAuxiliaryEdge(Edge e) {
    return isReverseEdge(e) || planarInfo != null && planarInfo.isInsertedEdge(e);
  }

  public EdgeList getSegments(Edge e) {
    return (EdgeList) segments.get(e);
  }

  public void setSegments(Edge e, EdgeList list) {
    segments.put(e, list);
  }

  public void setListCell(Edge segment, ListCell cell) {
    cells.put(segment, cell);
  }

  public Edge getOriginalEdge(Edge e) {
    Edge original = (Edge) originals.get(e);
    // An edge with no original recorded is its own original.
    return original != null ? original : e;
  }

  public void setOriginalEdge(Edge segment, Edge original) {
    originals.put(segment, original);
  }

  /** The segment after the first on the chain of their edge (nothing for a missing one). */
  public void linkSegments(Edge first, Edge second) {
    // A null at either end records nothing.
    if (first != null && second != null) {
      nextSegment.put(first, second);
    }
  }

  /** Puts the new edge, which leaves the node, in the place of the old one in the node's order. */
  public void replaceEdge(Node v, Edge old, Edge e) {
    if (old != null && e != null && old.source() == v && e.source() == v && graph.contains(old)) {
      // Moves e right after old among v's out-edges, and old stays. Only when both leave v and old
      // is in the graph.
      graph.changeEdge(e, v, old, 0, e.target(), null, 0);
    }
  }

  public EdgeList getAdjacentEdges(Node v) {
    // A copy of the out-edges only.
    return new EdgeList(v.outEdges());
  }

  /** The edge after the given one round its source. */
  public Edge nextEdge(Edge e) {
    Edge next = e.nextOutEdge();
    // Wraps round from the last out-edge to the first.
    return next != null ? next : e.source().firstOutEdge();
  }

  public void setEdgeOrder(Node v, EdgeList order) {
    orders.put(v, order);
  }

  public EdgeList getEdgeOrder(Node v) {
    return (EdgeList) orders.get(v);
  }

  public void setOriginalEdgeOrder(Node v, EdgeList order) {
    originalOrders.put(v, order);
  }

  /** The replaced (original) edges at the node, each leaving it. */
  public EdgeList getOriginalEdges(Node v) {
    EdgeList list = new EdgeList();
    for (Iterator it = segments.keySet().iterator(); it.hasNext();) {
      Edge e = (Edge) it.next();
      // An edge entering v comes in as its reverse, and only when it has one.
      if (e.source() == v) {
        list.add(e);
      } else if (e.target() == v && getReverseEdge(e) != null) {
        list.add(getReverseEdge(e));
      }
    }
    return list;
  }

  /**
   * Orders the edges leaving the node as its order gives them; the order is kept opposite to the
   * turn round the node, so it is laid down from its end.
   */
  public void commitOrder(Node v) {
    EdgeList order = getEdgeOrder(v);
    // An order whose size no longer matches is ignored, and nothing moves.
    if (order == null || order.size() != v.outDegree()) {
      return;
    }
    Edge ref = null;
    Edge[] edges = order.toEdgeArray();
    // Example: order a, b, c leaves the out-edges as c, b, a: c goes to the front, then b after c,
    // then a after b.
    for (int i = edges.length - 1; i >= 0; i--) {
      Edge e = edges[i];
      if (ref == null) {
        // The first edge placed goes before the current first out-edge, unless it is already
        // first.
        if (e != v.firstOutEdge()) {
          graph.changeEdge(e, v, v.firstOutEdge(), 1, e.target(), null, 0);
        }
      } else {
        graph.changeEdge(e, v, ref, 0, e.target(), null, 0);
      }
      ref = e;
    }
  }

  public void registerEdge(Edge e) {
    registered.add(e);
  }

  public EdgeList getEdgeInfo() {
    return registered;
  }

  public void markEdge(Edge e) {
    marked.add(e);
  }

  public boolean isMarked(Edge e) {
    return marked.contains(e);
  }

  public EdgeList getReplacementEdges(Edge e) {
    return (EdgeList) replacements.get(e);
  }

  public void setReplacementEdges(Edge e, EdgeList list) {
    replacements.put(e, list);
  }

  /** The edges at the node, each as it lies in the graph. */
  public EdgeList getEdgesAt(Node v) {
    return new EdgeList(v.edges());
  }

  /**
   * Gives each replaced edge the joined path of its segments (or halves) and takes those out; the
   * reverse edges (the context's and the embedding's) go too.
   */
  public void cleanUp() {
    // Reverse edges go first, then the embedding recovers its edges, before the chains are read.
    removeReverseEdges();
    if (planarInfo != null) {
      planarInfo.doEdgeRecovery();
    }
    for (Iterator it = segments.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      Edge e = (Edge) entry.getKey();
      EdgeList chain = (EdgeList) entry.getValue();
      List points = new ArrayList();
      for (EdgeCursor ec = chain.edges(); ec.ok(); ec.next()) {
        // Once a segment is missing, points become null and the edge keeps the path it had.
        if (points != null && graph.contains(ec.edge()) && graph instanceof LayoutGraph) {
          join(points, ((LayoutGraph) graph).getPathList(ec.edge()));
        } else {
          points = null;
        }
      }
      // Segments are removed whether or not their paths were used.
      for (EdgeCursor ec = chain.edges(); ec.ok(); ec.next()) {
        if (graph.contains(ec.edge())) {
          graph.removeEdge(ec.edge());
        }
      }
      if (!graph.contains(e)) {
        graph.unhide(e);
      }
      // With fewer than two points the path is left as it was.
      if (points != null && points.size() >= 2) {
        ((LayoutGraph) graph).setPath(e, points);
      }
    }
    segments.clear();
    // an edge split at a dummy node takes the path of its two halves, the dummy goes
    for (Iterator it = replacements.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      Edge e = (Edge) entry.getKey();
      EdgeList halves = (EdgeList) entry.getValue();
      // The dummy is the target of the first half.
      Node dummy = halves.firstEdge().target();
      List points = new ArrayList();
      for (EdgeCursor ec = halves.edges(); ec.ok(); ec.next()) {
        if (graph.contains(ec.edge()) && graph instanceof LayoutGraph) {
          // A half no longer in the graph is skipped and does not stop the join.
          join(points, ((LayoutGraph) graph).getPathList(ec.edge()));
        }
      }
      if (graph.contains(dummy)) {
        graph.removeNode(dummy);
      }
      if (!graph.contains(e)) {
        graph.unhide(e);
      }
      if (points.size() >= 2) {
        ((LayoutGraph) graph).setPath(e, points);
      }
    }
    replacements.clear();
  }

  /**
   * Appends a path to the points; where it starts elsewhere than they end (another side of a node
   * between them), a bend joins the two ends at a right angle.
   */
  private static void join(List points, List path) {
    if (!points.isEmpty()) {
      YPoint p = (YPoint) points.get(points.size() - 1), q = (YPoint) path.get(0);
      // Example: points ending at (0,0) and a path starting at (5,5) get the bend (0,5), vertical
      // first.
      if (p.x != q.x && p.y != q.y) {
        points.add(new YPoint(p.x, q.y));
      }
      // A shared end point is kept once.
      path = p.equals(q) ? path.subList(1, path.size()) : path;
    }
    points.addAll(path);
  }
}
