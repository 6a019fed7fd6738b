/*
 * Turns depth-first callbacks into a walk in the caller's list: a node is appended when entered,
 * when finished, and as the far end of each traversed edge, while lastNode keeps any node from
 * being appended twice in a row.
 */
package graph.layout.router.polyline;

import graph.algo.Dfs;
import y.base.Edge;
import y.base.Node;
import y.base.NodeList;

/**
 * Records the nodes in the order a depth-first walk passes them using {@link Dfs}.
 */
class PathNodeCollector extends Dfs {
  Node lastNode;
  private final NodeList nodePath;
  private final PathBuilder builder;

  PathNodeCollector(PathBuilder builder, NodeList nodePath) {
    this.builder = builder;
    this.nodePath = nodePath;
  }

  protected void preVisit(Node v, int dfsnum) {
    this.nodePath.add(v);
    this.lastNode = v;
  }

  protected void postVisit(Node v, int dfsnum, int treenum) {
    if (this.lastNode != v) {
      this.nodePath.add(v);
    }
    this.lastNode = v;
  }

  protected void postTraverse(Edge e, Node v) {
    final Node w = e.opposite(v);
    if (this.lastNode != w) {
      this.nodePath.add(w);
    }
    this.lastNode = w;
  }
}
