package y.layout.orthogonal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.YPoint;
import y.layout.CanonicMultiStageLayouter;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;
import y.layout.orthogonal.bend.OrthogonalBendLayouter;
import y.layout.orthogonal.edgelabel.LayoutContext;
import y.layout.planar.CombinatorialEmbedder;
import y.layout.planar.Face;
import y.layout.planar.PlanarInformation;
import y.layout.planar.SimplePlanarInformation;
import y.layout.planar.SubdivisionHandler;

/**
 * Orthogonal layout of graphs whose nodes have at most four edges: the combinatorial embedder
 * embeds a copy (crossings become nodes), then the bend layouter gives it its shape of fewest
 * bends, cuts the faces into rectangles and compacts them onto a grid of {@link #setGrid} units.
 * Self loops leave and enter the side of their node where the fewest edges leave.
 */
public class OrthogonalLayouter extends CanonicMultiStageLayouter {
  public static final Object EDGE_CROSSING_COST_DPKEY = "y.layout.orthogonal.OrthogonalLayouter.EDGE_CROSSING_COST_DPKEY";
  /** Edges (true) whose direction counts when substructures are sought. */
  public static final Object EDGE_DIRECTEDNESS_DPKEY = "y.layout.orthogonal.OrthogonalLayouter.EDGE_DIRECTEDNESS_DPKEY";
  public static final Object EDGE_BEND_COST_DPKEY = "y.layout.orthogonal.OrthogonalLayouter.EDGE_BEND_COST_DPKEY";

  private int grid = 40;

  public int getGrid() {
    return grid;
  }

  public void setGrid(int grid) {
    this.grid = grid;
  }

  protected boolean canLayoutCore(LayoutGraph graph) {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      int degree = 0;
      for (EdgeCursor ec = nc.node().edges(); ec.ok(); ec.next()) {
        degree += ec.edge().isSelfLoop() ? 0 : 1;
      }
      if (degree > 4) {
        return false;
      }
    }
    return true;
  }

  protected void doLayoutCore(LayoutGraph graph) {
    if (!canLayoutCore(graph)) {
      throw new IllegalArgumentException("orthogonal layout needs nodes with at most four edges");
    }
    // the working copy, embedded; crossed edges become paths through crossing nodes
    DefaultLayoutGraph work = new DefaultLayoutGraph();
    Map copy = new HashMap();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      copy.put(nc.node(), work.createNode());
    }
    final Map chains = new HashMap();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (!e.isSelfLoop()) {
        Edge c = work.createEdge((Node) copy.get(e.source()), (Node) copy.get(e.target()));
        copy.put(e, c);
        List chain = new ArrayList();
        chain.add(c);
        chains.put(c, chain);
      }
    }
    PlanarInformation pi = new SimplePlanarInformation(work);
    final Map owner = new HashMap(chains);
    pi.addSubdivisionHandler(new ChainKeeper(owner));
    CombinatorialEmbedder embedder = new CombinatorialEmbedder();
    embedder.setPlanarInformation(pi);
    embedder.embed();

    // shape, rectangles and compaction: the bend layouter places the embedded copy on the grid
    OrthogonalBendLayouter bendLayouter = new OrthogonalBendLayouter();
    bendLayouter.onCount(Math.max(grid, 1));
    bendLayouter.setCompactPaths(true);
    bendLayouter.onAttach(new LayoutContext(pi));
    bendLayouter.onFinish();

    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      graph.setCenter(nc.node(), work.getCenter((Node) copy.get(nc.node())));
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (!e.isSelfLoop()) {
        List points = new ArrayList();
        List chain = (List) chains.get(copy.get(e));
        for (int i = 0; i < chain.size(); i++) {
          List path = work.getPathList((Edge) chain.get(i));
          for (int j = i == 0 ? 0 : 1; j < path.size(); j++) {
            addTurn(points, (YPoint) path.get(j));
          }
        }
        graph.setPath(e, points);
      }
    }
    double g = Math.max(grid, 1);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      if (ec.edge().isSelfLoop()) {
        graph.setPath(ec.edge(), loop(graph, ec.edge().source(), g));
      }
    }
  }

  /** A loop out of and back into the side of the node where the fewest edges leave. */
  private static List loop(LayoutGraph graph, Node v, double g) {
    YPoint c = graph.getCenter(v);
    int[] used = new int[4];
    for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
      if (!ec.edge().isSelfLoop()) {
        List path = graph.getPathList(ec.edge());
        YPoint p = (YPoint) path.get(ec.edge().source() == v ? 1 : path.size() - 2);
        used[p.x > c.x ? 0 : p.y > c.y ? 1 : p.x < c.x ? 2 : 3]++;
      }
    }
    int side = 0;
    for (int i = 1; i < 4; i++) {
      side = used[i] < used[side] ? i : side;
    }
    // the side's direction and the one across it, both a quarter turn apart on a grid of g
    double sx = side == 0 ? 1 : side == 2 ? -1 : 0, sy = side == 1 ? 1 : side == 3 ? -1 : 0;
    double q = g / 4;
    List points = new ArrayList();
    points.add(new YPoint(c.x - sy * q, c.y + sx * q));
    points.add(new YPoint(c.x + sx * g / 2 - sy * q, c.y + sy * g / 2 + sx * q));
    points.add(new YPoint(c.x + sx * g / 2 + sy * q, c.y + sy * g / 2 - sx * q));
    points.add(new YPoint(c.x + sy * q, c.y - sx * q));
    return points;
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

  /** Keeps, for each edge of the copy, the path of edges it is now made of. */
  private static final class ChainKeeper implements SubdivisionHandler {
    private final Map owner;

    ChainKeeper(Map owner) {
      this.owner = owner;
    }

    public void subdivide(Edge deleted, Edge[] created) {
      List chain = (List) owner.remove(deleted);
      if (chain != null) {
        int at = chain.indexOf(deleted);
        chain.remove(at);
        for (int i = 0; i < created.length; i++) {
          chain.add(at + i, created[i]);
          owner.put(created[i], chain);
        }
      }
    }

    public void unsubdivide(Edge[] deleted, Edge created) {
    }

    public void splitFace(Edge created, Face[] newFaces, Face[] oldFaces) {
    }

    public void unsplitFace(Edge deleted, Face[] newFaces, Face[] oldFaces) {
    }
  }
}
