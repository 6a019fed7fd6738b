/*
 * Checks whether the cells around an edge's source and target are joined through a partition, and
 * when they are not, marks which cells and obstacles the later path search should weight, block or
 * exclude. route first runs a greedy best-first search from the source cells towards the free
 * neighbors of the target cells. If that search fails, it groups cells into regions that share the
 * same obstacles and links adjacent regions in a small graph whose edges cost one when they enter
 * an obstructed region. It then writes graded weights for the cells on the cheapest region paths
 * into the search state. The per-cell obstacle sets in cellObstacles and the region keys in
 * cellKeys are kept across calls and are dropped together when the crossing penalties change; when
 * no free cell touches the target, the cheapest paths through penalized cells are chosen instead
 * and their cells are reserved.
 */
package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import graph.algo.ShortestPaths;
import y.base.DataMap;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.layout.Direction;
import y.layout.EdgeLabelLayout;
import y.layout.NodeLabelLayout;
import y.layout.PortCandidate;
import y.util.GraphHider;
import y.util.Maps;
import y.util.pq.DoubleObjectPQ;

class CellPathRouter {

  /**
   * Counts the neighbor cells that searchPath considers and is passed to step reports; it
   * accumulates over all calls on this instance, since nothing shown resets it.
   */
  private int expansionCount;
  private final PathSearchConfiguration configuration;
  private final GraphPartition partition;
  private PathSearchContext context;
  private PenaltySettings penalties;
  /**
   * Maps a cell to the set of its obstacles that carry a nonzero crossing penalty (the node
   * itself, or a label data object); computePenalties fills it lazily, and route discards it when
   * the penalties change because its contents depend on which penalties are positive.
   */
  private HashMap cellObstacles;
  private Graph graph;
  /**
   * True until the region graph has been built for the current cellObstacles and cellKeys; route
   * sets it again whenever those caches are reset.
   */
  private boolean needsRecompute = true;
  /**
   * Region-graph edge weights: 1 for an edge into a region whose cells have obstacles, 0
   * otherwise.
   */
  private EdgeMap edgeWeights;
  private DataMap cellToNode;
  /**
   * Maps a cell to its region key, an Integer holding the id of the cell from which that region's
   * flood fill started; cells with equal keys form one region.
   */
  private HashMap cellKeys;
  /**
   * Maps a region node to the YList of all cells that share its key.
   */
  private NodeMap nodeCells;

  CellPathRouter(PathSearchConfiguration configuration) {
    this.configuration = configuration;
    this.partition = configuration.getEdgeRouter().getPartition();
    cellObstacles = new HashMap();
    cellKeys = new HashMap();
  }

  /**
   * Sets the search state's terminated flag to the outcome of searchPath; only when that search
   * fails does it build or reuse the region graph and write cell weights, visited cells and
   * blocked objects along the cheapest region paths.
   */
  void route(PathSearchContext context) {
    boolean abort = PathSearchExtension.z;
    this.context = context;
    SearchState searchState = context.getSearchState();
    PenaltySettings penalties = context.getCurrentRequest().getDescriptor().getPenaltySettings();
    // The caches hold only obstacles whose penalty was positive, so a change in any of the three
    // crossing penalties invalidates both the obstacle sets and the regions derived from them.
    if (penaltiesChanged(penalties)) {
      cellObstacles = new HashMap();
      resetCellKeys();
      needsRecompute = true;
    }
    this.penalties = penalties;
    // A true result also covers the early exits of searchPath, such as overlapping bounds or
    // trivial requests, so nothing more is done for those.
    boolean pathFound = searchPath(true);
    searchState.setTerminated(pathFound);
    if (!pathFound) {
      if (needsRecompute) {
        // Regions are grown from the first source cell only, and the graph is rebuilt only after a
        // penalty change, so later requests on this instance reuse the same regions.
        buildCellGraph(collectSourceCells());
        needsRecompute = false;
      }
      // Both cells need region keys already; the region graph is looked up by key, not by cell.
      Node sourceNode = (Node) cellToNode.get(getCellKey(searchState.getSourceCell()));
      Node targetNode = (Node) cellToNode.get(getCellKey(searchState.getTargetCell()));
      ArrayList paths = new ArrayList();
      int cost = Integer.MAX_VALUE;
      // Asks for up to 10 region paths; a path's weight is the number of obstructed regions it
      // enters.
      YCursor cursor = ShortestPaths.kShortestPathsCursor(graph, edgeWeights, sourceNode, targetNode, 10);
      outer:
      while (cursor.ok()) {
        EdgeList path = (EdgeList) cursor.current();
        int pathWeight = 0;
        if (abort) return;
        EdgeCursor edgeCursor = path.edges();
        while (edgeCursor.ok()) {
          pathWeight += edgeWeights.getInt(edgeCursor.edge());
          edgeCursor.next();
          if (abort) break outer;
          if (abort) break;
        }
        // Stops at the first path heavier than the one before it, so with weights 2, 2, 3 only the
        // first two are kept; cost starts at the maximum, so the first path is always taken.
        if (pathWeight > cost) break;
        cost = pathWeight;
        paths.add(path);
        cursor.next();
        if (abort) break;
      }
      Iterator iterator = paths.iterator();
      while (iterator.hasNext()) {
        EdgeList path = (EdgeList) iterator.next();
        // Weights count down from the middle of the path: the source region gets half the edge
        // count, the target 0, and the regions in between take each value in pairs. For a path of
        // 5 edges the source gets 2 and the four regions after it get 1, 1, 0, 0.
        int midWeight = path.size() / 2;
        searchState.setCellWeight(getCellKey(searchState.getSourceCell()), midWeight);
        searchState.setCellWeight(getCellKey(searchState.getTargetCell()), 0);
        int weight = midWeight - 1;
        boolean odd = false;
        EdgeCursor edgeCursor = path.edges();
        while (edgeCursor.ok()) {
          Node node2 = edgeCursor.edge().target();
          if (abort) return;
          // Cells of the target region are neither weighted nor marked; the toggle still advances
          // the pairing.
          if (node2 == targetNode) {
            odd = !odd;
            edgeCursor.next();
            if (!abort) continue;
            return;
          }
          Iterator iterator1 = ((YList) nodeCells.get(node2)).iterator();
          while (true) {
            if (iterator1.hasNext()) {
              PartitionCell key = (PartitionCell) iterator1.next();
              // Each cell of the region is marked visited, and its node and label obstacles are
              // added as blocked objects.
              searchState.addVisitedCell(key);
              applyCellObstacles(searchState, key, true);
              Object cellKey = getCellKey(key);
              searchState.setCellWeight(cellKey, weight);
              if (abort) return;
            } else {
              // the weight drops on every second cell group along the path
              if (!odd) break;
              // Example with weight 1: the first group keeps 1, the second group also gets 1 and
              // then lowers it to 0 for the next pair.
              weight--;
              break;
            }
          }
          odd = !odd;
          edgeCursor.next();
          if (!abort) continue;
          return;
        }
      }
    }
  }

