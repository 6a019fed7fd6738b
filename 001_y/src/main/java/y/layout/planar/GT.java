package y.layout.planar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;

/**
 * Finds a planar subgraph together with its embedding by path addition: starting from one node a
 * component grows by a path of a fragment that fits the fewest faces. A fragment that fits no face
 * loses one edge, which is reported as hidden. With randomization the edge order is shuffled and
 * the run hiding the fewest edges is kept.
 */
public class GT {
  /**
   * Without randomization the iteration count is ignored and one run is made.
   */
  private boolean allowRandomization;
  private int iterations = 1;
  private boolean preferLargeFaces;
  private EdgeList hidden;
  private Map rotation;

  public void setAllowRandomization(boolean allowRandomization) {
    this.allowRandomization = allowRandomization;
  }

  public void setIterations(int iterations) {
    this.iterations = iterations;
  }

  /**
   * Where a fragment fits several faces, the largest one is taken.
   */
  public void setPreferLargeFaces(boolean preferLargeFaces) {
    this.preferLargeFaces = preferLargeFaces;
  }

  /**
   * The edges left out by the last run.
   */
  public EdgeList getHiddenEdges() {
    return hidden;
  }

  /**
   * The cyclic order of the edges (both directions as one) at each node after the last run.
   */
  public List getRotation(Node v) {
    List rot = (List) rotation.get(v);
    return rot == null ? Collections.EMPTY_LIST : rot;
  }

