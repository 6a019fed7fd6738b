/*
 * Swaps the graph's alternative group bounds and alternative edge path data providers for wrappers
 * that map their values into a given layout orientation, then puts the saved originals back.
 * installProviders records whichever of the two providers exist and registers wrappers under the
 * same keys. restoreProviders re-registers the recorded ones, so it must be called on the same
 * instance and graph after installProviders. Both wrappers share rotatePoint, which handles
 * orientations 0 to 3 and switches to a mirrored mapping when EdgeLabelOrientationSupport reports
 * the orientation as mirrored for the given maximum layer index.
 */
package layout.hierarchic.incremental;

import y.base.DataProvider;
import y.geom.YPoint;
import y.geom.YPointCursor;
import y.geom.YPointPath;
import y.geom.YRectangle;
import y.layout.EdgeLabelOrientationSupport;
import y.layout.LayoutGraph;
import y.layout.hierarchic.IncrementalHierarchicLayouter;
import y.util.DataProviderAdapter;

/**
 * Internal toolkit for swapping the graph's alternative group bounds and edge path providers
 * for versions that respect the layout orientation.
 */
class OrientationProviderSwitch {

  /**
   * The group bounds provider that will be restored by {@link #restoreProviders(LayoutGraph)}.
   */
  private DataProvider groupBoundsProvider;

  /**
   * The edge path provider that will be restored by {@link #restoreProviders(LayoutGraph)}.
   */
  private DataProvider edgePathProvider;

  OrientationProviderSwitch() {
  }

  /**
   * Wraps the alternative group bounds and edge path providers so that they respect the given orientation.
   */
  void installProviders(final LayoutGraph graph, byte orientation, final int maxLayerIndex) {
    // With orientation 0 nothing is recorded or wrapped, so a fresh instance's restoreProviders
    // then re-adds nothing.
    if (orientation == 0) {
      return;
    }
    // The original is kept before the key is overwritten so restoreProviders can reinstate it;
    // when no provider is registered the field stays null and that key is left alone on restore.
    groupBoundsProvider = graph.getDataProvider(IncrementalHierarchicLayouter.ALTERNATIVE_GROUP_BOUNDS_DPKEY);
    if (groupBoundsProvider != null) {
      graph.addDataProvider(
          IncrementalHierarchicLayouter.ALTERNATIVE_GROUP_BOUNDS_DPKEY,
          new GroupBoundsOrientationProvider(groupBoundsProvider, orientation, maxLayerIndex)
      );
    }
    edgePathProvider = graph.getDataProvider(IncrementalHierarchicLayouter.ALTERNATIVE_EDGE_PATH_DPKEY);
    if (edgePathProvider != null) {
      graph.addDataProvider(
          IncrementalHierarchicLayouter.ALTERNATIVE_EDGE_PATH_DPKEY,
          new EdgePathOrientationProvider(edgePathProvider, orientation, maxLayerIndex)
      );
    }
  }

  /**
   * Restores the graph's data providers.
   */
  void restoreProviders(final LayoutGraph graph) {
    if (groupBoundsProvider != null) {
      graph.addDataProvider(
          IncrementalHierarchicLayouter.ALTERNATIVE_GROUP_BOUNDS_DPKEY,
          groupBoundsProvider
      );
    }
    if (edgePathProvider != null) {
      graph.addDataProvider(
          IncrementalHierarchicLayouter.ALTERNATIVE_EDGE_PATH_DPKEY,
          edgePathProvider
      );
    }
  }

