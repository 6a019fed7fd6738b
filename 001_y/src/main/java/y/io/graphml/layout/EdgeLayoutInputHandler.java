package y.io.graphml.layout;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import y.io.graphml.input.AbstractInputHandler;
import y.io.graphml.input.GraphMLParseContext;
import y.io.graphml.input.GraphMLParseException;
import y.io.graphml.input.ParsePrecedence;

/**
 * Input handler for {@link y.layout.EdgeLayout} instances. In particular,
 * this class is responsible for handling data element with yfiles.type
 * <code>edgegraphics</code>.
 */
public class EdgeLayoutInputHandler extends AbstractInputHandler {

  public EdgeLayoutInputHandler() {
    super( ParsePrecedence.AFTER_OWNER );
    // Default values of the key are not parsed; applyDefault below does nothing either.
    setParseDefaultValue( false );
  }

  /**
   * Check if this handler is applicable for parsing the given key element.
   * <p/>
   * <code>true</code> when the yfiles.type attribute (attribute name matched case insensitively)
   * of the given key element equals the value <code>edgegraphics</code>
   */
  public boolean acceptKey( Element keyElement ) {
    NamedNodeMap attribs = keyElement.getAttributes();
    String yfilesType = null;
    for( int i = 0; i < attribs.getLength(); i++ ) {
      Node attrib = attribs.item( i );
      // Only the attribute name is lower-cased. The first matching attribute wins.
      if( "yfiles.type".equals( attrib.getNodeName().toLowerCase() ) ) {
        yfilesType = attrib.getNodeValue();
        break;
      }
    }
    // The value compare is case-sensitive, so "EdgeGraphics" is rejected.
    return yfilesType != null && "edgegraphics".equals( yfilesType );
  }

  protected Object parseDataCore( GraphMLParseContext context, Node data ) throws GraphMLParseException {
    // Text and whitespace are skipped, and only the first element child is deserialized. Without
    // any element child the result is null.
    for( Node child = data.getFirstChild(); child != null; child = child.getNextSibling() ) {
      if( child.getNodeType() == Node.ELEMENT_NODE ) {
        return context.deserialize( context, child, edgeLayoutClass == null
                                                    ? ( edgeLayoutClass = classForName( "y.layout.EdgeLayout" ) ) : edgeLayoutClass );
      }
    }
    return null;
  }

  protected void setValue( GraphMLParseContext context, Object item, Object value ) {
    //intentionally empty: the parsed edge layout is not stored through this method
  }


  /**
   * Nothing is applied when an edge has no data for this key.
   */
  public void applyDefault( GraphMLParseContext context ) {

  }

  static Class classForName( String name ) {
    try {
      return Class.forName( name );
    } catch( ClassNotFoundException e ) {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }

  static Class edgeLayoutClass;
}
