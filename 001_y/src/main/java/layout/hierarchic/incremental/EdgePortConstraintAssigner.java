/*
 * Chooses a port constraint for each end of an edge from port candidates, taken either from the
 * edge's own EdgeData or from the PortCandidateSet that portSets maps to the end node. For each
 * port node, a PortCandidateList wraps that node's set entries, sorts them once, and counts down
 * how many connections each candidate may still take. Edges at the same node therefore draw from
 * shared capacity, and the order of calls decides which edge gets which candidate.
 * chooseConstraint keeps the candidates that fit any constraint already on the edge and picks the
 * cheapest one still available. applyCandidate then turns that candidate into a side constraint
 * and, for a fixed candidate, writes the port offset into the graph.
 */
package layout.hierarchic.incremental;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import y.base.DataProvider;
import y.base.Edge;
import y.base.Node;
import y.base.YList;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.PortCandidate;
import y.layout.PortCandidateSet;
import y.layout.PortConstraint;
import y.util.Comparators;

/**
 * Helper class that calculates the port constraints for an edge.
 */
class EdgePortConstraintAssigner
{
  /**
   * The orientation of the layout.
   */
  private final byte orientation;
  /**
   * Passed together with the orientation when computing the offsets of fixed port candidates.
   */
  private final int layoutIndex;

  /**
   * Supplies the EdgeData (own candidates, existing SPC/TPC) and the NodeData (type, group node)
   * read throughout.
   */
  private final LayoutDataProvider layoutData;
  /**
   * Maps a node to its PortCandidateSet; when null, only the candidates stored on the edges
   * themselves are used.
   */
  private final DataProvider portSets;
  /**
   * Holds one PortCandidateList per port node, so remaining connection counts persist across every
   * edge this assigner handles.
   */
  private final HashMap candidateLists = new HashMap();

  /**
   * Creates a new edge port constraint assigner.
   * @param orientation the orientation of the layout.
   * @param layoutIndex passed together with the orientation when computing candidate offsets.
   * @param layoutData informations on the layout.
   * @param portSets the port candidates to choose port constraints from.
   */
  public EdgePortConstraintAssigner(final byte orientation,
                                    final int layoutIndex,
                                    final LayoutDataProvider layoutData,
                                    final DataProvider portSets)
  {
    this.orientation = orientation;
    this.layoutIndex = layoutIndex;
    this.layoutData = layoutData;
    this.portSets = portSets;
  }

  /**
   * Gets the port constraint for a particular end of an edge.
   * If an item factory is given, the result is registered there as temporary port constraint.
   * @param edge the edge to get the port constraint of.
   * @param layoutGraph the layout graph.
   * @param itemFactory the item factory
   * @param source whether the port constraint of the source should be retrieved.
   * @return the port constraint.
   */
  public PortConstraint getPortConstraint(final Edge edge, final LayoutGraph layoutGraph, final ItemFactory itemFactory, final boolean source)
  {
    // For a node of type 15, the shared list belongs to its group node, as resolved in
    // getCandidateList.
    final PortCandidateList candidateList = getCandidateList(source ? edge.source() : edge.target());
    final PortConstraint portConstraint = getConstraint(edge, layoutGraph, candidateList, source);
    // The result is null when there are no candidates and no existing constraint; such a result is
    // not registered.
    if (portConstraint != null && itemFactory != null) {
      itemFactory.setTemporaryPortConstraint(edge, source, portConstraint);
    }
    return portConstraint;
  }

  /**
   * Gets the port constraint for a particular end of an edge without using the item factory.
   * @param edge the edge to get the port constraint of.
   * @param layoutGraph the layout graph.
   * @param source whether the port constraint of the source should be retrieved.
   * @return the port constraint.
   */
  public PortConstraint getPortConstraint(final Edge edge, final LayoutGraph layoutGraph, final boolean source)
  {
    return getPortConstraint(edge, layoutGraph, null, source);
  }

  /**
   * Looks only at candidates stored on the edge itself, not at the node's port set.
   */
  private boolean hasCandidates(final Edge edge, final boolean source) {
    final EdgeData edgeData = layoutData.getEdgeData(edge);
    final Collection candidates = source ? edgeData.getSourceCandidates() : edgeData.getTargetCandidates();
    return candidates != null && !candidates.isEmpty();
  }

  private boolean hasPortSet(Node node) {
    return portSets != null && portSets.get(node) != null;
  }

