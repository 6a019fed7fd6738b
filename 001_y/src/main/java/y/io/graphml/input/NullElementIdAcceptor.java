/*
 * Discards the ids of parsed graphs, nodes, edges and ports, since every storeId overload has an
 * empty body and nothing is recorded.
 */
package y.io.graphml.input;

/**
 * Id acceptor that ignores all ids.
 */
class NullElementIdAcceptor implements GraphElementIdAcceptor {

  /**
   * Shared instance; the class keeps no state, so one object serves every caller.
   */
  public static final NullElementIdAcceptor INSTANCE = new NullElementIdAcceptor();

  public void storeId( y.base.Graph graph,
                       String id,
                       GraphMLParseContext context ) {
  }

  public void storeId( y.base.Node node,
                       String id,
                       GraphMLParseContext context ) {
  }

  public void storeId( y.base.Edge edge,
                       String id,
                       GraphMLParseContext context ) {
  }

  public void storeId( y.io.graphml.Port port,
                       String id,
                       GraphMLParseContext context ) {
  }
}
