/*
 * Gives read access to one node's data in a layering, as handed out by
 * LayoutDataProvider.getNodeData; SameLayerEdgeRegistrar compares getLayer of an edge's two ends
 * and, when they match, casts this data to IncrementalLayerData to register the edge.
 */
package layout.hierarchic.incremental;

import y.base.Edge;
import y.base.ListCell;
import y.base.Node;
import y.geom.BorderLine;
import y.layout.NodeLayout;

/**
 * Layout data of a node: its type, layer, position within the layer, descriptors and group.
 */
public interface NodeData {
  HierarchicLayouter.IncrementalHint getIncrementalHint();

  SwimLaneDescriptor getSwimLaneDescriptor();

  NodeLayoutDescriptor getNodeLayoutDescriptor();

  Edge getAssociatedEdge();

  Node getAssociatedNode();

  ListCell getFirstSameLayerEdgeCell();

  Object getGroupId();

  Node getGroupNode();

  Layers getGroupLayers();

  /**
   * Equal values at both ends of an edge that is not a self loop make it a same-layer edge.
   */
  int getLayer();

  Node getParentGroupNode();

  int getPosition();

  byte getType();

  int sameLayerEdgeCount();

  BorderLine createBorderLine(int side, NodeLayout nodeLayout);

  BorderLine getNormalizedBorderLine(int side);
}
