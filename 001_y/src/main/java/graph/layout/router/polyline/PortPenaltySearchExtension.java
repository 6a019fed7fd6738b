package graph.layout.router.polyline;

import java.util.Iterator;
import java.util.List;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.Direction;
import y.layout.PortCandidate;

/**
 * Penalty computation for the source and target ports.
 * This extension uses a {@link PortAssignment} to find the port candidates
 * lying in an interval and charges the lowest cost of a matching candidate,
 * or the port violation penalty if there is none.
 */
class PortPenaltySearchExtension extends PathSearchExtension implements EnterIntervalCalculator {
  private static final boolean ENABLED_FLAG = true;
  private static final boolean DISABLED_FLAG = false;
  private static final double EPSILON = 0.000001d;

  //The port assignment of the current request
  private PortAssignment portCandidates;
  private boolean hasSourcePorts;
  private boolean hasTargetPorts;
  //the fixed target port candidates of the current request
  private List targetCandidates;

  //the penalty for violating the assigned port candidates
  private double portViolationPenalty;

  private boolean sourceChainOnly;

  private boolean hasPortCandidates;


  /**
   * Initializes the current run.
   */
  protected void initialize(PathSearchConfiguration configuration) {
    super.initialize(configuration);
  }

  /**
   * Cleans up the current run.
   */
  protected void cleanup() {
    super.cleanup();
    portCandidates = null;
    targetCandidates = null;
  }

  /**
   * Initializes the data structures needed for searching a path.
   */
  protected void initializeCurrentPathRequest(PathSearchContext context) {
    super.initializeCurrentPathRequest(context);

    // A non-positive violation penalty switches port handling off for this request. Then no cells
    // are marked, no enter interval calculator is registered and every penalty below is zero.
    portViolationPenalty = context.getCurrentEdgeLayoutDescriptor().getPenaltySettings().getPortViolationPenalty();

    if (portViolationPenalty <= 0) {
      hasPortCandidates = false;
      return;
    }

    portCandidates = context.getCurrentRequest().getPortAssignment();
    List sourceSide = portCandidates.getSideCandidates(true);
    // A side counts as having ports only if its candidate list is non-null and non-empty. An empty
    // list is treated like an absent one.
    hasSourcePorts = sourceSide != null && !sourceSide.isEmpty();
    List targetSide = portCandidates.getSideCandidates(false);
    hasTargetPorts = targetSide != null && !targetSide.isEmpty();
    hasPortCandidates = hasSourcePorts || hasTargetPorts;
    if (!hasPortCandidates) {
      return;
    }

    List sourceFixed = portCandidates.getSideFixedCandidates(true);
    if (sourceFixed.size() > 0) {
      //mark the cells containing fixed source ports as source cells
      markPortCells(context.getCurrentRequest(), sourceFixed, true);
    }

    // This is kept in a field so that cancelCurrentPathRequest and finalizePath can tell whether
    // the calculator was registered and must be removed again.
    targetCandidates = portCandidates.getSideFixedCandidates(false);
    if (targetCandidates.size() > 0) {
      //mark the cells containing fixed target ports as target cells
      markPortCells(context.getCurrentRequest(), targetCandidates, false);

      //only if there are fixed candidates we need to search for
      //entering at those points
      context.getPathSearch().addAdditionalEnterIntervalCalculator(this);
    }
  }

