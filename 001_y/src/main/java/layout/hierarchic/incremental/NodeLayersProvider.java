package layout.hierarchic.incremental;

import y.base.Node;

//Provides the layers for a given node.
interface NodeLayersProvider {

	//Returns the layers for the specified node.
	Layers getLayers(Node n);

}