  /**
   * True when the edge end carries its own candidates or when its actual end node, not its group
   * node, has a port set.
   */
  public boolean hasPortCandidates(Edge edge, boolean source) {
    return hasCandidates(edge, source) || hasPortSet(source ? edge.source() : edge.target());
  }
  /**
   * Assigns port constraints for the specified edge.
   * @param edge the edge.
   * @param layoutGraph the layout graph.
   * @param itemFactory the item factory.
   */
  public void assignPortConstraints(final Edge edge, final LayoutGraph layoutGraph, final ItemFactory itemFactory) {
    //source
    if(layoutData.getNodeData(edge.source()).getType() != 15) {
      // Ends at nodes of type 15 are skipped, and ends without any candidates keep whatever
      // constraint they already have.
      if(hasPortCandidates(edge, true))
        getPortConstraint(edge, layoutGraph, itemFactory, true);
    }
    //target
    if(layoutData.getNodeData(edge.target()).getType() != 15) {
      if(hasPortCandidates(edge, false))
        getPortConstraint(edge, layoutGraph, itemFactory, false);
    }
  }

  /**
   * Repeated calls for the same port node return the same cached list, which is what makes
   * connection limits add up across edges.
   */
  private PortCandidateList getCandidateList(final Node node) {
    final NodeData nodeData = layoutData.getNodeData(node);
    final Node portNode = nodeData.getType() == 15 ? nodeData.getGroupNode() : node;

    if (portSets != null) {
      final PortCandidateSet entries = (PortCandidateSet) portSets.get(portNode);
      if (entries != null) {
        PortCandidateList list = (PortCandidateList) candidateLists.get(portNode);
        if (list == null) {
          list = new PortCandidateList(entries.getEntries());
          candidateLists.put(portNode, list);
        }
        return list;
      }
    }

    // A node without a set gets a fresh empty list on each call, so entryMap lookups miss and
    // pollBestCandidate treats every candidate as unlimited.
    return new PortCandidateList();
  }

  /**
   * Returns how many clockwise quarter turns the candidate's side lies from the layout side given
   * by side1, in the range 0 to 3. The codes 16, 32, 128, 64 and 255 are first replaced by side2
   * to side6, for both the candidate's direction and side1.
   */
  final int computeRelativeDirection(final int side1, final int side2, final int side3, final int side4, final int side5, final int side6, final PortCandidate portCandidate) {
    final int candidateSide;
    {
      // The direction is already adjusted for the layout orientation, so the rotation is measured
      // in layout terms.
      final int candidateDirection = portCandidate.getDirectionForLayoutOrientation(orientation);
      switch (candidateDirection) {
        case 16:
          candidateSide = side2;
          break;
        case 32:
          candidateSide = side3;
          break;
        case 128:
          candidateSide = side4;
          break;
        case 64:
          candidateSide = side5;
          break;
        case 255:
          candidateSide = side6;
          break;
        default:
          candidateSide = candidateDirection;
          break;
      }
    }
    // quarter turns clockwise, starting at the top side
    final int candidateRotation;
    switch (candidateSide) {
      case 1:
        candidateRotation = 0;
        break;
      case 4:
        candidateRotation = 1;
        break;
      case 2:
        candidateRotation = 2;
        break;
      case 8:
        candidateRotation = 3;
        break;
      default:
        candidateRotation = 0;
        break;
    }

    final int layoutSide;
    switch (side1) {
      case 16:
        layoutSide = side2;
        break;
      case 32:
        layoutSide = side3;
        break;
      case 128:
        layoutSide = side4;
        break;
      case 64:
        layoutSide = side5;
        break;
      case 255:
        layoutSide = side6;
        break;
      default:
        layoutSide = side1;
        break;
    }
    final int layoutRotation;
    switch (layoutSide) {
      case 1:
        layoutRotation = 0;
        break;
      case 4:
        layoutRotation = 1;
        break;
      case 2:
        layoutRotation = 2;
        break;
      case 8:
        layoutRotation = 3;
        break;
      default:
        layoutRotation = 0;
        break;
    }
    
    // Wraps the difference into 0..3. For example, candidate side 1 (rotation 0) against layout
    // side 4 (rotation 1) gives 4 + 0 - 1 = 3. Sides outside 1, 4, 2 and 8 count as rotation 0.
    final int relativeRotation = candidateRotation < layoutRotation ? 4 + candidateRotation - layoutRotation : candidateRotation - layoutRotation;
    return relativeRotation;
  }

