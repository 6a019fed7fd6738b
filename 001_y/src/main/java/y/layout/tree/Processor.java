package y.layout.tree;

import y.base.DataMap;

/**
 * Changes the tree around one node before a {@link GenericTreeLayouter} places it, and undoes
 * the change afterwards.
 */
public interface Processor
{
  /**
   * Runs before the layout; nodes it creates get their entries in the maps of node placers,
   * port assignments and child comparators.
   */
  void preProcess(DataMap nodePlacers, DataMap portAssignments, DataMap childComparators);

  /** Runs after the layout. */
  void postProcess();
}
