/*
 * Builds a namespace-aware DOM document in memory around a cursor node. Each start element appends
 * a child under the cursor and moves into it, each end element moves back to the parent, and
 * attributes go on the element at the cursor. toString serializes the whole tree, indented and
 * without an XML declaration, so start and end calls must nest like the XML they produce.
 */
package y.io.graphml.output;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds an XML document element by element.
 */
public class XmlWriter {
  private final Document document;
  /**
   * The cursor starts at the document itself, so the first started element becomes the root.
   */
  private Node current;

  public XmlWriter() {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      // Namespace awareness lets createElementNS keep the prefix and URI of each element.
      f.setNamespaceAware(true);
      document = f.newDocumentBuilder().newDocument();
    } catch (Exception e) {
      // Parser configuration failures are rethrown unchecked, so the constructor declares no
      // exceptions.
      throw new IllegalStateException(e);
    }
    current = document;
  }

  public XmlWriter writeStartElement(String prefix, String localName, String namespaceURI) {
    // With prefix "g" and localName "node" the qualified name is "g:node"; a null or empty prefix
    // leaves just "node".
    Element e = document.createElementNS(namespaceURI, prefix == null || prefix.length() == 0 ? localName : prefix + ":" + localName);
    current.appendChild(e);
    current = e;
    return this;
  }

  public XmlWriter writeStartElement(String localName, String namespaceURI) {
    return writeStartElement(null, localName, namespaceURI);
  }

  /**
   * An element must be open, because the cursor is cast to Element; the attribute is set without a
   * namespace.
   */
  public XmlWriter writeAttribute(String name, String value) {
    ((Element) current).setAttribute(name, value);
    return this;
  }

  /**
   * Double.toString writes 30 as "30.0".
   */
  public XmlWriter writeAttribute(String name, double value) {
    return writeAttribute(name, Double.toString(value));
  }

  public XmlWriter writeEndElement() {
    // Ending the root element returns the cursor to the document.
    current = current.getParentNode();
    return this;
  }

  /**
   * Returns the element being written, or the document before the first element.
   */
  public Node getCurrentNode() {
    return current;
  }

  public String toString() {
    try {
      StringWriter out = new StringWriter();
      // A fresh transformer is built on each call and the document is only read, so toString can
      // be called any number of times.
      javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      t.transform(new DOMSource(document), new StreamResult(out));
      return out.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
