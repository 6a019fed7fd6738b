package graph.layout.router.polyline;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import y.base.Edge;
import y.layout.Direction;

/**
 * What the path search is doing now: the edge being routed, its settings and its end cells.
 */
public class PathSearchContext {
  /**
   * The configuration is fixed for the life of the context; the other fields change per edge or
   * per request.
   */
  private final PathSearchConfiguration configuration;
  private Edge currentEdge;
  private EdgeLayoutDescriptor currentEdgeLayoutDescriptor;
  private List sourceCells;
  private List targetCells;
  /**
   * Defaults to 1, so a length of 1 costs one edge length penalty until setLengthUnit is called.
   */
  private double lengthUnit = 1;
  private Direction sourceExit;
  private Direction targetEntry;
  /**
   * Insertion order keeps the rules in the order they first charged a nonzero cost for the current
   * edge.
   */
  private final Map recordedCosts = new LinkedHashMap();
  private PathSearch pathSearch;
  private PathRequest currentRequest;
  private SearchState searchState;
  private y.base.EdgeList edges = new y.base.EdgeList();
  /**
   * Keyed by edge and never cleared here, so the last request of each edge stays reachable after
   * the context moves on to other edges.
   */
  private final java.util.HashMap requests = new java.util.HashMap();
  private PathSearchResult pathSearchResult;

  PathSearchContext(PathSearch pathSearch, PathSearchConfiguration configuration) {
    this(configuration);
    setPathSearch(pathSearch);
  }

  PathSearchContext(PathSearchConfiguration configuration) {
    this.configuration = configuration;
  }

  public PathSearchConfiguration getConfiguration() {
    return configuration;
  }

  public Edge getCurrentEdge() {
    return currentEdge;
  }

  public EdgeLayoutDescriptor getCurrentEdgeLayoutDescriptor() {
    return currentEdgeLayoutDescriptor;
  }

  /** Starts the edge with its descriptor, from the cells its source covers to those its target covers. */
  void setCurrentEdge(Edge edge) {
    // The edge's graph must be a LayoutGraph; the casts below throw otherwise.
    GraphPartition partition = configuration.getEdgeRouter().getPartition();
    setCurrentEdge(edge, configuration.getEdgeRouter().getEdgeLayoutDescriptor(edge),
        partition.getCells(((y.layout.LayoutGraph) edge.getGraph()).getRectangle(edge.source())),
        partition.getCells(((y.layout.LayoutGraph) edge.getGraph()).getRectangle(edge.target())));
    // Runs after the four-argument call, so the first request starts with the new edge and its
    // cleared costs already in place.
    setCurrentRequest(configuration.getRoutingBundleManager().getRequestGroup(edge, partition).getFirstRequest());
  }

  void setCurrentEdge(Edge edge, EdgeLayoutDescriptor descriptor, List sourceCells, List targetCells) {
    this.currentEdge = edge;
    this.currentEdgeLayoutDescriptor = descriptor;
    this.sourceCells = sourceCells;
    this.targetCells = targetCells;
    // Cell lists are kept as passed, not copied, so addSourceCell and addTargetCell add to the
    // caller's lists.
    this.recordedCosts.clear();
  }

  /** Adds a cost a rule charged to the total of that rule for the current edge. */
  void recordCost(String rule, double cost, boolean heuristic) {
    if (cost != 0) {
      // Estimates go under a separate key so actual and estimated totals never mix. Example:
      // recording 2 and then 3 for "Bends" gives "Bends" 5, and recording 4 as an estimate adds
      // "Bends (estimate)" 4.
      String key = heuristic ? rule + " (estimate)" : rule;
      Double total = (Double) recordedCosts.get(key);
      recordedCosts.put(key, Double.valueOf(total == null ? cost : total.doubleValue() + cost));
    }
  }

  /** The costs each rule charged while the current edge was searched, by rule. */
  public Map getRecordedCosts() {
    // This is the live map; it is cleared in place when the next edge starts, so holders see it
    // change.
    return recordedCosts;
  }

