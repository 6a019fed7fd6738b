package graph.algo;

import java.util.HashMap;
import java.util.Map;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YCursor;

/**
 * <p>A copy of a graph that maps its nodes and edges to the originals and back.</p>
 * @see #getCopy(Node)
 * @see #getCopy(Edge)
 * @see #getOriginal(Node)
 * @see #getOriginal(Edge)
 */
class CopiedGraph extends Graph
{
  /**
   * copyToOriginal maps copies to originals and originalToCopy maps originals to copies. Both hold nodes and edges in the
   * same map.
   */
  Map copyToOriginal;
  Map originalToCopy;
  
  /** Creates a new copy.
   * @param graph the graph to copy the nodes and edges from
   */
  public CopiedGraph(Graph graph)
  {
    super();
    final boolean isInterruptedInLoop = AbortHandler.exitEarly; 
    this.copyToOriginal = new HashMap();
    this.originalToCopy = new HashMap();
    //duplicate nodes
    for(NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
    {
      // Nodes are copied before edges, so each copied edge can look up its copied end nodes in originalToCopy.
      Node copy = createNode();
      copyToOriginal.put(copy, nc.node());
      originalToCopy.put(nc.node(), copy);
      if(isInterruptedInLoop) break;
    }
    //duplicate edges
    for(EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
    {
      Edge orig = ec.edge();
      // The copy keeps each edge's direction.
      Edge copy = createEdge((Node)originalToCopy.get(orig.source()), (Node)originalToCopy.get(orig.target()));
      copyToOriginal.put(copy, orig);
      originalToCopy.put(orig, copy);
      if(isInterruptedInLoop) break;
    }
  }
  
  /** 
   * Provides the original Node 
   * @param copy the copied element 
   * @return <code>Node</code> the original element
   */
  public Node getOriginal(Node copy)
  {
    return (Node)copyToOriginal.get(copy);
  }
  
  /** 
   * Provides the copied Node. 
   * @param copy the original element 
   * @return <code>Node</code> the copied element
   */
  public Node getCopy(Node copy)
  {
    return (Node)originalToCopy.get(copy);
  }
  
  /** 
   * Provides the original Edge 
   * @param copy the copied element 
   * @return <code>Edge</code> the original element
   */
  public Edge getOriginal(Edge copy)
  {
    return (Edge)copyToOriginal.get(copy);
  }
  
  /** 
   * Provides the copied Edge. 
   * @param copy the original element 
   * @return <code>Edge</code> the copied element
   */
  public Edge getCopy(Edge copy)
  {
    return (Edge)originalToCopy.get(copy);
  }
  
  /** Convenience method for transferring Integer data values from one map to another.
   * @param cursor the copied items to be processed
   * @param src provider for Integer values associated with the original items
   * @param dst map where to store Integer values associated with the copied items.
   * Puts the integer values of src to dst, i.e. the copied element is assigned the value that the original element had.
   */
  public void transferIntToCopies(YCursor cursor, DataProvider src, DataMap dst)  
  {
    final boolean isInterruptedInLoop = AbortHandler.exitEarly; 
    for(;cursor.ok(); cursor.next()) 
    {
      Object copy = cursor.current();
      // The cursor must run over elements of this copy. copyToOriginal has entries only for those.
      dst.setInt(copy, src.getInt(copyToOriginal.get(copy)));
      if(isInterruptedInLoop) break;
    }
  }
  
  /** Convenience method for transferring Double data values from one map to another.
   * @param cursor the copied items to be processed
   * @param src provider for Double values associated with the original items
   * @param dst map where to store Double values associated with the copied items.
   * Puts the double values of src into dst, i.e. the copied element is assigned the value that the original element had.
   */
  public void transferDoubleToCopies(YCursor cursor, DataProvider src, DataMap dst)  
  {
    final boolean isInterruptedInLoop = AbortHandler.exitEarly; 
    for(;cursor.ok(); cursor.next()) 
    {
      Object copy = cursor.current();
      dst.setDouble(copy, src.getDouble(copyToOriginal.get(copy)));
      if(isInterruptedInLoop) break;
    }
  }
  
  
  /** 
   * Convenience method for transferring Integer values from the copy to the original.
   * @param cursor the original items
   * @param src provider for Integer values associated with the copied items
   * @param dst map where to store Integer values associated with the original items.
   * Puts the integer values of src to dst, i.e. the original element is assigned the value that its copy had.
   */
  public void transferIntToOriginals(YCursor cursor, DataProvider src, DataMap dst)  
  {
    final boolean isInterruptedInLoop = AbortHandler.exitEarly; 
    for(;cursor.ok(); cursor.next()) 
    {
      Object original = cursor.current();
      // Unlike the two methods above, the cursor here runs over original elements, which are
      // looked up in originalToCopy.
      dst.setInt(original, src.getInt(originalToCopy.get(original)));
      if(isInterruptedInLoop) break;
    }
  }
  
  /** Provides the original equivalents of the copied elements contained in list. */
  public EdgeList getOriginals(EdgeList copies)
  {
    final boolean isInterruptedInLoop = AbortHandler.exitEarly;
    EdgeList result = new EdgeList();
    // The result keeps the order of copies.
    for(EdgeCursor ec = copies.edges(); ec.ok(); ec.next()) 
    {
      if(isInterruptedInLoop) break;
      result.add(getOriginal(ec.edge()));
    }
    return result;    
  }
}
