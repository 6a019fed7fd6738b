package graph.layout.router.polyline;

/**
 * Partition bookkeeping of a cell.
 */
class j {
  /**
   * State of a cell in its partition: finalized cells have handed their data to the extensions.
   */
  static class _b {
    boolean finalized;
  }
}