  /** The length that costs one edge length penalty. */
  double getLengthUnit() {
    return lengthUnit;
  }

  void setLengthUnit(double lengthUnit) {
    this.lengthUnit = lengthUnit;
  }

  /** The direction a path must leave the source in, or null for any. */
  public Direction getSourceExit() {
    return sourceExit;
  }

  /** The direction a path must enter the target in, or null for any. */
  public Direction getTargetEntry() {
    return targetEntry;
  }

  void setPortDirections(Direction sourceExit, Direction targetEntry) {
    this.sourceExit = sourceExit;
    this.targetEntry = targetEntry;
  }

  public List getSourceCells() {
    return sourceCells;
  }

  public List getTargetCells() {
    return targetCells;
  }

  public PartitionCell getSourceCell(int index) {
    return (PartitionCell) sourceCells.get(index);
  }

  public PartitionCell getTargetCell(int index) {
    return (PartitionCell) targetCells.get(index);
  }

  public boolean isSourceCell(PartitionCell cell) {
    return sourceCells.contains(cell);
  }

  public boolean isTargetCell(PartitionCell cell) {
    return targetCells.contains(cell);
  }

  /** Lets the search also start in the cell (a cell holding a port of the source). */
  void addSourceCell(PartitionCell cell) {
    // The check keeps each cell at most once; the list is scanned linearly.
    if (!sourceCells.contains(cell)) {
      sourceCells.add(cell);
    }
  }

  void addTargetCell(PartitionCell cell) {
    if (!targetCells.contains(cell)) {
      targetCells.add(cell);
    }
  }

  /** The edges routed in this run. */
  y.base.EdgeCursor getEdges() {
    return edges.edges();
  }

  void setEdges(y.base.EdgeList edges) {
    this.edges = edges;
  }

  /** The request group of the edge, which takes the port candidates of its later searches. */
  PathRequestGroup getRequestGroup(Edge edge) {
    return configuration.getRoutingBundleManager().getRequestGroup(edge, configuration.getEdgeRouter().getPartition());
  }

  /** The request last searched for the edge. */
  PathRequest getEdgeSearchState(Edge edge) {
    // Null until a request for the edge has been started.
    return (PathRequest) requests.get(edge);
  }

  PathSearchResult getPathSearchResult() {
    return pathSearchResult;
  }

  void setPathSearchResult(PathSearchResult pathSearchResult) {
    this.pathSearchResult = pathSearchResult;
  }

  public int sourceCellCount() {
    return sourceCells.size();
  }

  public int targetCellCount() {
    return targetCells.size();
  }

  /** The smallest cell enclosing all source cells. */
  public PartitionCell getCombinedSourceCell() {
    return PartitionCell.enclosingCell(sourceCells);
  }

  /** The smallest cell enclosing all target cells. */
  public PartitionCell getCombinedTargetCell() {
    return PartitionCell.enclosingCell(targetCells);
  }

  public PathRequest getCurrentRequest() {
    return currentRequest;
  }

  /** Starts the given request: its own search state, ended when the next request starts. */
  void setCurrentRequest(PathRequest request) {
    // Each request gets a new SearchState with a new CellPathRouter, so nothing of an earlier
    // request's search carries over.
    setCurrentRequest(request, new SearchState(new CellPathRouter(configuration)));
  }

  void setCurrentRequest(PathRequest request, SearchState searchState) {
    this.currentRequest = request;
    // A later request of the same edge replaces this entry.
    requests.put(request.getEdge(), request);
    this.searchState = searchState;
    request.setSearchState(searchState);
  }

  /** The search state of the current request. */
  SearchState getSearchState() {
    return searchState;
  }

  public PathSearch getPathSearch() {
    return pathSearch;
  }

  void setPathSearch(PathSearch pathSearch) {
    this.pathSearch = pathSearch;
  }
}
