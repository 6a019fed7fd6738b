package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import y.layout.PortCandidate;
import y.layout.PortCandidateSet;

/**
 * The port candidate set of one node: each candidate takes as many edges as its entry allows;
 * a candidate whose connections are used up is blocked for further edges.
 */
class PortSideFilter {
  private final List candidates = new ArrayList();
  private final Map capacities = new HashMap();
  /** Path to the candidate assigned to it. */
  private final Map assigned = new HashMap();

  PortSideFilter(PortCandidateSet set) {
    for (Iterator it = set.getEntries(); it.hasNext();) {
      PortCandidateSet.Entry entry = (PortCandidateSet.Entry) it.next();
      candidates.add(entry.getPortCandidate());
      // A candidate listed in two entries keeps only the later entry's connection count.
      capacities.put(entry.getPortCandidate(), Integer.valueOf(entry.getConnections()));
    }
  }

  List getCandidates() {
    // A copy, so callers cannot change the filter's candidates.
    return new ArrayList(candidates);
  }

  List getBlockedCandidates() {
    List result = new ArrayList();
    for (Iterator it = candidates.iterator(); it.hasNext();) {
      PortCandidate candidate = (PortCandidate) it.next();
      if (!isAssignable(candidate)) {
        result.add(candidate);
      }
    }
    return result;
  }

  boolean isAssignable(PortCandidate candidate) {
    Integer capacity = (Integer) capacities.get(candidate);
    // A candidate that is not from this set is never assignable.
    if (capacity == null) {
      return false;
    }
    int used = 0;
    for (Iterator it = assigned.values().iterator(); it.hasNext();) {
      // Counts by identity, while the capacity lookup above uses equals.
      if (it.next() == candidate) {
        used++;
      }
    }
    // Example: capacity 2 with two paths already on the candidate gives used 2, so the candidate
    // is blocked.
    return used < capacity.intValue();
  }

  void assign(Path path, PortCandidate candidate) {
    // Capacity is not checked here. A path holds one candidate, so a second assign replaces the
    // first.
    assigned.put(path, candidate);
  }

  /** Moves the path to the given candidate if it may take one more edge. */
  void reassign(Path path, PortCandidate candidate) {
    // A path already on the candidate is left alone, so a full candidate does not turn away its
    // own path.
    if (assigned.get(path) != candidate && isAssignable(candidate)) {
      assigned.put(path, candidate);
    }
  }
}
