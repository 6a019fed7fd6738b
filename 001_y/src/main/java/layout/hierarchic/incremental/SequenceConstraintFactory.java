package layout.hierarchic.incremental;

/**
 * Creates sequence constraints (one node before another within a layer) for the nodes of a graph.
 */
public interface SequenceConstraintFactory {
  /**
   * Graph to the factory's memento: a graph with a node for each constrained id (map from id to
   * node under {@link SequenceConstraintKeys#id2NodeKey}) and an edge from each node to the one
   * that must follow it.
   */
  Object SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY = "layout.hierarchic.incremental.SequenceConstraintFactory.SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY";
}