  /**
   * Returns null for a cell that no region flood fill has reached yet.
   */
  Object getCellKey(PartitionCell cell) {
    return cellKeys.get(cell);
  }

  private void setCellKey(PartitionCell cell, Object obj) {
    cellKeys.put(cell, obj);
  }

  private void resetCellKeys() {
    cellKeys = new HashMap();
  }

  private boolean penaltiesChanged(PenaltySettings newPenalties) {
    // False on the first call, when nothing is stored yet; the port violation penalty is not
    // compared, because only the three crossing penalties decide what goes into cellObstacles.
    return (penalties != null && (newPenalties.getNodeCrossingPenalty() != penalties.getNodeCrossingPenalty() || newPenalties.getNodeLabelCrossingPenalty() != penalties.getNodeLabelCrossingPenalty() || newPenalties.getEdgeLabelCrossingPenalty() != penalties.getEdgeLabelCrossingPenalty()));
  }

  /**
   * Collapses the given cells into one node per region key and links adjacent regions with a pair
   * of opposite edges, weighted by whether the region entered has obstacles.
   */
  private void buildCellGraph(YList cells) {
    boolean abort = PathSearchExtension.z;
    edgeWeights = Maps.createHashedEdgeMap();
    cellToNode = Maps.createHashedDataMap();
    nodeCells = Maps.createHashedNodeMap();
    graph = new Graph();
    NodeMap nodeMap = Maps.createHashedNodeMap();
    Iterator iterator = cells.iterator();
    while (iterator.hasNext()) {
      PartitionCell cell = (PartitionCell) iterator.next();
      Object key = getCellKey(cell);
      if (abort) break;
      Node node = (Node) cellToNode.get(key);
      if (node == null) {
        node = graph.createNode();
        cellToNode.set(key, node);
        YList tmp = new YList();
        nodeCells.set(node, tmp);
        tmp.add(cell);
        // The obstacle status of a region's first cell stands for the whole region, because
        // expandCell joins cells only when both are free or both carry the same obstacle set.
        nodeMap.setBool(node, hasObstacles(cell));
        if (abort) break;
      } else {
        YList tmp = (YList) nodeCells.get(node);
        tmp.add(cell);
      }
    }
    NodeCursor nodeCursor = graph.nodes();
    while (nodeCursor.ok()) {
      Node node1 = nodeCursor.node();
      if (abort) break;
      YList tmp = (YList) nodeCells.get(node1);
      HashSet hashSet = new HashSet();
      Iterator iterator1 = tmp.iterator();
      cellLoop:
      while (iterator1.hasNext()) {
        PartitionCell cell1 = (PartitionCell) iterator1.next();
        Iterator iterator2 = partition.getNeighbors(cell1).iterator();
        while (iterator2.hasNext()) {
          PartitionCell partitionCell = (PartitionCell) iterator2.next();
          Object partitionCellKey = getCellKey(partitionCell);
          boolean isNewKey = hashSet.add(partitionCellKey);
          if (abort) break cellLoop;
          // Skips the region's own key and keys already handled for this region, so each pair of
          // adjacent regions is considered once from each side.
          if (isNewKey && !getCellKey(cell1).equals(partitionCellKey)) {
            Node node2 = (Node) cellToNode.get(partitionCellKey);
            // Edges are created in pairs, so checking one direction is enough to avoid duplicates
            // when the neighbor region is processed later.
            if (node2.getEdgeFrom(node1) == null) {
              graph.createEdge(node1, node2);
              graph.createEdge(node2, node1);
              if (abort) break;
            }
          }
        }
      }
      nodeCursor.next();
      if (abort) break;
    }
    EdgeCursor edgeCursor = graph.edges();
    while (edgeCursor.ok()) {
      Edge edge = edgeCursor.edge();
      // Only entering an obstructed region costs 1, so free regions between obstructed ones add
      // nothing to a path's weight.
      if (nodeMap.getBool(edge.target())) {
        edgeWeights.setInt(edge, 1);
        if (abort) edgeWeights.setInt(edge, 0);
      } else {
        edgeWeights.setInt(edge, 0);
      }
      edgeCursor.next();
      if (!abort) continue;
      return;
    }
  }

