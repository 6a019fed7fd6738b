package y.layout.orthogonal.compaction;

import y.base.Node;
import y.base.YList;

/**
 * A segment of a compaction layout: the nodes of the orthogonal representation that share one
 * coordinate, and the node standing for them in the constraint graph.
 */
public class CompactionNode {
  private final Node node;
  private final YList path;
  /**
   * Zero until a compaction sets it.
   */
  private int position;
  private CompactionNode firstCounterpart;
  private CompactionNode secondCounterpart;

  CompactionNode(Node node, YList path) {
    this.node = node;
    this.path = path;
  }

  public Node getNode() {
    return node;
  }

  /**
   * The nodes of the representation along the segment, in order.
   */
  public YList getPath() {
    return path;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  /**
   * The number of nodes on the segment.
   */
  public double getWeight() {
    // One per node on the path; a segment of three nodes weighs 3.0.
    return path.size();
  }

  /**
   * The segments of the other layout at the first and the last node of this segment.
   */
  public void setCounterparts(CompactionNode first, CompactionNode second) {
    this.firstCounterpart = first;
    this.secondCounterpart = second;
  }

  /**
   * The segment of the other layout at the first node of this segment.
   */
  public CompactionNode getFirstCounterpart() {
    return firstCounterpart;
  }

  public String toString() {
    return "segment " + path + " at " + position;
  }
}
