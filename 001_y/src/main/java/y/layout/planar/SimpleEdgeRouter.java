package y.layout.planar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;

/**
 * Inserts hidden edges into a planar embedding along a path of fewest crossings through the faces;
 * each crossed edge is split at a new node and the inserted edge is made of the pieces between
 * the new nodes.
 */
public class SimpleEdgeRouter {
  private final PlanarInformation planarInfo;
  private final long maximumDuration;
  private DataProvider edgeWeight;

  public SimpleEdgeRouter(PlanarInformation planarInfo, long maximumDuration) {
    this.planarInfo = planarInfo;
    this.maximumDuration = maximumDuration;
  }

  public void insertEdges(EdgeList newEdges) {
    for (EdgeCursor ec = newEdges.edges(); ec.ok(); ec.next()) {
      insert(ec.edge());
    }
  }

  /**
   * Counts the crossings the edges would need, one after another, without changing the embedding.
   */
  public int insertEdgesVirtual(EdgeList newEdges) {
    int crossings = 0;
    for (EdgeCursor ec = newEdges.edges(); ec.ok(); ec.next()) {
      // The embedding is not changed here, so each count ignores the edges counted before it.
      List route = route(ec.edge().source(), ec.edge().target());
      // A route alternates face, edge, face, so k crossings take 2k+1 entries; 5 entries give
      // (5-1)/2 = 2. An edge with no route counts 0.
      crossings += route == null ? 0 : (route.size() - 1) / 2;
    }
    return crossings;
  }

  /**
   * Takes each edge (with its reverse) out of the embedding and inserts it again on a path of
   * fewest crossings, in as many rounds as the mode gives (at least one); stops when time is up.
   */
  public void rerouteEdges(int insertionMode, EdgeList edgesToReroute) {
    Graph graph = planarInfo.getGraph();
    long start = System.currentTimeMillis();
    // A mode of 0 or less still runs one round.
    for (int round = 0; round < Math.max(1, insertionMode); round++) {
      for (EdgeCursor ec = edgesToReroute.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        // Edges no longer in the graph, or without a reverse, are skipped. Once the time is up,
        // every remaining edge is skipped rather than rerouted.
        Edge re = graph.contains(e) ? planarInfo.getReverse(e) : null;
        if (re == null || e.isSelfLoop() || System.currentTimeMillis() - start > maximumDuration) {
          continue;
        }
        // The edge and its reverse leave the embedding before the faces are rebuilt, so the route
        // is searched without them.
        graph.removeEdge(re);
        graph.hide(e);
        planarInfo.calcFaces();
        insert(e);
      }
    }
  }

  /**
   * The faces and crossed edges from a face at s to a face at t: face, edge, face, ..., face.
   */
  private List route(Node s, Node t) {
    // This is a shortest-path search over faces. pred maps a face to the edge crossed to reach it,
    // and that edge to the face it was crossed from. Following pred from the end face therefore
    // alternates face and edge back to a start face, whose pred is null.
    Map pred = new HashMap();
    Map dist = new HashMap();
    List open = new ArrayList();
    for (FaceCursor fc = planarInfo.faces(); fc.ok(); fc.next()) {
      if (fc.face().contains(s)) {
        pred.put(fc.face(), null);
        dist.put(fc.face(), new Integer(0));
        open.add(fc.face());
      }
    }
    while (!open.isEmpty()) {
      Face f = (Face) open.get(0);
      // This is a linear scan for the open face of least distance. A face is added to open only
      // while it has no distance, so it is settled once.
      for (int i = 1; i < open.size(); i++) {
        if (((Integer) dist.get(open.get(i))).intValue() < ((Integer) dist.get(f)).intValue()) {
          f = (Face) open.get(i);
        }
      }
      open.remove(f);
      // A face holding both s and t gives a one-face route, which means no crossing.
      if (f.contains(t)) {
        List route = new ArrayList();
        for (Object x = f; x != null; x = pred.get(x)) {
          route.add(0, x);
        }
        return route;
      }
      int d = ((Integer) dist.get(f)).intValue();
      for (EdgeCursor ec = f.edges(); ec.ok(); ec.next()) {
        // The face across an edge is the face of its reverse.
        Face g = planarInfo.faceOf(planarInfo.getReverse(ec.edge()));
        // Weights add along the route; crossing edges of weight 1 and 3 costs 4.
        int cost = d + (edgeWeight != null ? edgeWeight.getInt(ec.edge()) : 1);
        // An edge that is already in pred is never crossed again, even for a shorter way. Edges
        // with the same face on both sides are not crossed.
        if (g != f && (!dist.containsKey(g) || cost < ((Integer) dist.get(g)).intValue()) && !pred.containsKey(ec.edge())) {
          if (!dist.containsKey(g)) {
            open.add(g);
          }
          dist.put(g, new Integer(cost));
          pred.put(ec.edge(), f);
          pred.put(g, ec.edge());
        }
      }
    }
    // null when no face at t can be reached from a face at s, or when s lies on no face.
    return null;
  }

