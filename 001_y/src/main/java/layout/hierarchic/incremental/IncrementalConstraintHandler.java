/*
 * Rewrites layer and sequence constraints for one layout run so that group nodes stand in for the
 * member ids they carry, then undoes the changes. prepare reads the layer-constraint DataMap and,
 * unless told to ignore them, the sequence-constraint graph from the graph's memento providers. It
 * then collects member ids and the member-to-group mapping, and calls copyConstraints and
 * copyEdges. restore must follow prepare, since it relies on constrainedNodes being set. It
 * removes the group-keyed constraints and the constraints added in pendingConstraints, unhides the
 * hidden member nodes and edges, and deletes the group nodes that were created.
 */
package layout.hierarchic.incremental;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YList;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.util.Maps;

 class IncrementalConstraintHandler
{
  private DataMap layerConstraints;
  private Graph sequenceGraph;

  /**
   * Group nodes added to the sequence graph by getOrCreateNode; restore removes them.
   */
  private NodeList createdNodes;
  /**
   * Kept in step with hiddenNodeOwners, one id per hidden node at the same index, so restore can
   * put each node back under its id.
   */
  private NodeList hiddenNodes;
  private ArrayList hiddenNodeOwners;
  private EdgeList hiddenEdges;
  /**
   * Copies added to lists of ungrouped nodes, remembered so restore can take them out again.
   */
  private ArrayList pendingConstraints;
  private NodeList constrainedNodes;
  private NodeMap groupNodeMap;

  /**
   * Returns the node list that was registered for the given node
   * during {@link #prepare}, or null.
   */
  NodeList getGroupNodes(Node node)
  {
    if(groupNodeMap != null)
    {
      return (NodeList)groupNodeMap.get(node);
    }
    else
    {
      return null;
    }
  }

  private List getOrCreateList(Object refNodeId)
  {
    // Creates the list on demand under the id, so later constraints for the same group share one
    // list.
    if(layerConstraints.get(refNodeId) == null)
    {
      layerConstraints.set(refNodeId, new YList());
    }
    return (List) layerConstraints.get(refNodeId);
  }

  private Node getOrCreateNode(Object id, Map id2NodeMap, Map node2IdMap)
  {
    // Reuses the node already mapped to the id; otherwise a new node is created and registered in
    // both maps.
    if(id2NodeMap.get(id) != null)
    {
      return (Node) id2NodeMap.get(id);
    }
    else
    {
      Node node = sequenceGraph.createNode();
      id2NodeMap.put(id, node);
      if(createdNodes == null)
      {
        createdNodes = new NodeList();
      }
      createdNodes.add(node);
      node2IdMap.put(node, id);
      return node;
    }
  }

  void prepare(LayoutGraph graph, DataProvider groupDataProvider, boolean ignoreSequenceConstraints)
  {
    DataProvider nodeIdProvider = graph.getDataProvider(Layouter.NODE_ID_DPKEY);
    layerConstraints = getLayerMap(graph);
    if(!ignoreSequenceConstraints)
    {
      sequenceGraph = getSequenceGraph(graph);
    }
    constrainedNodes = new NodeList();

    groupNodeMap = Maps.createHashedNodeMap();

    List ids = new ArrayList();
    Map groupIdMap = new HashMap();
    for(NodeCursor nodeCursor = graph.nodes();nodeCursor.ok();nodeCursor.next())
    {
      Node node = nodeCursor.node();
      Object id = getNodeKey(node, nodeIdProvider);
      // Group data counts only when it is an Object[] whose first entry is an ArrayList of member
      // ids; the optional second entry is the group's NodeList.
      Object groupData = groupDataProvider.get(node);
      if (groupData != null
          && groupData instanceof Object[]
          && ((Object[])groupData)[0] instanceof ArrayList)
      {
        ArrayList memberIds = (ArrayList) ((Object[])groupData)[0];
        constrainedNodes.add(node);

        if (((Object[]) groupData)[1] instanceof NodeList) {
          groupNodeMap.set(node, ((Object[]) groupData)[1]);
        }

        for(Iterator iterator = memberIds.iterator();iterator.hasNext();)
        {
          // Every member id points to the group node's own id, which copyConstraints and copyEdges
          // use as the replacement key.
          groupIdMap.put(iterator.next(), id);
        }
        // Grouped nodes add their members' ids instead of their own, so the copy steps look at
        // member constraints and edges.
        ids.addAll(memberIds);
      }
      else
      {
        ids.add(id);
      }
    }
    copyConstraints(ids, groupIdMap);
    copyEdges(ids, groupIdMap);
  }

