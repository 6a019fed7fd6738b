/*
 * Orders nodes within layers while temporarily modelling port groups. Edges at a normal node that
 * share a port group key are bundled through an extra group node, but only when their first edge
 * has a north target or south source constraint. The group node sits in a new layer directly above
 * or below the node's layer. For each base layer the method collects such groups, inserts the
 * layers and group nodes, reroutes edges through them and logs every change in an undo list. It
 * then refreshes the grouping support, runs the post processor and the delegate sequencer, and
 * replays the undo list from last to first.
 */
package layout.hierarchic.incremental;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.layout.LayoutGraph;
import y.util.DataProviderAdapter;
import y.util.Maps;

class IncrementalLayerSequencer implements Sequencer {
   /**
    * Sequencer that performs the actual ordering once the temporary layers and group nodes exist.
    */
   private Sequencer delegate;
   /**
    * Applied to the layers just before the delegate runs.
    */
   private LayerPostProcessor postProcessor;

   IncrementalLayerSequencer(Sequencer delegate, LayerPostProcessor postProcessor) {
      this.delegate = delegate;
      this.postProcessor = postProcessor;
   }

   // Temporarily inserts layers with group nodes for grouped edges, runs the delegate sequencer
   // and afterwards undoes all temporary changes in reverse order.
   public void sequenceNodeLayers(LayoutGraph graph, Layers layers, LayoutDataProvider data, ItemFactory ifactory) {
      boolean earlyExit = HierarchicLayouter.earlyExit;
      // Holds EdgeGroup, EdgeRestoration and LayerRemoval entries in creation order; they are
      // undone from last to first, so each change is reverted before the changes it was built on.
      YList undoList = new YList();
      GroupingSupport groupSupp = (GroupingSupport)graph.getDataProvider(HierarchicLayouter.GROUPING_SUPPORT_DPKEY).get(graph);
      // Base layers are collected up front because layers inserted inside the loop shift the
      // indices of the layers list.
      Iterator layerIterator = collectBaseLayers(layers).iterator();

      layerLoop:
      while(layerIterator.hasNext()) {
         Object item = layerIterator.next();
         Layer baseLayer = (Layer)item;
         int baseIndex = baseLayer.getIndex();
         // Maps each port group key to the edges that share it; the map is recreated for every
         // base layer.
         Map portGroups2Edges = new HashMap();
         List cedges = new ArrayList();
         NodeCursor baseNodes = baseLayer.getList().nodes();

         while(baseNodes.ok()) {
            Node baseNode = baseNodes.node();
            if (data.getNodeData(baseNode).getType() == 0) {
               // edges() yields both incoming and outgoing edges, so groups of either direction
               // are found.
               EdgeCursor outgoing = baseNode.edges();

               while(outgoing.ok()) {
                  Edge e = outgoing.edge();
                  PortGroupHelper.PortGroupKey key = PortGroupHelper.createPortGroupKey(baseNode, e, data);
                  if (key != null) {
                     EdgeList group = (EdgeList)portGroups2Edges.get(key);
                     if (group == null) {
                        group = new EdgeList();
                        portGroups2Edges.put(key, group);
                     }

                     // An EdgeGroup is created only when a second edge joins a key, so single
                     // edges are never grouped; the group holds the same EdgeList, so edges added
                     // later also belong to it.
                     if (group.size() == 1) {
                        cedges.add(new EdgeGroup(baseNode, group));
                     }

                     group.add(e);
                  }

                  outgoing.next();
                  if (earlyExit) {
                     break;
                  }
               }
            }

            baseNodes.next();
            if (earlyExit) {
               break;
            }
         }

         if (!cedges.isEmpty()) {
            List above = new ArrayList();
            List below = new ArrayList();
            Iterator cedgeIterator = cedges.iterator();

            boolean oneLayerDown;
            // Groups whose first edge lacks a north target or south source constraint are dropped.
            // Kept groups go into the undo list and are split into incoming groups (above) and
            // outgoing groups (below).
            while(true) {
               if (cedgeIterator.hasNext()) {
                  EdgeGroup cedge = (EdgeGroup)cedgeIterator.next();
                  oneLayerDown = cedge.hasCompatibleConstraint(data);
                  if (earlyExit) {
                     break;
                  }

                  if (!oneLayerDown) {
                     continue;
                  }

                  undoList.add(cedge);
                  if (cedge.isTargetedAtNode()) {
                     above.add(cedge);
                     if (!earlyExit) {
                        continue;
                     }
                  }

                  below.add(cedge);
                  if (!earlyExit) {
                     continue;
                  }
               }

               // The flag is reused here: after the loop it is true when no group needs a layer
               // above.
               oneLayerDown = above.isEmpty();
               break;
            }

            if (!oneLayerDown) {
               // Inserting at baseIndex places the new layer in front of the base layer, which
               // moves the base layer to baseIndex + 1.
               Layer aboveLayer = layers.insert((byte)3, baseIndex);
               final NodeMap nodeSet = Maps.createHashedNodeMap();
               Iterator aboveIterator = above.iterator();

               while(aboveIterator.hasNext()) {
                  EdgeGroup group = (EdgeGroup)aboveIterator.next();
                  nodeSet.setBool(group.insertGroupNode(graph, aboveLayer, ifactory), true);
                  if (earlyExit) {
                     break;
                  }
               }

               // Rerouting runs only when the base layer was not at index 0. The predicate selects
               // edges that touch one of the new group nodes, and each rerouted edge yields
               // restore info that is logged for undo.
               if (baseIndex > 0) {
                  LayerItemFactory layerItemFactory = (LayerItemFactory)ifactory;
                  YCursor outgoingDummyEdgeInfoCursor = layerItemFactory.rerouteEdges(baseLayer, false, aboveLayer, new DataProviderAdapter() {
                     public boolean getBool(Object dataHolder) {
                        Edge e = (Edge)dataHolder;
                        return nodeSet.getBool(e.source()) || nodeSet.getBool(e.target());
                     }
                  }).cursor();

                  while(outgoingDummyEdgeInfoCursor.ok()) {
                     undoList.add(new EdgeRestoration((LayerItemFactory.EdgeRestoreInfo)outgoingDummyEdgeInfoCursor.current()));
                     outgoingDummyEdgeInfoCursor.next();
                     if (earlyExit) {
                        break;
                     }
                  }
               }

               undoList.add(new LayerRemoval(aboveLayer));
               // The new nodes take their group and swim lane from their successor in the base
               // layer.
               propagateGroupInfo(aboveLayer, data, false, groupSupp);
               // Keeps baseIndex pointing at the base layer after the insertion shifted it down by
               // one.
               ++baseIndex;
            }

            if (!below.isEmpty()) {
               // Index baseIndex + 1 puts the new layer directly after the base layer.
               Layer nextLayer = layers.insert((byte)2, baseIndex + 1);
               final NodeMap nodeSet = Maps.createHashedNodeMap();
               Iterator belowIterator = below.iterator();

               while(belowIterator.hasNext()) {
                  EdgeGroup group = (EdgeGroup)belowIterator.next();
                  nodeSet.setBool(group.insertGroupNode(graph, nextLayer, ifactory), true);
                  if (earlyExit) {
                     break;
                  }
               }

               LayerItemFactory layerItemFactory = (LayerItemFactory)ifactory;
               // Looked up by the updated index, so it still refers to the base layer.
               Layer v = layers.getLayer(baseIndex);
               YCursor outgoingDummyEdgeInfoCursor = layerItemFactory.rerouteEdges(v, true, nextLayer, new DataProviderAdapter() {
                  public boolean getBool(Object dataHolder) {
                     Edge e = (Edge)dataHolder;
                     return nodeSet.getBool(e.source()) || nodeSet.getBool(e.target());
                  }
               }).cursor();

               while(outgoingDummyEdgeInfoCursor.ok()) {
                  undoList.add(new EdgeRestoration((LayerItemFactory.EdgeRestoreInfo)outgoingDummyEdgeInfoCursor.current()));
                  outgoingDummyEdgeInfoCursor.next();
                  if (earlyExit) {
                     break;
                  }
               }

               undoList.add(new LayerRemoval(nextLayer));
               // The new nodes take their group and swim lane from their predecessor in the base
               // layer.
               propagateGroupInfo(nextLayer, data, true, groupSupp);
               if (earlyExit) {
                  break layerLoop;
               }
            }
         }
      }

      // Both refreshes are skipped when nothing was inserted.
      boolean modified = !undoList.isEmpty();
      if (modified) {
         groupSupp.refreshLayers(layers);
         groupSupp.refreshGroupLayers(layers);
      }

      this.postProcessor.process(layers);
      this.delegate.sequenceNodeLayers(graph, layers, data, ifactory);
      // The undo list is walked backwards from its last cell.
      ListCell cell = undoList.lastCell();

      while(cell != null) {
         ((LayoutUndo)cell.getInfo()).undo(graph);
         cell = cell.pred();
         if (earlyExit) {
            return;
         }
      }

      // A second refresh brings the grouping support back in line with the restored layers.
      if (modified) {
         groupSupp.refreshLayers(layers);
         groupSupp.refreshGroupLayers(layers);
      }

   }

