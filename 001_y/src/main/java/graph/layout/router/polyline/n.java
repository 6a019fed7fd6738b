package graph.layout.router.polyline;

import java.util.List;

/**
 * The search state under the short names its callers use.
 */
class n extends SearchState {
  n(CellPathRouter router) {
    super(router);
  }

  void b(boolean terminated) {
    setTerminated(terminated);
  }

  PartitionCell i() {
    return getSourceCell();
  }

  void c(PartitionCell cell) {
    setSourceCell(cell);
  }

  PartitionCell g() {
    return getTargetCell();
  }

  void h(PartitionCell cell) {
    setTargetCell(cell);
  }

  double h() {
    return getPrimaryCost();
  }

  void c(double cost) {
    setPrimaryCost(cost);
  }

  double b() {
    return getSecondaryCost();
  }

  void d(double cost) {
    setSecondaryCost(cost);
  }

  double c() {
    return getPenalty();
  }

  void b(double penalty) {
    setPenalty(penalty);
  }

  void f(PartitionCell cell) {
    addVisitedCell(cell);
  }

  boolean d(PartitionCell cell) {
    return isVisited(cell);
  }

  void e(PartitionCell cell) {
    addReservedCell(cell);
  }

  boolean g(PartitionCell cell) {
    return isReserved(cell);
  }

  void b(Object cellKey) {
    addBlockedObject(cellKey);
  }

  boolean c(Object cellKey) {
    return isBlocked(cellKey);
  }

  void d(Object cellKey) {
    addExcludedObject(cellKey);
  }

  boolean e(Object cellKey) {
    return isExcluded(cellKey);
  }

  boolean b(List cells) {
    return allExcluded(cells);
  }

  void b(Object cellKey, int weight) {
    setCellWeight(cellKey, weight);
  }

  int b(PartitionCell cell) {
    return getCellWeight(cell);
  }

  boolean i(PartitionCell cell) {
    return hasExtraCost(cell);
  }
}
