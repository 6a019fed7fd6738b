/*
 * Turns the four size values of each placed node into a grid dimension, stores it, and resizes the
 * node in the layout graph by a scale factor. The provider queries are then answered from this
 * data, with fixed settings: no flipping, no overlap, unit cost and spacing of one, and zero label
 * size.
 */
package y.layout.orthogonal.bend;

import java.awt.Dimension;

import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.layout.orthogonal.edgelabel.LayoutContext;

class NodeSizeModel implements NodeCostProvider {
  private LayoutContext graph;       
  private NodeMap sizes; //< key: node, value: Dimension
  /**
   * Multiplier from grid units to layout coordinates.
   */
  private int scale;

  
  public NodeSizeModel(int scale){
    this.scale = scale;
  }

  public void initialize(LayoutContext graph){
    final boolean c = PathRoutingHook.cancelled;
    this.graph = graph;      
    // The context's graph must be a LayoutGraph, because node sizes are set on it below.
    LayoutGraph lg = (LayoutGraph)graph.getGraph();
    sizes = graph.getGraph().createNodeMap();
    for(NodeCursor nc = graph.getGraph().nodes(); nc.ok();nc.next()){
      Node n = nc.node();
      if(graph.isPlaced(n)){
        Dimension dim = null;
        int[] sizeData = graph.getSizes(n);
        // If all four values are at most one, the size is 0x0. Otherwise each axis takes the
        // larger of its two values minus one: for example, {3,2,1,4} gives width 2 and height 3.
        if(sizeData[0]<=1 && sizeData[1]<=1 &&
           sizeData[2]<=1 && sizeData[3]<=1){
          dim = new Dimension(0,0);
        }
        else{
          int height = sizeData[1]>sizeData[3]?sizeData[1]:sizeData[3];
          int width = sizeData[0]>sizeData[2]?sizeData[0]:sizeData[2];
          if(height>0)height--;
          if(width>0)width--;
          dim = new Dimension(width,height);
        }
        sizes.set(n,dim);
        // With a scale of 10, a width of 2 becomes 2*10+10/2 = 25.
        lg.setSize(n,dim.width*scale + scale/2,dim.height*scale + scale/2);
      }
      if(c) return;
    }
  }
 
  public boolean isFlipEnabled(){
    return false;
  }
  
  public boolean isPlaced(Node n){
    return graph.isPlaced(n);
  }

  public int getWidth(Node n){
    // Only placed nodes get an entry, so call this only for placed nodes and only after
    // initialize.
    return ((Dimension)sizes.get(n)).width;
  }

  public int getHeight(Node n){
    return ((Dimension)sizes.get(n)).height;
  }
 
  public boolean isMovable(Node n){
    return isPlaced(n);
  }

  public double getUnitCost(){
    return 1;
  }

  public int getSpacing(){
    return 1;
  }

  public boolean isOverlapAllowed(){
    return false;
  }

  public int getLabelWidth(Node n){
    return 0;
  }

  public int getLabelHeight(Node n){
    return 0;
  }

  public void dispose(){
    graph.getGraph().disposeNodeMap(sizes);
  }
}