  void restore(LayoutGraph graph)
  {
    if((!constrainedNodes.isEmpty()) && (layerConstraints != null))
    {
      DataProvider nodeIdProvider = graph.getDataProvider(Layouter.NODE_ID_DPKEY);
      for(NodeCursor nodeCursor = constrainedNodes.nodes();nodeCursor.ok();nodeCursor.next())
      {
        Node node = nodeCursor.node();
        if(layerConstraints != null)
        {
          // Clears the lists that copyConstraints filled under the group node ids.
          layerConstraints.set(getNodeKey(node, nodeIdProvider), null);
        }
      }
      if(pendingConstraints != null)
      {
        for(Iterator iterator = pendingConstraints.iterator();iterator.hasNext();)
        {
          PendingConstraint pendingConstraint = (PendingConstraint) iterator.next();

          List constraints = (List) layerConstraints.get(pendingConstraint.getKey());
          if(constraints != null)
          {
            // Removes the pending copies from the ungrouped owner's list and drops the list if
            // nothing else remains.
            constraints.remove(pendingConstraint.getConstraint());
            if(constraints.isEmpty())
            {
              layerConstraints.set(pendingConstraint.getKey(), null);
            }
          }
        }
      }
    }
    layerConstraints = null;
    // Without groups or a sequence graph there is nothing to undo in the sequence graph.
    if((constrainedNodes.isEmpty()) || (sequenceGraph == null))
    {
      sequenceGraph = null;
      return;
    }

    Map id2NodeMap = (Map) sequenceGraph.getDataProvider(SequenceConstraintKeys.id2NodeKey).get(null);
    for(NodeCursor nodeCursor = constrainedNodes.nodes();nodeCursor.ok();nodeCursor.next())
    {
      if(sequenceGraph != null)
      {
        // Unmaps the group ids that getOrCreateNode registered.
        id2NodeMap.remove(getNodeKey(nodeCursor.node(), graph.getDataProvider(Layouter.NODE_ID_DPKEY)));
      }
    }
    if(createdNodes == null)
    {
      sequenceGraph = null;
      return;
    }
    if(hiddenNodes != null)
    {
      int i = 0;
      for(NodeCursor nodeCursor = hiddenNodes.nodes();nodeCursor.ok();nodeCursor.next())
      {
        Node node = nodeCursor.node();
        sequenceGraph.unhide(node);
        // Puts each hidden member node back under the id stored at the same index.
        id2NodeMap.put(hiddenNodeOwners.get(i++), node);
      }
      hiddenNodes = null;
    }
    if(hiddenEdges != null)
    {
      for(EdgeCursor edgeCursor = hiddenEdges.edges();edgeCursor.ok();edgeCursor.next())
      {
        sequenceGraph.unhide(edgeCursor.edge());
      }
      hiddenEdges = null;
    }

    NodeMap headTailMap = (NodeMap) sequenceGraph.getDataProvider(SequenceConstraintKeys.headTailKey);

    for(NodeCursor nodeCursor = createdNodes.nodes();nodeCursor.ok();nodeCursor.next())
    {
      Node node = nodeCursor.node();
      // Deletes each group node and clears its head/tail entry, which copyEdges copied from a
      // member.
      sequenceGraph.removeNode(node);
      headTailMap.set(node, null);
    }
    createdNodes = null;

    sequenceGraph = null;
  }

  private void copyEdges(List ids, Map groupIdMap)
  {
    if(sequenceGraph == null)
    {
      return;
    }
    Map id2NodeMap = (Map) sequenceGraph.getDataProvider(SequenceConstraintKeys.id2NodeKey).get(null);

    NodeMap headTailMap = (NodeMap) sequenceGraph.getDataProvider(SequenceConstraintKeys.headTailKey);
    if((id2NodeMap == null) || (headTailMap == null))
    {
      return;
    }
    Map node2IdMap = new HashMap();
    // A reverse map from sequence node to id lets each edge endpoint be traced back to its id and
    // so to its group.
    for(Iterator iterator = ids.iterator();iterator.hasNext();)
    {
      Object id = iterator.next();
      Node node = (Node) id2NodeMap.get(id);
      if(node != null)
      {
        node2IdMap.put(node, id);
      }
    }
    for(Iterator iterator = ids.iterator();iterator.hasNext();)
    {
      Object id = iterator.next();
      Node node = (Node) id2NodeMap.get(id);
      if(node != null)
      {
        Object groupId = groupIdMap.get(id);
        Node groupNode = groupId == null ? node
                                         : getOrCreateNode(groupId, id2NodeMap, node2IdMap);
        for(EdgeCursor edgeCursor = node.outEdges();edgeCursor.ok();edgeCursor.next())
        {
          Edge outEdge = edgeCursor.edge();
          Object targetGroupId = groupIdMap.get(node2IdMap.get(outEdge.target()));
          Node target = targetGroupId == null ? outEdge.target()
                                              : getOrCreateNode(targetGroupId, id2NodeMap, node2IdMap);
          // An edge whose endpoints stay the same is already there and is not copied. An edge
          // between two members of the same group is skipped, because it would become a self-loop
          // on the group node.
          if((outEdge.source() != groupNode) || (outEdge.target() != target))
          {
            if(groupNode != target)
            {
              sequenceGraph.createEdge(groupNode, target);
            }
          }
        }
        for(EdgeCursor edgeCursor = node.inEdges();edgeCursor.ok();edgeCursor.next())
        {
          Edge inEdge = edgeCursor.edge();
          Object sourceGroupId = groupIdMap.get(node2IdMap.get(inEdge.source()));
          Node source = sourceGroupId == null ? inEdge.source()
                                              : getOrCreateNode(sourceGroupId, id2NodeMap, node2IdMap);
          if((inEdge.source() != source) || (inEdge.target() != groupNode))
          {
            if(source != groupNode)
            {
              sequenceGraph.createEdge(source, groupNode);
            }
          }
        }
        if(groupId != null)
        {
          // the member node is replaced by its group node
          headTailMap.set(groupNode, headTailMap.get(node));
          EdgeCursor edgeCursor = node.edges();
          while(edgeCursor.ok())
          {
            Edge edge = edgeCursor.edge();
            if(hiddenEdges == null)
            {
              hiddenEdges = new EdgeList();
            }
            hiddenEdges.add(edge);
            // The member's edges and the member node are hidden rather than removed, so restore
            // can unhide them.
            sequenceGraph.hide(edge);
            edgeCursor.next();
          }
          if(hiddenNodes == null)
          {
            hiddenNodes = new NodeList();
            hiddenNodeOwners = new ArrayList();
          }
          hiddenNodes.add(node);
          sequenceGraph.hide(node);
          id2NodeMap.remove(id);
          hiddenNodeOwners.add(id);
        }
      }
    }
  }

