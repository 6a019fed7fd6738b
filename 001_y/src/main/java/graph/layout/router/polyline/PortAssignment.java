package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import y.base.DataMap;
import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.LayoutGraph;
import y.layout.PortCandidate;
import y.layout.PortConstraint;
import y.util.Maps;

/**
 * Manages the assignment/reassignment of source/target port candidates during the search.
 */
class PortAssignment 
{
  /**
   * Tolerance for comparing cell borders in isDirectionValid; the other methods here use the same
   * 1.0e-6 written inline.
   */
  private static final double EPSILON = 1.0e-6d;

  /**
   * Node bounds of the two edge ends; offsets of fixed candidates are taken from the centers of
   * these rectangles.
   */
  private YRectangle sourceBounds;
  private YRectangle targetBounds;
  
  /** All port candidates for both edge ends before the filters are applied. */
  private List[] sideCandidates;
  /** The current sub set of candidates for both edge ends that are used by the search algorithm. */ 
  private List[] candidates;
  /** The current subset of fixed candidates for both edge ends that are used by the search algorithm. */ 
  private List[] fixedCandidates;
  /** An optional filter for port candidates */ 
  private PortSideFilter[] sideFilters;
  /**
   * Absolute location of each fixed candidate, keyed by candidate; only fixed candidates have an
   * entry, so getPoint returns null for unfixed ones.
   */
  private HashMap sourcePoints;
  private HashMap targetPoints;
  /**
   * Source candidate costs are never normalized; only the target list gets entries here.
   */
  private DataMap costs;


  PortAssignment(Edge edge, BundleManager bm) {
    initFromEdge(edge, bm);
  }


  PortAssignment(PathRequest request) {
    initFromRequest(request);
  }


  /**
   * The graph must be a LayoutGraph; the cast fails otherwise.
   */
  public void initFromEdge(Edge edge, BundleManager bm) {
    LayoutGraph graph = (LayoutGraph)edge.getGraph();
    sourceBounds = graph.getRectangle(edge.source());
    targetBounds = graph.getRectangle(edge.target());
    
    List source = collectCandidates(edge, bm, true);
    List target = collectCandidates(edge, bm, false);
    PortSideFilter sourceFilter = bm.getPortSideFilter(edge.source());
    PortSideFilter targetFilter = bm.getPortSideFilter(edge.target());
    // Both ends have to be collected before setup, because setup rebuilds every per-end array in
    // one go.
    setup(source, target, sourceFilter, targetFilter);
  }


