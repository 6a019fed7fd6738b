package y.io.graphml.layout;

import org.w3c.dom.Node;

import y.base.Graph;
import y.io.graphml.input.DeserializationEvent;
import y.io.graphml.input.DeserializationHandler;
import y.io.graphml.input.GraphMLParseContext;
import y.io.graphml.input.GraphMLParseException;
import y.io.graphml.output.GraphMLWriteContext;
import y.io.graphml.output.GraphMLWriteException;
import y.io.graphml.output.SerializationEvent;
import y.io.graphml.output.SerializationHandler;
import y.io.graphml.output.XmlWriter;
import y.layout.DefaultNodeLayout;
import y.layout.LayoutGraph;
import y.layout.NodeLayout;

/**
 * Base class for a layout serializer (custom handler)
 * that handles <code>NodeLayout</code> instances.
 */
public abstract class AbstractNodeLayoutSerializer implements DeserializationHandler, SerializationHandler {
  /**
   * Default constructor.
   */
  protected AbstractNodeLayoutSerializer() {
  }

  //GRAPHML PARSING//////////////////////////////////////////////////////////////////////////////

  /**
   * Return the xml schema type name, this handler is associated to.
   */
  public abstract String getName();

  /**
   * Return the xml namespace URI this handler deals with.
   */
  public abstract String getNamespaceURI();

  /**
   * Return the prefix of the xml namespace this handler is associated to.
   */
  public abstract String getNamespacePrefix();

  /**
   * Creates a <code>NodeLayout</code> instance if the target type
   * matches and sets it as the result of the given event.
   *
   * @see DeserializationEvent#setResult
   */
  public void onHandleDeserialization( DeserializationEvent e ) throws GraphMLParseException {
    // The NodeLayout class is resolved once and cached. Only an exact match with NodeLayout is
    // handled, so a subtype such as DefaultNodeLayout as target type is skipped, and so is a
    // non-element node.
    Class targetType = e.getTargetType();
    Node xmlElement = e.getXmlNode();
    //if target type matches y.layout.NodeLayout, create an NodeLayout if necessary
    if(
        targetType == ( nodeLayoutClass == null ? ( nodeLayoutClass = classForName( "y.layout.NodeLayout" ) ) : nodeLayoutClass ) &&
        xmlElement.getNodeType() == Node.ELEMENT_NODE
    ) {
      GraphMLParseContext context = e.getContext();
      // For a node of a LayoutGraph this is the graph's live layout, so the parsed geometry
      // changes that node directly.
      NodeLayout nl = getNodeLayout( context );
      //run through the child elements of the element and read the geometry
      parseLayoutChildren( nl, xmlElement, context );
      e.setResult( nl );
    }
  }

  void parseLayoutChildren( NodeLayout nl, Node xmlElement, GraphMLParseContext context ) {
    Node child;
    // Must be non-null. It is compared against every element child below.
    String yNamespaceURI = getNamespaceURI();
    // Only direct Geometry children in this namespace are read, in document order, so a later one
    // overwrites an earlier one where they set the same values. Without any, the layout keeps its
    // current values.
    for( child = xmlElement.getFirstChild(); child != null; child = child.getNextSibling() ) {
      if( child.getNodeType() == Node.ELEMENT_NODE &&
          yNamespaceURI.equals( child.getNamespaceURI() ) ) {
        if( "Geometry".equals( child.getLocalName() ) ) {
          LayoutSerializationToolkit.parseNodeLayout( child, nl );
        }
      }
    }
  }

  /**
   * Return the node layout related to the instance retrieved from <code>context</code>.<br>
   * If the current object referenced by <code>context</code> is an instance of
   * {@link y.base.Node} contained in an <code>y.layout.LayoutGraph</code>, this method returns the
   * active node layout. If the current object is not a node contained in a
   * <code>LayoutGraph</code>, this method returns a new layout storage.
   */
  NodeLayout getNodeLayout( GraphMLParseContext context ) {
    Object currentElement = context.getCurrentObject();
    Graph g = context.getGraph();
    // Both checks are needed. A node in a graph that is no LayoutGraph gets a detached layout,
    // reachable only through the event result.
    if( currentElement instanceof y.base.Node && g instanceof LayoutGraph ) {
      return ( ( LayoutGraph ) g ).getLayout( ( y.base.Node ) currentElement );
    } else {
      return new DefaultNodeLayout();
    }
  }

  //GRAPHML WRITING//////////////////////////////////////////////////////////////////////////////

  public void onHandleSerialization( SerializationEvent e ) throws GraphMLWriteException {
    Object obj = e.getItem();
    if( obj instanceof NodeLayout ) {
      NodeLayout nl = ( NodeLayout ) obj;
      XmlWriter writer = e.getWriter();
      GraphMLWriteContext context = e.getContext();
      writeNodeLayout( nl, writer, context );
      // Set only after the element was written completely.
      e.setHandled( true );
    }
  }

  void writeNodeLayout( NodeLayout nl, XmlWriter writer, GraphMLWriteContext context ) {
    writer.writeStartElement( getNamespacePrefix(), getName(), getNamespaceURI() );
    LayoutSerializationToolkit.writeNodeLayout( writer, nl );
    writer.writeEndElement();
  }

  /**
   * A missing class surfaces as NoClassDefFoundError, not as a checked exception.
   */
  static Class classForName( String name ) {
    try {
      return Class.forName( name );
    } catch( ClassNotFoundException e ) {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }

  static Class nodeLayoutClass;
}
