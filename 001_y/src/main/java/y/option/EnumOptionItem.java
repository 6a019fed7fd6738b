package y.option;

/**
 * An option whose value is one of a list of values.
 */
public class EnumOptionItem extends OptionItem implements EnumHolder {
  public static final String PROPERTY_ENUM = "enum";
  private Object[] values;
  private final Object[] backupEnum;

  public EnumOptionItem(String name, Object[] values, Object value) {
    // The class type Object makes text editors take typed text as the value, unconverted.
    super(name, Object.class, value);
    this.values = values;
    this.backupEnum = values;
  }

  public Object[] getEnum() {
    return values;
  }

  public Object[] getBackupEnum() {
    return backupEnum;
  }

  /** Back to the first list and value. */
  public void resetValue() {
    Object[] old = values;
    values = backupEnum;
    // The list event fires before the value is reset, so value listeners already see the first
    // list.
    firePropertyChange(PROPERTY_ENUM, old, values);
    super.resetValue();
  }

  /** Replaces the list and then the value. */
  public void setEnum(Object[] values, Object value) {
    Object[] old = this.values;
    this.values = values;
    firePropertyChange(PROPERTY_ENUM, old, values);
    // The value changes after the list, so value listeners see the new list.
    setValue(value);
  }
}
