package y.layout.orthogonal.bend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import graph.algo.NetworkFlows;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YList;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.orthogonal.edgelabel.EdgeDirection;
import y.layout.orthogonal.edgelabel.EdgeDirectionMap;
import y.layout.orthogonal.edgelabel.LayoutContext;
import y.layout.planar.Face;
import y.layout.planar.FaceCursor;
import y.layout.planar.PlanarInformation;
import y.layout.planar.SimplePlanarInformation;
import y.util.Maps;

/**
 * Turns a planar embedding (nodes of at most four edges) into an orthogonal representation: the
 * shape with fewest bends by a minimum cost flow over nodes and faces (Tamassia), each edge a path
 * of horizontal and vertical segments through bend nodes, the faces cut into rectangles. After
 * compaction {@link #route} puts the nodes and edge paths of the embedded graph on the grid.
 */
public class BendLayoutRunner {
  private final LayoutContext input;
  private final int gridSize;
  private LayoutContext context;
  private final Map repNode = new HashMap();
  private final Map route = new HashMap();
  private boolean compactPaths;
  private boolean skipHalos;

  /**
   * Bend mode and edge types are taken as given; the shape is always the one of fewest bends.
   */
  public BendLayoutRunner(LayoutContext input, short bendMode, int gridSize, EdgeDirectionMap types) {
    this.input = input;
    this.gridSize = gridSize;
  }

  /** Whether a path keeps only its turns (else every bend node of the representation). */
  public void setCompactPaths(boolean compactPaths) {
    this.compactPaths = compactPaths;
  }

  public void setSkipHalos(boolean skipHalos) {
    this.skipHalos = skipHalos;
  }

  public LayoutContext getGraphContext() {
    return context;
  }

  /** The segments of the representation, each once (not their reverse edges). */
  public YList getEdges() {
    YList edges = new YList();
    for (EdgeCursor ec = context.getGraph().edges(); ec.ok(); ec.next()) {
      if (!context.isReverseEdge(ec.edge())) {
        edges.add(ec.edge());
      }
    }
    return edges;
  }

  public void prepare() {
    PlanarInformation pi = input.getPlanarInformation();
    Graph work = pi.getGraph();
    EdgeMap startDir = Maps.createHashedEdgeMap();
    EdgeMap turns = Maps.createHashedEdgeMap();
    shape(pi, startDir, turns);

    Graph rep = new Graph();
    PlanarInformation repInfo = new SimplePlanarInformation(rep);
    context = new LayoutContext(repInfo);
    for (NodeCursor nc = work.nodes(); nc.ok(); nc.next()) {
      repNode.put(nc.node(), rep.createNode());
    }
    for (EdgeCursor ec = work.edges(); ec.ok(); ec.next()) {
      Edge d = ec.edge();
      if (pi.isInsertedEdge(d)) {
        continue;
      }
      List nodes = new ArrayList();
      Node v = (Node) repNode.get(d.source());
      nodes.add(v);
      int dir = startDir.getInt(d);
      int[] t = (int[]) turns.get(d);
      for (int i = 0; i <= t.length; i++) {
        Node w = i < t.length ? rep.createNode() : (Node) repNode.get(d.target());
        Edge s = rep.createEdge(v, w);
        repInfo.createReverse(s);
        context.setEdgeDirection(s, EdgeDirection.ofIndex(dir));
        nodes.add(w);
        if (i < t.length) {
          dir = (dir - t[i] + 4) % 4;
        }
        v = w;
      }
      route.put(d, nodes);
    }
    for (NodeCursor nc = rep.nodes(); nc.ok(); nc.next()) {
      sortByDirection(context, nc.node());
    }
    repInfo.calcFaces();
    rectangulate(context);
  }

