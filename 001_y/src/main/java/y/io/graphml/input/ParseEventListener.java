/*
 * Declares a start and end callback for each part of a GraphML read, each able to throw
 * GraphMLParseException. GraphMLParser fires them nested: document around graphml, graphml around
 * keys and graphs, graph around nodes and edges, node around its ports and then its data.
 */
package y.io.graphml.input;

/**
 * Hears the start and end of each part of a GraphML document being read.
 */
public interface ParseEventListener {
  void onDocumentParsing(ParseEvent e) throws GraphMLParseException;
  void onDocumentParsed(ParseEvent e) throws GraphMLParseException;
  void onGraphMLParsing(ParseEvent e) throws GraphMLParseException;
  void onGraphMLParsed(ParseEvent e) throws GraphMLParseException;
  void onGraphParsing(ParseEvent e) throws GraphMLParseException;
  void onGraphParsed(ParseEvent e) throws GraphMLParseException;
  void onNodeParsing(ParseEvent e) throws GraphMLParseException;
  void onNodeParsed(ParseEvent e) throws GraphMLParseException;
  void onEdgeParsing(ParseEvent e) throws GraphMLParseException;
  void onEdgeParsed(ParseEvent e) throws GraphMLParseException;
  void onPortParsing(ParseEvent e) throws GraphMLParseException;
  void onPortParsed(ParseEvent e) throws GraphMLParseException;
  /**
   * Fired for every data element, including those whose key no handler accepts.
   */
  void onDataParsing(ParseEvent e) throws GraphMLParseException;
  void onDataParsed(ParseEvent e) throws GraphMLParseException;
  /**
   * All key events come before any graph event, because parse reads every key first.
   */
  void onKeyParsing(ParseEvent e) throws GraphMLParseException;
  void onKeyParsed(ParseEvent e) throws GraphMLParseException;
}
