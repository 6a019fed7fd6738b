package y.layout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The port candidates of a node, each with the number of edges that may connect to it.
 */
public class PortCandidateSet {
  /** Node to its {@link PortCandidateSet}. */
  public static final Object NODE_DP_KEY = "y.layout.PortCandidateSet.NODE_DP_KEY";

  /**
   * A candidate of the set and its number of connections.
   */
  public interface Entry {
    PortCandidate getPortCandidate();

    int getConnections();
  }

  private final List entries = new ArrayList();

  public PortCandidateSet() {
  }

  /**
   * Adds a candidate that any number of edges may use.
   */
  public void add(PortCandidate candidate) {
    // Integer.MAX_VALUE stands for no limit on connections.
    add(candidate, Integer.MAX_VALUE);
  }

  public void add(final PortCandidate candidate, final int connections) {
    // Duplicates are not checked, so adding the same candidate twice gives two entries.
    entries.add(new Entry() {
      public PortCandidate getPortCandidate() {
        return candidate;
      }

      public int getConnections() {
        return connections;
      }
    });
  }

  /**
   * Returns the entries in the order they were added.
   */
  public Iterator getEntries() {
    return entries.iterator();
  }

  /**
   * Returns the number of connections all entries allow together.
   */
  public int getConnectionCount() {
    // Summed as a long and capped, so several unlimited entries give Integer.MAX_VALUE rather than
    // overflowing to a negative number.
    long sum = 0;
    for (Iterator it = entries.iterator(); it.hasNext(); ) {
      sum += ((Entry) it.next()).getConnections();
    }
    return (int) Math.min(sum, Integer.MAX_VALUE);
  }

  public int size() {
    return entries.size();
  }

  public boolean isEmpty() {
    return entries.isEmpty();
  }
}
