/*
 * Tests reading node and edge layouts from GraphML. read sets up a parser with a node handler that
 * hands node graphics to registered deserializers, the library's edge layout handler, and
 * ShapeNode and PolyLineEdge serializers in the y namespace. It fills a new layout graph from DOC.
 * The graph is then written back with GraphMLWriter and read again for comparison. Further tests
 * cover how keys and deserialization target types are matched, references to unknown nodes, and
 * the order in which the multicaster reaches its listeners.
 */
package y.io.graphml.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import y.base.Edge;
import y.base.Node;
import y.io.graphml.layout.AbstractEdgeLayoutSerializer;
import y.io.graphml.layout.AbstractNodeLayoutSerializer;
import y.io.graphml.layout.EdgeLayoutInputHandler;
import y.io.graphml.output.GraphMLWriter;
import y.layout.DefaultEdgeLayout;
import y.layout.DefaultLayoutGraph;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.NodeLayout;

class GraphMLReadingTest {
  /**
   * Both serializers report this namespace, and DOC binds it to the prefix y, so the y:ShapeNode
   * and y:PolyLineEdge elements match them.
   */
  static final String Y = "http://www.yworks.com/xml/graphml";

  /**
   * Supplies only the element name, namespace and prefix; all reading and writing of geometry
   * comes from the base class.
   */
  static final class NodeSerializer extends AbstractNodeLayoutSerializer {
    public String getName() { return "ShapeNode"; }
    public String getNamespaceURI() { return Y; }
    public String getNamespacePrefix() { return "y"; }
  }

  static final class EdgeSerializer extends AbstractEdgeLayoutSerializer {
    public String getName() { return "PolyLineEdge"; }
    public String getNamespaceURI() { return Y; }
    public String getNamespacePrefix() { return "y"; }
  }

  /** Reads node geometry through the deserializers, as an application's own node handler would. */
  static final class NodeHandler extends AbstractInputHandler {
    NodeHandler() { super(ParsePrecedence.AFTER_OWNER); }
    /**
     * The attribute value must equal "nodegraphics" exactly; DOC's d0 key is the one that matches.
     */
    public boolean acceptKey(Element key) { return "nodegraphics".equals(key.getAttribute("yfiles.type")); }
    protected Object parseDataCore(GraphMLParseContext c, org.w3c.dom.Node data) throws GraphMLParseException {
      org.w3c.dom.Node child = data.getFirstChild();
      while (child.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE) child = child.getNextSibling();
      // Asking for NodeLayout lets the context choose the registered deserializer for this
      // element.
      return c.deserialize(c, child, NodeLayout.class);
    }
    /**
     * Both hooks do nothing, so this handler does nothing with the value that parseDataCore
     * returns.
     */
    protected void setValue(GraphMLParseContext c, Object item, Object value) { }
    public void applyDefault(GraphMLParseContext c) { }
  }

