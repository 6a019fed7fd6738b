/*
 * Wraps another Sequencer and, after it has ordered the nodes within each layer, builds an array
 * of RadialLayer rows that mirrors those layers. Nodes whose data type is 0 become NodeItems and
 * those of type 1 become EdgeItems; layers of type 2 or 3 are left out. Unless the first layer
 * holds exactly one type-0 node, a row 0 holding a single RootItem is put in front and all other
 * rows shift down by one. The array lasts until clearLayerItems is called and is read through
 * getLayerItems.
 */
package y.layout.radial;

import y.base.ListCell;
import y.base.Node;
import y.layout.LayoutGraph;
import layout.hierarchic.incremental.ItemFactory;
import layout.hierarchic.incremental.Layer;
import layout.hierarchic.incremental.Layers;
import layout.hierarchic.incremental.LayoutDataProvider;
import layout.hierarchic.incremental.NodeData;
import layout.hierarchic.incremental.Sequencer;

/**
 * Used to order the nodes and edges on the layers.
 *
 *
 */
class RadialSequencer implements Sequencer{

  
  
  private Sequencer delegate;
  /**
   * Result of the last sequenceNodeLayers call; null before the first call and after
   * clearLayerItems.
   */
  private RadialLayer[] layerItems;
  
  public RadialSequencer(Sequencer delegate){
    this.delegate = delegate;
  }
  
  public Sequencer getDelegate(){
     return delegate; 
  }
  
  public RadialLayer[] getLayerItems(){
     return layerItems; 
  }
  
  public void clearLayerItems(){
     layerItems = null; 
  }
  
  public void sequenceNodeLayers(LayoutGraph graph, Layers layers, LayoutDataProvider ldp, ItemFactory itemFactory){
    // The delegate must run first, because the items are built from the order it leaves in each
    // layer's list.
    delegate.sequenceNodeLayers(graph,layers,ldp,itemFactory);
    // An empty Layers gives an empty array rather than null, and also keeps buildLayerItems from
    // reading layer 0.
    if(layers.size() == 0){
       layerItems = new RadialLayer[0];
       return;
    }
    
    layerItems = buildLayerItems(layers, ldp);
  }
  
  private static RadialLayer[] buildLayerItems(Layers layers, LayoutDataProvider ldp){
     int nodeLayerCount = countNodeLayers(layers);
     
     //when there is only one root node,
     //use this node as the root node. 
     //OW create a virual root node. 
     int firstLayerNodes = countFirstLayerNodes(layers, ldp);

     // offset is both the array index and the layer index given to each item; for example, three
     // type-0 nodes in the first layer and four kept layers give five rows, with the RootItem in
     // row 0 and the first kept layer in row 1.
     int offset = 0;
     RadialLayer[] items;
     if(firstLayerNodes == 1){
        items = new RadialLayer[nodeLayerCount];
     }
     else{
       items = new RadialLayer[nodeLayerCount + 1];
       RadialLayer layer = new RadialLayer(0);
       layer.add(new RootItem());
       items[0] = layer;
       offset = 1;
     }
     
     for(int i = 0; i < layers.size(); i++){
        Layer layer = layers.getLayer(i);
        int type = layer.getType();
        if(type == 2 || type == 3)
            continue;
        RadialLayer layer2 = new RadialLayer(offset);
        items[offset] = layer2;
        // k numbers the items of one row in list order; nodes of any other type take no position.
        int k = 0;
        for(ListCell c = layer.getList().firstCell(); c != null ; c = c.succ()){
           Node node = (Node)c.getInfo();
           NodeData d = ldp.getNodeData(node);
           if(d.getType() == 0)
              layer2.add(new NodeItem(offset, k++, node));
           if(d.getType() == 1)
              layer2.add(new EdgeItem(offset, k++, d.getAssociatedEdge()));        
        }
        offset++;
     }
     return items;
  }
  
  /**
   * Must skip the same layer types as buildLayerItems, so that the array size matches the number
   * of rows it fills.
   */
  private static int countNodeLayers(Layers layers){
    int result = 0;
     for(int i = 0; i < layers.size(); i++){
        Layer layer = layers.getLayer(i);
        int type = layer.getType();
        if(type == 2)
            continue;
        if(layer.getType() == 3)
            continue;
        result++;        
     }
     return result;
  }
  
  private static int countFirstLayerNodes(Layers layers, LayoutDataProvider ldp){
    Layer layer = layers.getLayer(0);
    int result = 0;
    for(ListCell c = layer.getList().firstCell(); c != null ; c = c.succ()){
       Node node = (Node)c.getInfo();
       NodeData d = ldp.getNodeData(node);
       if(d.getType() == 0)
           result++;
    }
    return result;
  }
}
