// Stand-in for the JavaScript debugger core's variable: a name and its value.
package org.jetbrains.debugger;

import org.jetbrains.debugger.values.Value;

public interface Variable {
  String getName();

  Value getValue();
}
