package y.io.graphml.layout;

import org.w3c.dom.Node;

import y.base.Edge;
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
import y.layout.DefaultEdgeLayout;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;

/**
 * Base class for a layout serializer (custom handler) that handles <code>EdgeLayout</code>
 * instances.
 */
public abstract class AbstractEdgeLayoutSerializer implements DeserializationHandler, SerializationHandler {
  /**
   * Default constructor.
   */
  protected AbstractEdgeLayoutSerializer() {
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
   * Creates a <code>EdgeLayout</code> instance if the target type
   * matches and sets it as the result of the given event.
   *
   * @see DeserializationEvent#setResult
   */
  public void onHandleDeserialization( DeserializationEvent e ) throws GraphMLParseException {
    // The EdgeLayout class is looked up once and cached in a static field. The match is by
    // identity, so a request for a subtype is ignored, as is a non-element node; the event is then
    // left untouched.
    Class targetType = e.getTargetType();
    Node xmlElement = e.getXmlNode();
    //if target type matches y.layout.EdgeLayout, create an EdgeLayout if necessary
    if(
        targetType == ( edgeLayoutClass == null ? ( edgeLayoutClass = classForName( "y.layout.EdgeLayout" ) ) : edgeLayoutClass ) &&
        xmlElement.getNodeType() == Node.ELEMENT_NODE
    ) {
      GraphMLParseContext context = e.getContext();
      // For an edge of a LayoutGraph the path is written into the graph's own layout, not into a
      // copy.
      EdgeLayout el = getEdgeLayout( context );
      //run through the child elements of the element and read the path
      parseLayoutChildren( el, xmlElement, context );
      e.setResult( el );
    }
  }

  void parseLayoutChildren( EdgeLayout el, Node xmlElement, GraphMLParseContext context ) {
    Node child;
    // This must not be null. Otherwise the equals call fails on the first element child.
    String yNamespaceURI = getNamespaceURI();
    // Only direct children named Path in this namespace are read, each in document order. Without
    // one the layout is returned unchanged.
    for( child = xmlElement.getFirstChild(); child != null; child = child.getNextSibling() ) {
      if( child.getNodeType() == Node.ELEMENT_NODE &&
          yNamespaceURI.equals( child.getNamespaceURI() ) ) {
        if( "Path".equals( child.getLocalName() ) ) {
          LayoutSerializationToolkit.parsePath( child, el );
        }
      }
    }
  }

  EdgeLayout getEdgeLayout( GraphMLParseContext context ) {
    Object currentElement = context.getCurrentObject();
    Graph g = context.getGraph();
    if( currentElement instanceof Edge && g instanceof LayoutGraph ) {
      return ( ( LayoutGraph ) g ).getLayout( ( Edge ) currentElement );
    } else {
      return new DefaultEdgeLayout();
    }
  }

  //GRAPHML WRITING//////////////////////////////////////////////////////////////////////////////
  public void onHandleSerialization( SerializationEvent e ) throws GraphMLWriteException {
    Object obj = e.getItem();
    if( obj instanceof EdgeLayout ) {
      EdgeLayout el = ( EdgeLayout ) obj;
      XmlWriter writer = e.getWriter();
      GraphMLWriteContext context = e.getContext();
      writeEdgeLayout( el, writer, context );
      // Marked as handled only after writing succeeds.
      e.setHandled( true );
    }
  }

  void writeEdgeLayout( EdgeLayout el, XmlWriter writer, GraphMLWriteContext context ) {
    writer.writeStartElement( getNamespacePrefix(), getName(), getNamespaceURI() );
    LayoutSerializationToolkit.writePath( writer, el );
    writer.writeEndElement();
  }

  /**
   * Turns the checked exception into an Error, so callers need not declare it.
   */
  static Class classForName( String name ) {
    try {
      return Class.forName( name );
    } catch( ClassNotFoundException e ) {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }

  /**
   * Unsynchronized. Concurrent first calls may each run Class.forName, but each resolves the same
   * name.
   */
  static Class edgeLayoutClass;
}
