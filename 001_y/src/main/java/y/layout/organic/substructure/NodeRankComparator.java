package y.layout.organic.substructure;

import java.util.Iterator;

import y.base.NodeCursor;
import y.base.NodeMap;
import y.util.Comparators;
import y.util.Maps;

/**
 * Orders nodes by the child group of the root that holds them, in the order of the groups; nodes in
 * no group come last. Ties go to the next comparator.
 */
class NodeRankComparator extends DelegatingComparator {

  private final NodeMap ranks = Maps.createHashedNodeMap();

  NodeRankComparator(Substructure2 root) {
    // Ranks start at 1. A node in several groups keeps the rank of the last group.
    int rank = 1;
    for (Iterator it = root.children.iterator(); it.hasNext(); rank++) {
      for (NodeCursor nc = ((NodeGroup) it.next()).getNodes(); nc.ok(); nc.next()) {
        ranks.setInt(nc.node(), rank);
      }
    }
  }

  private int rank(Object node) {
    // Nodes with no rank get Integer.MAX_VALUE, so they sort after every grouped node.
    return ranks.get(node) == null ? Integer.MAX_VALUE : ranks.getInt(node);
  }

  public int compare(Object o1, Object o2) {
    int result = Comparators.compare(rank(o1), rank(o2));
    // With no next comparator, nodes of equal rank count as equal.
    if (result == 0 && getComparator() != null) {
      return getComparator().compare(o1, o2);
    }
    return result;
  }
}
