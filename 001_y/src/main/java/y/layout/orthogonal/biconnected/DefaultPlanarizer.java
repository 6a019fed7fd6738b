package y.layout.orthogonal.biconnected;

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
import y.layout.planar.Face;
import y.layout.planar.FaceCursor;
import y.layout.planar.GT;
import y.layout.planar.PlanarInformation;
import y.layout.planar.PlanarityTestWrapper;

/**
 * Embeds a planar subgraph (GT), joins its components and closes every face to a simple cycle by
 * marked edges, then numbers the nodes from a source to a sink next to it on the outer face
 * (st-numbering) and gives each edge state 1 towards the higher number, its reverse state 2.
 */
class DefaultPlanarizer implements Planarizer {
  private DebugFlags edgeStates;
  private EdgeMap edgeDirections;
  private boolean allowRandomization;
  private int iterations = 1;
  /**
   * Empty until createPlanarization replaces it with the subgraph's hidden edges.
   */
  private EdgeList hiddenEdges = new EdgeList();
  private final EdgeList markedEdges = new EdgeList();
  private Node source;
  private Node sink;

  public void setAllowRandomization(boolean allowRandomization) {
    this.allowRandomization = allowRandomization;
  }

  public void setIterations(int iterations) {
    this.iterations = iterations;
  }

  public void setEdgeStates(DebugFlags edgeStates) {
    this.edgeStates = edgeStates;
  }

  public void setEdgeDirections(EdgeMap edgeDirections) {
    this.edgeDirections = edgeDirections;
  }

  public EdgeList getHiddenEdges() {
    return hiddenEdges;
  }

  public EdgeList getMarkedEdges() {
    return markedEdges;
  }

  public Node getSource() {
    return source;
  }

  public Node getSink() {
    return sink;
  }

  /**
   * Always empty: this planarizer routes no paths of its own.
   */
  public EdgeCursor getPathEdges() {
    return new EdgeList().edges();
  }