  /**
   * Flood-fills regions outward from the first source cell: each popped seed without a key starts
   * a new region, and seeds that were absorbed by an earlier region are skipped, so each cell
   * reached through the neighbor relation is placed in one region.
   */
  private YList collectSourceCells() {
    boolean abort = PathSearchExtension.z;
    YList result = new YList();
    PartitionCell cell = context.getSourceCell(0);
    // The result is unused; the call only fills cellObstacles for the start cell before its region
    // is grown.
    hasObstacles(cell);
    setCellKey(cell, new Integer(cell.getId()));
    YList tmp = new YList();
    tmp.add(cell);
    while (!tmp.isEmpty()) {
      if (abort) return tmp;
      PartitionCell entrance = (PartitionCell) tmp.pop();
      Object cellKey = getCellKey(entrance);
      // The start cell already has its key, so it is the one keyed cell let through here.
      if (cellKey == null || cell.equals(entrance)) {
        expandCell(result, tmp, entrance);
        if (abort) break;
      }
    }
    return result;
  }

  /**
   * Grows the region of cell by flood fill, appending each reached cell to list and adding each
   * unkeyed neighbor that cannot join to list2 as a seed for a later region.
   */
  private void expandCell(YList list, YList list2, PartitionCell cell) {
    boolean abort = PathSearchExtension.z;
    YList tmp = new YList();
    HashSet hashSet = new HashSet();
    tmp.add(cell);
    hashSet.add(cell);
    Object key = getCellKey(cell);
    if (key == null) {
      key = new Integer(cell.getId());
      setCellKey(cell, key);
    }
    expansion:
    while (!tmp.isEmpty()) {
      // The visited set is local to this call, so a cell rejected here may be added to list2 more
      // than once; collectSourceCells skips it once it has a key.
      PartitionCell checkedCell = (PartitionCell) tmp.pop();
      list.add(checkedCell);
      boolean hasCheckedCellObstacles = hasObstacles(checkedCell);
      Iterator iterator = partition.getNeighbors(checkedCell).iterator();
      while (iterator.hasNext()) {
        PartitionCell neighborCell = (PartitionCell) iterator.next();
        boolean check = hashSet.add(neighborCell);
        if (abort) break expansion;
        if (abort) continue expansion;
        if (check) {
          Object neighborCellKey = getCellKey(neighborCell);
          // A neighbor already carrying this region's key is explored without the obstacle test; a
          // neighbor with a different key is left alone.
          if (key.equals(neighborCellKey)) {
            tmp.add(neighborCell);
            if (abort) break;
          }
          if (neighborCellKey == null) {
            // a neighbor joins the region if both cells are free or both carry the same obstacles
            boolean checkNeighborCellBase;
            boolean hasNeighborCellObstacles = hasObstacles(neighborCell);
            // For example, a free cell beside a free cell joins, an obstructed cell beside a free
            // one never joins, and two obstructed cells join only with equal obstacle sets.
            if (!hasNeighborCellObstacles) {
              checkNeighborCellBase = !hasCheckedCellObstacles;
            } else if (hasCheckedCellObstacles) {
              checkNeighborCellBase = hasSameObstacles(checkedCell, neighborCell);
            } else {
              checkNeighborCellBase = false;
            }
            if (checkNeighborCellBase) {
              setCellKey(neighborCell, key);
              tmp.add(neighborCell);
              if (!abort) continue;
            }
            list2.add(neighborCell);
            if (abort) return;
          }
        }
      }
    }
  }

  /**
   * Treats a request as resolved without search when its source or target is a port marker
   * obstacle, or when a side-fixed port candidate lies outside the bounds of its source or target
   * obstacle.
   */
  private static boolean isTrivialRequest(PathRequest request) {
    boolean abort = PathSearchExtension.z;
    Obstacle source = request.getSource();
    Obstacle target = request.getTarget();
    if (isPortData(source.getData()) || isPortData(target.getData())) return true;
    CellPortAssignment ports = request.getCandidateSet();

    // true selects the source-side candidates, which are checked against the source bounds; false
    // selects the target side.
    for (PortCandidate portCandidate : (List<PortCandidate>) ports.getSideFixedCandidates(true)) {
      if (PortObstacleExtension.isPortOutsideRect(source.getBounds(), portCandidate)) {
        if (!abort) return true;
      }
    }
    for (PortCandidate portCandidate1 : (List<PortCandidate>) ports.getSideFixedCandidates(false)) {
      if (PortObstacleExtension.isPortOutsideRect(target.getBounds(), portCandidate1)) {
        if (!abort) return true;
      }
    }
    return false;
  }

