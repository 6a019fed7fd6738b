/*
 * Checks that, with integrated labeling on, the router places an edge label on the route and clear
 * of both end nodes. With the option off, the router leaves a label where it was set.
 */
package graph.layout.router.polyline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import y.base.Edge;
import y.base.Node;
import y.geom.OrientedRectangle;
import y.geom.YRectangle;
import y.layout.DefaultLayoutGraph;
import y.layout.LabelLayoutData;
import y.layout.LabelLayoutKeys;
import y.layout.PreferredPlacementDescriptor;
import y.util.DataProviderAdapter;

class IntegratedLabelingTest {

  @Test
  void labelIsPlacedOnTheRouteFreeOfTheNodes() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node a = g.createNode(), b = g.createNode();
    g.setSize(a, 30, 30);
    g.setSize(b, 30, 30);
    g.setCenter(a, 0, 0);
    g.setCenter(b, 300, 0);
    final Edge e = g.createEdge(a, b);
    // The 40 by 10 label starts at the origin, inside a (which spans -15 to 15), so a pass that
    // leaves it alone would fail the first assertion.
    final LabelLayoutData[] labels = {new LabelLayoutData(new OrientedRectangle(0, 0, 40, 10), new PreferredPlacementDescriptor())};
    g.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY, new DataProviderAdapter() {
      public Object get(Object edge) {
        // Only e carries a label; every other edge gets null.
        return edge == e ? labels : null;
      }
    });
    EdgeRouter router = new EdgeRouter();
    router.setIntegratedEdgeLabelingEnabled(true);
    router.doLayout(g);
    YRectangle label = labels[0].getBounds().getBoundingBox();
    assertFalse(YRectangle.intersects(label, g.getRectangle(a)) || YRectangle.intersects(label, g.getRectangle(b)));
    // the route goes from a's border to b's border and passes through the label (placed on the edge)
    assertTrue(g.getRectangle(a).contains(g.getSourcePointAbs(e)) && g.getRectangle(b).contains(g.getTargetPointAbs(e)));
    boolean through = false;
    for (y.geom.YLineSegmentCursor sc = g.getPath(e).lineSegments(); sc.ok(); sc.next()) {
      y.geom.LineSegment s = sc.lineSegment();
      // A segment passes through the label when it is horizontal and its y lies strictly between
      // the top and bottom of the label's bounding box; |= keeps the flag once any segment
      // matches.
      through |= s.getFirstEndPoint().y == s.getSecondEndPoint().y
          && label.getY() < s.getFirstEndPoint().y && s.getFirstEndPoint().y < label.getY() + label.getHeight();
    }
    assertTrue(through, g.getPath(e) + " " + label);
    // without integrated labeling the label stays where it was
    labels[0].setLocation(0, 0);
    router.setIntegratedEdgeLabelingEnabled(false);
    router.doLayout(g);
    assertEquals(0, labels[0].getX(), 0);
  }
}