  /** The cost of crossing each edge (1 each while none is set). */
  public void setEdgeWeight(DataProvider edgeWeight) {
    this.edgeWeight = edgeWeight;
  }

  private void insert(Edge e) {
    Graph graph = planarInfo.getGraph();
    Node s = e.source();
    Node t = e.target();
    List route = route(s, t);
    // Without a route the edge is only unhidden and given a reverse.
    if (route == null) {
      graph.unhide(e);
      planarInfo.createReverse(e);
      planarInfo.calcFaces();
      return;
    }
    // The first piece starts after the reverse of atS, and the last piece ends after the reverse
    // of atT.
    Edge atS = arrival((Face) route.get(0), s);
    Edge atT = arrival((Face) route.get(route.size() - 1), t);
    List nodes = new ArrayList();
    List corners = new ArrayList();
    nodes.add(s);
    corners.add(atS);
    for (int i = 1; i < route.size(); i += 2) {
      Edge crossed = (Edge) route.get(i);
      Edge reverse = planarInfo.getReverse(crossed);
      // inFirst is the piece of crossed that comes from crossed's source. inSecond is the piece of
      // its reverse.
      Node x = planarInfo.splitEdge(crossed);
      Edge inFirst = x.firstInEdge();
      Edge inSecond = inFirst.nextInEdge();
      if (inFirst.source() != crossed.source()) {
        Edge swap = inFirst;
        inFirst = inSecond;
        inSecond = swap;
      }
      // If atS or atT was the split edge or its reverse, it is gone now. The piece from x that
      // ends at the same node takes its place.
      atS = atS == crossed ? x.getEdgeTo(crossed.target()) : atS == reverse ? x.getEdgeTo(reverse.target()) : atS;
      atT = atT == crossed ? x.getEdgeTo(crossed.target()) : atT == reverse ? x.getEdgeTo(reverse.target()) : atT;
      // corners[0] is refreshed because any split may have replaced atS.
      corners.set(0, atS);
      corners.add(inFirst);
      corners.add(inSecond);
      nodes.add(x);
    }
    // corners holds two entries per step: 2i at nodes[i] and 2i+1 at nodes[i+1]. One crossing
    // gives nodes s, x, t and corners atS, inFirst, inSecond, atT.
    corners.add(atT);
    nodes.add(t);
    EdgeList created = new EdgeList();
    for (int i = 0; i + 1 < nodes.size(); i++) {
      Node a = (Node) nodes.get(i);
      Node b = (Node) nodes.get(i + 1);
      Edge ca = planarInfo.getReverse((Edge) corners.get(2 * i));
      Edge cb = planarInfo.getReverse((Edge) corners.get(2 * i + 1));
      Edge piece;
      // Without crossings the hidden edge itself is reused. Otherwise new pieces are created, and
      // e is reported as subdivided into them.
      if (nodes.size() == 2) {
        graph.unhide(e);
        graph.changeEdge(e, a, ca, 0, b, null, 0);
        piece = e;
      } else {
        piece = graph.createEdge(a, ca, b, null, 0, 0);
        created.add(piece);
      }
      Edge back = graph.createEdge(b, cb, a, null, 0, 0);
      planarInfo.setReverse(piece, back);
      planarInfo.markAsInsertedEdge(back);
    }
    if (!created.isEmpty()) {
      planarInfo.subdivided(e, created.toEdgeArray());
    }
    planarInfo.calcFaces();
  }

  /** An edge of the face arriving at the node; a new edge at the node leaves right after its reverse. */
  private static Edge arrival(Face f, Node v) {
    for (EdgeCursor ec = f.edges(); ec.ok(); ec.next()) {
      if (ec.edge().target() == v) {
        return ec.edge();
      }
    }
    return null;
  }
}
