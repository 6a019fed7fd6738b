package y.layout.orthogonal.bend;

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
import y.base.YList;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.orthogonal.edgelabel.EdgeDirection;
import y.layout.orthogonal.edgelabel.EdgeDirectionMap;
import y.layout.orthogonal.edgelabel.LayoutContext;
import y.layout.orthogonal.edgelabel.OrthogonalLayouter;
import y.layout.planar.FaceCursor;
import y.layout.planar.PlanarInformation;
import y.layout.planar.SimplePlanarInformation;
import y.util.Maps;

/**
 * Turns a planar embedding whose edges have their segment directions (nodes of at most four
 * edges) into an orthogonal representation: each edge a path of horizontal and vertical segments
 * through bend nodes, the faces cut into rectangles. After compaction {@link #route} puts the
 * nodes and edge paths of the embedded graph on the grid.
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

  /**
   * Builds the representation from the segment directions of the embedded edges; where they are
   * not given yet, a {@link BendRouter} gives the shape of fewest bends first.
   */
  public void prepare() {
    PlanarInformation pi = input.getPlanarInformation();
    Graph work = pi.getGraph();
    boolean shaped = true;
    // &= tests every edge. One edge without a direction sends the whole embedding through the
    // router.
    for (EdgeCursor ec = work.edges(); ec.ok(); ec.next()) {
      shaped &= input.getEdgeDirection(ec.edge()) != null;
    }
    if (!shaped) {
      EdgeMap labels = Maps.createHashedEdgeMap();
      BendRouter router = new BendRouter();
      router.bind(input);
      router.setOutput(labels);
      router.compute();
      // The router's directions are stored on the input before the representation is built from
      // them.
      input.setEdgeDirection(labels, null, EdgeDirection.RIGHT);
    }

    Graph rep = new Graph();
    PlanarInformation repInfo = new SimplePlanarInformation(rep);
    context = new LayoutContext(repInfo);
    // Every embedded node gets its representation node first, so paths can end at it.
    for (NodeCursor nc = work.nodes(); nc.ok(); nc.next()) {
      repNode.put(nc.node(), rep.createNode());
    }
    for (EdgeCursor ec = work.edges(); ec.ok(); ec.next()) {
      Edge d = ec.edge();
      // Inserted edges of the embedding get no path here, and route skips them as well.
      if (pi.isInsertedEdge(d)) {
        continue;
      }
      List nodes = new ArrayList();
      Node v = (Node) repNode.get(d.source());
      nodes.add(v);
      String directions = input.getDirections(d);
      // One segment per direction character. Earlier segments end at new bend nodes, the last at
      // the target's node. Three characters give two bend nodes and three segments. An empty
      // string leaves a path of the source node alone.
      for (int i = 0; i < directions.length(); i++) {
        Node w = i + 1 < directions.length() ? rep.createNode() : (Node) repNode.get(d.target());
        Edge s = rep.createEdge(v, w);
        // Every segment gets its reverse, so each face is traced along darts of both directions.
        repInfo.createReverse(s);
        context.setEdgeDirection(s, EdgeDirection.valueOf(directions.charAt(i)));
        nodes.add(w);
        v = w;
      }
      route.put(d, nodes);
    }
    // Each node's edges are put in direction order before the faces are computed, since the faces
    // follow the cyclic order around a node.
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
    // Components are shifted first, so the grid points read below are final.
    placeComponents(context.getGraph(), coords);
    PlanarInformation pi = input.getPlanarInformation();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      YPoint p = (YPoint) coords.get(repNode.get(nc.node()));
      // Grid units are scaled by gridSize: point (3, 2) with grid 40 goes to (120, 80).
      graph.setCenter(nc.node(), p.x * gridSize, p.y * gridSize);
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      List nodes = (List) route.get(ec.edge());
      // An edge with no stored path, or an inserted one, keeps the path it had.
      if (nodes == null || pi.isInsertedEdge(ec.edge())) {
        continue;
      }
      List points = new ArrayList();
      for (int j = 0; j < nodes.size(); j++) {
        YPoint p = (YPoint) coords.get(nodes.get(j));
        YPoint q = new YPoint(p.x * gridSize, p.y * gridSize);
        if (compactPaths) {
          OrthogonalLayouter.addTurn(points, q);
        } else {
          points.add(q);
        }
      }
      graph.setPath(ec.edge(), points);
    }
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
          // Indices wrap around four, so differences of 1 and -3 are one turn, and -1 and 3 the
          // other. A difference of 2 is a reversal, marked -2. Example: in 3, out 0 gives 3, so
          // -1.
          turn[i] = in == out ? 0 : in - out == 1 || in - out == -3 ? 1 : in - out == -1 || in - out == 3 ? -1 : -2;
        }
        for (int i = 0; i < n && !changed; i++) {
          // Only turns of -1 or -2 (reflex corners and U-turns) can start a cut.
          if (turn[i] >= 0) {
            continue;
          }
          int c1 = nextTurn(turn, i);
          int c2 = nextTurn(turn, c1);
          // With fewer than three turning corners, nextTurn comes back to i and the corner is
          // skipped. Both following turns must be 1.
          if (c1 == i || c2 == i || turn[c1] != 1 || turn[c2] != 1) {
            continue;
          }
          Node r = darts[i].target();
          // from a reflex corner straight on; from the end of a stick (a U-turn) to its right
          EdgeDirection dir = EdgeDirection.ofIndex(context.getEdgeDirection(darts[i]).index() - turn[i] - 1);
          // The edge after the second corner is split, and its new node z is where the cut ends.
          Edge hit = darts[(c2 + 1) % n];
          EdgeDirection hitDir = context.getEdgeDirection(hit);
          Node z = pi.splitEdge(hit);
          for (EdgeCursor ec = z.outEdges(); ec.ok(); ec.next()) {
            Edge piece = ec.edge();
            // Each reverse piece is given its heading toward z: from hit's source along hitDir,
            // from hit's target the opposite way.
            context.setEdgeDirection(pi.getReverse(piece), piece.target() == hit.target() ? hitDir.opposite() : hitDir);
          }
          Edge cut = pi.getGraph().createEdge(r, z);
          pi.createReverse(cut);
          context.setEdgeDirection(cut, dir);
          sortByDirection(context, r);
          sortByDirection(context, z);
          // Faces are recomputed after each cut. The scan restarts, since the face cursor and the
          // dart arrays are stale. It ends when a full pass makes no cut.
          pi.calcFaces();
          changed = true;
        }
      }
    }
  }

  /** The index of the next corner after i that turns. */
  private static int nextTurn(int[] turn, int i) {
    // Returns i itself when no other corner turns.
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
      // Each component starts one unit right of the previous one's right edge. Widths 4 and 2 give
      // shifts 0, 5 and 8.
      shift[c] = shift[c - 1] + maxX[c - 1] - minX[c - 1] + 1;
    }
    for (NodeCursor nc = rep.nodes(); nc.ok(); nc.next()) {
      YPoint p = (YPoint) coords.get(nc.node());
      int c = comp.getInt(nc.node());
      // Each component's minimum x and y move to (shift, 0), so all components share a top edge at
      // y 0.
      coords.set(nc.node(), new YPoint(p.x - minX[c] + shift[c], p.y - minY[c]));
    }
  }
}
