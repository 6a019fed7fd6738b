/*
 * Holds one named option value with its class type, an enabled flag, an undefined flag and a map
 * of attributes. Each setter sends a PropertyChangeSupport event under the property names of
 * ItemEditor. resetValue returns the value to the one given at construction and clears the
 * undefined flag. Subclasses send further events through firePropertyChange.
 */
package y.option;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * A named option: a value of a class type, whether it is enabled or undefined, and attributes.
 * Each change is reported to the listeners.
 */
public class OptionItem implements PropertyChangeReporter, AttributeOwner {
  private final String name;
  private final Class classType;
  /**
   * The same object given to the constructor; resetValue puts it back.
   */
  private final Object initialValue;
  private Object value;
  private boolean enabled = true;
  private boolean valueUndefined;
  private final Map attributes = new HashMap();
  private final PropertyChangeSupport support = new PropertyChangeSupport(this);

  public OptionItem(String name, Class classType, Object value) {
    this.name = name;
    this.classType = classType;
    this.value = value;
    this.initialValue = value;
  }

  public String getName() { return name; }
  public Class getClassType() { return classType; }
  public Object getValue() { return value; }

  public void setValue(Object value) {
    Object old = this.value;
    this.value = value;
    // PropertyChangeSupport sends nothing when old and new are equal and non-null, so setting 5
    // over 5 is silent, while setting null over null still fires.
    support.firePropertyChange(ItemEditor.PROPERTY_VALUE, old, value);
  }

  /** Back to the value it was created with. */
  public void resetValue() {
    // The value event goes out before the undefined event, and it goes out even if the value
    // already equals the initial one.
    setValue(initialValue);
    setValueUndefined(false);
  }

  public boolean isEnabled() { return enabled; }

  public void setEnabled(boolean enabled) {
    boolean old = this.enabled;
    this.enabled = enabled;
    // The boolean overload fires only when the flag really changes.
    support.firePropertyChange(ItemEditor.PROPERTY_ENABLED, old, enabled);
  }

  public boolean isValueUndefined() { return valueUndefined; }

  public void setValueUndefined(boolean undefined) {
    boolean old = this.valueUndefined;
    this.valueUndefined = undefined;
    support.firePropertyChange(ItemEditor.PROPERTY_VALUE_UNDEFINED, old, undefined);
  }

  public Object getAttribute(String name) { return attributes.get(name); }
  /**
   * A null value is stored, but getAttribute cannot tell it apart from a missing key.
   */
  public void setAttribute(String name, Object value) { attributes.put(name, value); }
  public void removeAttribute(String name) { attributes.remove(name); }

  public void addPropertyChangeListener(PropertyChangeListener l) { support.addPropertyChangeListener(l); }
  public void addPropertyChangeListener(String name, PropertyChangeListener l) { support.addPropertyChangeListener(name, l); }
  public void removePropertyChangeListener(PropertyChangeListener l) { support.removePropertyChangeListener(l); }
  public void removePropertyChangeListener(String name, PropertyChangeListener l) { support.removePropertyChangeListener(name, l); }

  /**
   * Lets subclasses report properties of their own, as EnumOptionItem does for its list.
   */
  protected void firePropertyChange(String name, Object old, Object value) {
    support.firePropertyChange(name, old, value);
  }

  /**
   * An item named "size" with value 3 prints as "size=3".
   */
  public String toString() {
    return name + "=" + value;
  }
}