  public void initFromRequest(PathRequest request) {
    sourceBounds = request.getSource().getBounds();
    targetBounds = request.getTarget().getBounds();
    
    Collection source = request.getSourcePortCandidates();
    Collection target = request.getTargetPortCandidates();
    PortSideFilter sideFilter = null;
    PortSideFilter targetFilter = null;
    // Filters are looked up only for ends flagged by isSourceAtNode() and isTargetAtNode(); otherwise that end has no side
    // filter.
    if (request.isSourceAtNode()) {
      sideFilter = request.getBundleManager().getPortSideFilter((Node)request.getSource().getData());
    }
    if (request.isTargetAtNode()) {
      targetFilter = request.getBundleManager().getPortSideFilter((Node)request.getTarget().getData());
    }
    
    // The request collections are copied so that removing blocked candidates later does not change
    // the request's own collections.
    setup(source != null ? new ArrayList(source) : null,
          target != null ? new ArrayList(target) : null,
          sideFilter, targetFilter);
  }
  
  
  private void setup(List source, List target, PortSideFilter sourceFilter, PortSideFilter targetFilter) {
    candidates = new List[2];
    sideCandidates = new List[2];
    fixedCandidates = new List[2];
    sideFilters = new PortSideFilter[2];
    setSideCandidates(source, sourceFilter, true);
    setSideCandidates(target, targetFilter, false);
    computeCandidates();
    // Points must be computed after computeCandidates, because they are built from
    // fixedCandidates.
    computePoints();
  }

  
  /**
   * Returns null when there are neither candidates nor a constraint, so that a missing end can be
   * told apart from an empty one. A port constraint is appended as one more candidate.
   */
  private List collectCandidates(Edge edge, BundleManager bm, boolean atSource) {
    Collection candidates = bm.getPortCandidates(edge, atSource);
    List set = candidates != null ? new ArrayList(candidates) : null;
    PortConstraint spc = bm.getPortConstraint(edge, atSource);
    if (spc != null) {
      PortCandidate constraintCandidate = createCandidate(spc, edge, atSource);
      if (set == null) {
        set = new ArrayList(1);
      }
      set.add(constraintCandidate);
    }
    return set;
  }

  
  private void setSideCandidates(List candidates, PortSideFilter filter, boolean source) {
    int sourceTarget = source ? 0 : 1;
    sideFilters[sourceTarget] = filter;
    
    // Index 0 is the source and 1 the target. With no candidates and no filter, sideCandidates
    // stays null and the end is left unrestricted.
    if ((candidates == null || candidates.isEmpty()) &&  filter == null) {
      sideCandidates[sourceTarget] = null;
    } else {
      if (candidates == null || candidates.isEmpty()) {
        // Without explicit candidates, the filter's own candidates are used unfiltered;
        // computeCandidates removes its blocked ones later.
        sideCandidates[sourceTarget] = filter.getCandidates();
      } else {
        if (filter != null) {
          // This changes the list that was passed in, which is why callers pass copies.
          candidates.removeAll(filter.getBlockedCandidates());
          sideCandidates[sourceTarget] = candidates;
        } else {
          sideCandidates[sourceTarget] = candidates;
        }
      }
    }
  }
  
  
  private PortCandidate createCandidate(PortConstraint spc, Edge edge, boolean source) {
    // 255 stands for any side
    int sourceSide = spc.isAtAnySide() ? 255 : spc.getSide();
    // A strong constraint fixes the port at the edge's current relative endpoint. A weak one keeps
    // only the side.
    if (spc.isStrong()) {
      LayoutGraph graph = (LayoutGraph)edge.getGraph();
      YPoint p = source ? graph.getSourcePointRel(edge) : graph.getTargetPointRel(edge);
      return PortCandidate.createCandidate(p.getX(), p.getY(), sourceSide);
    } else {
      return PortCandidate.createCandidate(sourceSide);
    } 
  }


  /**
   * Rebuilds the working lists from sideCandidates with the blocked candidates removed again, so
   * calling it after a filter changes picks up the new blocks. Costs are computed only for the
   * target end.
   */
  public void computeCandidates() {
    if (sideCandidates[0] != null) {
      candidates[0] = new ArrayList(sideCandidates[0]);
      // apply filter
      if (sideFilters[0] != null) {
        candidates[0].removeAll(sideFilters[0].getBlockedCandidates());
      }
      fixedCandidates[0] = filterFixed(candidates[0]);
    } else {
      candidates[0] = Collections.EMPTY_LIST;
      fixedCandidates[0] = Collections.EMPTY_LIST;
    }
    if (sideCandidates[1] != null) {
      candidates[1] = new ArrayList(sideCandidates[1]);
      // apply filter
      if (sideFilters[1] != null) {
        candidates[1].removeAll(sideFilters[1].getBlockedCandidates());
      }
      fixedCandidates[1] = filterFixed(candidates[1]);
      computeCosts(candidates[1]);
    } else {
      candidates[1] = Collections.EMPTY_LIST;
      fixedCandidates[1] = Collections.EMPTY_LIST;
      costs = Maps.createHashedDataMap();
    }
  }
  

  /**
   * Normalizes the costs of the specified candidates.
   */
  private void computeCosts(List candidates) {
    // Shifts costs so the cheapest candidate costs 0. For example, costs 3, 5 and 8 become 0, 2
    // and 5.
    costs = Maps.createHashedDataMap();
    // compute minimum cost
    double minCandidateCost = Double.MAX_VALUE;
    Iterator iterator = candidates.iterator();
    while (iterator.hasNext()) {
      PortCandidate candidate = (PortCandidate)iterator.next();
      double candidateCost = candidate.getCost();
      if (candidateCost < minCandidateCost) {
        minCandidateCost = candidate.getCost();
      }
    }
    // compute delta costs
    iterator = candidates.iterator();
    while (iterator.hasNext()) {
      PortCandidate candidate = (PortCandidate)iterator.next();
      costs.setDouble(candidate, candidate.getCost() - minCandidateCost);
    }
  }
  
  
  /**
   * Returns the normalized costs of the specified candidate.
   * @return the costs of the specified candidate.
   */
  public double getCost(PortCandidate candidate) {
    // Only target candidates present at the last computeCosts have an entry; for any other
    // candidate the map's default is returned.
    return costs.getDouble(candidate);
  }


