/*
 * Declares the contract of an editor for one option item: its value, enabled flag and undefined
 * flag. OptionItem reports its own changes under these same property names.
 */
package y.option;

/**
 * Edits the value of one option item.
 */
public interface ItemEditor extends Editor {
  String PROPERTY_VALUE = "value";
  String PROPERTY_ENABLED = "enabled";
  String PROPERTY_VALUE_UNDEFINED = "valueUndefined";

  OptionItem getItem();

  Object getValue();

  void setValue(Object value);

  boolean isEnabled();

  void setEnabled(boolean enabled);

  boolean isValueUndefined();

  void setValueUndefined(boolean undefined);
}