  private PortConstraint getConstraint(final Edge edge, final LayoutGraph graph, final PortCandidateList entryList, final boolean source) {
    return entryList.chooseConstraint(edge, source, graph);
  }

  private PortConstraint applyCandidate(final LayoutGraph graph, final Edge edge, final PortCandidate portCandidate, final boolean source) {
    final int relDirection;
    // Both calls pass 1 as side1, so the layout rotation is 0 and the result is simply the
    // candidate's rotation. For example, direction 16 at a source maps to side2 = 2, giving
    // rotation 2 and a constraint on side 2; at a target it maps to side2 = 1, giving rotation 0
    // and side 1.
    if(source)
      relDirection = computeRelativeDirection(1, 2, 1, 8, 4, 2, portCandidate);
    else
      relDirection = computeRelativeDirection(1, 1, 2, 8, 4, 1, portCandidate);

    //fixed candidate, alter target/source port coordinates
    if(portCandidate.isFixed()) {
      // A fixed candidate's offsets are converted for the layout orientation and stored as the
      // relative port point, so later matching in matchesConstraint sees this coordinate.
      final YPoint point = new YPoint(
          portCandidate.getXOffsetForLayoutOrientation(orientation, layoutIndex),
          portCandidate.getYOffsetForLayoutOrientation(orientation, layoutIndex)
      );
      if(source) {
        graph.setSourcePointRel(edge, point);
        if(HierarchicLayouter.z) {
          graph.setTargetPointRel(edge, point);                      
        }
      }else
        graph.setTargetPointRel(edge, point);
    }

    // Maps the rotation back to a side: 0 gives 1, 1 gives 4, 2 gives 2 and 3 gives 8. The
    // constraint is strong exactly when the candidate is fixed.
    switch (relDirection) {
      case 1:
        return PortConstraint.create((byte) 4, portCandidate.isFixed());
      case 2:
        return PortConstraint.create((byte) 2, portCandidate.isFixed());
      case 3:
        return PortConstraint.create((byte) 8, portCandidate.isFixed());
      default:
        return PortConstraint.create((byte) 1, portCandidate.isFixed());
    }
  }

  /**
   * Port candidate entry that keeps track of the connections still available.
   */
  private static final class PortCandidateEntry implements PortCandidateSet.Entry {
    private final PortCandidate candidate;
    /**
     * The capacity read from the set entry; it never changes after construction.
     */
    private final int connections;
    /**
     * Starts equal to connections and is decremented by pollBestCandidate each time this candidate
     * is chosen.
     */
    int remaining;

    private PortCandidateEntry(final PortCandidateSet.Entry entry) {
      this.candidate = entry.getPortCandidate();
      this.remaining = entry.getConnections();
      this.connections = entry.getConnections();
    }

    public int getConnections() {
      return connections;
    }

    public PortCandidate getPortCandidate() {
      return candidate;
    }
  }

  /**
   * Sorts by cost ascending first, then by raw direction, then by offset along the side.
   */
  private static class CandidateComparator implements Comparator {
    public int compare(final Object o, final Object o1) {
      PortCandidateEntry node1 = (PortCandidateEntry) o;
      PortCandidateEntry node2 = (PortCandidateEntry) o1;

      final PortCandidate candidate1 = node1.getPortCandidate();
      final PortCandidate candidate2 = node2.getPortCandidate();
      {
        //compare costs
        final int costComparison = Comparators.compare(candidate1.getCost(), candidate2.getCost());
        if (costComparison != 0) {
          return costComparison;
        }
      }

      // Uses the unadjusted getDirection, unlike matchesConstraint, so the order does not depend
      // on the layout orientation.
      final int direction = candidate1.getDirection();
      {
        //compare directions
        final int directionComparison = Comparators.compare(direction, candidate2.getDirection());
        if (directionComparison != 0) {
          return directionComparison;
        }
      }

      //coords (depending on direction)
      if (direction == 1) {
        // For direction 1 the x offset is ascending, for 2 the x offset is descending, for 4 the y
        // offset is ascending, and for any other direction the y offset is descending.
        return Comparators.compare(candidate1.getXOffset(), candidate2.getXOffset());
      } else if (direction == 2) {
        return Comparators.compare(candidate2.getXOffset(), candidate1.getXOffset());
      } else if (direction == 4) {
        return Comparators.compare(candidate1.getYOffset(), candidate2.getYOffset());
      } else {
        return Comparators.compare(candidate2.getYOffset(), candidate1.getYOffset());
      }
    }
  }

