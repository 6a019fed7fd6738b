/*
 * LevelQueue backed by a single NodeList that ignores every level argument, so only list order
 * decides what poll returns.
 */
package graph.algo;

import y.base.Node;
import y.base.NodeList;

class NodeListLevelQueue implements LevelQueue {
  private NodeList nodes;

  public NodeListLevelQueue() {
    nodes = new NodeList();
  }

  /**
   * Returns null on an empty queue instead of calling popNode.
   */
  public Node poll() {
    if (!nodes.isEmpty()) {
      return nodes.popNode();
    } else {
      return null;
    }
  }

  /**
   * level is unused; add and enqueue both just append.
   */
  public void add(final Node node, final int level) {
    nodes.add(node);
  }

  public void enqueue(final Node node, final int level) {
    nodes.add(node);
  }

  public boolean isEmpty() {
    return nodes.isEmpty();
  }

  public void clear() {
    nodes.clear();
  }
}
