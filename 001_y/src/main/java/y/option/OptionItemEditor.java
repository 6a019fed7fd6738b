/*
 * Holds an editable copy of an option item's value, enabled flag and undefined flag without any
 * Swing component. A vetoable check runs before each value change, and every actual change is
 * published. setValue parses strings into the item's class type, rejects other mismatched types,
 * and accepts wrapper objects for primitive item types. The create factory picks a subclass for
 * enum items. That subclass keeps its own copy of the allowed values, follows enum changes on the
 * item through a weakly held listener, and marks the value undefined whenever it is not in that
 * list.
 */
package y.option;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.lang.ref.WeakReference;

import javax.swing.JComponent;

import y.util.ObjectStringConversion;
import y.util.ObjectStringConverter;

class OptionItemEditor extends AbstractItemEditor implements AttributeOwner, ItemEditorState {

  private Object value;

  private boolean enabled;
  private boolean valueUndefined;

  private final ObjectStringConverter converter;

  OptionItemEditor(final OptionItem item) {
    super(item);

    converter = ObjectStringConversion.getInstance();

    // The value stays null when the item is undefined; both flags are still copied from the item.
    if (!item.isValueUndefined()) {
      this.value = item.getValue();
    }
    enabled = item.isEnabled();
    valueUndefined = item.isValueUndefined();
  }

  public Object getAttribute(final String name) {
    return attributes.getAttribute(name);
  }

  public void removeAttribute(final String name) {
    attributes.removeAttribute(name);
  }

  public void setAttribute(final String name, final Object value) {
    attributes.setAttribute(name, value);
  }

  public Object getValue() {
    return value;
  }


  /**
   * Checks run in order. A String the item type cannot take is parsed into the item's class type,
   * and a failed parse returns with no change at all. Any other mismatched non-null value throws
   * IllegalArgumentException. Null is always passed on.
   */
  public void setValue(final Object value) {
    final Object newValue;
    if (value instanceof String && !acceptsType(value.getClass())) {
      try {
        newValue = converter.convertToObject((String) value, item.getClassType());
      } catch (Exception e) {
        // just ignore
        return;
      }
    } else {
      if (value != null && !acceptsType(value.getClass())) {
        throw new IllegalArgumentException("argument type mismatch");
      } else {
        newValue = value;
      }
    }
    final Object oldValue = this.value;

    // Equal values skip the veto and publish steps. A veto returns before the undefined flag is
    // cleared, so after a rejected value the editor keeps its old undefined state.
    if (ValueUtil.differs(oldValue, newValue)) {
      try {
        fireVetoableChange(PROPERTY_VALUE, oldValue, newValue);
        this.value = newValue;
        publishValueChange(oldValue, this.value);
      } catch (PropertyVetoException ignored) {
        return;
      }
    }
    // will fire another property change
    setValueUndefined(false);
  }

  public boolean isItemEnabled() {
    return isEnabled();
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(final boolean enabled) {
    final boolean oldValue = this.enabled;
    // A change is published only on a real transition; setValueUndefined follows the same rule.
    if (oldValue != enabled) {
      this.enabled = enabled;
      publishEnabledChange(oldValue, this.enabled);
    }
  }

  public boolean isValueUndefined() {
    return valueUndefined;
  }

  public void setValueUndefined(final boolean undefined) {
    final boolean oldValue = this.valueUndefined;
    if (oldValue != undefined) {
      this.valueUndefined = undefined;
      publishValueUndefinedChange(oldValue, this.valueUndefined);
    }
  }

  /**
   * This editor has no view and only holds state that can be committed, so asking for a component
   * fails.
   */
  public JComponent getComponent() {
    throw new UnsupportedOperationException();
  }

  public boolean isAdoptable() {
    return false;
  }

  public boolean isCommittable() {
    return true;
  }

  public String getItemName() {
    return item.getName();
  }

  public Object getAttributeValue(final String key) {
    return item.getAttribute(key);
  }

  /**
   * With item type int.class and an Integer value, int maps to Integer, and
   * Integer.class.isAssignableFrom(Integer.class) is true; a Long value is refused.
   */
  boolean acceptsType(final Class<?> otherClass) {
    Class<?> classType = item.getClassType();
    if (classType == null) {
      // no item type set: every class is accepted
      return true;
    }
    // primitive item types accept values of their wrapper classes
    if (classType.isPrimitive()) {
      if (boolean.class.equals(classType)) {
        // Wrapper classes are looked up by name on first need and cached in the static fields
        // below.
        classType = booleanClass == null ? booleanClass = loadClass("java.lang.Boolean") : booleanClass;
      } else if (int.class.equals(classType)) {
        classType = integerClass == null ? integerClass = loadClass("java.lang.Integer") : integerClass;
      } else if (double.class.equals(classType)) {
        classType = doubleClass == null ? doubleClass = loadClass("java.lang.Double") : doubleClass;
      } else if (byte.class.equals(classType)) {
        classType = byteClass == null ? byteClass = loadClass("java.lang.Byte") : byteClass;
      } else if (short.class.equals(classType)) {
        classType = shortClass == null ? shortClass = loadClass("java.lang.Short") : shortClass;
      } else if (long.class.equals(classType)) {
        classType = longClass == null ? longClass = loadClass("java.lang.Long") : longClass;
      } else if (float.class.equals(classType)) {
        classType = floatClass == null ? floatClass = loadClass("java.lang.Float") : floatClass;
      }
    }
    return classType.isAssignableFrom(otherClass);
  }

  /**
   * Enum items get the subclass that tracks the allowed values; every other item gets the plain
   * editor.
   */
  static OptionItemEditor create(final OptionItem item) {
    final OptionItemEditor editor;
    if (item instanceof EnumOptionItem) {
      editor = new EnumItemEditor((EnumOptionItem) item);
    } else {
      editor = new OptionItemEditor(item);
    }
    return editor;
  }

  /**
   * A missing class is rethrown as NoClassDefFoundError carrying the lookup message, so callers
   * need no checked exception handling.
   */
  static Class<?> loadClass(final String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      final NoClassDefFoundError error = new NoClassDefFoundError(e.getMessage());
      throw error;
    }
  }

