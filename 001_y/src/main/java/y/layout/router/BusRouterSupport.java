package y.layout.router;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.YList;
import y.geom.YPoint;
import y.layout.LayoutGraph;

/**
 * Helpers of bus routing: the buses of a graph (the edges whose {@link BusDescriptor}s share an
 * id) and orthogonal paths.
 */
class BusRouterSupport
{
  /** The edges of one bus. */
  static class Bus
  {
    private final Object id;
    private final EdgeList edges = new EdgeList();

    Bus(Object id)
    {
      this.id = id;
    }

    Object getID()
    {
      return id;
    }

    EdgeCursor edges()
    {
      return edges.edges();
    }
  }

  /** The buses of the given edges, in the order their ids first appear; edges without a descriptor belong to none. */
  static Bus[] findBuses(LayoutGraph graph, EdgeCursor edges, DataProvider descriptors)
  {
    Map buses = new LinkedHashMap();
    // Without a descriptor provider the loop never runs and the result is an empty array.
    for (edges.toFirst(); descriptors != null && edges.ok(); edges.next()) {
      BusDescriptor descriptor = (BusDescriptor) descriptors.get(edges.edge());
      if (descriptor == null) continue;
      Bus bus = (Bus) buses.get(descriptor.getID());
      // The linked map keeps buses in the order their ids first appear; ids are matched with
      // equals, so equal ids from different descriptors share one bus.
      if (bus == null) buses.put(descriptor.getID(), bus = new Bus(descriptor.getID()));
      bus.edges.add(edges.edge());
    }
    return (Bus[]) buses.values().toArray(new Bus[buses.size()]);
  }

  /**
   * The path of the edge (ports and bends) with a bend put in between any two points that are
   * not on one horizontal or vertical line: first along x, then along y.
   */
  static YList calculateOrthogonalPath(Edge edge, LayoutGraph graph)
  {
    // Copied into an indexed list: source port, bends, target port.
    List path = new ArrayList(graph.getPathList(edge));
    YList result = new YList();
    for (int i = 0; i < path.size(); i++) {
      YPoint p = (YPoint) path.get(i);
      if (i > 0) {
        YPoint last = (YPoint) result.last();
        // A diagonal step gets a bend at (p.x, last.y), so x changes first. From (0,0) to (4,3)
        // the bend is (4,0).
        if (last.x != p.x && last.y != p.y) result.add(new YPoint(p.x, last.y));
      }
      result.add(p);
    }
    return result;
  }
}
