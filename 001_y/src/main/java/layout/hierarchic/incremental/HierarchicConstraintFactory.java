/*
 * Collects layer placement constraints per node id and publishes them to the layout through a
 * constant data provider on the graph, keyed by the layer-constraint memento key. Each add method
 * creates one DefaultLayerConstraint with a placement code and a reference id, and appends it to
 * the list kept under the id of the node being placed. dispose unregisters the provider and drops
 * the map. After that, every add or remove call throws IllegalStateException.
 */
package layout.hierarchic.incremental;

import y.base.DataMap;
import y.base.Graph;
import y.base.YList;
import y.util.DataProviders;
import y.util.Maps;

 class HierarchicConstraintFactory implements LayerConstraintFactory
{
  private Graph graph;
  /**
   * Maps a node id to a YList of its constraints; it is null once the factory is disposed, which
   * is what checkNotDisposed tests.
   */
  private DataMap constraintMap;

  public HierarchicConstraintFactory(Graph graph)
  {
    this.graph = graph;
    constraintMap = Maps.createHashedDataMap();
    // With a null graph, constraints are still collected but are reachable only through
    // getMemento.
    if(graph != null)
    {
      graph.addDataProvider(LayerConstraintFactory.LAYER_CONSTRAINTS_MEMENTO_DPKEY,DataProviders.createConstantDataProvider(constraintMap));
    }
  }

  public Object getMemento()
  {
    return constraintMap;
  }

  public void dispose()
  {
    if(graph != null)
    {
      graph.removeDataProvider(LayerConstraintFactory.LAYER_CONSTRAINTS_MEMENTO_DPKEY);
      graph = null;
    }
    constraintMap = null;
  }

  private void checkNotDisposed()
  {
    if(constraintMap == null)
    {
      throw new IllegalStateException("method called after disposal of factory");
    }
  }

  public LayerConstraint addPlaceNodeBelowConstraint(Object referenceId, Object belowId)
  {
    checkNotDisposed();
    // Placement code 1 with a default minimum distance of 1. The constraint is stored under
    // belowId, not under the reference.
    DefaultLayerConstraint constraint = new DefaultLayerConstraint((byte) 1, referenceId, 1);
    addConstraint(belowId, constraint);
    return constraint;
  }

  public LayerConstraint addPlaceNodeBelowConstraint(Object referenceId, Object belowId, int minDistance)
  {
    checkNotDisposed();
    DefaultLayerConstraint constraint = new DefaultLayerConstraint((byte) 1, referenceId, minDistance);
    addConstraint(belowId, constraint);
    return constraint;
  }

  public LayerConstraint addPlaceNodeBelowConstraint(Object referenceId, Object belowId, int minDistance, int weight)
  {
    checkNotDisposed();
    DefaultLayerConstraint constraint = new DefaultLayerConstraint((byte) 1, referenceId, minDistance, weight);
    addConstraint(belowId, constraint);
    return constraint;
  }

  public LayerConstraint addPlaceNodeAboveConstraint(Object referenceId, Object aboveId)
  {
    checkNotDisposed();
    // Placement code -1, the mirror of the below case, again with a default minimum distance of 1.
    DefaultLayerConstraint constraint = new DefaultLayerConstraint((byte) -1, referenceId, 1);
    addConstraint(aboveId, constraint);
    return constraint;
  }

  public LayerConstraint addPlaceNodeAboveConstraint(Object referenceId, Object aboveId, int minDistance)
  {
    checkNotDisposed();
    DefaultLayerConstraint constraint = new DefaultLayerConstraint((byte) -1, referenceId, minDistance);
    addConstraint(aboveId, constraint);
    return constraint;
  }

  public LayerConstraint addPlaceNodeAboveConstraint(Object referenceId, Object aboveId, int minDistance, int weight)
  {
    checkNotDisposed();
    DefaultLayerConstraint constraint = new DefaultLayerConstraint((byte) -1, referenceId, minDistance, weight);
    addConstraint(aboveId, constraint);
    return constraint;
  }

  public LayerConstraint addPlaceNodeInSameLayerConstraint(Object referenceId, Object sameLayerId)
  {
    checkNotDisposed();
    // Code 0 with distance 0 ties the node to the reference's layer.
    DefaultLayerConstraint constraint = new DefaultLayerConstraint((byte) 0, referenceId, 0);
    addConstraint(sameLayerId, constraint);
    return constraint;
  }

  public LayerConstraint addPlaceNodeAtTopConstraint(Object nodeId)
  {
    checkNotDisposed();
    // Codes 2 and -2 need no reference node, so the reference id is null.
    DefaultLayerConstraint constraint = new DefaultLayerConstraint((byte) 2, null, 0);
    addConstraint(nodeId, constraint);
    return constraint;
  }

  public LayerConstraint addPlaceNodeAtBottomConstraint(Object nodeId)
  {
    checkNotDisposed();
    DefaultLayerConstraint constraint = new DefaultLayerConstraint((byte) -2, null, 0);
    addConstraint(nodeId, constraint);
    return constraint;
  }

  public void removeConstraints(Object nodeId)
  {
    checkNotDisposed();
    // Drops the node's whole list at once, so every constraint ever added for that id is gone.
    constraintMap.set(nodeId, null);
  }

  private void addConstraint(Object nodeId, DefaultLayerConstraint constraint)
  {
    // The list is created on the first add. Adding the same pair twice appends two entries.
    YList constraints = (YList) constraintMap.get(nodeId);
    if(constraints == null)
    {
      constraints = new YList();
      constraintMap.set(nodeId, constraints);
    }
    constraints.add(constraint);
  }
}