  /**
   * Marks all cells containing a specified set of port candidates as source
   * or target cells. Candidates lying within the node bounds are skipped.
   */
  private void markPortCells(PathRequest request, List portCandidates,
                             boolean isSource) {
    YRectangle box = isSource ? request.getSource().getBounds() : request.getTarget().getBounds();
    //we enlarge the box by a little, so that ports on the node border count as inside
    YRectangle enlarged = new YRectangle
            (box.getX() - EPSILON, box.getY() - EPSILON,
            box.getWidth() + 2 * EPSILON, box.getHeight() + 2 * EPSILON);
    for (Iterator iter = portCandidates.iterator(); iter.hasNext();) {
      // The fixed list handed in shadows the field, so the field is reached through this. The
      // field's getPoint resolves each candidate to absolute coordinates.
      YPoint port = this.portCandidates.getPoint((PortCandidate) iter.next(),
              isSource);
      //if the port is within the enlarged bounding box,
      //we regard it as a node side port.
      if (YRectangle.contains
              (enlarged.getX(), enlarged.getY(), enlarged.getWidth(), enlarged.getHeight(),
              port.getX(), port.getY(), true)) {
        //we do not add a cell to the source/target cell lists
        //in this case
        continue;
      }
      //otherwise move the port coordinates into an arbitrarily
      //small rectangle
      YRectangle area = new YRectangle(port.getX() - EPSILON,
              port.getY() - EPSILON,
              2 * EPSILON, 2 * EPSILON);
      //find all cells containing the area
      for (Iterator cells = getConfiguration().getEdgeRouter()
              .getPartition().getCells(area).iterator(); cells.hasNext();) {
        PartitionCell cell = (PartitionCell) cells.next();
        if (isSource) {
          getContext().addSourceCell(cell);
        }
        else {
          getContext().addTargetCell(cell);
        }
      }
    }
  }

  /**
   * Clears the data structures needed for searching a path.
   */
  protected void cancelCurrentPathRequest(PathSearchContext context) {
    super.cancelCurrentPathRequest(context);
    // This mirrors the registration condition in initializeCurrentPathRequest, so the calculator
    // is only removed if it was added. hasPortCandidates is checked first because targetCandidates
    // is not assigned when ports are disabled.
    if (hasPortCandidates && this.targetCandidates.size() > 0) {
      context.getPathSearch().removeAdditionalEnterIntervalCalculator(this);
    }
  }

  /**
   * Clears the data structures needed for searching a path.
   */
  protected void finalizePath(Path path) {
    super.finalizePath(path);
    // This uses the same guard as cancelCurrentPathRequest. A request ends through exactly one of
    // these paths, so the calculator is removed once.
    if (hasPortCandidates && this.targetCandidates.size() > 0) {
      getContext().getPathSearch().removeAdditionalEnterIntervalCalculator(this);
    }
  }

  void addEnterIntervalCosts(CellEntrance currentEntrance, PartitionCell nextCell,
                                 OrthogonalInterval[] enterIntervals, EdgeCellInfo[] edgeCellInfos,
                                 double[] costs, double[] heuristicCosts) {
    if (!hasPortCandidates) {
      // Zero is recorded for both penalties so that no value from an earlier request remains.
      recordCost("source port penalty", 0, false);
      recordCost("target port penalty", 0, false);
      return;
    }
    ///////////////////////////////////////////////////////////////////////////
    //we walk backward along the chain to check whether all entrances
    //taken so far lie in source cells.
    sourceChainOnly = hasSourcePorts;
    for (CellEntrance entrance = currentEntrance;
         sourceChainOnly && entrance != null;
         entrance = entrance.getPreviousEntrance()) {
      sourceChainOnly = getContext().isSourceCell(entrance.getCell());
    }

    super.addEnterIntervalCosts(currentEntrance, nextCell, enterIntervals, edgeCellInfos, costs, heuristicCosts);
  }

  protected double calculateCosts(CellEntrance currentEntrance, PartitionCell nextCell,
                                  OrthogonalInterval enterInterval,
                                  EdgeCellInfo edgeCellInfo, double currentCosts) {

  ///////////////////////////////////////////////////////////////////////////
  // 1. Add penalty of violating the source port constraint

    //if present, search for an interval containing the port candidate
    //and return the lowest costs associated with a matching candidate
    PartitionCell source = currentEntrance.getCell();
    double result = 0;
    if (sourceChainOnly)
    {
      // Start from the full penalty and lower it to the cheapest matching candidate. For example,
      // with a penalty of 100 and candidates costing 5 and 20, the result is 5. With no candidate
      // in the interval, the result stays 100.
      result = portViolationPenalty;
      for (Iterator candidates = portCandidates.getCandidatesInInterval(source, nextCell, enterInterval, true).iterator();candidates.hasNext();)
      {
        PortCandidate port = (PortCandidate) candidates.next();
        result = Math.min(result, port.getCost());
      }
    }
    recordCost("source port penalty", result, false);
    // The partial cost already exceeds the limit, so the target penalty is skipped. The caller
    // only needs to know that the limit was exceeded.
    if (result > currentCosts) {
      return result;
    }

  ///////////////////////////////////////////////////////////////////////////
  //2. Add penalty of violating the target port constraint

    double cost = calculateTargetPortPenalty(source, nextCell, enterInterval);
    recordCost("target port penalty", cost, false);
    result += cost;

    return result;
  }

