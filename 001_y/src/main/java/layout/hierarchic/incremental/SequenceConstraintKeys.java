package layout.hierarchic.incremental;

/**
 * Holds the keys by which sequence constraint data providers are registered on the graph.
 */
class SequenceConstraintKeys {

  /**
   * Data provider key for the mapping from ids to nodes.
   */
  static final Object id2NodeKey = "y.layout.hierarchic.incremental.GraphBasedSequenceConstraintKeys.ID_2_NODE_DPKEY"; //$NON-NLS-1$

  /**
   * Data provider key for the mapping to head and tail nodes.
   */
  static final Object headTailKey = "y.layout.hierarchic.incremental.GraphBasedSequenceConstraintKeys.HEAD_TAIL_DPKEY"; //$NON-NLS-1$
}
