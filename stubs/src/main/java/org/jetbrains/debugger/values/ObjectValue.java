// Stand-in for the JavaScript debugger core's object value: its class and its properties, fetched from the VM.
package org.jetbrains.debugger.values;

import com.intellij.util.ThreeState;
import java.util.List;
import org.jetbrains.concurrency.Obsolescent;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.EvaluateContext;
import org.jetbrains.debugger.Variable;

public interface ObjectValue extends Value {
  String getClassName();

  ThreeState hasProperties();

  /** The properties of the given names, in that order. */
  Promise<List<Variable>> getProperties(List<String> names, EvaluateContext evaluateContext, Obsolescent obsolescent);
}