  private double calculateTargetPortPenalty(PartitionCell source, PartitionCell target, OrthogonalInterval targetEnter) {
    double result = 0;
    // Only the step that crosses from a non-target cell into a target cell is charged. Moves
    // between target cells cost nothing, so the penalty is counted once.
    if (hasTargetPorts && !getContext().isTargetCell(source)
        && getContext().isTargetCell(target))
    {
      result = portViolationPenalty;
      //we entered the target cell. So we now add penalty if there were any candidate
      //ports for this interval
      for (Iterator candidates = portCandidates.getCandidatesInInterval(source, target, targetEnter, false).iterator(); candidates.hasNext();)
      {
        PortCandidate port = (PortCandidate) candidates.next();
        // The target side reads the cost through the assignment, whereas the source side uses
        // port.getCost().
        result = Math.min(result, portCandidates.getCost(port));
      }
    }
    return result;
  }

  /**
   * Extends the given enterIntervalList by all target side intervals.
   */
  public void appendEnterIntervals(CellEntrance start, PartitionCell target,
                                 OrthogonalInterval targetEnter, List enterIntervalList, PathSearchContext context) {
    //if there are fixed target candidates and the given cell is a target cell,
    //add a target interval for each reachable target port.
    if (targetCandidates.size() > 0 && context.isTargetCell(target)) {
      for (Iterator candidates = portCandidates.filterReachable(targetCandidates, start.getCell(), target, false).iterator(); candidates.hasNext();)
      {
        PortCandidate candidate = (PortCandidate) candidates.next();
        YPoint point = portCandidates.getPoint(candidate, false);
        // A vertical interval varies in y and a horizontal one varies in x, so the port coordinate
        // along the interval is chosen to match.
        double coord = targetEnter.isVertical()?point.getY():point.getX();
        //if we found a matching port, add a new interval at the port
        //location within the cell
        if (targetEnter.getRange().contains(coord)) {
          //the target must point to the target candidate location.
          OrthogonalInterval adapted = new OrthogonalInterval(coord, coord, targetEnter.getLocation(), targetEnter.isVertical());
          enterIntervalList.add(adapted);
        }
      }
    }
  }

  /**
   * Calculates penalty costs for a start entrance.
   */
  protected double calculateStartEntranceCost(CellEntrance start) {
    if (!hasPortCandidates) {
      return 0;
    }
  ///////////////////////////////////////////////////////////////////////////
  // 1. Add penalty of violating the source port constraint

    //if present, search for an interval containing the port candidate
    //and return the lowest costs associated with a matching candidate
    double result = 0;
    CellEntrance previous = start.getPreviousEntrance();
    if (previous!=null)
    {
      // This repeats the source check of calculateCosts for the first step. The previous entrance
      // is the source cell itself, so it is the only element in the chain.
      if (hasSourcePorts && getContext().isSourceCell(previous.getCell()))
      {
            result = portViolationPenalty;
            for (Iterator candidates = portCandidates.getCandidatesInInterval(previous.getCell(), start.getCell(), start.getEnterInterval(), true).iterator();candidates.hasNext();)
            {
              PortCandidate port = (PortCandidate) candidates.next();
              result = Math.min(result, port.getCost());
            }
       }

      double cost = calculateTargetPortPenalty(previous.getCell(), start.getCell(), start.getEnterInterval());
      result += cost;
    }

    return result;
  }

