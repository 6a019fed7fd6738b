/*
 * Base of item editors that hold a value apart from their OptionItem: commitValue copies the
 * editor's value, undefined flag and enabled state to the item, and adoptItemValue copies them
 * back. Subclasses supply the value accessors and call the publish methods, which fire to this
 * editor's listeners. The auto commit flag makes each published value change commit at once. The
 * auto adopt flag makes each item value change adopted at once.
 */
package y.option;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the item editors: keeps the item, the editor's attributes and listeners. With auto
 * commit each value change goes to the item at once; with auto adopt each change of the item's
 * value is taken at once.
 */
public abstract class AbstractItemEditor implements ItemEditor, PropertyChangeReporter, VetoableChangeReporter {
  protected final OptionItem item;
  protected final AttributeOwner attributes = new Attributes();
  private final PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);
  private final VetoableChangeSupport vetoableSupport = new VetoableChangeSupport(this);
  private boolean autoCommit;
  private boolean autoAdopt;

  /**
   * The listener stays on the item for the editor's whole life and reads autoAdopt at each event,
   * so setAutoAdopt takes effect on the next change without registering anything again.
   */
  protected AbstractItemEditor(OptionItem item) {
    this.item = item;
    item.addPropertyChangeListener(PROPERTY_VALUE, new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        if (AbstractItemEditor.this.autoAdopt) {
          adoptItemValue();
        }
      }
    });
  }

  public OptionItem getItem() {
    return item;
  }

  public boolean isAutoCommit() { return autoCommit; }
  public void setAutoCommit(boolean autoCommit) { this.autoCommit = autoCommit; }
  public boolean isAutoAdopt() { return autoAdopt; }
  public void setAutoAdopt(boolean autoAdopt) { this.autoAdopt = autoAdopt; }

  /** Writes value (unless undefined), undefined flag and enabled state to the item. */
  public void commitValue() {
    // An undefined editor value is never written, though its flag below is; setValue on the item
    // runs only for a value that ValueUtil.differs reports as different from the item's.
    if (!isValueUndefined() && ValueUtil.differs(getValue(), item.getValue())) {
      item.setValue(getValue());
    }
    item.setValueUndefined(isValueUndefined());
    item.setEnabled(isEnabled());
  }

  public void adoptItemValue() {
    // An undefined item value leaves the editor's value as it was, while the undefined flag and
    // enabled state are always copied.
    if (!item.isValueUndefined()) {
      setValue(item.getValue());
    }
    setValueUndefined(item.isValueUndefined());
    setEnabled(item.isEnabled());
  }

  public void resetValue() {
    // The item is reset first so that adoptItemValue reads the reset value.
    item.resetValue();
    adoptItemValue();
  }

  protected void fireVetoableChange(String name, Object oldValue, Object newValue) throws PropertyVetoException {
    vetoableSupport.fireVetoableChange(name, oldValue, newValue);
  }

  protected void firePropertyChange(String name, Object oldValue, Object newValue) {
    propertySupport.firePropertyChange(name, oldValue, newValue);
  }

  protected void publishValueChange(Object oldValue, Object newValue) {
    firePropertyChange(PROPERTY_VALUE, oldValue, newValue);
    // Listeners hear of the change before the commit, so during the event the item still holds its
    // old value.
    if (autoCommit) {
      commitValue();
    }
  }

  protected void publishEnabledChange(boolean oldValue, boolean newValue) {
    firePropertyChange(PROPERTY_ENABLED, Boolean.valueOf(oldValue), Boolean.valueOf(newValue));
  }

  protected void publishValueUndefinedChange(boolean oldValue, boolean newValue) {
    firePropertyChange(PROPERTY_VALUE_UNDEFINED, Boolean.valueOf(oldValue), Boolean.valueOf(newValue));
  }

  public void addPropertyChangeListener(PropertyChangeListener l) { propertySupport.addPropertyChangeListener(l); }
  public void addPropertyChangeListener(String name, PropertyChangeListener l) { propertySupport.addPropertyChangeListener(name, l); }
  public void removePropertyChangeListener(PropertyChangeListener l) { propertySupport.removePropertyChangeListener(l); }
  public void removePropertyChangeListener(String name, PropertyChangeListener l) { propertySupport.removePropertyChangeListener(name, l); }
  public void addVetoableChangeListener(VetoableChangeListener l) { vetoableSupport.addVetoableChangeListener(l); }
  public void removeVetoableChangeListener(VetoableChangeListener l) { vetoableSupport.removeVetoableChangeListener(l); }

  /**
   * A plain map, so an unknown name reads as null and setting a name again replaces its value.
   */
  private static final class Attributes implements AttributeOwner {
    private final Map map = new HashMap();

    public Object getAttribute(String name) { return map.get(name); }
    public void setAttribute(String name, Object value) { map.put(name, value); }
    public void removeAttribute(String name) { map.remove(name); }
  }
}
