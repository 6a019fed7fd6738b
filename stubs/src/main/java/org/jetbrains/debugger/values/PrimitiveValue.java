// Stand-in for the JavaScript debugger core's primitive value (number, string, boolean, undefined).
package org.jetbrains.debugger.values;

public class PrimitiveValue implements Value {
  public static final PrimitiveValue UNDEFINED = new PrimitiveValue(ValueType.UNDEFINED, "undefined");

  private final ValueType type;
  private final String valueString;

  public PrimitiveValue(ValueType type, String valueString) {
    this.type = type;
    this.valueString = valueString;
  }

  @Override
  public ValueType getType() {
    return type;
  }

  @Override
  public String getValueString() {
    return valueString;
  }

  @Override
  public String toString() {
    return valueString;
  }
}
