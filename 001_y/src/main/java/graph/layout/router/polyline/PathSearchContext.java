package graph.layout.router.polyline;

import java.util.List;

import y.base.Edge;
import y.layout.Direction;

/**
 * What the path search is doing now: the edge being routed, its settings and its end cells.
 */
public class PathSearchContext {
  private final PathSearchConfiguration configuration;
  private Edge currentEdge;
  private EdgeLayoutDescriptor currentEdgeLayoutDescriptor;
  private List sourceCells;
  private List targetCells;
  private double lengthUnit = 1;
  private Direction sourceExit;
  private Direction targetEntry;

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

  void setCurrentEdge(Edge edge, EdgeLayoutDescriptor descriptor, List sourceCells, List targetCells) {
    this.currentEdge = edge;
    this.currentEdgeLayoutDescriptor = descriptor;
    this.sourceCells = sourceCells;
    this.targetCells = targetCells;
  }

  /** The length that costs one edge length penalty. */
  double c() {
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

  public boolean isSourceCell(PartitionCell cell) {
    return sourceCells.contains(cell);
  }

  public boolean isTargetCell(PartitionCell cell) {
    return targetCells.contains(cell);
  }
}