   /**
    * For each node of an inserted layer, reads the node data of its first predecessor (above true)
    * or first successor (above false). If that neighbour's group node is known to the grouping
    * support, the node is assigned to it and registered with it. The neighbour's swim lane, if
    * any, is copied as well.
    */
   private void propagateGroupInfo(Layer layer, LayoutDataProvider dp, boolean above, GroupingSupport support) {
      boolean earlyExit = HierarchicLayouter.earlyExit;
      NodeCursor nodes = layer.getList().nodes();

      while(nodes.ok()) {
         Node node = nodes.node();
         NodeData lnd = dp.getNodeData(node);
         NodeData layernd = dp.getNodeData(above ? node.predecessors().node() : node.successors().node());
         GroupNodeInfo gni = support.getGroupNodeInfo(layernd.getGroupNode());
         if (gni != null) {
            ((IncrementalLayerData)lnd).assignNode(gni.groupNode);
            gni.addNode(node);
         }

         SwimLaneDescriptor descr = layernd.getSwimLaneDescriptor();
         if (descr != null) {
            ((IncrementalLayerData)lnd).setSwimLane(descr);
         }

         nodes.next();
         if (earlyExit) {
            break;
         }
      }

   }

   /**
    * Returns the layers of type 0 in index order.
    */
   private static List collectBaseLayers(Layers layers) {
      boolean earlyExit = HierarchicLayouter.earlyExit;
      ArrayList list = new ArrayList();
      int i = 0;

      while(i < layers.size()) {
         Layer layer = layers.getLayer(i);
         if (layer.getType() == 0) {
            list.add(layer);
         }

         ++i;
         if (earlyExit) {
            break;
         }
      }

      return list;
   }

