/*
 * Fans out each parse event to every registered ParseEventListener, in the order the listeners
 * were added. Each fire method forwards one ParseEventHandler callback to the listener method of
 * the same stage, with a parsing and a parsed variant for document, graphml, graph, node, edge,
 * port, key and data. The listener list is the only state; all fire methods read it, and only
 * addParseEventListener and removeParseEventListener change it. A GraphMLParseException thrown by
 * a listener leaves the loop at once, so listeners later in the list do not get that event.
 */
package y.io.graphml.input;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Dispatches parse events to all registered listeners. Each dispatch iterates over a copy
 * of the listener list, so listeners may be added or removed while an event is delivered.
 */
class ParseEventMulticaster implements ParseEventHandler {

  /**
   * Registration order is delivery order, and duplicates are kept, so a listener added twice
   * receives each event twice.
   */
  private List listeners = new LinkedList();

  /**
   * Every fire method below uses this same copy-then-iterate pattern and differs only in the
   * listener callback it invokes.
   */
  public void fireDocumentParsing( ParseEvent e ) throws GraphMLParseException {
    if( listeners != null ) {
      // The copy is taken before the loop, so a listener added during this dispatch first hears
      // the next event, and one removed during it still receives this one.
      Iterator it = new ArrayList( listeners ).iterator();
      while( it.hasNext() ) {
        ParseEventListener l = (ParseEventListener) it.next();
        // A GraphMLParseException from this call propagates unchanged to the caller, skipping the
        // remaining listeners for this event.
        l.onDocumentParsing( e );
      }
    }
  }

  public void fireDocumentParsed( ParseEvent e ) throws GraphMLParseException {
    if( listeners != null ) {
      Iterator it = new ArrayList( listeners ).iterator();
      while( it.hasNext() ) {
        ParseEventListener l = (ParseEventListener) it.next();
        l.onDocumentParsed( e );
      }
    }
  }

  public void fireNodeParsing( ParseEvent e ) throws GraphMLParseException {
    if( listeners != null ) {
      Iterator it = new ArrayList( listeners ).iterator();
      while( it.hasNext() ) {
        ParseEventListener l = (ParseEventListener) it.next();
        l.onNodeParsing( e );
      }
    }
  }

  public void fireNodeParsed( ParseEvent e ) throws GraphMLParseException {
    if( listeners != null ) {
      Iterator it = new ArrayList( listeners ).iterator();
      while( it.hasNext() ) {
        ParseEventListener l = (ParseEventListener) it.next();
        l.onNodeParsed( e );
      }
    }
  }

  public void firePortParsing( ParseEvent e ) throws GraphMLParseException {
    if( listeners != null ) {
      Iterator it = new ArrayList( listeners ).iterator();
      while( it.hasNext() ) {
        ParseEventListener l = (ParseEventListener) it.next();
        l.onPortParsing( e );
      }
    }
  }

  public void fireEdgeParsed( ParseEvent e ) throws GraphMLParseException {
    if( listeners != null ) {
      Iterator it = new ArrayList( listeners ).iterator();
      while( it.hasNext() ) {
        ParseEventListener l = (ParseEventListener) it.next();
        l.onEdgeParsed( e );
      }
    }
  }

  public void fireEdgeParsing( ParseEvent e ) throws GraphMLParseException {
    if( listeners != null ) {
      Iterator it = new ArrayList( listeners ).iterator();
      while( it.hasNext() ) {
        ParseEventListener l = (ParseEventListener) it.next();
        l.onEdgeParsing( e );
      }
    }
  }

  public void firePortParsed( ParseEvent e ) throws GraphMLParseException {
    if( listeners != null ) {
      Iterator it = new ArrayList( listeners ).iterator();
      while( it.hasNext() ) {
        ParseEventListener l = (ParseEventListener) it.next();
        l.onPortParsed( e );
      }
    }
  }

  public void fireGraphParsing( ParseEvent e ) throws GraphMLParseException {
    if( listeners != null ) {
      Iterator it = new ArrayList( listeners ).iterator();
      while( it.hasNext() ) {
        ParseEventListener l = (ParseEventListener) it.next();
        l.onGraphParsing( e );
      }
    }
  }

  public void fireGraphParsed( ParseEvent e ) throws GraphMLParseException {
    if( listeners != null ) {
      Iterator it = new ArrayList( listeners ).iterator();
      while( it.hasNext() ) {
        ParseEventListener l = (ParseEventListener) it.next();
        l.onGraphParsed( e );
      }
    }
  }

  public void fireGraphMLParsing( ParseEvent e ) throws GraphMLParseException {
    if( listeners != null ) {
      Iterator it = new ArrayList( listeners ).iterator();
      while( it.hasNext() ) {
        ParseEventListener l = (ParseEventListener) it.next();
        l.onGraphMLParsing( e );
      }
    }
  }

  public void fireGraphMLParsed( ParseEvent e ) throws GraphMLParseException {
    if( listeners != null ) {
      Iterator it = new ArrayList( listeners ).iterator();
      while( it.hasNext() ) {
        ParseEventListener l = (ParseEventListener) it.next();
        l.onGraphMLParsed( e );
      }
    }
  }

  public void fireDataParsing( ParseEvent e ) throws GraphMLParseException {
    if( listeners != null ) {
      Iterator it = new ArrayList( listeners ).iterator();
      while( it.hasNext() ) {
        ParseEventListener l = (ParseEventListener) it.next();
        l.onDataParsing( e );
      }
    }
  }

  public void fireDataParsed( ParseEvent e ) throws GraphMLParseException {
    if( listeners != null ) {
      Iterator it = new ArrayList( listeners ).iterator();
      while( it.hasNext() ) {
        ParseEventListener l = (ParseEventListener) it.next();
        l.onDataParsed( e );

      }
    }
  }

  public void fireKeyParsing( ParseEvent e ) throws GraphMLParseException {
    if( listeners != null ) {
      Iterator it = new ArrayList( listeners ).iterator();
      while( it.hasNext() ) {
        ParseEventListener l = (ParseEventListener) it.next();
        l.onKeyParsing( e );
      }
    }
  }

  public void fireKeyParsed( ParseEvent e ) throws GraphMLParseException {
    if( listeners != null ) {
      Iterator it = new ArrayList( listeners ).iterator();
      while( it.hasNext() ) {
        ParseEventListener l = (ParseEventListener) it.next();
        l.onKeyParsed( e );
      }
    }
  }

  /**
   * Appends to the end of the list, so the new listener is called after all earlier ones; no
   * duplicate check is made.
   */
  public void addParseEventListener( ParseEventListener l ) {
    listeners.add( l );
  }

  /**
   * List.remove drops only the first entry equal to l, so a listener added twice stays registered
   * once, and removing an unregistered listener changes nothing.
   */
  public void removeParseEventListener( ParseEventListener l ) {
    listeners.remove( l );
  }
}
