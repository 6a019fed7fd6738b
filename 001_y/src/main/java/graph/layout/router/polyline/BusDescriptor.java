package graph.layout.router.polyline;

import y.geom.YPointPath;

/**
 * Marks an edge as part of a bus: the edges with equal descriptors share the bus; the bus may have
 * a given path.
 */
public class BusDescriptor {
  private final Object id;
  private final YPointPath busPoints;

  public BusDescriptor(Object id, YPointPath busPoints) {
    this.id = id;
    this.busPoints = busPoints;
  }

  public Object getID() {
    return id;
  }

  /** The path of the bus, or null. */
  public YPointPath getBusPoints() {
    return busPoints;
  }

  /** The path of the bus as the router has it, the given one. */
  public YPointPath getComputedBusPoints() {
    // Returns the very object getBusPoints returns.
    return busPoints;
  }

  public boolean equals(Object o) {
    // Only the id counts, so descriptors with equal ids but different paths are equal. A null id
    // throws here and in hashCode.
    return o instanceof BusDescriptor && ((BusDescriptor) o).id.equals(id);
  }

  public int hashCode() {
    return id.hashCode();
  }
}