   /**
    * Undo for one rerouted edge. It reconnects the edge to its recorded source and target, or
    * re-inserts it if it is no longer in the graph. It then restores the recorded map value and
    * removes the dummy node.
    */
   private static class EdgeRestoration implements LayoutUndo {
      private final LayerItemFactory.EdgeRestoreInfo info;

      EdgeRestoration(LayerItemFactory.EdgeRestoreInfo info) {
         this.info = info;
      }

      public void undo(LayoutGraph graph) {
         boolean earlyExit = HierarchicLayouter.earlyExit;
         Edge e = this.info.getEdge();
         if (graph.contains(e)) {
            graph.changeEdge(e, this.info.getSource(), this.info.getTarget());
            if (earlyExit) {
               graph.reInsertEdge(e);
            }
         } else {
            graph.reInsertEdge(e);
         }

         this.info.getMap().set(e, this.info.getValue());
         graph.removeNode(this.info.getDummyNode());
      }
   }

   /**
    * Undo that takes an inserted layer out of the layer structure.
    */
   private static class LayerRemoval implements LayoutUndo {
      private Layer layer;

      LayerRemoval(Layer layer) {
         this.layer = layer;
      }

      public void undo(LayoutGraph graph) {
         this.layer.remove();
      }
   }

   private interface LayoutUndo {
      void undo(LayoutGraph graph);
   }