  private void copyConstraints(List ids, Map groupIdMap)
  {
    if(layerConstraints == null)
    {
      return;
    }

    for(Iterator idIterator = ids.iterator();idIterator.hasNext();)
    {
      Object id = idIterator.next();
      // The loop body runs at most once because of the break; it acts as a null check on the id's
      // list.
      for(List constraints = (List) layerConstraints.get(id);constraints != null;)
      {
        Object groupId = groupIdMap.get(id);
        ArrayList addedConstraints = new ArrayList();

        for(Iterator constraintIterator = constraints.iterator();constraintIterator.hasNext();)
        {
          DefaultLayerConstraint constraint = (DefaultLayerConstraint) constraintIterator.next();
          Object referenceGroupId = groupIdMap.get(constraint.getReferenceId());
          // A constraint where neither the owner nor the reference is grouped is left untouched.
          if((groupId != null) || (referenceGroupId != null))
          {
            if(referenceGroupId == null)
            {
              // When only the owner is grouped, the same constraint object moves to the group's
              // list, keeping its reference.
              getOrCreateList(groupId).add(constraint);
              continue;
            }
            // A grouped reference is replaced by a copy that points at the group id and keeps
            // type, distance and weight. For example, "x below member a of group G" gains a copy
            // "x below G".
            DefaultLayerConstraint groupConstraint = new DefaultLayerConstraint(constraint.getType(),
                                                                                referenceGroupId,
                                                                                constraint.getMinDistance(),
                                                                                constraint.getWeight());

            if(groupId == null)
            {
              // Copies for an ungrouped owner are collected first and appended after the loop, so
              // the list being iterated is not changed while it is read.
              addedConstraints.add(groupConstraint);
              if(pendingConstraints == null)
              {
                pendingConstraints = new ArrayList();
              }
              pendingConstraints.add(new PendingConstraint(id, groupConstraint));
            }
            else
            {
              getOrCreateList(groupId).add(groupConstraint);
            }
          }
        }
        constraints.addAll(addedConstraints);

        break;
      }
    }
  }

  private static Graph getSequenceGraph(LayoutGraph graph)
  {
    DataProvider dataProvider = graph.getDataProvider(SequenceConstraintFactory.SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY);
    if(dataProvider != null)
    {
      Object memento = dataProvider.get(graph);
      if(memento instanceof Graph)
      {
        // Only a Graph memento is accepted; anything else leaves sequence constraints off.
        return (Graph) memento;
      }
      return null;
    }
    return null;
  }

  private static DataMap getLayerMap(LayoutGraph graph)
  {
    DataProvider dataProvider = graph.getDataProvider(LayerConstraintFactory.LAYER_CONSTRAINTS_MEMENTO_DPKEY);
    DataMap dataMap = null;
    if(dataProvider != null)
    {
      Object memento = dataProvider.get(graph);
      if(memento instanceof DataMap)
      {
        dataMap = (DataMap) memento;
      }
    }
    return dataMap;
  }

  private static Object getNodeKey(Node node, DataProvider nodeIdProvider)
  {
    // Falls back to the node itself when there is no id provider or no id for this node.
    return (nodeIdProvider != null) && (nodeIdProvider.get(node) != null) ? nodeIdProvider.get(node) : node;
  }

  private static class PendingConstraint
  {
    private Object key;
    private DefaultLayerConstraint constraint;

    PendingConstraint(Object key, DefaultLayerConstraint constraint)
    {
      this.key = key;
      this.constraint = constraint;
    }

    public Object getKey()
    {
      return key;
    }

    public DefaultLayerConstraint getConstraint()
    {
      return constraint;
    }
  }
}
