package layout.hierarchic.incremental;

/**
 * Creates layer constraints for the nodes of a graph, given by their ids.
 */
public interface LayerConstraintFactory {
  /** Graph to the factory's memento, the map from node id to its constraints. */
  Object LAYER_CONSTRAINTS_MEMENTO_DPKEY = "layout.hierarchic.incremental.LayerConstraintFactory.LAYER_CONSTRAINTS_MEMENTO_DPKEY";

  /**
   * The value to register under LAYER_CONSTRAINTS_MEMENTO_DPKEY.
   */
  Object getMemento();

  void dispose();

  /**
   * Without minDistance or weight, the defaults of the implementation apply.
   */
  LayerConstraint addPlaceNodeBelowConstraint(Object referenceId, Object belowId);

  LayerConstraint addPlaceNodeBelowConstraint(Object referenceId, Object belowId, int minDistance);

  LayerConstraint addPlaceNodeBelowConstraint(Object referenceId, Object belowId, int minDistance, int weight);

  LayerConstraint addPlaceNodeAboveConstraint(Object referenceId, Object aboveId);

  LayerConstraint addPlaceNodeAboveConstraint(Object referenceId, Object aboveId, int minDistance);

  LayerConstraint addPlaceNodeAboveConstraint(Object referenceId, Object aboveId, int minDistance, int weight);

  LayerConstraint addPlaceNodeInSameLayerConstraint(Object referenceId, Object sameLayerId);

  LayerConstraint addPlaceNodeAtTopConstraint(Object nodeId);

  LayerConstraint addPlaceNodeAtBottomConstraint(Object nodeId);

  /**
   * Removes every constraint the given id takes part in.
   */
  void removeConstraints(Object nodeId);
}
