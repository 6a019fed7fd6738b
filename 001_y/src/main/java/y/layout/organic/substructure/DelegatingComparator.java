package y.layout.organic.substructure;

import java.util.Comparator;

/**
 * Base comparator implementation that holds a delegate Comparator.
 */
abstract class DelegatingComparator implements Comparator {
  /**
   * Subclasses read the delegate through the getter; it may be null until setComparator is called.
   */
  private Comparator comparator;

  Comparator getComparator() {
    return comparator;
  }

  void setComparator(Comparator comparator) {
    this.comparator = comparator;
  }
}