  /**
   * Embeds the visible edges of the graph but the ones reported as hidden.
   */
  public void run(Graph graph) {
    List edges = new ArrayList();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      edges.add(ec.edge());
    }
    // At least one run is made, even for an iteration count of zero or less.
    int runs = allowRandomization ? Math.max(1, iterations) : 1;
    // Seeded with the edge count, so the same graph is shuffled the same way on every call.
    Random random = new Random(graph.edgeCount());
    for (int i = 0; i < runs; i++) {
      if (i > 0) {
        // The first run keeps the graph's edge order.
        Collections.shuffle(edges, random);
      }
      // The previous best is saved because embed replaces hidden and rotation.
      EdgeList oldHidden = hidden;
      Map oldRotation = rotation;
      embed(graph, edges);
      // A later run is kept only if it hides strictly fewer edges; on a tie the earlier result
      // stays. The first run always replaces what an earlier call left.
      if (i > 0 && oldHidden != null && oldHidden.size() <= hidden.size()) {
        hidden = oldHidden;
        rotation = oldRotation;
      }
    }
  }

  private void embed(Graph graph, List edges) {
    hidden = new EdgeList();
    rotation = new HashMap();
    // Embedded nodes; rest holds the edges neither embedded nor hidden yet. Both span all
    // components.
    Set inH = new HashSet();
    Set rest = new HashSet(edges);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node start = nc.node();
      if (inH.contains(start)) {
        continue;
      }
      inH.add(start);
      Set reached = new HashSet();
      List component = new ArrayList();
      List stack = new ArrayList();
      stack.add(start);
      reached.add(start);
      while (!stack.isEmpty()) {
        Node v = (Node) stack.remove(stack.size() - 1);
        for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
          if (reached.add(ec.edge().opposite(v))) {
            stack.add(ec.edge().opposite(v));
          }
        }
      }
      // Testing the source is enough, as both ends of an edge lie in one component; the list
      // order, shuffled or not, is kept.
      for (int i = 0; i < edges.size(); i++) {
        if (reached.contains(((Edge) edges.get(i)).source())) {
          component.add(edges.get(i));
        }
      }
      embedComponent(start, component, inH, rest);
    }
  }

  private void embedComponent(Node start, List edges, Set inH, Set rest) {
    while (true) {
      List remaining = new ArrayList();
      for (int i = 0; i < edges.size(); i++) {
        if (rest.contains(edges.get(i))) {
          remaining.add(edges.get(i));
        }
      }
      if (remaining.isEmpty()) {
        return;
      }
      // Nothing is embedded yet: the first edge at start in the list becomes the whole first path,
      // with no face to choose.
      if (!rotation.containsKey(start)) {
        Edge e = null;
        for (int i = 0; i < remaining.size() && e == null; i++) {
          Edge c = (Edge) remaining.get(i);
          e = c.source() == start || c.target() == start ? c : null;
        }
        addPath(Collections.singletonList(e), start, null, null, inH, rest);
        continue;
      }
      // Faces are derived anew from the rotation each round, since every added path splits one.
      List faces = faces(start);
      List[] fragments = fragments(remaining, inH);
      List best = null;
      List bestFaces = null;
      Set bestAttach = null;
      for (int i = 0; i < fragments.length; i++) {
        Set attach = new LinkedHashSet();
        for (int j = 0; j < fragments[i].size(); j++) {
          Edge e = (Edge) fragments[i].get(j);
          if (inH.contains(e.source())) attach.add(e.source());
          if (inH.contains(e.target())) attach.add(e.target());
        }
        List fit = new ArrayList();
        for (int j = 0; j < faces.size(); j++) {
          if (nodesOf((List) faces.get(j)).containsAll(attach)) {
            fit.add(faces.get(j));
          }
        }
        // Strictly fewer fitting faces wins, so among ties the earliest fragment stays; a fragment
        // fitting no face beats all others.
        if (bestFaces == null || fit.size() < bestFaces.size()) {
          best = fragments[i];
          bestFaces = fit;
          bestAttach = attach;
        }
      }
      // The fragment cannot be placed: one edge of it goes, preferably one touching the embedding,
      // and the fragments are formed again.
      if (bestFaces.isEmpty()) {
        Edge e = (Edge) best.get(0);
        for (int j = 0; j < best.size(); j++) {
          Edge c = (Edge) best.get(j);
          if (inH.contains(c.source()) || inH.contains(c.target())) {
            e = c;
            break;
          }
        }
        rest.remove(e);
        hidden.add(e);
        continue;
      }
      List face = (List) bestFaces.get(0);
      // Without the preference the first fitting face is taken.
      for (int j = 1; preferLargeFaces && j < bestFaces.size(); j++) {
        if (((List) bestFaces.get(j)).size() > face.size()) {
          face = (List) bestFaces.get(j);
        }
      }
      // The first attachment in the order the fragment's edges give.
      Node a = (Node) bestAttach.iterator().next();
      // With a single attachment only the fragment's first edge at a is added, ending at a new
      // node.
      List path = path(a, best, inH, bestAttach.size() > 1);
      Node last = ((Edge) path.get(path.size() - 1)).opposite(endOf(path, a));
      // The far end gets a place in the face only if it is already embedded; a new node just takes
      // the edge.
      addPath(path, a, arrival(face, a), inH.contains(last) ? arrival(face, last) : null, inH, rest);
    }
  }

  /** The node from which the last edge of the path leaves. */
  private static Node endOf(List path, Node a) {
    // Example: for the path a-b, b-c from a the loop steps once to b, and the last edge b-c leaves
    // b.
    Node v = a;
    for (int i = 0; i < path.size() - 1; i++) {
      v = ((Edge) path.get(i)).opposite(v);
    }
    return v;
  }

  /** The faces of the component of the start node; a face is a list of darts (edge, from-node). */
  private List faces(Node start) {
    List faces = new ArrayList();
    Set done = new HashSet();
    List nodes = new ArrayList();
    Set seen = new HashSet();
    nodes.add(start);
    seen.add(start);
    // Breadth-first over the embedded nodes reached from start, so only this component's faces are
    // listed.
    for (int i = 0; i < nodes.size(); i++) {
      Node v = (Node) nodes.get(i);
      List rot = getRotation(v);
      for (int j = 0; j < rot.size(); j++) {
        Edge e = (Edge) rot.get(j);
        if (seen.add(e.opposite(v))) {
          nodes.add(e.opposite(v));
        }
        if (done.contains(new Dart(e, v))) {
          continue;
        }
        List face = new ArrayList();
        Dart d = new Dart(e, v);
        // Each dart lies on exactly one face, so done keeps a face from being walked twice.
        while (done.add(d)) {
          face.add(d);
          Node w = d.edge.opposite(d.from);
          List wr = getRotation(w);
          // After arriving at w the walk goes on with the edge's successor in w's rotation,
          // wrapping around; at a node with one edge it turns back along that edge.
          d = new Dart((Edge) wr.get((wr.indexOf(d.edge) + 1) % wr.size()), w);
        }
        faces.add(face);
      }
    }
    return faces;
  }

  private static Set nodesOf(List face) {
    Set nodes = new HashSet();
    for (int i = 0; i < face.size(); i++) {
      // Every node on the face is the from-node of some dart there.
      nodes.add(((Dart) face.get(i)).from);
    }
    return nodes;
  }

  /** An edge of the face arriving at the node, after which a new edge enters the face. */
  private static Edge arrival(List face, Node v) {
    // Where v occurs several times on the face, the first arrival in the list is used.
    for (int i = 0; i < face.size(); i++) {
      Dart d = (Dart) face.get(i);
      if (d.edge.opposite(d.from) == v) {
        return d.edge;
      }
    }
    // Null when the face does not reach v.
    return null;
  }

  /** Remaining edges grouped into fragments: an edge between embedded nodes, or a component of the rest. */
  private static List[] fragments(List remaining, Set inH) {
    List groups = new ArrayList();
    Map owner = new HashMap();
    List result = new ArrayList();
    for (int i = 0; i < remaining.size(); i++) {
      Edge e = (Edge) remaining.get(i);
      Node s = e.source(), t = e.target();
      // An edge between two embedded nodes is a fragment of its own.
      if (inH.contains(s) && inH.contains(t)) {
        List single = new ArrayList();
        single.add(e);
        result.add(single);
        continue;
      }
      // Only nodes not embedded join edges into groups, so two groups meeting at an embedded node
      // stay apart.
      List gs = inH.contains(s) ? null : (List) owner.get(s);
      List gt = inH.contains(t) ? null : (List) owner.get(t);
      List g = gs != null ? gs : gt != null ? gt : new ArrayList();
      // The edge links two groups: the second is merged into the first and its nodes point to the
      // merged group.
      if (gs != null && gt != null && gs != gt) {
        g.addAll(gt);
        for (int j = 0; j < gt.size(); j++) {
          Edge f = (Edge) gt.get(j);
          if (!inH.contains(f.source())) owner.put(f.source(), g);
          if (!inH.contains(f.target())) owner.put(f.target(), g);
        }
        for (int j = 0; j < groups.size(); j++) {
          if (groups.get(j) == gt) {
            groups.remove(j);
          }
        }
      }
      g.add(e);
      // Only a group made here is new; a found one is in the list already.
      if (gs == null && gt == null) {
        groups.add(g);
      }
      if (!inH.contains(s)) owner.put(s, g);
      if (!inH.contains(t)) owner.put(t, g);
    }
    result.addAll(groups);
    return (List[]) result.toArray(new List[result.size()]);
  }

  /** A path of the fragment from a to another embedded node, or its first edge at a. */
  private static List path(Node a, List fragment, Set inH, boolean toOther) {
    Map pred = new HashMap();
    List queue = new ArrayList();
    queue.add(a);
    pred.put(a, null);
    // Breadth-first from a, so the path found is a shortest one in the fragment.
    for (int i = 0; i < queue.size(); i++) {
      Node v = (Node) queue.get(i);
      for (int j = 0; j < fragment.size(); j++) {
        Edge e = (Edge) fragment.get(j);
        if (e.source() != v && e.target() != v) {
          continue;
        }
        Node w = e.opposite(v);
        // An embedded node other than a is never passed through, so the inner nodes of the path
        // are all new.
        if (pred.containsKey(w) || (v != a && inH.contains(v))) {
          continue;
        }
        pred.put(w, e);
        // Without toOther the first edge reached from a is the whole path.
        if (!toOther || inH.contains(w)) {
          List path = new ArrayList();
          for (Node x = w; x != a; x = ((Edge) pred.get(x)).opposite(x)) {
            path.add(0, pred.get(x));
          }
          return path;
        }
        queue.add(w);
      }
    }
    // Reached when no edge of the fragment leads from a to another embedded node as asked.
    throw new IllegalStateException("fragment not attached");
  }

  /** Adds a path from a; each end that is embedded gets the new edge after the given arrival edge. */
  private void addPath(List path, Node a, Edge atA, Edge atEnd, Set inH, Set rest) {
    Node v = a;
    for (int i = 0; i < path.size(); i++) {
      Edge e = (Edge) path.get(i);
      Node w = e.opposite(v);
      // At a the first edge follows atA; at an inner node it follows the path edge just added
      // there.
      insert(v, e, i == 0 ? atA : (Edge) path.get(i - 1));
      // The far end gets its place after atEnd only on the last edge; a new inner node takes the
      // edge as its first entry.
      insert(w, e, i == path.size() - 1 ? atEnd : null);
      rest.remove(e);
      inH.add(w);
      v = w;
    }
  }

  private void insert(Node v, Edge e, Edge after) {
    List rot = (List) rotation.get(v);
    if (rot == null) {
      rot = new ArrayList();
      rotation.put(v, rot);
    }
    // Null appends at the end; an after edge missing from the list gives index 0, the front.
    rot.add(after == null ? rot.size() : rot.indexOf(after) + 1, e);
  }

  private static final class Dart {
    final Edge edge;
    final Node from;

    Dart(Edge edge, Node from) {
      this.edge = edge;
      this.from = from;
    }

    public boolean equals(Object o) {
      // Same edge and same from-node by identity; the two directions of an edge are different
      // darts.
      return o instanceof Dart && ((Dart) o).edge == edge && ((Dart) o).from == from;
    }

    public int hashCode() {
      return edge.hashCode() * 31 + from.hashCode();
    }
  }
}
