/*
 * Reads a GraphML document into a given Graph. parse builds a namespace-aware DOM and checks the
 * root. It maps each key id to an input handler, then fills the graph from each graph element.
 * Within a graph, nodes with their ports come first, then edges resolved by node id, then the
 * graph's own data. parseData pushes each owner onto the shared context so handlers store values
 * on it, and every step is bracketed by a start and end event from the one multicaster.
 */
package y.io.graphml.input;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import y.base.Edge;
import y.base.Graph;
import y.io.graphml.Port;

/**
 * Reads a GraphML document into a graph: nodes, edges and ports are created, the data of each
 * key is read by the input handler that accepts the key, and every step is announced to the
 * parse event listeners.
 */
public class GraphMLParser {
  /**
   * Each key goes to the first handler in registration order that accepts it.
   */
  private final List inputHandlers = new ArrayList();
  /**
   * Each parse's context copies this list, so handlers added during a parse don't reach it.
   */
  private final List deserializationHandlers = new ArrayList();
  private final ParseEventMulticaster multicaster = new ParseEventMulticaster();
  private GraphElementIdAcceptor idAcceptor = NullElementIdAcceptor.INSTANCE;

  public void addInputHandler(AbstractInputHandler handler) {
    inputHandlers.add(handler);
  }

  public void addDeserializationHandler(DeserializationHandler handler) {
    deserializationHandlers.add(handler);
  }

  /**
   * The multicaster lives as long as the parser, so listeners added here hear every later parse.
   */
  public ParseEventHandler getParseEventHandler() {
    return multicaster;
  }

  public void parse(InputStream in, Graph graph) throws GraphMLParseException {
    Document doc;
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      // These three features turn off external general entities, external parameter entities and
      // loading of an external DTD.
      f.setFeature("http://xml.org/sax/features/external-general-entities", false);
      f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      doc = f.newDocumentBuilder().parse(in);
    } catch (Exception e) {
      // Any failure of the factory, a feature or the parse becomes a GraphMLParseException
      // carrying only the message.
      throw new GraphMLParseException("not a readable XML document: " + e.getMessage());
    }
    Element root = doc.getDocumentElement();
    // Only the local name is compared, so any prefix or namespace passes.
    if (!"graphml".equals(root.getLocalName())) {
      throw new GraphMLParseException("root element is " + root.getNodeName() + ", not graphml");
    }
    GraphMLParseContext context = new GraphMLParseContext(graph, deserializationHandlers);
    multicaster.fireDocumentParsing(new ParseEvent(context, doc));
    multicaster.fireGraphMLParsing(new ParseEvent(context, root));
    // Maps key id to handler. A key no handler accepts gets no entry, and a repeated id keeps the
    // later handler.
    Map keys = new HashMap();
    // Every key is read before any graph, so a key declared after a graph still applies to it.
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (isElement(n, "key")) {
        multicaster.fireKeyParsing(new ParseEvent(context, n));
        for (Iterator it = inputHandlers.iterator(); it.hasNext();) {
          AbstractInputHandler h = (AbstractInputHandler) it.next();
          if (h.acceptKey((Element) n)) {
            keys.put(((Element) n).getAttribute("id"), h);
            break;
          }
        }
        multicaster.fireKeyParsed(new ParseEvent(context, n));
      }
    }
    // Each graph element fills the same Graph, but node ids are local to one parseGraph call. An
    // edge can't reach a node of another graph element.
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (isElement(n, "graph")) {
        parseGraph(context, (Element) n, keys);
      }
    }
    multicaster.fireGraphMLParsed(new ParseEvent(context, root));
    multicaster.fireDocumentParsed(new ParseEvent(context, doc));
  }

  private void parseGraph(GraphMLParseContext context, Element g, Map keys) throws GraphMLParseException {
    Graph graph = context.getGraph();
    multicaster.fireGraphParsing(new ParseEvent(context, g));
    idAcceptor.storeId(graph, g.getAttribute("id"), context);
    Map nodes = new HashMap();
    // Nodes get their own pass first, so an edge listed before its nodes still resolves.
    for (Node n = g.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (isElement(n, "node")) {
        multicaster.fireNodeParsing(new ParseEvent(context, n));
        y.base.Node v = graph.createNode();
        String id = ((Element) n).getAttribute("id");
        // A duplicate node id replaces the earlier entry, so later edges attach to the last such
        // node.
        nodes.put(id, v);
        idAcceptor.storeId(v, id, context);
        for (Node p = n.getFirstChild(); p != null; p = p.getNextSibling()) {
          if (isElement(p, "port")) {
            multicaster.firePortParsing(new ParseEvent(context, p));
            // The port's name doubles as its id.
            idAcceptor.storeId(new Port(v, ((Element) p).getAttribute("name")), ((Element) p).getAttribute("name"), context);
            multicaster.firePortParsed(new ParseEvent(context, p));
          }
        }
        parseData(context, v, (Element) n, keys);
        multicaster.fireNodeParsed(new ParseEvent(context, n));
      }
    }
    for (Node n = g.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (isElement(n, "edge")) {
        multicaster.fireEdgeParsing(new ParseEvent(context, n));
        Element el = (Element) n;
        y.base.Node s = (y.base.Node) nodes.get(el.getAttribute("source"));
        y.base.Node t = (y.base.Node) nodes.get(el.getAttribute("target"));
        // This aborts the whole parse; nodes and edges already created stay in the graph.
        if (s == null || t == null) {
          throw new GraphMLParseException("edge " + el.getAttribute("id") + " refers to a missing node");
        }
        Edge e = graph.createEdge(s, t);
        idAcceptor.storeId(e, el.getAttribute("id"), context);
        parseData(context, e, el, keys);
        multicaster.fireEdgeParsed(new ParseEvent(context, n));
      }
    }
    // Graph-level data is read last, once all its nodes and edges exist.
    parseData(context, graph, g, keys);
    multicaster.fireGraphParsed(new ParseEvent(context, g));
  }

  private void parseData(GraphMLParseContext context, Object owner, Element element, Map keys) throws GraphMLParseException {
    // The owner is pushed so the handler's parseData finds it through getCurrentObject. The
    // finally pops it even when a handler throws.
    context.pushObject(owner);
    try {
      for (Node d = element.getFirstChild(); d != null; d = d.getNextSibling()) {
        if (isElement(d, "data")) {
          // Data whose key has no handler still fires both events but stores nothing.
          AbstractInputHandler h = (AbstractInputHandler) keys.get(((Element) d).getAttribute("key"));
          multicaster.fireDataParsing(new ParseEvent(context, d));
          if (h != null) {
            h.parseData(context, d);
          }
          multicaster.fireDataParsed(new ParseEvent(context, d));
        }
      }
    } finally {
      context.popObject();
    }
  }

  private static boolean isElement(Node n, String localName) {
    // The type check skips text and comment nodes; prefixed elements still match by local name.
    return n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName());
  }
}
