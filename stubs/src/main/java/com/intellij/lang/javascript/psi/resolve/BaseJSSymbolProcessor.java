// Stand-in for the JavaScript plugin's base of resolve processors: how well a found name matched.
package com.intellij.lang.javascript.psi.resolve;

public abstract class BaseJSSymbolProcessor {
  public enum MatchType {
    COMPLETE
  }
}