  public List filterFixed(List input) {
    if (input != null) {
      List result = new ArrayList(input.size());
      Iterator iterator = input.iterator();
      while (iterator.hasNext()) {
        PortCandidate candidate = (PortCandidate)iterator.next();
        if (candidate.isFixed()) {
          result.add(candidate);
        }
      }
      return result;
    } else {
      return Collections.EMPTY_LIST;
    }
  }
  
  
  public List filterReachable(List candidates, PartitionCell sourceLocation,
                              PartitionCell targetLocation, boolean atSource) {
    // Returns EMPTY_LIST when nothing matches, so the result may be immutable. The result list is
    // created only on the first match.
    if (candidates != null && !candidates.isEmpty()) {
      List result = null;
      Iterator iterator = candidates.iterator();
      while (iterator.hasNext()) {
        PortCandidate candidate = (PortCandidate)iterator.next();
        boolean match = isDirectionValid(atSource ? sourceLocation : targetLocation, atSource ? targetLocation : sourceLocation, candidate);
        if (match) {
          if (result == null) {
            result = new ArrayList(5);
          }
          result.add(candidate);
        }
      }
      if (result != null) {
        return result;
      }
    } 
    return Collections.EMPTY_LIST;
  }

  
  /**
   * Returns all port candidates from the entrances to the specified path.
   */
  public List getEntranceCandidates(Path path, boolean atSource) {
    int length = path.length();
    // For the target end this uses the last two entrances, so the path must have at least two.
    CellEntrance sourceLocation = path.getEntrance(atSource ? 0 : length - 2);
    CellEntrance targetLocation = path.getEntrance(atSource ? 1 : length - 1);
    return getCandidatesInInterval(sourceLocation.getCell(), targetLocation.getCell(), targetLocation.getEnterInterval(), atSource);
  }
  
  
  public List getCandidatesInInterval(PartitionCell sourceCell, PartitionCell targetCell,
      OrthogonalInterval enterInterval, boolean forSource) {
    int index = forSource ? 0 : 1;
    if (candidates[index] == null) {
      return Collections.EMPTY_LIST;
    }
    // The empty list is returned as is. It may be the shared immutable EMPTY_LIST.
    if (candidates[index].isEmpty()) {
      return candidates[index];
    }
    List reachableCandidates = filterReachable(candidates[index], sourceCell, targetCell, forSource);
    if (reachableCandidates.isEmpty()) {
      return Collections.EMPTY_LIST;
    }
    List result = new ArrayList(reachableCandidates.size());
    Interval enterRange = enterInterval.getRange();
    Iterator iterator = reachableCandidates.iterator();
    while (iterator.hasNext()) {
      PortCandidate candidate = (PortCandidate)iterator.next();
      // Unfixed candidates are accepted whenever the direction matches; fixed ones also need the
      // exact coordinate.
      if (!candidate.isFixed()) {
        result.add(candidate);
      } else {
        YPoint point = getPoint(candidate, forSource);
        double pcv = enterInterval.isVertical() ? point.getY() : point.getX();
        // candidates outside the node bounds must additionally lie in the cell

        YRectangle bounds = forSource ? sourceBounds : targetBounds;
        boolean outside = isOutsideRectangle(candidate.getXOffset(), candidate.getYOffset(), bounds);
        if (outside) {
          if (forSource) {
            if (sourceCell.getBounds().contains(point.getX(), point.getY())) {
              // A fixed candidate fits only a degenerate entrance interval whose single value
              // equals the port's coordinate along the interval. The comparison uses exact
              // equality.
              if (enterRange.getSize() == 0.0d && enterRange.getMin() == pcv) {
                result.add(candidate);
              }
            }
          } else {
            if (targetCell.getBounds().contains(point.getX(), point.getY())) {
              if (enterRange.getSize() == 0.0d && enterRange.getMin() == pcv) {
                result.add(candidate);
              }
            }
          }
        } else {
          if (enterRange.getSize() == 0.0d && enterRange.getMin() == pcv) {
            result.add(candidate);
          }
        }
      }
    }
    // Unlike the empty cases above, a non-empty result is wrapped as unmodifiable.
    return Collections.unmodifiableList(result);
  }

  
  /**
   * Indicates whether this assignment can reach the (enter) interval from the specified node.
   * Returns <code>true</code> if there are no candidates at that end, if a fixed candidate
   * lies within the interval, or if an unfixed candidate points to the node side that faces the
   * interval and that side overlaps the interval. In all other cases <code>false</code> is returned.
   */
  boolean canReachInterval(OrthogonalInterval interval, boolean forSource) {
    int index = forSource ? 0 : 1;
    // An end without candidates is unconstrained and can reach any interval.
    if (candidates[index] == null) {
      return true;
    }
    if (candidates[index].isEmpty()) {
      return true;
    }
    
    YRectangle nodeBounds = forSource ? sourceBounds : targetBounds;
    int side = -1;
    Interval thisInterval = null;

    // sides: 1 north, 2 south, 4 east, 8 west
    if (interval.isVertical()) {
      thisInterval = new Interval(nodeBounds.getY(), nodeBounds.getY() + nodeBounds.getHeight());
      // The side is chosen from where the node lies relative to the interval's line, within 1e-6.
      // If the interval crosses the node, side stays -1 and the method returns false.
      if (nodeBounds.getX() >= interval.getLocation() - 1.0e-6d) {
        side = PortCandidate.WEST;
      } else if (nodeBounds.getX() + nodeBounds.getWidth() <= interval.getLocation() + 1.0e-6d) {
        side = PortCandidate.EAST;
      }
    } else {
      thisInterval = new Interval(nodeBounds.getX(), nodeBounds.getX() + nodeBounds.getWidth());
      if (nodeBounds.getY() >= interval.getLocation() - 1.0e-6d) {
        side = PortCandidate.NORTH;
      } else if (nodeBounds.getY() + nodeBounds.getHeight() <= interval.getLocation() + 1.0e-6d) {
        side = PortCandidate.SOUTH;
      }
    }
    
    if (side != -1) {
      Iterator iterator = candidates[index].iterator();      
      while (iterator.hasNext()) {
        PortCandidate candidate = (PortCandidate)iterator.next();
        if (!candidate.isInDirection(side)) {
          continue;
        }
        if (!candidate.isFixed()) {
          // An unfixed candidate only needs the node's extent to overlap the interval, using a
          // tolerance of 1.0.
          if (interval.getRange().intersects(thisInterval, 1.0)) {
            return true;
          }
        } else {
          YPoint point = getPoint(candidate, forSource);
          double pcv = interval.isVertical() ? point.getY() : point.getX();
          if (interval.getRange().contains(pcv)) {
            // fixed candidate!
            return true;
          }
        }
      }
    }    
    
    return false;
  }
  
  
  /**
   * Indicates whether the specified offsets from the center lie outside the rectangle. 
   */
  private boolean isOutsideRectangle(double xOffset, double yOffset, YRectangle rect) {
    double w2 = rect.getWidth() * 0.5d;
    double h2 = rect.getHeight() * 0.5d;
    // The 1e-6 slack keeps ports lying exactly on the border counted as inside.
    if (Math.abs(xOffset) > w2 + 1.0e-6d || Math.abs(yOffset) > h2 + 1.0e-6d) {
      return true;
    } 
    return false;
  }
  
  
  private void computePoints() {
    List candidates0 = fixedCandidates[0];
    List candidates1 = fixedCandidates[1];
    if (candidates0 != null) {
      sourcePoints = new HashMap(candidates0.size());
      
      Iterator iterator = candidates0.iterator();
      while (iterator.hasNext()) {
        PortCandidate candidate = (PortCandidate)iterator.next();
        YPoint point = getCandidatePoint(candidate, sourceBounds);
        sourcePoints.put(candidate, point);
      }
    }
    if (candidates1 != null) {
      targetPoints = new HashMap(candidates1.size());
      
      Iterator iterator = candidates1.iterator();
      while (iterator.hasNext()) {
        PortCandidate candidate = (PortCandidate)iterator.next();
        YPoint point = getCandidatePoint(candidate, targetBounds);
        targetPoints.put(candidate, point);
      }
    }
  }
  
  
  public List getSideCandidates(boolean forSource) {
    return candidates[forSource ? 0 : 1];
  }
  
  
  public List getSideFixedCandidates(boolean forSource) {
    return fixedCandidates[forSource ? 0 : 1];  
  }


