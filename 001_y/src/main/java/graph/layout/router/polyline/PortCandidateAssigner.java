package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.layout.LayoutGraph;
import y.layout.PortCandidate;
import y.layout.PortCandidateSet;

/**
 * Finds one port candidate that all edges of a group at a node accept.
 */
class PortCandidateAssigner {
  private final DataProvider candidateSets;

  PortCandidateAssigner(EdgeRouter router, DataProvider candidateSets) {
    this.candidateSets = candidateSets;
  }

  /**
   * The cheapest candidate common to the candidates of the edges' ends at the node (an end without
   * candidates offers those of the node's candidate set), or null if there is none.
   */
  PortCandidate assignCandidate(EdgeList edges, Node node, LayoutGraph graph, BundleManager bundles, Object groupKey) {
    // Stays null until the first edge is seen, so an empty edge list yields null.
    List common = null;
    for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      boolean atSource = edge.source() == node && groupKey.equals(bundles.getSideKey(edge, true));
      Collection offered = bundles.getPortCandidates(edge, atSource);
      if (offered == null) {
        offered = nodeCandidates(node);
      }
      if (common == null) {
        // The first end's offer is copied, so the retainAll below never changes a list owned by
        // the bundle manager or built from the node's set.
        common = new ArrayList(offered);
      } else {
        // Candidates are kept by equals, so only candidates every end offers remain.
        common.retainAll(offered);
      }
    }
    PortCandidate best = null;
    for (Iterator it = common != null ? common.iterator() : null; it != null && it.hasNext();) {
      PortCandidate pc = (PortCandidate) it.next();
      // Strict less-than, so among equal costs the earliest candidate in the first end's order
      // wins.
      if (best == null || pc.getCost() < best.getCost()) {
        best = pc;
      }
    }
    return best;
  }

  private List nodeCandidates(Node node) {
    List result = new ArrayList();
    // Without a provider or a set for the node the list is empty, so the intersection becomes
    // empty and no candidate is returned.
    PortCandidateSet set = candidateSets != null ? (PortCandidateSet) candidateSets.get(node) : null;
    for (Iterator it = set != null ? set.getEntries() : null; it != null && it.hasNext();) {
      result.add(((PortCandidateSet.Entry) it.next()).getPortCandidate());
    }
    return result;
  }
}