  /**
   * Transforms the given coordinates according to the orientation and its mirroring.
   */
  private static YPoint rotatePoint(double x, double y, byte orientation, int maxLayerIndex) {
    // Example with point (2, 5): orientation 1 gives (5, 2) when mirrored and (-5, 2) otherwise;
    // orientation 2 gives (2, -5) mirrored and (-2, -5) otherwise.
    if (isMirrored(orientation, maxLayerIndex)) {
      switch (orientation) {
        case 0:
          return new YPoint(-x, y);
        case 1:
          return new YPoint(y, x);
        case 2:
          return new YPoint(x, -y);
        case 3:
          return new YPoint(-y, -x);
      }
      // Only the bytes 0 to 3 are valid orientations; any other value throws here or below.
      throw new IllegalStateException("Illegal orientation");
    }
    switch (orientation) {
      case 0:
        return new YPoint(x, y);
      case 1:
        return new YPoint(-y, x);
      case 2:
        return new YPoint(-x, -y);
      case 3:
        return new YPoint(y, -x);
    }
    throw new IllegalStateException("Illegal orientation");
  }

  private static boolean isMirrored(byte orientation, int maxLayerIndex) {
    return EdgeLabelOrientationSupport.isOrientationMirrored(orientation, maxLayerIndex);
  }

  /**
   * Provider that adjusts group boundaries to different orientations.
   */
  private static class GroupBoundsOrientationProvider extends DataProviderAdapter {
    private final DataProvider delegate;
    private final byte orientation;
    private final int maxLayerIndex;

    GroupBoundsOrientationProvider(DataProvider delegate, byte orientation, int maxLayerIndex) {
      this.delegate = delegate;
      this.orientation = orientation;
      this.maxLayerIndex = maxLayerIndex;
    }

    /**
     * Any value that is not a YRectangle, null included, is reported as null rather than passed
     * through unchanged.
     */
    public Object get(final Object dataHolder) {
      return delegate.get(dataHolder) instanceof YRectangle
             ? rotateBounds((YRectangle) delegate.get(dataHolder))
             : null;
    }

    private YRectangle rotateBounds(final YRectangle r) {
      // Only the center is transformed, then the box is rebuilt around it. Example: a 10 by 4 box
      // at (0, 0), orientation 1 unmirrored, has center (5, 2), which maps to (-2, 5); the result
      // is the 4 by 10 box at (-4, 0).
      final YPoint newCenterPos = rotatePoint(
          r.getX() + r.getWidth() * 0.5, r.getY() + r.getHeight() * 0.5,
          orientation, maxLayerIndex);
      double w;
      double h;
      // Quarter turns swap width and height; half turns and orientation 0 keep them.
      if (orientation == 1 || orientation == 3) {
        w = r.getHeight();
        h = r.getWidth();
      } else {
        w = r.getWidth();
        h = r.getHeight();
      }
      return new YRectangle(
          newCenterPos.getX() - w * 0.5,
          newCenterPos.getY() - h * 0.5,
          w, h
      );
    }
  }

  /**
   * Simple delegate class for applying an orientation to an edge path provider.
   */
  private static class EdgePathOrientationProvider extends DataProviderAdapter {
    private final DataProvider delegate;
    private final byte orientation;
    private final int maxLayerIndex;

    EdgePathOrientationProvider(final DataProvider delegate, final byte orientation, final int maxLayerIndex) {
      this.delegate = delegate;
      this.orientation = orientation;
      this.maxLayerIndex = maxLayerIndex;
    }

    public Object get(final Object dataHolder) {
      // Any value that is not a YPointPath, null included, yields null.
      return delegate.get(dataHolder) instanceof YPointPath
             ? rotatePath((YPointPath) delegate.get(dataHolder))
             : null;
    }

    private YPointPath rotatePath(YPointPath p) {
      // The array is sized from the path length, and every point is transformed in path order, so
      // the new path has the same number of points in the same sequence.
      final YPoint[] pnts = new YPoint[p.length()];
      int i = 0;
      for (YPointCursor pc = p.points(); pc.ok(); pc.next()) {
        YPoint pnt = pc.point();
        pnts[i++] = rotatePoint(pnt.getX(), pnt.getY(), orientation, maxLayerIndex);
      }
      return new YPointPath(pnts);
    }
  }

}
