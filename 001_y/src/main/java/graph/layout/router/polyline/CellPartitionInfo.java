package graph.layout.router.polyline;

/**
 * Partition bookkeeping of a cell.
 */
class CellPartitionInfo {
  /**
   * State of a cell in its partition: finalized cells have handed their data to the extensions.
   */
  static class State {
    /**
     * Starts false, the Java default for boolean fields.
     */
    boolean finalized;
  }
}
