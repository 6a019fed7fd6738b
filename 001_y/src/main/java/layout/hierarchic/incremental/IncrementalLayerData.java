package layout.hierarchic.incremental;

import y.base.Edge;
import y.base.ListCell;
import y.base.Node;
import y.layout.NodeHalo;

//Node data with setters for the layering state.
interface IncrementalLayerData extends NodeData {

	//Sets the layer of the node.
	void addLayer(Layer layer);

	//Sets the index of the node within its layer.
	void setLayerIndex(int layerIndex);

	//Sets the node associated with this data.
	void assignNode(Node node);

	//Sets the swim lane descriptor of the node.
	void setSwimLane(SwimLaneDescriptor swimLaneDescriptor);

	//Returns the cell that belongs to the specified edge.
	ListCell getEdgeCell(Edge edge);

	//Sets the cell of the node.
	void setEdgeCell(ListCell edgeCell);

	//Retrieves the {@link NodeHalo} of the node.
	NodeHalo getHalo();

}