  private static boolean isPortData(Object obj) {
    return obj instanceof PortObstacleExtension.ObstacleMarker;
  }

  /** Checks whether next carries obstacles that previous does not. */
  private boolean needsDetour(PartitionCell previous, PartitionCell next) {
    boolean abort = PathSearchExtension.z;
    if (hasSameObstacles(previous, next)) return false;
    // A next cell without a cached set, or with an empty one, never calls for a detour.
    if (cellObstacles.containsKey(next)) {
      if (!cellObstacles.containsKey(previous)) return true;
      Set obstacles = (Set) cellObstacles.get(previous);
      Set nextObstacles = (Set) cellObstacles.get(next);
      Iterator iterator = nextObstacles.iterator();
      while (iterator.hasNext()) {
        Object object = iterator.next();
        boolean contains = obstacles.contains(object);
        if (!contains) {
          contains = true;
          if (!abort) return contains;
          if (abort) break;
        }
      }
    }
    return false;
  }

  /** Checks whether two cells have the same obstacle collection. */
  private boolean hasSameObstacles(PartitionCell first, PartitionCell second) {
    // A cell without a cached set never matches, not even another uncached cell.
    return (cellObstacles.containsKey(first) && cellObstacles.containsKey(second) && haveSameElements((Set) cellObstacles.get(first), (Set) cellObstacles.get(second)));
  }

  /** Checks whether both sets contain exactly the same elements, but not necessarily in same order */
  private static boolean haveSameElements(Set set1, Set set2) {
    boolean abort = PathSearchExtension.z;
    // Equal size plus every element of set1 being in set2 means equal sets, since sets hold no
    // duplicates.
    if (set1.size() != set2.size()) return false;
    Iterator iterator = set1.iterator();
    while (iterator.hasNext()) {
      Object object = iterator.next();
      boolean contains = set2.contains(object);
      if (!contains) {
        contains = false;
        if (!abort) return contains;
        if (abort) break;
      }
    }
    return true;
  }

  /**
   * @return false if the search ran and found no connection between the corresponding cells
   */
  private boolean searchPath(boolean forward) {
    boolean abort = PathSearchExtension.z;
    SearchState searchState = context.getSearchState();
    // Each early exit reports success, so route then skips its region fallback.
    if (context.getCurrentRequest().boundsOverlap()) return true;
    if (isTrivialRequest(context.getCurrentRequest())) return true;
    boolean[] flag = new boolean[1];
    // With forward true the candidates are neighbors of the target cells; flag[0] stays true only
    // when some of them were free and traversable, and is false when penalized paths were used
    // instead.
    ArrayList candidateCells = collectCandidateCells(forward, flag);
    if (candidateCells.isEmpty()) return true;
    searchState.setSourceCell((PartitionCell) candidateCells.get(0));
    if (context.getCurrentEdge().isSelfLoop()) return true;
    // The cell enclosing all candidates serves as the single goal for the distance ordering.
    PartitionCell goal = PartitionCell.enclosingCell(candidateCells);
    DataMap dataMap = Maps.createHashedDataMap();
    DoubleObjectPQ queue = new DoubleObjectPQ(100, dataMap, dataMap);
    HashSet cellIds = null;
    // For free candidates, their region keys let the search succeed as soon as it reaches any cell
    // of a candidate's region.
    if (flag[0]) {
      cellIds = new HashSet();
      for (int i = 0; i < candidateCells.size(); ++i) {
        PartitionCell cell = (PartitionCell) candidateCells.get(i);
        Object cellKey = getCellKey(cell);
        if (cellKey != null) {
          cellIds.add(cellKey);
          if (abort) break;
        }
      }
    }
    ArrayList entrances = new ArrayList();
    Set visited = new HashSet();
    Set candidatesSet = new HashSet(candidateCells);
    // Seeds the queue with the neighbors of the source cells; they are also marked visited and
    // recorded as entrances.
    addFrontierEntrances(queue, goal, visited, entrances, forward);
    if (entrances.isEmpty()) return true;
    // The first seeded entrance becomes the target cell that route later looks up in the region
    // graph.
    searchState.setTargetCell((PartitionCell) entrances.get(0));
    boolean isSourceCellClear = false;
    search:
    while (!queue.isEmpty()) {
      // Greedy best-first order: the priority is only the Manhattan distance to the goal, with no
      // accumulated path cost, so the search decides whether a connection exists rather than
      // finding a shortest one.
      CellEntrance cellEntrance = (CellEntrance) queue.removeMin();
      // Latches true once a free cell has been dequeued; from then on obstructed neighbors are not
      // queued, which keeps the search in free space after it has left the source's obstacles.
      if (!isSourceCellClear) isSourceCellClear = !hasObstacles(cellEntrance.getCell());
      if (forward && context.getPathSearch().isReportingSteps(context, true)) {
        Direction direction = PathSearch.getDirection(cellEntrance.getPreviousEntrance(), cellEntrance.getCell());
        cellEntrance.setEnterDirection(direction);
        ArrayList startCells = new ArrayList(entrances.size());
        Iterator cursor = entrances.iterator();
        while (cursor.hasNext()) {
          CellEntrance start = new CellEntrance((PartitionCell) cursor.next());
          startCells.add(start);
          if (abort) break search;
          if (abort) break;
        }
        context.getPathSearch().reportStep(cellEntrance, null, startCells, null, context, null, new int[]{0}, expansionCount, true);
      }
      List neighbors = partition.getNeighbors(cellEntrance.getCell());
      Iterator iterator = neighbors.iterator();
      while (iterator.hasNext()) {
        PartitionCell neighbor = (PartitionCell) iterator.next();
        if (abort) break search;
        // Cells of the own group are never re-entered or counted.
        boolean nextIsSource = forward ? context.isSourceCell(neighbor) : context.isTargetCell(neighbor);
        if (!nextIsSource) {
          ++expansionCount;
          boolean ok = visited.add(neighbor);
          if (ok) {
            entrances.add(neighbor);
            if (candidatesSet.contains(neighbor)) {
              if (forward && context.getPathSearch().isReportingSteps(context, true)) {
                CellEntrance reached = new CellEntrance(neighbor);
                reached.setPreviousEntrance(cellEntrance);
                Direction direction = PathSearch.getDirection(cellEntrance, reached.getCell());
                reached.setEnterDirection(direction);
                context.getPathSearch().reportStep(reached, null, null, null, context, null, new int[]{0}, expansionCount, true);
              }
              return true;
            }
            if (cellIds != null) {
              Object nextId = getCellKey(neighbor);
              // With region keys in use, an unkeyed neighbor is skipped while candidate keys
              // exist, and a keyed neighbor is skipped when none exist.
              if (nextId == null && !cellIds.isEmpty() || nextId != null && cellIds.isEmpty()) continue;
              if (nextId != null) {
                // A keyed neighbor ends the search successfully if its region holds a candidate,
                // and is otherwise never queued, so the search does not pass through cells of
                // other regions.
                if (cellIds.contains(nextId)) return true;
                continue;
              }
            }
            if (isSourceCellClear && hasObstacles(neighbor)) continue;
            CellEntrance next = new CellEntrance(neighbor);
            next.setPreviousEntrance(cellEntrance);
            queue.add(next, cellDistance(goal, neighbor));
            if (abort) return false;
          }
        }
      }
    }
    // The queue ran empty without touching a candidate or a candidate's region.
    return false;
  }

