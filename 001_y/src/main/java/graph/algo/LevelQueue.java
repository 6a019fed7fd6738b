/*
 * Node queue contract whose add and enqueue take a level or depth.
 */
package graph.algo;

import y.base.Node;

interface LevelQueue {
  Node poll();
  boolean isEmpty();
  void clear();
  void add(Node root, int level);
  void enqueue(Node node, int newDepth);
}
