/*
 * Wraps YList for nodes: the constructors fill it from one node, a cursor or a collection, and the
 * accessors cast what YList returns to Node.
 */
package y.base;

import java.util.Collection;

/** A {@link YList} of nodes. */
public class NodeList extends YList
{
  public NodeList() {
  }

  public NodeList(Node node) {
    this.addLast(node);
  }

  public NodeList(NodeCursor cursor) {
    super(cursor);
  }

  public NodeList(Collection c) {
    super(c);
  }

  public NodeCursor nodes() {
    return (NodeCursor) this.cursor();
  }

  public Node firstNode() {
    return (Node) this.first();
  }

  public Node lastNode() {
    return (Node) this.last();
  }

  /**
   * SequenceConstraints.mustPrecede pairs this with push to use the list as a work stack while it
   * walks the memento graph.
   */
  public Node popNode() {
    return (Node) this.pop();
  }

  public Node[] toNodeArray() {
    return (Node[]) this.toArray(new Node[this.size()]);
  }
}