  /**
   * Helper class that sorts candidates and selects the best candidate.
   */
  private class PortCandidateList {
    /**
     * Entries in comparator order; exhausted entries are removed from it, so orderCandidates only
     * yields candidates that still have capacity.
     */
    private final YList entries;
    /**
     * Looks up an entry by its PortCandidate; if two entries share a candidate, the later one wins
     * here, while both stay in entries.
     */
    private final HashMap entryMap;

    public PortCandidateList() {
      this(null);
    }

    private PortCandidateList(final Iterator iterator) {
      entries = new YList();
      entryMap = new HashMap();

      if(iterator != null) {
        while (iterator.hasNext()) {
          PortCandidateSet.Entry entry = (PortCandidateSet.Entry) iterator.next();
          PortCandidateEntry pce = new PortCandidateEntry(entry);
          entries.add(pce);
          entryMap.put(entry.getPortCandidate(), pce);
          if(HierarchicLayouter.z)
            break;
        }
        // Sorted once here; removals keep the order, so no re-sort is needed later.
        entries.sort(new CandidateComparator());
      }
    }

    /**
     * An existing SPC/TPC takes priority. Without one, the node's sorted order decides among the
     * edge's own candidates; otherwise the cheapest filtered candidate is polled.
     */
    private PortConstraint chooseConstraint(final Edge edge, final boolean source, final LayoutGraph graph) {
      // the port constraint already set on the edge, if any
      final PortConstraint edgeConstraint = getEdgeConstraint(edge, source);
      final YPoint portCoord = source ? graph.getSourcePointRel(edge) : graph.getTargetPointRel(edge);

      final Collection candidates = getCandidates(edge, source);
      // With nothing to choose from, the existing constraint is returned as is, possibly null.
      if (candidates == null || candidates.isEmpty()) {
        return edgeConstraint;
      }

      // With no existing constraint, every candidate passes the filter.
      final Collection filteredCandidates = filterCandidates(candidates, edgeConstraint, portCoord);

      if (filteredCandidates.isEmpty()) {
        if (edgeConstraint != null) {
          return edgeConstraint;
        } else {
          PortConstraint chooseCandidateConstraint = chooseCandidateConstraint(candidates, graph, edge, source);
          if(chooseCandidateConstraint != null) {
            return chooseCandidateConstraint;
          }else {
            final PortCandidate candidate = pollBestCandidate(filteredCandidates);
            return applyCandidate(graph, edge, candidate, source);
          }
        }
      } else {
        PortConstraint chooseCandidateConstraint = null;
        // The node-order choice is tried only when no constraint already restricts the end; with
        // one, the filtered set alone is used.
        if (edgeConstraint == null) {
          chooseCandidateConstraint = chooseCandidateConstraint(candidates, graph, edge, source);
        }

        if (chooseCandidateConstraint != null) {
          return chooseCandidateConstraint;
        }
        // Reached when the node order yields nothing, for example when the edge's own candidates
        // are not in the node's set.
        final PortCandidate candidate = pollBestCandidate(filteredCandidates);
        return applyCandidate(graph, edge, candidate, source);
      }
    }

    private PortConstraint chooseCandidateConstraint(Collection candidates,final LayoutGraph graph, final Edge edge,final boolean source) {
      // Only the edge's own candidates are reordered; candidates taken from the port set are
      // handled by the caller's fallback.
      if (hasCandidates(edge, source))
      {
        // The ordered result keeps only candidates still listed in entries, so an empty result
        // makes this method return null.
        final Collection orderedCandidates = orderCandidates(candidates);
        final PortCandidate candidate = pollBestCandidate(orderedCandidates);
        if (candidate != null) {
          return applyCandidate(graph, edge, candidate, source);
        }
      }
      else {
        return null;
      }
      return null;
    }

    private PortConstraint getEdgeConstraint(final Edge edge, final boolean source) {
      return source ? layoutData.getEdgeData(edge).getSPC(): layoutData.getEdgeData(edge).getTPC();
    }

    private Collection filterCandidates(final Collection candidates, final PortConstraint constraint, final YPoint portCoord) {
      final Collection filteredCandidates = new ArrayList();
      for (final Iterator iterator = candidates.iterator(); iterator.hasNext();) {
        final PortCandidate candidate = (PortCandidate) iterator.next();
        // A candidate is kept when there is no constraint or when it matches the constraint.
        if (!(constraint == null || matchesConstraint(candidate, constraint, portCoord))) {
          continue;
        }
        filteredCandidates.add(candidate);
        if(HierarchicLayouter.z)
          break;
      }
      return filteredCandidates;
    }