  /**
   * Queues the unvisited neighbors of the source cells, or of the target cells if
   * sourceCellDirectionalExit is false.
   */
  private void addFrontierEntrances(DoubleObjectPQ queue, PartitionCell target, Set neighbors, List cells, boolean sourceCellDirectionalExit) {
    boolean abort = PathSearchExtension.z;
    int i = 0;
    exits:
    while (i < (sourceCellDirectionalExit ? context.sourceCellCount() : context.targetCellCount())) {
      // Each neighbor is queued at most once, since it goes into neighbors immediately; two source
      // cells sharing a neighbor queue it only through the first.
      PartitionCell exitCell = sourceCellDirectionalExit ? context.getSourceCell(i) : context.getTargetCell(i);
      Iterator iterator = partition.getNeighbors(exitCell).iterator();
      while (iterator.hasNext()) {
        PartitionCell cell = (PartitionCell) iterator.next();
        if (abort) return;
        boolean isOwnCell = sourceCellDirectionalExit ? context.isSourceCell(cell) : context.isTargetCell(cell);
        if (!neighbors.contains(cell) && !isOwnCell) {
          CellEntrance entrance = new CellEntrance(cell);
          // The fresh entrance for the exit cell gives getDirection a previous cell when steps are
          // reported.
          entrance.setPreviousEntrance(new CellEntrance(exitCell));
          queue.add(entrance, cellDistance(target, cell));
          neighbors.add(cell);
          cells.add(cell);
          if (abort) break exits;
        }
      }
      ++i;
      if (abort) break;
    }
  }

  /**
   * Sums the three crossing-penalty components of cell and caches the array in cellPenalties; a
   * cell without penalty yields 0 and is recomputed on each call, because a stored null reads the
   * same as a missing entry. For example, node crossing 3 and edge label 1 give {3, 0, 1} and a
   * sum of 4.
   */
  private double getCellPenalty(PartitionCell cell, Map cellPenalties) {
    boolean abort = PathSearchExtension.z;
    double[] values;
    double sum;
    if (cellPenalties.get(cell) != null) {
      values = (double[]) cellPenalties.get(cell);
      if (abort) {
        values = computePenalties(cell);
        cellPenalties.put(cell, values);
      }
    } else {
      values = computePenalties(cell);
      cellPenalties.put(cell, values);
    }
    sum = 0.0;
    if (values != null) {
      int i = 0;
      while (i < values.length) {
        sum += values[i];
        if (abort) break;
        ++i;
      }
    }
    return sum;
  }

