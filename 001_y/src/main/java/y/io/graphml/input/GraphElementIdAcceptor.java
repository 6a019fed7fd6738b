package y.io.graphml.input;

/**
 * Receives the ids the document gives its graph elements.
 */
public interface GraphElementIdAcceptor {
  /**
   * Called once for each graph element, node, port and edge as the parser creates them.
   */
  void storeId(y.base.Graph graph, String id, GraphMLParseContext context);

  void storeId(y.base.Node node, String id, GraphMLParseContext context);

  void storeId(y.base.Edge edge, String id, GraphMLParseContext context);

  void storeId(y.io.graphml.Port port, String id, GraphMLParseContext context);
}
