/*
 * Interface for registering listeners on the changes of an editor's child editors, plain or
 * vetoable, for every property or for one named property.
 */
package y.option;

import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;

/**
 * Reports the property changes of its child editors.
 */
public interface ChildChangeReporter {
  void addChildPropertyChangeListener(PropertyChangeListener listener);

  void removeChildPropertyChangeListener(PropertyChangeListener listener);

  /**
   * The named forms restrict a listener to events for the given property name.
   */
  void addChildPropertyChangeListener(String propertyName, PropertyChangeListener listener);

  void removeChildPropertyChangeListener(String propertyName, PropertyChangeListener listener);

  void addChildVetoableChangeListener(VetoableChangeListener listener);

  void removeChildVetoableChangeListener(VetoableChangeListener listener);

  void addChildVetoableChangeListener(String propertyName, VetoableChangeListener listener);

  void removeChildVetoableChangeListener(String propertyName, VetoableChangeListener listener);
}
