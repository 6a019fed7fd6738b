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
 * @see #e(Node)
 * @see #c(Edge)
 * @see #d(Node)
 * @see #d(Edge)
 */
class CopiedGraph extends Graph
{
  /**
   * fc maps copies to originals and gc maps originals to copies. Both hold nodes and edges in the
   * same map.
   */
  Map fc;
  Map gc;
  
  /** Creates a new copy.
   * @param graph the graph to copy the nodes and edges from
   */
  public CopiedGraph(Graph graph)
  {
    super();
    final boolean isInterruptedInLoop = AbortHandler.exitEarly; 
    this.fc = new HashMap();
    this.gc = new HashMap();
    //duplicate nodes
    for(NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
    {
      // Nodes are copied before edges, so each copied edge can look up its copied end nodes in gc.
      Node copy = createNode();
      fc.put(copy, nc.node());
      gc.put(nc.node(), copy);
      if(isInterruptedInLoop) break;
    }
    //duplicate edges
    for(EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
    {
      Edge orig = ec.edge();
      // The copy keeps each edge's direction.
      Edge copy = createEdge((Node)gc.get(orig.source()), (Node)gc.get(orig.target()));
      fc.put(copy, orig);
      gc.put(orig, copy);
      if(isInterruptedInLoop) break;
    }
  }
  
  /** 
   * Provides the original Node 
   * @param copy the copied element 
   * @return <code>Node</code> the original element
   */
  public Node d(Node copy)
  {
    return (Node)fc.get(copy);
  }
  
  /** 
   * Provides the copied Node. 
   * @param copy the original element 
   * @return <code>Node</code> the copied element
   */
  public Node e(Node copy)
  {
    return (Node)gc.get(copy);
  }
  
  /** 
   * Provides the original Edge 
   * @param copy the copied element 
   * @return <code>Edge</code> the original element
   */
  public Edge d(Edge copy)
  {
    return (Edge)fc.get(copy);
  }
  
  /** 
   * Provides the copied Edge. 
   * @param copy the original element 
   * @return <code>Edge</code> the copied element
   */
  public Edge c(Edge copy)
  {
    return (Edge)gc.get(copy);
  }
  
  /** Convenience method for transferring Integer data values from one map to another.
   * @param cursor the copied items to be processed
   * @param src provider for Integer values associated with the original items
   * @param dst map where to store Integer values associated with the copied items.
   * Puts the integer values of src to dst, i.e. the copied element is assigned the value that the original element had.
   */
  public void c(YCursor cursor, DataProvider src, DataMap dst)  
  {
    final boolean isInterruptedInLoop = AbortHandler.exitEarly; 
    for(;cursor.ok(); cursor.next()) 
    {
      Object copy = cursor.current();
      // The cursor must run over elements of this copy. fc has entries only for those.
      dst.setInt(copy, src.getInt(fc.get(copy)));
      if(isInterruptedInLoop) break;
    }
  }
  
  /** Convenience method for transferring Double data values from one map to another.
   * @param cursor the copied items to be processed
   * @param src provider for Double values associated with the original items
   * @param dst map where to store Double values associated with the copied items.
   * Puts the double values of src into dst, i.e. the copied element is assigned the value that the original element had.
   */
  public void b(YCursor cursor, DataProvider src, DataMap dst)  
  {
    final boolean isInterruptedInLoop = AbortHandler.exitEarly; 
    for(;cursor.ok(); cursor.next()) 
    {
      Object copy = cursor.current();
      dst.setDouble(copy, src.getDouble(fc.get(copy)));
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
  public void d(YCursor cursor, DataProvider src, DataMap dst)  
  {
    final boolean isInterruptedInLoop = AbortHandler.exitEarly; 
    for(;cursor.ok(); cursor.next()) 
    {
      Object original = cursor.current();
      // Unlike the two methods above, the cursor here runs over original elements, which are
      // looked up in gc.
      dst.setInt(original, src.getInt(gc.get(original)));
      if(isInterruptedInLoop) break;
    }
  }
  
  /** Provides the original equivalents of the copied elements contained in list. */
  public EdgeList b(EdgeList copies)
  {
    final boolean isInterruptedInLoop = AbortHandler.exitEarly;
    EdgeList result = new EdgeList();
    // The result keeps the order of copies.
    for(EdgeCursor ec = copies.edges(); ec.ok(); ec.next()) 
    {
      if(isInterruptedInLoop) break;
      result.add(d(ec.edge()));
    }
    return result;    
  }
}
