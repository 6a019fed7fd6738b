package y.layout;

import y.base.YList;
import y.geom.OrientedRectangle;
import y.geom.YDimension;
import y.geom.YPoint;

/**
 * A node label model that allows any place: the parameter is the offset of the label's anchor
 * from the node's upper left corner, as a {@link YPoint}.
 */
public class FreeNodeLabelModel implements NodeLabelModel {
  public Object getDefaultParameter() {
    return YPoint.ORIGIN;
  }

  public OrientedRectangle getLabelPlacement(YDimension labelSize, NodeLayout nodeLayout, Object parameter) {
    YPoint offset = (YPoint) parameter;
    // The parameter is an offset from the node's corner; a node at (50,40) with offset (5,-20)
    // gives a box at (55,20).
    return new OrientedRectangle(nodeLayout.getX() + offset.x, nodeLayout.getY() + offset.y,
        labelSize.width, labelSize.height);
  }

  public Object createModelParameter(OrientedRectangle labelBounds, NodeLayout nodeLayout) {
    // The inverse of getLabelPlacement: the offset is taken from the anchor, not from the bounding
    // box.
    YPoint anchor = labelBounds.getAnchor();
    return new YPoint(anchor.x - nodeLayout.getX(), anchor.y - nodeLayout.getY());
  }

  /**
   * Returns the one candidate where the label is now.
   */
  public YList getLabelCandidates(NodeLabelLayout labelLayout, NodeLayout nodeLayout) {
    YList result = new YList();
    // The parameter is read from the current box, so the single candidate lies where the label is
    // now.
    Object parameter = createModelParameter(labelLayout.getOrientedBox(), nodeLayout);
    result.add(new NodeLabelCandidate(getLabelPlacement(labelLayout.getOrientedBox().getSize(), nodeLayout, parameter),
        parameter, labelLayout, false));
    return result;
  }
}