  /**
   * These are lazily filled caches for acceptsType and stay null until first used.
   */
  static Class<?> booleanClass;
  static Class<?> integerClass;
  static Class<?> doubleClass;
  static Class<?> byteClass;
  static Class<?> shortClass;
  static Class<?> longClass;
  static Class<?> floatClass;

  private static final class EnumItemEditor extends OptionItemEditor implements EnumHolder {
    /**
     * This is the editor's own copy of the allowed values, which can differ from the item's list
     * until it is committed or adopted.
     */
    private EnumList enumModel;
    public final static String ENUM_PROPERTY = "enum";

    private static final class EnumPropertyListener implements PropertyChangeListener {
      /**
       * The editor is held weakly so that registering this listener on the item does not keep the
       * editor reachable.
       */
      private final WeakReference ownerRef;
      private static final String propertyName = EnumOptionItem.PROPERTY_ENUM;

      EnumPropertyListener(final EnumItemEditor editor) {
        this.ownerRef = new WeakReference(editor);
        editor.item.addPropertyChangeListener(propertyName, this);
      }

      public void propertyChange(final PropertyChangeEvent evt) {
        final EnumItemEditor editor = (EnumItemEditor) ownerRef.get();
        if (editor == null) {
          // owner is already GC'ed
          final Object source = evt.getSource();
          // The listener removes itself only when the event source is a PropertyChangeReporter;
          // otherwise it stays registered and keeps returning here.
          if (source instanceof PropertyChangeReporter) {
            ((PropertyChangeReporter) source).removePropertyChangeListener(propertyName, this);
          }
          return;
        }
        applyEnumChange(editor, evt);
      }

      private void applyEnumChange(final EnumItemEditor editor, final PropertyChangeEvent evt) {
        // Runs only when auto-adopt is on. The item's value is read before the list is replaced
        // and reapplied after, so the new list decides whether it is still defined.
        if (editor.isAutoAdopt()) {
          Object oldValue = editor.item.getValue();
          editor.setEnum((Object[]) evt.getNewValue());
          editor.setValue(oldValue);
        }
      }
    }

    EnumItemEditor(EnumOptionItem item) {
      super(item);
      this.enumModel = new EnumList(item.getEnum());
      // The listener registers itself on the item in its constructor, so no reference to it is
      // kept here.
      new EnumPropertyListener(this);
    }

    public void setValueUndefined(final boolean undefined) {
      // Forces undefined when the value is outside the list. With list {a, b} and value c, the
      // value stays undefined even when setValue calls this with false.
      super.setValueUndefined(undefined || enumModel.indexOf(getValue()) < 0);
    }

    public void commitValue() {
      // When the lists differ, the item receives the list and value together, then both flags;
      // otherwise the base commit handles the value alone.
      if (ValueUtil.differs(getEnum(), ((EnumHolder) item).getEnum())) {
        ((EnumOptionItem) item).setEnum(getEnum(), getValue());
        item.setValueUndefined(isValueUndefined());
        item.setEnabled(isEnabled());
      } else {
        super.commitValue();
      }
    }

    public void adoptItemValue() {
      final Object[] enumArray = ((EnumHolder) item).getEnum();
      // The list is synced before the value, so the adopted value is checked against the item's
      // current list.
      if (ValueUtil.differs(getEnum(), enumArray)) {
        setEnum(enumArray);
      }
      super.adoptItemValue();
    }

    public void resetValue() {
      final Object[] backupEnum = ((EnumOptionItem) item).getBackupEnum();
      // Restores the item's backup list before the base reset restores the value.
      if (ValueUtil.differs(getEnum(), backupEnum)) {
        setEnum(backupEnum);
      }
      super.resetValue();
    }

    public Object[] getEnum() {
      return enumModel.getEnum();
    }

    public void setEnum(final Object[] enumArray) {
      // The old value is captured first because the undefined check and the auto-commit call below
      // both use it.
      final Object oldValue = getValue();
      final Object[] oldEnumArray = enumModel.getEnum();
      if (ValueUtil.differs(oldEnumArray, enumArray)) {
        enumModel.setEnum(enumArray);
        firePropertyChange(ENUM_PROPERTY, oldEnumArray, enumArray);
        // With auto-commit on, the item gets the new list unless it already holds an equal one.
        if (isAutoCommit() && ValueUtil.differs(enumArray, ((EnumHolder) item).getEnum())) {
          ((EnumOptionItem) item).setEnum(enumArray, oldValue);
        }
        // With value b and new list {a, c}, indexOf gives -1, so the value becomes undefined; it
        // is kept, not cleared.
        setValueUndefined(enumModel.indexOf(oldValue) < 0);
      }
    }

    boolean acceptsType(final Class<?> otherClass) {
      // Any object is accepted here; membership in the list is enforced through the undefined flag
      // instead.
      return true;
    }
  }
}