  /**
   * With targetGroup true, gathers the neighbors of the target cells that lie outside that group;
   * penalty-free neighbors entered in a direction the port candidates allow are returned directly,
   * and the rest are held in queue. If none qualify, the result instead holds the cells of the
   * cheapest paths from free space through penalized cells to a queued cell, and their costs and
   * obstacles are written into the search state.
   */
  private ArrayList collectCandidateCells(boolean targetGroup, boolean[] penalizedCellResults) {
    boolean abort = PathSearchExtension.z;
    ArrayList result = new ArrayList();
    HashSet set = new HashSet();
    penalizedCellResults[0] = true;
    YList queue = new YList();
    Set queueSet = new HashSet();
    HashMap cellPenalties = new HashMap();
    Set traversableCells = new HashSet();
    int i = 0;
    cells:
    while (i < (targetGroup ? context.targetCellCount() : context.sourceCellCount())) {
      PartitionCell cell = targetGroup ? context.getTargetCell(i) : context.getSourceCell(i);
      Iterator iterator = partition.getNeighbors(cell).iterator();
      while (iterator.hasNext()) {
        PartitionCell neighbor = (PartitionCell) iterator.next();
        if (abort) break cells;
        boolean isTarget = targetGroup ? context.isTargetCell(neighbor) : context.isSourceCell(neighbor);
        if (!set.contains(neighbor) && !isTarget) {
          double penalty = getCellPenalty(neighbor, cellPenalties);
          boolean hasPenalty = penalty > 0.0;
          // The direction runs from the group cell to the neighbor; the flag is true when the
          // source side is collected.
          boolean traversable = isTraversable(cell, neighbor, !targetGroup);
          if (traversable) {
            traversableCells.add(neighbor);
          }
          if (hasPenalty || !traversable) {
            // A neighbor may border several group cells, so queueSet keeps queue free of
            // duplicates.
            if (queueSet.contains(neighbor)) continue;
            queue.add(neighbor);
            queueSet.add(neighbor);
            if (!abort) continue;
          }
          set.add(neighbor);
          result.add(neighbor);
          if (abort) break cells;
        }
      }
      ++i;
      if (abort) break;
    }
    if (result.isEmpty()) {
      // no free neighbor: take the cheapest paths through the penalized cells
      penalizedCellResults[0] = false;
      SearchState searchState = context.getSearchState();
      DataMap cellNodes = Maps.createHashedDataMap();
      NodeMap nodeCellMap = Maps.createHashedNodeMap();
      EdgeMap edgeCosts = Maps.createHashedEdgeMap();
      Graph searchGraph = new Graph();
      Node rootNode = buildCellSearchGraph(searchGraph, queue, cellNodes, nodeCellMap, edgeCosts, cellPenalties, targetGroup);
      YList candidates = new YList();
      double bestWeight = Double.MAX_VALUE;
      GraphHider hider = new GraphHider(searchGraph);
      Iterator iterator3 = queue.iterator();
      while (iterator3.hasNext()) {
        PartitionCell next = (PartitionCell) iterator3.next();
        Node cellNode = (Node) cellNodes.get(next);
        int deadlockTests = 0;
        // A directed shortest path from the root, through penalized cells, to this queued cell.
        EdgeList candidatePath = ShortestPaths.singleSourceSingleSink(searchGraph, rootNode, cellNode, true, edgeCosts);
        if (abort) break;
        // Tries up to 16 alternative paths per queued cell: after each one, its first edge (the
        // one leaving the root) is hidden and the search repeats, until the cost exceeds the best
        // so far or no path remains.
        while (deadlockTests < 16 && !candidatePath.isEmpty()) {
          ++deadlockTests;
          double currentWeight = getPathCost(candidatePath, edgeCosts);
          // A queued cell that could not be entered in an allowed port direction adds the port
          // violation penalty to every path ending there.
          if (!traversableCells.contains(next)) currentWeight += penalties.getPortViolationPenalty();
          // Ties across all queued cells are kept together, and a strictly cheaper path discards
          // them; costs 5, 5 and then 3 leave only the path of cost 3.
          if (currentWeight < bestWeight) {
            bestWeight = currentWeight;
            candidates.clear();
            candidates.add(candidatePath);
          } else {
            if (currentWeight != bestWeight) break;
            candidates.add(candidatePath);
          }
          hider.hide(candidatePath.firstEdge());
          candidatePath = ShortestPaths.singleSourceSingleSink(searchGraph, rootNode, cellNode, true, edgeCosts);
          if (abort) break;
        }
        // Restores the graph so the next queued cell sees every edge again.
        hider.unhideAll();
        if (!abort) continue;
      }
      Iterator iterator5 = candidates.iterator();
      while (iterator5.hasNext()) {
        EdgeList path = (EdgeList) iterator5.next();
        EdgeCursor edges = path.edges();
        while (edges.ok()) {
          // The root has no cell, while every edge target is a cell node, so each cell on the
          // path, including the queued end cell, joins the result.
          Node node = edges.edge().target();
          PartitionCell partitionCell1 = (PartitionCell) nodeCellMap.get(node);
          boolean ok = set.add(partitionCell1);
          if (abort) return result;
          if (ok) {
            result.add(partitionCell1);
            double[] penaltyData = (double[]) cellPenalties.get(partitionCell1);
            if (penaltyData != null) {
              // The search state keeps the largest value of each component over all chosen cells;
              // cells with node penalties 2 and 5 raise the primary cost to at least 5.
              searchState.setPrimaryCost(Math.max(searchState.getPrimaryCost(), penaltyData[0]));
              searchState.setSecondaryCost(Math.max(searchState.getSecondaryCost(), penaltyData[1]));
              searchState.setPenalty(Math.max(searchState.getPenalty(), penaltyData[2]));
            }
            searchState.addReservedCell(partitionCell1);
            // Obstacles of reserved cells are marked excluded, whereas route marks the obstacles
            // of weighted cells as blocked.
            applyCellObstacles(searchState, partitionCell1, false);
          }
          edges.next();
          if (!abort) continue;
          return result;
        }
      }
    }
    return result;
  }

