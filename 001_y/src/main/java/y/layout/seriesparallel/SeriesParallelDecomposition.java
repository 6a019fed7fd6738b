package y.layout.seriesparallel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;

/**
 * Decomposes a directed graph with one source and one sink into series and parallel parts by
 * reduction: a node with one in-edge and one out-edge joins its two parts in series, parts
 * between the same two nodes are joined in parallel, until a single part from source to sink
 * remains. Graphs for which that does not happen are not series-parallel.
 */
class SeriesParallelDecomposition {
  private SeriesParallelDecomposition() {
  }

  /** A part between two nodes, and its node in the decomposition tree. */
  private static class Part {
    final Node from;
    final Node to;
    final Node treeNode;

    Part(Node from, Node to, Node treeNode) {
      this.from = from;
      this.to = to;
      this.treeNode = treeNode;
    }
  }

  /**
   * Whether the graph is series-parallel; if so and <code>into</code> is given, its
   * decomposition tree is built there. The edges hidden by a group helper are not part of the
   * graph and so not of the test.
   */
  static boolean decomposeInto(Graph graph, SeriesParallelGraph into, GroupedSeriesParallelHelper gsph) {
    // A graph without edges has no part from source to sink, so it is never series-parallel here;
    // the layouter handles that case itself.
    if (graph.edgeCount() == 0) {
      return false;
    }
    Node source = null;
    Node sink = null;
    Map in = new HashMap();
    Map out = new HashMap();
    // A second node without in-edges, or without out-edges, fails at once. An isolated node counts
    // as both source and sink.
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      if (n.inDegree() == 0) {
        if (source != null) {
          return false;
        }
        source = n;
      }
      if (n.outDegree() == 0) {
        if (sink != null) {
          return false;
        }
        sink = n;
      }
      in.put(n, new ArrayList());
      out.put(n, new ArrayList());
    }
    if (source == null || sink == null) {
      return false;
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Every edge starts as a part of its own; its tree leaf is built only when a tree is wanted.
      Node t = into == null ? null : into.createComponent(DecompositionNode.TYPE_EDGE, e.source(), e.target(), e);
      addPart(in, out, new Part(e.source(), e.target(), t));
    }
    // Repeats full passes until one makes no reduction. Each reduction removes at least two parts
    // and adds one, so this ends.
    boolean changed = true;
    while (changed) {
      changed = false;
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        Node v = nc.node();
        List vIn = (List) in.get(v);
        List vOut = (List) out.get(v);
        // Source and sink keep their parts. The last test refuses a single part that both enters
        // and leaves v.
        if (v != source && v != sink && vIn.size() == 1 && vOut.size() == 1 && vIn.get(0) != vOut.get(0)) {
          Part a = (Part) vIn.remove(0);
          Part b = (Part) vOut.remove(0);
          removePart(in, out, a);
          removePart(in, out, b);
          Node t = null;
          if (into != null) {
            // The children are added as a, then b, so the series lists its parts from entry to
            // exit.
            t = into.createComponent(DecompositionNode.TYPE_SERIES, a.from, b.to, null);
            into.createEdge(t, a.treeNode);
            into.createEdge(t, b.treeNode);
          }
          addPart(in, out, new Part(a.from, b.to, t));
          changed = true;
        }
        // At most one bundle of parallel parts is joined per node and pass; later passes pick up
        // the rest.
        changed |= joinParallel(in, out, v, into);
      }
    }
    List rest = (List) out.get(source);
    // Series-parallel only if exactly one part from source to sink is left and no other part
    // remains at any node.
    if (rest.size() != 1 || ((Part) rest.get(0)).to != sink) {
      return false;
    }
    for (Iterator it = out.values().iterator(); it.hasNext();) {
      List parts = (List) it.next();
      if (parts != rest && !parts.isEmpty()) {
        return false;
      }
    }
    if (into != null) {
      into.setRoot(((Part) rest.get(0)).treeNode);
    }
    return true;
  }

  /** Joins the parts leaving v toward one node into one parallel part; nested parallels are merged. */
  private static boolean joinParallel(Map in, Map out, Node v, SeriesParallelGraph into) {
    List vOut = (List) out.get(v);
    for (int i = 0; i < vOut.size(); i++) {
      Part first = (Part) vOut.get(i);
      List same = new ArrayList();
      // Parts before i lead to other targets, so only i and later parts are compared.
      for (int j = i; j < vOut.size(); j++) {
        if (((Part) vOut.get(j)).to == first.to) {
          same.add(vOut.get(j));
        }
      }
      if (same.size() > 1) {
        Node t = null;
        if (into != null) {
          t = into.createComponent(DecompositionNode.TYPE_PARALLEL, v, first.to, null);
        }
        for (Iterator it = same.iterator(); it.hasNext();) {
          Part part = (Part) it.next();
          removePart(in, out, part);
          if (into != null) {
            // A parallel child hands its children to the new parallel and is dropped, so a
            // parallel never sits directly under another.
            if (into.getComponent(part.treeNode).getType() == DecompositionNode.TYPE_PARALLEL) {
              for (NodeCursor nc = part.treeNode.successors(); nc.ok(); nc.next()) {
                into.createEdge(t, nc.node());
              }
              into.removeNode(part.treeNode);
            } else {
              into.createEdge(t, part.treeNode);
            }
          }
        }
        addPart(in, out, new Part(v, first.to, t));
        return true;
      }
    }
    return false;
  }

  private static void addPart(Map in, Map out, Part part) {
    ((List) out.get(part.from)).add(part);
    ((List) in.get(part.to)).add(part);
  }

  private static void removePart(Map in, Map out, Part part) {
    ((List) out.get(part.from)).remove(part);
    ((List) in.get(part.to)).remove(part);
  }
}
