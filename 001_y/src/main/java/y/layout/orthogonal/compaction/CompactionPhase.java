package y.layout.orthogonal.compaction;

import y.layout.orthogonal.edgelabel.LayoutContext;

/**
 * A phase run on the compaction layouts before they are compacted.
 */
public interface CompactionPhase {
  /**
   * Both layouts come in one call, so a phase may change either of them.
   */
  void balance(LayoutContext context, CompactionLayout horizontal, CompactionLayout vertical);
}