  public YPoint getPoint(PortCandidate candidate, boolean forSource) {
    // Returns null for unfixed candidates and for candidates of the other end.
    if (forSource && sourcePoints != null) {
      return (YPoint)sourcePoints.get(candidate);
    } else if (!forSource && targetPoints != null) {
      return (YPoint)targetPoints.get(candidate);
    } else {
      return null;
    }
  }
  
  
  /**
   * Assigns one of the specified candidates at the endpoint defined by <code>forSource</code>
   * to the specified path. The first candidate the filter accepts is used, fixed ones first;
   * if none is accepted, the first fixed (or else the first unfixed) candidate is used.
   */
  public void applyCandidates(Path path, List candidates, boolean forSource) {
    // Nothing is assigned when there is no side filter.
    if (candidates.isEmpty()) {
      return;
    }
    int index = forSource ? 0 : 1;
    PortSideFilter filter = sideFilters[index];
    if (filter != null) {      
      // prefer fixed port candidates
      ArrayList fixed = new ArrayList();
      ArrayList unfixed = new ArrayList();
      
      Iterator iterator = candidates.iterator();      
      while (iterator.hasNext()) {
        PortCandidate candidate = (PortCandidate)iterator.next();
        if (candidate.isFixed()) {
          fixed.add(candidate);
        } else {
          unfixed.add(candidate);
        }
      }
      
      iterator = fixed.iterator();
      while (iterator.hasNext()) {
        PortCandidate candidate = (PortCandidate)iterator.next();
        if (filter.isAssignable(candidate)) {
          // assign ...
          filter.assign(path, candidate);
          return;
        }
      }
      
      iterator = unfixed.iterator();
      while (iterator.hasNext()) {
        PortCandidate candidate = (PortCandidate)iterator.next();
        if (filter.isAssignable(candidate)) {
          // assign ...
          filter.assign(path, candidate);
          return;
        }
      }
      // finally apply the first (fixed has higher priority than unfixed)
      PortCandidate candidate = fixed.isEmpty() ? (PortCandidate)unfixed.get(0) : (PortCandidate)fixed.get(0);
      filter.assign(path, candidate);
    }
  }
  
  
  /**
   * Passes the candidates of the entrances at the specified end of the path to the side filter.
   */
  public void applySideCandidates(Path path, boolean forSource) {
    PortSideFilter filter = sideFilters[forSource ? 0 : 1];
    if (filter != null) {
      List entranceCandidates = getEntranceCandidates(path, forSource);
      Iterator iterator = entranceCandidates.iterator();
      while (iterator.hasNext()) {
        PortCandidate candidate = (PortCandidate)iterator.next();
        filter.reassign(path, candidate);
      }
    }
  }