    private Collection orderCandidates(Collection candidates) {
      final ArrayList orderedCandidates = new ArrayList();
      // With no tracked entries, the input order is kept and no candidate is dropped.
      if(entries.isEmpty())
        return candidates;
      final HashSet unorderedCandidates = new HashSet(candidates);
      for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
        PortCandidateEntry entry = (PortCandidateEntry) iterator.next();
        final PortCandidate pc = entry.candidate;
        // Drops candidates that are not in the node's set or whose capacity is used up.
        if (!unorderedCandidates.contains(pc)) {
          continue;
        }
        orderedCandidates.add(pc);
        if(HierarchicLayouter.z)
          break;
      }
      return orderedCandidates;
    }

    private boolean matchesConstraint(final PortCandidate candidate, final PortConstraint constraint, final YPoint portCoord) {
      final int direction = candidate.getDirectionForLayoutOrientation(orientation);
      final double x = candidate.isFixed() ? candidate.getXOffsetForLayoutOrientation(orientation, layoutIndex) : 0;
      final double y = candidate.isFixed() ? candidate.getYOffsetForLayoutOrientation(orientation, layoutIndex) : 0;
      // A strong constraint accepts only a fixed candidate whose orientation-adjusted offsets
      // equal the current port point exactly. The side must also match unless the constraint
      // allows any side.
      return (!constraint.isStrong() ||
              (candidate.isFixed() && x == portCoord.x && y == portCoord.y)) &&
             (constraint.isAtAnySide() || direction == constraint.getSide());
    }

    /**
     * Picks the lowest-cost candidate that is either untracked or has remaining capacity; on a
     * tie, the earlier one wins because the comparison is strict.
     */
    private PortCandidate pollBestCandidate(Collection candidates) {
      PortCandidate bestCandidate = null;
      double bestCost = -Double.MAX_VALUE;
      for (final Iterator iterator = candidates.iterator(); iterator.hasNext();) {
        final PortCandidate candidate = (PortCandidate) iterator.next();
        final PortCandidateEntry entry = (PortCandidateEntry) this.entryMap.get(candidate);
        // Candidates with no entry in entryMap have no connection limit.
        if (entry == null || entry.remaining > 0) {
          final double candidateCost = -candidate.getCost();
          if (candidateCost > bestCost) {
            bestCost = candidateCost;
            bestCandidate = candidate;
          }
          if(HierarchicLayouter.z)
            break;
        }
      }

      // Consumes one connection of the chosen candidate. For example, a candidate with 2
      // connections drops to 1, then to 0, and is then removed from entries and skipped by later
      // polls.
      final PortCandidateEntry portCandidateEntry = (PortCandidateEntry) this.entryMap.get(bestCandidate);
      if (portCandidateEntry != null) {
        portCandidateEntry.remaining--;
        if (portCandidateEntry.remaining <= 0) {
          this.entries.remove(portCandidateEntry);
        }
      }
      return bestCandidate;
    }

    private Collection getCandidates(final Edge edge, final boolean source) {
      final EdgeData edge_data = layoutData.getEdgeData(edge);
      Collection candidates = source ? edge_data.getSourceCandidates() : edge_data.getTargetCandidates();
      // The node's port set is used only when the edge end has no candidates of its own; it is
      // read from the actual end node, not the group node.
      if (candidates == null || candidates.isEmpty()) {
        //port set
        final Node node = source ? edge.source() : edge.target();
        final PortCandidateSet portCandidateSet = getPortCandidateSet(node, portSets);
        if (portCandidateSet != null) {
          candidates = new ArrayList();
          for (Iterator iterator = portCandidateSet.getEntries(); iterator.hasNext();) {
            final PortCandidateSet.Entry entry = (PortCandidateSet.Entry) iterator.next();
            candidates.add(entry.getPortCandidate());
            if(HierarchicLayouter.z)
              break;
          }
        }
      }
      return candidates;
    }

    /**
     * Returns null when there is no provider or the node has no set.
     */
    private PortCandidateSet getPortCandidateSet(final Node node, final DataProvider portSets) {
      return portSets != null ? (PortCandidateSet) portSets.get(node) : null;
    }
  }
}
