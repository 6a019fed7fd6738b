package y.view.hierarchy;

import y.geom.YInsets;

/**
 * A node realizer that can show a group node open or closed.
 */
public interface GroupFeature {
  /**
   * HierarchyManager keeps this in step with the folder state of the node.
   */
  boolean isGroupClosed();

  void setGroupClosed(boolean closed);

  YInsets getMinimalInsets();
}