  private double getPathCost(EdgeList path, EdgeMap costs) {
    boolean abort = PathSearchExtension.z;
    double cost = 0.0;
    EdgeCursor edgeCursor = path.edges();
    while (edgeCursor.ok()) {
      cost += costs.getDouble(edgeCursor.edge());
      if (abort) return cost;
      edgeCursor.next();
      if (!abort) continue;
      break;
    }
    return cost;
  }

  /**
   * Builds a directed graph over the given cells and every penalized cell reachable from them
   * through penalized neighbors, leaving out cells of the group. The returned root has one edge to
   * each cell that borders a penalty-free cell, costing that cell's own summed penalty. Adjacent
   * penalized cells are linked both ways, and a link gets the expanded neighbor's summed penalty
   * only in a direction where needsDetour finds obstacles not present in the cell being left.
   */
  private Node buildCellSearchGraph(Graph searchGraph, List cells, DataMap cellNodes, NodeMap nodeCellMap, EdgeMap edgeCosts, HashMap cellPenalties, boolean target) {
    boolean abort = PathSearchExtension.z;
    YList queue = new YList();
    Iterator iterator = cells.iterator();
    while (iterator.hasNext()) {
      PartitionCell partitionCell1 = (PartitionCell) iterator.next();
      // Duplicate input cells get a single node.
      if (cellNodes.get(partitionCell1) != null) continue;
      Node node = searchGraph.createNode();
      cellNodes.set(partitionCell1, node);
      nodeCellMap.set(node, partitionCell1);
      queue.add(partitionCell1);
      if (abort) break;
    }
    // The root is created after the cell nodes and has no entry in nodeCellMap.
    Node sourceNode = searchGraph.createNode();
    expansion:
    while (!queue.isEmpty()) {
      PartitionCell next = (PartitionCell) queue.pop();
      Node cellNode = (Node) cellNodes.get(next);
      boolean nodeExists = false;
      Iterator iterator2 = partition.getNeighbors(next).iterator();
      while (iterator2.hasNext()) {
        PartitionCell partitionCell = (PartitionCell) iterator2.next();
        boolean isTarget = target ? context.isTargetCell(partitionCell) : context.isSourceCell(partitionCell);
        if (abort) {
          break expansion;
        }
        if (!isTarget) {
          double penalty = getCellPenalty(partitionCell, cellPenalties);
          if (penalty == 0.0) {
            // a free neighbor links the cell to the root node once
            if (!nodeExists) {
              Edge newEdge = searchGraph.createEdge(sourceNode, cellNode);
              double portPenalty = getCellPenalty(next, cellPenalties);
              edgeCosts.setDouble(newEdge, portPenalty);
              nodeExists = true;
            }
          } else {
            Node partitionCellNode = (Node) cellNodes.get(partitionCell);
            // Newly found penalized cells are queued as well, so the graph spreads over the whole
            // connected penalized area next to the group.
            if (partitionCellNode == null) {
              partitionCellNode = searchGraph.createNode();
              cellNodes.set(partitionCell, partitionCellNode);
              nodeCellMap.set(partitionCellNode, partitionCell);
              queue.add(partitionCell);
            }
            // Both edges are created together, so checking one direction prevents duplicates.
            if (partitionCellNode.getEdgeTo(cellNode) == null) {
              Edge edge1 = searchGraph.createEdge(cellNode, partitionCellNode);
              if (needsDetour(next, partitionCell)) edgeCosts.setDouble(edge1, penalty);
              Edge edge2 = searchGraph.createEdge(partitionCellNode, cellNode);
              if (needsDetour(partitionCell, next)) {
                edgeCosts.setDouble(edge2, penalty);
                if (abort) return sourceNode;
              }
            }
          }
        }
      }
    }
    return sourceNode;
  }

