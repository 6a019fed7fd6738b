package y.layout.seriesparallel;

import y.base.Node;

/**
 * A group node inside the groups of its parent context.
 */
class NestedContext extends ParentContext {
  /**
   * The enclosing context, itself possibly nested, so groups chain outward.
   */
  private final ParentContext parent;
  private final Node group;

  NestedContext(ParentContext parent, Node group) {
    this.parent = parent;
    this.group = group;
  }
}
