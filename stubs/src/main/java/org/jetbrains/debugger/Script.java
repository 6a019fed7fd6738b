// Stand-in for the JavaScript debugger core's script loaded in a VM: its URL, position in the page, source map.
package org.jetbrains.debugger;

import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.Url;

public interface Script extends UserDataHolder {
  Url getUrl();

  int getLine();

  int getColumn();

  int getEndLine();

  SourceMap getSourceMap();
}
