package y.layout.labeling;

import y.base.YList;
import y.layout.LayoutGraph;

/**
 * One label to be placed: its index, its kind and the candidate positions computed for it.
 */
abstract class LabelEntry {

  final int key;
  int kind;
  boolean fixed;
  /**
   * This stays null until set, and SALabeling treats null and empty alike as no candidates.
   */
  YList candidates;

  LabelEntry(int key) {
    this.key = key;
  }

  /** Whether the label keeps its current placement. */
  boolean isFixed() {
    return fixed;
  }

  public abstract void computeCandidates(LayoutGraph graph);
}