  /**
   * Returns whether the specified port candidate can be used at the given location.
   * Directions: 1 north, 2 south, 4 east, 8 west.
   * @see PortCandidate#getDirection() 
   */
  private static boolean isDirectionValid(PartitionCell location, PartitionCell nodeLocation, PortCandidate assignment) {
    if (assignment.getDirection() == PortCandidate.NORTH) {
      // The cell must touch the node cell along the border the direction names. For example, for NORTH
      // the cell's minimum Y must equal the node cell's maximum Y.
      return Math.abs(location.getMinY() - nodeLocation.getMaxY()) < EPSILON;
    } else if (assignment.getDirection() == PortCandidate.SOUTH) {
      return Math.abs(location.getMaxY() - nodeLocation.getMinY()) < EPSILON;
    } else if (assignment.getDirection() == PortCandidate.EAST) {
      return Math.abs(location.getMaxX() - nodeLocation.getMinX()) < EPSILON;
    } else if (assignment.getDirection() == PortCandidate.WEST) {
      return Math.abs(location.getMinX() - nodeLocation.getMaxX()) < EPSILON;
    }
    // Any other direction value, such as a combined or any-side direction, places no restriction.
    return true;
  }

  
  private static YPoint getCandidatePoint(PortCandidate candidate, YRectangle bounds) {
    // Offsets are relative to the node center. For bounds (10,20,40,30) and offset (5,-15), the
    // point is (35,20).
    double x = bounds.getX() + bounds.getWidth() / 2.0d + candidate.getXOffset();
    double y = bounds.getY() + bounds.getHeight() / 2.0d + candidate.getYOffset();
    return new YPoint(x,y);    
  }
 
}
