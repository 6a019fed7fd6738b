/*
 * Builds a GraphML string from a layout graph. It declares key d0 for node graphics and d1 for
 * edge graphics, then one directed graph G. Every node comes first and then every edge, each
 * wrapped in a data element whose content the serialization handlers write from its layout. Ids
 * come from graph indices, so node index 3 becomes "n3", and an edge from node 3 to node 5 gets
 * source "n3" and target "n5".
 */
package y.io.graphml.output;

import java.util.ArrayList;
import java.util.List;

import y.base.EdgeCursor;
import y.base.NodeCursor;
import y.layout.LayoutGraph;

/**
 * Writes a layout graph as GraphML: each node with its node layout under key d0, each edge with
 * its edge layout under key d1, both written by the serialization handlers.
 */
public class GraphMLWriter {
  /**
   * Every element this writer emits is in this namespace.
   */
  static final String NS = "http://graphml.graphdrawing.org/xmlns";
  private final List handlers = new ArrayList();

  public void addSerializationHandler(SerializationHandler handler) {
    handlers.add(handler);
  }

  public String write(LayoutGraph graph) throws GraphMLWriteException {
    // The context copies the handler list, so this write sees only handlers registered before the
    // call.
    GraphMLWriteContext context = new GraphMLWriteContext(graph, handlers);
    XmlWriter w = new XmlWriter();
    w.writeStartElement("graphml", NS);
    w.writeStartElement("key", NS).writeAttribute("id", "d0").writeAttribute("for", "node")
        .writeAttribute("yfiles.type", "nodegraphics").writeEndElement();
    w.writeStartElement("key", NS).writeAttribute("id", "d1").writeAttribute("for", "edge")
        .writeAttribute("yfiles.type", "edgegraphics").writeEndElement();
    w.writeStartElement("graph", NS).writeAttribute("id", "G").writeAttribute("edgedefault", "directed");
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      w.writeStartElement("node", NS).writeAttribute("id", "n" + nc.node().index());
      w.writeStartElement("data", NS).writeAttribute("key", "d0");
      // A layout no handler writes raises GraphMLWriteException, and no string is returned.
      context.serialize(w, graph.getLayout(nc.node()));
      // Closes data, then node, so the serializer must close any elements it opens.
      w.writeEndElement().writeEndElement();
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      w.writeStartElement("edge", NS).writeAttribute("id", "e" + ec.edge().index())
          .writeAttribute("source", "n" + ec.edge().source().index())
          .writeAttribute("target", "n" + ec.edge().target().index());
      w.writeStartElement("data", NS).writeAttribute("key", "d1");
      context.serialize(w, graph.getLayout(ec.edge()));
      w.writeEndElement().writeEndElement();
    }
    // Closes graph, then graphml.
    w.writeEndElement().writeEndElement();
    return w.toString();
  }
}
