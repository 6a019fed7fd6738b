/*
 * Forwards each property and vetoable change event it hears from child editors to the listeners
 * registered on it, so one object can stand for all children. The events go on as they are,
 * keeping the child as their source; the owner only becomes the source bean of the two support
 * objects.
 */
package y.option;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

/**
 * Passes the events of child editors on to its own listeners, the event unchanged.
 */
class ChildChangeRelay implements PropertyChangeListener, VetoableChangeListener {
  private final PropertyChangeSupport propertySupport;
  private final VetoableChangeSupport vetoableSupport;

  ChildChangeRelay(Object owner) {
    propertySupport = new PropertyChangeSupport(owner);
    vetoableSupport = new VetoableChangeSupport(owner);
  }

  public void propertyChange(PropertyChangeEvent evt) {
    propertySupport.firePropertyChange(evt);
  }

  /**
   * A veto from a forwarded listener leaves this method as PropertyVetoException, after
   * VetoableChangeSupport has sent the reverting event to the listeners already told.
   */
  public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
    vetoableSupport.fireVetoableChange(evt);
  }

  void addPropertyChangeListener(PropertyChangeListener l) { propertySupport.addPropertyChangeListener(l); }
  void removePropertyChangeListener(PropertyChangeListener l) { propertySupport.removePropertyChangeListener(l); }
  /**
   * Named listeners only get forwarded events whose property name matches.
   */
  void addPropertyChangeListener(String name, PropertyChangeListener l) { propertySupport.addPropertyChangeListener(name, l); }
  void removePropertyChangeListener(String name, PropertyChangeListener l) { propertySupport.removePropertyChangeListener(name, l); }
  void addVetoableChangeListener(VetoableChangeListener l) { vetoableSupport.addVetoableChangeListener(l); }
  void removeVetoableChangeListener(VetoableChangeListener l) { vetoableSupport.removeVetoableChangeListener(l); }
  void addVetoableChangeListener(String name, VetoableChangeListener l) { vetoableSupport.addVetoableChangeListener(name, l); }
  void removeVetoableChangeListener(String name, VetoableChangeListener l) { vetoableSupport.removeVetoableChangeListener(name, l); }
}
