// Stand-in for the JavaScript debugger core's value in a VM: its type and its text.
package org.jetbrains.debugger.values;

public interface Value {
  ValueType getType();

  String getValueString();
}
