/*
 * Adds a flipped flag for each edge to the layout context, stored in the FlipData objects that
 * createElementData supplies. Flipped nodes are marked with node type 3 instead.
 */
package y.layout.orthogonal.bend;

import y.base.Edge;
import y.base.Graph;
import y.base.Node;
import y.layout.orthogonal.edgelabel.LayoutContext;

public class FlippableGraph extends LayoutContext {
  private static final int FLIPPED_TYPE = 3;

  public FlippableGraph(Graph graph){
    super(graph);
       
  }

  public boolean isEdgeFlipped(Edge edge){
    // The cast relies on the edge's element data being a FlipData. The flag starts false, and
    // setEdgeFlipped can only set it to true, never back.
    return ((FlipData)getElementData(edge)).getFlipped();
  }

  public void setEdgeFlipped(Edge edge){
    ((FlipData)getElementData(edge)).setFlipped(true);
  }
 
  protected LayoutContext.ElementData createElementData(){
    return new FlipData();
  }

  public boolean isFlippedNode(Node node){
    return getNodeType(node)==FLIPPED_TYPE;
  }

  public void setFlippedNode(Node node){
    setNodeType(node,FLIPPED_TYPE);
  }

  public class FlipData extends LayoutContext.ElementData{
    private boolean flipped;

    public FlipData(){
    }

    public boolean getFlipped(){
      return flipped;
    }

    public void setFlipped(boolean b){
      flipped = b;
    }
  }

}
