package y.view.hierarchy;

import y.geom.YInsets;
import y.view.GenericNodeRealizer;

/**
 * A generic node realizer for group nodes: it knows whether its group is closed.
 */
public class GenericGroupNodeRealizer extends GenericNodeRealizer implements GroupFeature {
  /**
   * Only a flag. HierarchyManager sets it on closing and opening; painting is up to the painter.
   */
  private boolean groupClosed;
  /**
   * 15 on each side, returned as is and not copied.
   */
  private YInsets minimalInsets = new YInsets(15, 15, 15, 15);

  public GenericGroupNodeRealizer() {
  }

  public GenericGroupNodeRealizer(GenericNodeRealizer.Painter painter) {
    super(painter);
  }

  public boolean isGroupClosed() {
    return groupClosed;
  }

  public void setGroupClosed(boolean closed) {
    this.groupClosed = closed;
  }

  public YInsets getMinimalInsets() {
    return minimalInsets;
  }
}