  /**
   * Adds possible start entrances.
   */
  protected void appendStartEntrances(List list) {
    if (!hasPortCandidates) {
      return;
    }
    List sourcePorts = portCandidates.getSideFixedCandidates(true);
    if (sourcePorts.isEmpty()) {
      return;
    }
    PathSearchContext context = getContext();
    NodePortHolder holder = context.getCurrentRequest().getNodePortHolder();
    // With a fixed node port holder, start entrances are restricted to neighbour cells that
    // contain that node.
    Node node = (holder != null && holder.isFixed()) ? holder.getNode() : null;
    //find all cells neighboring the source cell and check whether a
     //matching source candidate can be found in an intersecting interval
    for (int i = 0, length = context.sourceCellCount(); i < length; ++i) {
      PartitionCell source = context.getSourceCell(i);
      CellEntrance start = new CellEntrance(source);
      for (java.util.Iterator cells = getConfiguration().getEdgeRouter().getPartition().getNeighbors(source).iterator();cells.hasNext();) {
        PartitionCell cell = (PartitionCell) cells.next();
        // Neighbours that are themselves source cells are skipped because moving into them does
        // not leave the source area.
        if (context.isSourceCell(cell) ||
                (node != null && !getNodesOfCell(cell).contains(node))) {
          continue;
        }
        //otherwise we have a chance to find fitting ports:
        OrthogonalInterval interval = PathSearch.intervalBetween(source, cell);
        for (Iterator candidates = portCandidates.filterReachable(sourcePorts, source, cell, true).iterator(); candidates.hasNext();) {
          PortCandidate candidate = (PortCandidate) candidates.next();
          YPoint point = portCandidates.getPoint(candidate, true);
          //if the port lies in the interval, the new interval is taken from the source port location
          double coord = interval.isVertical()?point.getY():point.getX();
          if (interval.getRange().contains(coord)) {
            //create a new entry for the entrance queue
            Direction dir = PathSearch.directionBetween(start, cell);
            OrthogonalInterval adapted = new OrthogonalInterval(coord, coord, interval.getLocation(), interval.isVertical());
            CellEntrance entrance = new CellEntrance(cell);
            entrance.setEnterDirection(dir);
            entrance.setEnterInterval(adapted);
            // The synthetic entrance for the source cell becomes the predecessor. This lets
            // calculateStartEntranceCost find the source cell and charge the penalty.
            entrance.setPreviousEntrance(start);
            list.add(entrance);
          }
        }
      }
    }
  }

  private java.util.List getNodesOfCell(PartitionCell cell) {
    return (java.util.List) cell.getData(PartitionCellKeys.NODES_KEY);
  }

  /**
   * Informs the port assignments about the found paths and sets the strong ports.
   */
  protected void finalizePathSearchResult(PathSearchResult rslt) {
    super.finalizePathSearchResult(rslt);
    EdgeCursor eIt = getContext().getEdges();
    while (eIt.ok()) {
      Edge ce = eIt.edge();
      Path path = rslt.getPath(ce);
      //inform the port assignment about the candidates the path used.
      if (path != null) {
        PortAssignment ports = getContext().getEdgeSearchState(ce).getPortAssignment();
        //get possible entrances
        List sourcePorts = ports.getEntranceCandidates(path, true);
        List targetPorts = ports.getEntranceCandidates(path, false);
        ports.applyCandidates(path, sourcePorts, true);
        ports.applyCandidates(path, targetPorts, false);
        applyStrongPorts(ce, ports, sourcePorts, true);
        applyStrongPorts(ce, ports, targetPorts, false);
      }
      eIt.next();
    }
  }

  private void applyStrongPorts(Edge ce, PortAssignment ports, List candidates, boolean isSource) {
    if (candidates != null && candidates.size() > 0) {

      PortCandidate candidate = null;
      List strongPorts = ports.filterFixed(candidates);
      // The first fixed candidate among those the path used becomes the strong port. Non-fixed
      // candidates are never set as strong ports.
      if (strongPorts.size() > 0) {
        candidate = (PortCandidate) strongPorts.get(0);
      }

      if (candidate != null) {
        YPoint point = ports.getPoint(candidate, isSource);
        EdgeInfo info = getContext().getPathSearchResult().getEdgeInfo(ce);
        if (isSource) {
          info.setStrongSourcePort(point);
        }
        else {
          info.setStrongTargetPort(point);
        }
      }
    }
  }
}
