package y.io.graphml.layout;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import y.geom.YPoint;
import y.io.graphml.output.XmlWriter;
import y.layout.EdgeLayout;
import y.layout.NodeLayout;

/**
 * Reads and writes the XML of node and edge layouts: <code>Geometry x y width height</code> for a
 * node, <code>Path sx sy tx ty</code> with one <code>Point x y</code> a bend for an edge. Child
 * elements are written in the namespace of the element they are written into.
 */
class LayoutSerializationToolkit {
  private LayoutSerializationToolkit() {
  }

  static void parseNodeLayout(Node geometry, NodeLayout nl) {
    Element e = (Element) geometry;
    // An absent attribute keeps the layout's current value, so a Geometry with only x="10" moves
    // only x.
    nl.setSize(number(e, "width", nl.getWidth()), number(e, "height", nl.getHeight()));
    nl.setLocation(number(e, "x", nl.getX()), number(e, "y", nl.getY()));
  }

  static void parsePath(Node path, EdgeLayout el) {
    Element e = (Element) path;
    YPoint sp = el.getSourcePoint();
    YPoint tp = el.getTargetPoint();
    el.setSourcePoint(new YPoint(number(e, "sx", sp.x), number(e, "sy", sp.y)));
    el.setTargetPoint(new YPoint(number(e, "tx", tp.x), number(e, "ty", tp.y)));
    // Old bends are dropped. The Point children become the bends in document order, and a missing
    // coordinate reads as 0.
    el.clearPoints();
    for (Node c = path.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c.getNodeType() == Node.ELEMENT_NODE && "Point".equals(c.getLocalName())) {
        el.addPoint(number((Element) c, "x", 0), number((Element) c, "y", 0));
      }
    }
  }

  static void writeNodeLayout(XmlWriter writer, NodeLayout nl) {
    start(writer, "Geometry");
    // Values are written with Double.toString, so 12.5 is written as "12.5" and reads back exactly
    // through parseDouble.
    writer.writeAttribute("x", nl.getX()).writeAttribute("y", nl.getY())
        .writeAttribute("width", nl.getWidth()).writeAttribute("height", nl.getHeight());
    writer.writeEndElement();
  }

  static void writePath(XmlWriter writer, EdgeLayout el) {
    start(writer, "Path");
    writer.writeAttribute("sx", el.getSourcePoint().x).writeAttribute("sy", el.getSourcePoint().y)
        .writeAttribute("tx", el.getTargetPoint().x).writeAttribute("ty", el.getTargetPoint().y);
    for (int i = 0; i < el.pointCount(); i++) {
      start(writer, "Point");
      writer.writeAttribute("x", el.getPoint(i).x).writeAttribute("y", el.getPoint(i).y).writeEndElement();
    }
    writer.writeEndElement();
  }

  private static void start(XmlWriter writer, String localName) {
    Node parent = writer.getCurrentNode();
    // Before any element the current node is the document, which has no prefix or namespace.
    writer.writeStartElement(parent.getPrefix(), localName, parent.getNamespaceURI());
  }

  /**
   * A missing attribute keeps the given value; a malformed one throws NumberFormatException.
   */
  private static double number(Element e, String name, double missing) {
    String s = e.getAttribute(name);
    return s.length() == 0 ? missing : Double.parseDouble(s);
  }
}
