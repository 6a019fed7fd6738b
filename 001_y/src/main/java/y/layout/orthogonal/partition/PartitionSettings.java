package y.layout.orthogonal.partition;

import y.layout.orthogonal.edgelabel.LayoutContext;

/**
 * The life cycle of a partition layout as its owner drives it.
 */
public interface PartitionSettings {
  void reset();

  /**
   * Gives the settings the context they work on.
   */
  void setCallback(LayoutContext context);

  int getDefaultFlags();
}
