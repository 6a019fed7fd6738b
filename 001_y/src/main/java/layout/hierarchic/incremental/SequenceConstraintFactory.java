package layout.hierarchic.incremental;

/**
 * Creates sequence constraints (one node before another within its layer, a node first or last in
 * its layer) for the nodes of a graph, given by their ids; the next layout honours them.
 */
public interface SequenceConstraintFactory {
  /**
   * Graph to the factory's memento: a graph with a node for each constrained id (map from id to
   * node under {@link SequenceConstraintKeys#id2NodeKey}), an edge from each node to the one that
   * must follow it, and Boolean.TRUE (first) or FALSE (last) under
   * {@link SequenceConstraintKeys#headTailKey}.
   */
  Object SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY = "layout.hierarchic.incremental.SequenceConstraintFactory.SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY";

  void addPlaceNodeBeforeConstraint(Object referenceId, Object beforeId);

  void addPlaceNodeAfterConstraint(Object referenceId, Object afterId);

  /**
   * A head node goes before every node not at the head; with two head nodes only a path between
   * them orders them.
   */
  void addPlaceNodeAtHeadConstraint(Object id);

  /**
   * A tail node goes after every node not at the tail.
   */
  void addPlaceNodeAtTailConstraint(Object id);

  void dispose();
}