  /**
   * Puts the components of the compacted representation side by side, then the nodes of the
   * embedded graph at their grid points and each edge along its segments.
   */
  public void route(NodeMap coords, LayoutGraph graph) {
    placeComponents(context.getGraph(), coords);
    PlanarInformation pi = input.getPlanarInformation();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      YPoint p = (YPoint) coords.get(repNode.get(nc.node()));
      graph.setCenter(nc.node(), p.x * gridSize, p.y * gridSize);
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      List nodes = (List) route.get(ec.edge());
      if (nodes == null || pi.isInsertedEdge(ec.edge())) {
        continue;
      }
      List points = new ArrayList();
      for (int j = 0; j < nodes.size(); j++) {
        YPoint p = (YPoint) coords.get(nodes.get(j));
        YPoint q = new YPoint(p.x * gridSize, p.y * gridSize);
        if (compactPaths) {
          addTurn(points, q);
        } else {
          points.add(q);
        }
      }
      graph.setPath(ec.edge(), points);
    }
  }

  /** Adds a point of a route, dropping the previous one where the route goes straight on. */
  private static void addTurn(List points, YPoint p) {
    int n = points.size();
    if (n >= 2) {
      YPoint a = (YPoint) points.get(n - 2), b = (YPoint) points.get(n - 1);
      if ((a.x == b.x && b.x == p.x) || (a.y == b.y && b.y == p.y)) {
        points.remove(n - 1);
      }
    }
    points.add(p);
  }

  /**
   * Angles and bends of fewest bends (Tamassia): a node gives 4 quarter turns to its corners (1 to
   * 4 each), a face of k edges takes 2k - 4 (the outer face of its component 2k + 4), and a unit
   * sent from face f to face g across an edge is a bend with a right angle in f. Then each edge's
   * start direction follows by walking the faces.
   */
  private static void shape(PlanarInformation pi, EdgeMap startDir, EdgeMap turns) {
    Graph work = pi.getGraph();
    Graph net = new Graph();
    Map faceNode = new HashMap();
    final NodeMap supply = Maps.createHashedNodeMap();
    final EdgeMap lower = Maps.createHashedEdgeMap();
    final EdgeMap upper = Maps.createHashedEdgeMap();
    final EdgeMap cost = Maps.createHashedEdgeMap();
    Map vertexNode = new HashMap();
    for (NodeCursor nc = work.nodes(); nc.ok(); nc.next()) {
      Node v = net.createNode();
      vertexNode.put(nc.node(), v);
      supply.setInt(v, nc.node().outDegree() > 0 ? 4 : 0);
    }
    List outer = outerFaces(pi);
    for (FaceCursor fc = pi.faces(); fc.ok(); fc.next()) {
      Face f = fc.face();
      Node n = net.createNode();
      faceNode.put(f, n);
      supply.setInt(n, -(2 * f.size() + (outer.contains(f) ? 4 : -4)));
    }
    Map angleArc = new HashMap();
    Map bendArc = new HashMap();
    for (FaceCursor fc = pi.faces(); fc.ok(); fc.next()) {
      Face f = fc.face();
      for (EdgeCursor ec = f.edges(); ec.ok(); ec.next()) {
        Edge d = ec.edge();
        Edge a = net.createEdge((Node) vertexNode.get(d.source()), (Node) faceNode.get(f));
        lower.setInt(a, 1);
        upper.setInt(a, 4);
        angleArc.put(d, a);
        Face g = pi.faceOf(pi.getReverse(d));
        if (g != f) {
          Edge b = net.createEdge((Node) faceNode.get(f), (Node) faceNode.get(g));
          upper.setInt(b, 4 * work.edgeCount() + 4);
          cost.setInt(b, 1);
          bendArc.put(d, b);
        }
      }
    }
    EdgeMap flow = Maps.createHashedEdgeMap();
    NetworkFlows.minCostFlow(net, lower, upper, cost, supply, flow, null);

    for (EdgeCursor ec = work.edges(); ec.ok(); ec.next()) {
      Edge d = ec.edge();
      Edge r = pi.getReverse(d);
      int left = bendArc.containsKey(d) ? flow.getInt(bendArc.get(d)) : 0;
      int right = bendArc.containsKey(r) ? flow.getInt(bendArc.get(r)) : 0;
      int[] t = new int[left + right];
      for (int i = 0; i < t.length; i++) {
        t[i] = i < left ? 1 : -1;
      }
      turns.set(d, t);
    }
    // walk the darts of each component from one dart pointing right
    EdgeMap seen = Maps.createHashedEdgeMap();
    for (EdgeCursor ec = work.edges(); ec.ok(); ec.next()) {
      if (seen.getBool(ec.edge())) {
        continue;
      }
      List queue = new ArrayList();
      queue.add(ec.edge());
      seen.setBool(ec.edge(), true);
      startDir.setInt(ec.edge(), 0);
      for (int i = 0; i < queue.size(); i++) {
        Edge d = (Edge) queue.get(i);
        int end = startDir.getInt(d);
        int[] t = (int[]) turns.get(d);
        for (int j = 0; j < t.length; j++) {
          end = (end - t[j] + 4) % 4;
        }
        Edge r = pi.getReverse(d);
        Edge next = pi.cyclicNextEdge(r);
        int angle = flow.getInt(angleArc.get(next));
        visit(queue, seen, startDir, r, (end + 2) % 4);
        visit(queue, seen, startDir, next, (end - 2 + angle + 8) % 4);
      }
    }
  }

  private static void visit(List queue, EdgeMap seen, EdgeMap startDir, Edge d, int dir) {
    if (!seen.getBool(d)) {
      seen.setBool(d, true);
      startDir.setInt(d, dir);
      queue.add(d);
    }
  }

  /** The largest face of each connected component. */
  private static List outerFaces(PlanarInformation pi) {
    NodeMap comp = Maps.createHashedNodeMap();
    graph.algo.GraphConnectivity.connectedComponents(pi.getGraph(), comp);
    Map best = new HashMap();
    for (FaceCursor fc = pi.faces(); fc.ok(); fc.next()) {
      Face f = fc.face();
      Integer c = new Integer(comp.getInt(f.edges().edge().source()));
      Face b = (Face) best.get(c);
      if (b == null || b.size() < f.size() || (b.size() == f.size() && f == pi.getOuterFace())) {
        best.put(c, f);
      }
    }
    return new ArrayList(best.values());
  }

  /** Orders the out-edges of a node clockwise by direction, starting to the right. */
  private static void sortByDirection(final LayoutContext context, Node v) {
    v.sortOutEdges(new java.util.Comparator() {
      public int compare(Object a, Object b) {
        return context.getEdgeDirection((Edge) a).index() - context.getEdgeDirection((Edge) b).index();
      }
    });
  }

  /**
   * Cuts faces into rectangles: where a reflex corner (or the U-turn at the end of a stick) is
   * followed by two right-angle corners, a new edge from it meets a new node on the edge after the
   * second corner.
   */
  private static void rectangulate(LayoutContext context) {
    PlanarInformation pi = context.getPlanarInformation();
    boolean changed = true;
    while (changed) {
      changed = false;
      for (FaceCursor fc = pi.faces(); fc.ok() && !changed; fc.next()) {
        Edge[] darts = new EdgeList(fc.face().edges()).toEdgeArray();
        int n = darts.length;
        int[] turn = new int[n];
        for (int i = 0; i < n; i++) {
          int in = context.getEdgeDirection(darts[i]).index();
          int out = context.getEdgeDirection(darts[(i + 1) % n]).index();
          turn[i] = in == out ? 0 : in - out == 1 || in - out == -3 ? 1 : in - out == -1 || in - out == 3 ? -1 : -2;
        }
        for (int i = 0; i < n && !changed; i++) {
          if (turn[i] >= 0) {
            continue;
          }
          int c1 = nextTurn(turn, i);
          int c2 = nextTurn(turn, c1);
          if (c1 == i || c2 == i || turn[c1] != 1 || turn[c2] != 1) {
            continue;
          }
          Node r = darts[i].target();
          // from a reflex corner straight on; from the end of a stick (a U-turn) to its right
          EdgeDirection dir = EdgeDirection.ofIndex(context.getEdgeDirection(darts[i]).index() - turn[i] - 1);
          Edge hit = darts[(c2 + 1) % n];
          EdgeDirection hitDir = context.getEdgeDirection(hit);
          Node z = pi.splitEdge(hit);
          for (EdgeCursor ec = z.outEdges(); ec.ok(); ec.next()) {
            Edge piece = ec.edge();
            context.setEdgeDirection(pi.getReverse(piece), piece.target() == hit.target() ? hitDir.opposite() : hitDir);
          }
          Edge cut = pi.getGraph().createEdge(r, z);
          pi.createReverse(cut);
          context.setEdgeDirection(cut, dir);
          sortByDirection(context, r);
          sortByDirection(context, z);
          pi.calcFaces();
          changed = true;
        }
      }
    }
  }

  /** The index of the next corner after i that turns. */
  private static int nextTurn(int[] turn, int i) {
    int j = (i + 1) % turn.length;
    while (j != i && turn[j] == 0) {
      j = (j + 1) % turn.length;
    }
    return j;
  }

  /** Puts the components side by side, each one grid unit apart. */
  private static void placeComponents(Graph rep, NodeMap coords) {
    NodeMap comp = Maps.createHashedNodeMap();
    int count = graph.algo.GraphConnectivity.connectedComponents(rep, comp);
    double[] minX = new double[count], maxX = new double[count], minY = new double[count];
    java.util.Arrays.fill(minX, Double.MAX_VALUE);
    java.util.Arrays.fill(maxX, -Double.MAX_VALUE);
    java.util.Arrays.fill(minY, Double.MAX_VALUE);
    for (NodeCursor nc = rep.nodes(); nc.ok(); nc.next()) {
      YPoint p = (YPoint) coords.get(nc.node());
      int c = comp.getInt(nc.node());
      minX[c] = Math.min(minX[c], p.x);
      maxX[c] = Math.max(maxX[c], p.x);
      minY[c] = Math.min(minY[c], p.y);
    }
    double[] shift = new double[count];
    for (int c = 1; c < count; c++) {
      shift[c] = shift[c - 1] + maxX[c - 1] - minX[c - 1] + 1;
    }
    for (NodeCursor nc = rep.nodes(); nc.ok(); nc.next()) {
      YPoint p = (YPoint) coords.get(nc.node());
      int c = comp.getInt(nc.node());
      coords.set(nc.node(), new YPoint(p.x - minX[c] + shift[c], p.y - minY[c]));
    }
  }
}