   /**
    * Edges at one node that share a port group key. It builds the group node and its dummy edges,
    * and its undo removes the group node and unhides the edges.
    */
   private static class EdgeGroup implements LayoutUndo {
      private final Node sourceNode;
      private final EdgeList edges;
      private Node groupNode;
      private Edge firstEdge;

      EdgeGroup(Node sourceNode, EdgeList edges) {
         this.sourceNode = sourceNode;
         this.edges = edges;
         // The first edge decides the direction and the constraint check for the whole group.
         this.firstEdge = edges.firstEdge();
      }

      /**
       * True when the group's edges end at the node, i.e. the group bundles incoming edges.
       */
      boolean isTargetedAtNode() {
         return this.firstEdge.target() == this.sourceNode;
      }

      Node insertGroupNode(LayoutGraph graph, Layer targetLayer, ItemFactory ifactory) {
         boolean earlyExit = HierarchicLayouter.earlyExit;
         // For an incoming group the connecting dummy edge runs from the group node to the node,
         // otherwise from the node to the group node.
         boolean isPort = this.isTargetedAtNode();
         this.groupNode = ifactory.createEdgeGroupNode(targetLayer, this.firstEdge);
         Node addedDummySource = isPort ? this.groupNode : this.sourceNode;
         Node addedDummyTarget = isPort ? this.sourceNode : this.groupNode;
         // True when the dummy keeps the first edge's source end; the two flags passed to
         // createDummyEdge are always opposites.
         boolean dtApa = this.firstEdge.source() == addedDummySource;
         ifactory.createDummyEdge(addedDummySource, addedDummyTarget, this.firstEdge, dtApa, !dtApa);
         EdgeCursor edgesCursor = this.edges.edges();

         boolean src;
         // Each original edge is replaced by a dummy edge from the group node to its target
         // (outgoing) or from its source to the group node (incoming), and is then hidden.
         while(edgesCursor.ok()) {
            Edge e = edgesCursor.edge();
            src = e.source() == this.sourceNode;
            if (earlyExit) {
               return e.source();
            }

            if (src) {
               ifactory.createDummyEdge(this.groupNode, e.target(), e, false, true);
               if (earlyExit) {
                  ifactory.createDummyEdge(e.source(), this.groupNode, e, true, false);
               }
            } else {
               ifactory.createDummyEdge(e.source(), this.groupNode, e, true, false);
            }

            graph.hide(e);
            edgesCursor.next();
            if (earlyExit) {
               break;
            }
         }

         Node result = this.groupNode;
         return result;
      }

      public void undo(LayoutGraph graph) {
         boolean earlyExit = HierarchicLayouter.earlyExit;
         // Removing the node also removes the dummy edges attached to it.
         graph.removeNode(this.groupNode);
         EdgeCursor edges = this.edges.edges();

         while(edges.ok()) {
            Edge e = edges.edge();
            // Only edges absent from the graph are unhidden.
            if (!graph.contains(e)) {
               graph.unhide(e);
            }

            edges.next();
            if (earlyExit) {
               break;
            }
         }

      }

      /**
       * True for an incoming group whose first edge has a north target constraint, or an outgoing
       * group whose first edge has a south source constraint.
       */
      public boolean hasCompatibleConstraint(LayoutDataProvider dp) {
         EdgeData edgeData = dp.getEdgeData(this.firstEdge);
         return this.isTargetedAtNode() && edgeData.getTPC() != null && edgeData.getTPC().isAtNorth() || !this.isTargetedAtNode() && edgeData.getSPC() != null && edgeData.getSPC().isAtSouth();
      }
   }
}