  public void createPlanarization(PlanarInformation planarInfo) {
    Graph graph = planarInfo.getGraph();
    GT gt = new GT();
    gt.setAllowRandomization(allowRandomization);
    gt.setIterations(iterations);
    PlanarityTestWrapper subgraph = new PlanarityTestWrapper(gt);
    subgraph.createPlanarization(planarInfo);
    hiddenEdges = subgraph.getHiddenEdges();
    connect(planarInfo);
    // Each pass adds one edge and rescans from the start, since the faces have changed; it ends
    // when no face passes a node twice.
    while (closeFace(planarInfo)) {
    }
    // Without a given outer face, the first face becomes the outer one.
    Face outer = planarInfo.getOuterFace() != null ? planarInfo.getOuterFace() : planarInfo.faces().face();
    planarInfo.setOuterFace(outer);
    // An edge of the outer face, so source and sink are adjacent there, as the st-numbering needs.
    Edge st = outer.edges().edge();
    source = st.source();
    sink = st.target();
    Map number = stNumbering(graph, planarInfo, st);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // State 1 when the edge runs from the lower number to the higher, else 2.
      int up = ((Integer) number.get(e.source())).intValue() < ((Integer) number.get(e.target())).intValue() ? 1 : 2;
      edgeStates.setEdgeState(e, up);
    }
  }

  /** Joins the components by marked edges from a node of the first one to one of each other. */
  private void connect(PlanarInformation planarInfo) {
    Graph graph = planarInfo.getGraph();
    NodeCursor nc = graph.nodes();
    if (!nc.ok()) {
      return;
    }
    Node first = nc.node();
    Map component = new HashMap();
    List roots = new ArrayList();
    // Depth-first search over all edges; every node is mapped to the root of its component.
    for (; nc.ok(); nc.next()) {
      if (!component.containsKey(nc.node())) {
        roots.add(nc.node());
        List stack = new ArrayList();
        stack.add(nc.node());
        component.put(nc.node(), nc.node());
        while (!stack.isEmpty()) {
          Node v = (Node) stack.remove(stack.size() - 1);
          for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
            Node w = ec.edge().opposite(v);
            if (!component.containsKey(w)) {
              component.put(w, nc.node());
              stack.add(w);
            }
          }
        }
      }
    }
    // Root 0 is the component of first itself, so edges start at index 1.
    for (int i = 1; i < roots.size(); i++) {
      Edge e = graph.createEdge(first, (Node) roots.get(i));
      planarInfo.bridgeFace(e);
      markedEdges.add(e);
    }
  }

  /**
   * Where a face passes a node twice, closes the corner before that node by a marked edge from the
   * node before to the node after it; returns whether an edge was added.
   */
  private boolean closeFace(PlanarInformation planarInfo) {
    for (FaceCursor fc = planarInfo.faces(); fc.ok(); fc.next()) {
      Edge[] darts = new EdgeList(fc.face().edges()).toEdgeArray();
      Map seen = new HashMap();
      for (int i = 0; i < darts.length; i++) {
        Node v = darts[i].target();
        // put returns null on the first visit; a second arrival at v means the face passes v
        // twice.
        if (seen.put(v, v) == null) {
          continue;
        }
        for (int j = 0; j < darts.length; j++) {
          Edge in = darts[j];
          Edge out = darts[(j + 1) % darts.length];
          // Indices wrap around: with 5 darts and j = 0, out is darts[1] and before is darts[4].
          Edge before = darts[(j + darts.length - 1) % darts.length];
          // The ends must differ, or the new edge would be a loop.
          if (in.target() == v && in.source() != out.target()) {
            Edge e = planarInfo.getGraph().createEdge(in.source(), out.target());
            planarInfo.bridgeFace(e, before, out);
            markedEdges.add(e);
            // Stops after one edge, since the face's darts no longer hold.
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Numbers the nodes of the biconnected graph so that each node but the ends of st has a lower and
   * a higher neighbour (Tarjan: depth-first search from s over st, then each node goes before or
   * after its parent by the sign of the node its lowpoint reaches).
   */
  private static Map stNumbering(Graph graph, PlanarInformation planarInfo, Edge st) {
    Map pre = new HashMap();
    Map low = new HashMap();
    Map parent = new HashMap();
    List order = new ArrayList();
    List byPre = new ArrayList();
    // The search takes st first, so t is the first child of s and second in preorder.
    visit(st.source(), st, pre, low, parent, order, byPre, planarInfo);
    List list = new ArrayList();
    list.add(st.source());
    list.add(st.target());
    Map minus = new HashMap();
    // s starts marked minus, so children whose lowpoint reaches s go before their parent.
    minus.put(st.source(), Boolean.TRUE);
    for (int i = 0; i < order.size(); i++) {
      Node v = (Node) order.get(i);
      // s and t are placed already.
      if (v == st.source() || v == st.target()) {
        continue;
      }
      Node p = (Node) parent.get(v);
      // u is the node whose preorder number is v's lowpoint.
      Node u = (Node) byPre.get(((Integer) low.get(v)).intValue());
      int at = list.indexOf(p);
      // v goes before its parent if u is marked minus, else after; the parent then takes the
      // opposite mark.
      if (minus.get(u) == Boolean.TRUE) {
        list.add(at, v);
        minus.put(p, Boolean.FALSE);
      } else {
        list.add(at + 1, v);
        minus.put(p, Boolean.TRUE);
      }
    }
    Map number = new HashMap();
    // Numbers run 0 to n-1 by position in the list.
    for (int i = 0; i < list.size(); i++) {
      number.put(list.get(i), new Integer(i));
    }
    return number;
  }

  /** Depth-first search over the edges of the graph (not the reverse ones), the first edge given. */
  private static void visit(Node root, Edge first, Map pre, Map low, Map parent, List order, List byPre,
      PlanarInformation planarInfo) {
    // Iterative with an explicit stack, so deep graphs don't overflow the call stack; each frame
    // is node, neighbours and next index.
    List stack = new ArrayList();
    pre.put(root, new Integer(0));
    low.put(root, new Integer(0));
    order.add(root);
    byPre.add(root);
    stack.add(new Object[]{root, neighbours(root, first, planarInfo), new int[]{0}});
    while (!stack.isEmpty()) {
      Object[] top = (Object[]) stack.get(stack.size() - 1);
      Node v = (Node) top[0];
      List next = (List) top[1];
      int[] at = (int[]) top[2];
      if (at[0] < next.size()) {
        Node w = (Node) next.get(at[0]++);
        if (!pre.containsKey(w)) {
          parent.put(w, v);
          pre.put(w, new Integer(byPre.size()));
          low.put(w, pre.get(w));
          order.add(w);
          byPre.add(w);
          stack.add(new Object[]{w, neighbours(w, null, planarInfo), new int[]{0}});
        } else if (w != parent.get(v)) {
          low.put(v, new Integer(Math.min(((Integer) low.get(v)).intValue(), ((Integer) pre.get(w)).intValue())));
        }
      } else {
        stack.remove(stack.size() - 1);
        Node p = (Node) parent.get(v);
        if (p != null) {
          // When v is done its lowpoint passes up to its parent.
          low.put(p, new Integer(Math.min(((Integer) low.get(p)).intValue(), ((Integer) low.get(v)).intValue())));
        }
      }
    }
  }

  /** The neighbours over the edges of the graph, the one over the given edge first. */
  private static List neighbours(Node v, Edge first, PlanarInformation planarInfo) {
    List result = new ArrayList();
    if (first != null) {
      // The given edge's neighbour comes first, so the search follows it first.
      result.add(first.opposite(v));
    }
    for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Inserted edges are left out so each edge is followed once per end; first is skipped as it
      // is added already.
      if (!planarInfo.isInsertedEdge(e) && e != first) {
        result.add(e.opposite(v));
      }
    }
    return result;
  }
}