  /**
   * For each node, node label layout or edge label layout among the cell's obstacles, records it
   * as blocked when query is true and as excluded otherwise; label obstacles without a layout and
   * any other data are skipped.
   */
  private void applyCellObstacles(SearchState searchState, PartitionCell cell, boolean query) {
    boolean abort = PathSearchExtension.z;
    for (Iterator iterator = partition.getObstacles(cell).iterator(); iterator.hasNext(); ) {
      Obstacle obstacle = (Obstacle) iterator.next();
      Object data = obstacle.getData();
      if (data instanceof Node) {
        if (query) {
          searchState.addBlockedObject(data);
          if (!abort) continue;
        }
        searchState.addExcludedObject(data);
        if (!abort) continue;
      }
      if (data instanceof NodeLabelObstacleExtension.LabelObstacleData) {
        NodeLabelLayout layout = ((NodeLabelObstacleExtension.LabelObstacleData) data).getLayout();
        if (layout == null) continue;
        if (query) {
          searchState.addBlockedObject(layout);
          if (!abort) continue;
        }
        searchState.addExcludedObject(layout);
        if (!abort) continue;
      }
      if (!(data instanceof EdgeLabelGeometry.LabelCostData)) continue;
      EdgeLabelLayout layout1 = ((EdgeLabelGeometry.LabelCostData) data).getLabelLayout();
      if (layout1 == null) continue;
      if (query) {
        searchState.addBlockedObject(layout1);
        if (!abort) continue;
      }
      searchState.addExcludedObject(layout1);
      if (abort) break;
    }
  }

  private boolean isTraversable(PartitionCell from, PartitionCell to, boolean reversed) {
    // reversed is passed through to allowsDirection; collectCandidateCells passes true when it
    // collects the source side.
    return context.getCurrentRequest().getCandidateSet().allowsDirection(PathSearch.getDirection(from, to), reversed);
  }

  private static double cellDistance(PartitionCell from, PartitionCell to) {
    // Manhattan distance between the two cells' bounds, used as the queue priority in searchPath
    // and addFrontierEntrances.
    return to.getBounds().getManhattanDistance(from.getBounds());
  }

  /**
   * A cached set answers directly; otherwise computePenalties decides and caches the set as a side
   * effect. When all three crossing penalties are 0, nothing is cached and every cell counts as
   * free.
   */
  private boolean hasObstacles(PartitionCell cell) {
    if (cellObstacles.containsKey(cell)) {
      Set cellObstaclesSet = (Set) cellObstacles.get(cell);
      return !cellObstaclesSet.isEmpty();
    }
    double[] values = computePenalties(cell);
    return values != null;
  }

  /**
   * Returns the node, node label and edge label crossing penalties for cell, each set to its
   * configured value when at least one matching obstacle is present, not multiplied by the count,
   * or null when none applies. Node obstacles count only for nodes that are neither routing-bundle
   * dummies nor group nodes; with a node penalty of 4 and two ordinary node obstacles the result
   * is {4, 0, 0}.
   */
  private double[] computePenalties(PartitionCell cell) {
    boolean abort = PathSearchExtension.z;
    double nodeCrossingPenalty = penalties.getNodeCrossingPenalty();
    double nodeLabelCrossingPenalty = penalties.getNodeLabelCrossingPenalty();
    double edgeLabelCrossingPenalty = penalties.getEdgeLabelCrossingPenalty();
    if (nodeCrossingPenalty == 0.0 && nodeLabelCrossingPenalty == 0.0 && edgeLabelCrossingPenalty == 0.0) return null;
    Set obstacleSet;
    // The obstacle set is filled only on the first computation for a cell; later calls still build
    // the array but leave the cached set as it is.
    if (!cellObstacles.containsKey(cell)) {
      obstacleSet = new HashSet();
      cellObstacles.put(cell, obstacleSet);
      if (abort) obstacleSet = null;
    } else {
      obstacleSet = null;
    }
    double[] penalties = new double[3];
    boolean hasPenalty = false;
    List obstacles = partition.getObstacles(cell);
    RoutingBundleManager bundleManager = configuration.getRoutingBundleManager();
    Iterator iterator = obstacles.iterator();
    while (iterator.hasNext()) {
      Obstacle obstacle = (Obstacle) iterator.next();
      Object data = obstacle.getData();
      if (nodeCrossingPenalty > 0.0 && data instanceof Node && !bundleManager.isDummyNode((Node) data)) {
        Node node = (Node) data;
        if (!configuration.getGrouping().isGroupNode(node)) {
          penalties[0] = nodeCrossingPenalty;
          hasPenalty = true;
          if (obstacleSet != null) {
            // The node itself is stored, while label obstacles store their data object; these are
            // the elements that hasSameObstacles and needsDetour compare.
            obstacleSet.add(node);
            if (abort) return penalties;
          }
        }
      }
      if (nodeLabelCrossingPenalty > 0.0 && data instanceof NodeLabelObstacleExtension.LabelObstacleData) {
        penalties[1] = nodeLabelCrossingPenalty;
        hasPenalty = true;
        if (obstacleSet != null) {
          obstacleSet.add(data);
          if (abort) return penalties;
        }
      }
      if (!(edgeLabelCrossingPenalty > 0) || !(data instanceof EdgeLabelGeometry.LabelCostData)) continue;
      penalties[2] = edgeLabelCrossingPenalty;
      hasPenalty = true;
      if (obstacleSet != null) {
        obstacleSet.add(data);
        if (abort) return penalties;
      }
    }
    return hasPenalty ? penalties : null;
  }
}