  /**
   * Registers two input handlers and two deserialization handlers, then parses the UTF-8 bytes of
   * xml into a fresh DefaultLayoutGraph.
   */
  static LayoutGraph read(String xml) throws Exception {
    GraphMLParser parser = new GraphMLParser();
    parser.addInputHandler(new NodeHandler());
    parser.addInputHandler(new EdgeLayoutInputHandler());
    parser.addDeserializationHandler(new NodeSerializer());
    parser.addDeserializationHandler(new EdgeSerializer());
    LayoutGraph g = new DefaultLayoutGraph();
    parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), g);
    return g;
  }

  /**
   * Node a is at (10, 20) and b at (200, 20), both 40 by 30. The edge's source port is offset (5,
   * 0), and it has bends at (100, 0) and (150, 0).
   */
  static final String DOC = "<graphml xmlns='http://graphml.graphdrawing.org/xmlns' xmlns:y='" + Y + "'>"
      + "<key id='d0' for='node' yfiles.type='nodegraphics'/><key id='d1' for='edge' yfiles.type='edgegraphics'/><graph id='G'>"
      + "<node id='a'><data key='d0'><y:ShapeNode><y:Geometry x='10' y='20' width='40' height='30'/></y:ShapeNode></data></node>"
      + "<node id='b'><data key='d0'><y:ShapeNode><y:Geometry x='200' y='20' width='40' height='30'/></y:ShapeNode></data></node>"
      + "<edge id='e' source='a' target='b'><data key='d1'><y:PolyLineEdge><y:Path sx='5' sy='0' tx='0' ty='0'>"
      + "<y:Point x='100' y='0'/><y:Point x='150' y='0'/></y:Path></y:PolyLineEdge></data></edge></graph></graphml>";

  @Test
  void layoutsAreReadIntoTheGraphAndWrittenBackUnchanged() throws Exception {
    LayoutGraph g = read(DOC);
    Node a = g.firstNode();
    Edge e = g.edges().edge();
    assertEquals(10, g.getX(a));
    assertEquals(30, g.getHeight(a));
    // Two y:Point elements give two bends, and sx='5' gives a source point x of 5.
    assertEquals(2, g.getLayout(e).pointCount());
    assertEquals(5, g.getLayout(e).getSourcePoint().x);

    GraphMLWriter writer = new GraphMLWriter();
    writer.addSerializationHandler(new NodeSerializer());
    writer.addSerializationHandler(new EdgeSerializer());
    // The written document goes through the same read setup, so a round trip must reproduce b's
    // rectangle and the edge path exactly.
    LayoutGraph copy = read(writer.write(g));
    assertEquals(g.getRectangle(g.getNodeArray()[1]), copy.getRectangle(copy.getNodeArray()[1]));
    assertEquals(new ArrayList<>(g.getPathList(e)), new ArrayList<>(copy.getPathList(copy.edges().edge())));
  }

  @Test
  void keysDataAndTargetTypesAreMatchedStrictly() throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    Element key = f.newDocumentBuilder().newDocument().createElement("key");
    EdgeLayoutInputHandler handler = new EdgeLayoutInputHandler();
    // The attribute name is given in upper case and still matches, but a value in a different case
    // does not.
    key.setAttribute("YFILES.TYPE", "edgegraphics");
    assertTrue(handler.acceptKey(key));
    key.setAttribute("YFILES.TYPE", "EdgeGraphics");
    assertFalse(handler.acceptKey(key));

    // a subtype of EdgeLayout as target is not handled, so nothing deserializes it
    GraphMLParseContext context = new GraphMLParseContext(new DefaultLayoutGraph(), List.of(new EdgeSerializer()));
    Element path = f.newDocumentBuilder().newDocument().createElementNS(Y, "y:PolyLineEdge");
    // DefaultEdgeLayout is a subtype of EdgeLayout, and as a target it still makes deserialize
    // throw.
    assertThrows(GraphMLParseException.class, () -> context.deserialize(context, path, DefaultEdgeLayout.class));
    // outside a LayoutGraph element a detached layout is the result
    assertTrue(context.deserialize(context, path, EdgeLayout.class) instanceof DefaultEdgeLayout);

    // An edge pointing at the undeclared node c fails to parse, and so does a document whose root
    // is not graphml.
    assertThrows(GraphMLParseException.class, () -> read(DOC.replace("target='b'", "target='c'")));
    assertThrows(GraphMLParseException.class, () -> read("<graph/>"));
  }

  @Test
  void multicasterDeliversEachEventToItsOwnCallbackInRegistrationOrder() throws Exception {
    List<String> heard = new ArrayList<>();
    ParseEventMulticaster m = new ParseEventMulticaster();
    ParseEventListener[] ls = new ParseEventListener[2];
    for (int i = 0; i < 2; i++) {
      final int n = i;
      // Each proxy answers equals by identity, so removeParseEventListener can find it, and
      // records its own index plus the name of every callback starting with "on".
      ls[i] = (ParseEventListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
          new Class[]{ParseEventListener.class}, (p, method, args) -> {
            if (method.getName().equals("equals")) return p == args[0];
            if (method.getName().startsWith("on")) {
              heard.add(n + method.getName());
              // Listener 0 removes listener 1 during the first event. The expected list shows that
              // 1 still hears that event but not the next, so the removal counts from the
              // following fire.
              if (n == 0) m.removeParseEventListener(ls[1]);
            }
            return null;
          });
    }
    m.addParseEventListener(ls[0]);
    m.addParseEventListener(ls[1]);
    // Null events are enough here, since the proxy never reads the arguments of a callback.
    m.fireEdgeParsing(null);
    m.firePortParsing(null);
    assertEquals(List.of("0onEdgeParsing", "1onEdgeParsing", "0onPortParsing"), heard);
  }
}
