/*
 * Lets listeners hear property changes, either every change or only those of one named property.
 */
package y.option;

import java.beans.PropertyChangeListener;

/**
 * Reports changes of its properties.
 */
public interface PropertyChangeReporter {
  void addPropertyChangeListener(PropertyChangeListener listener);

  void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

  void removePropertyChangeListener(PropertyChangeListener listener);

  void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
