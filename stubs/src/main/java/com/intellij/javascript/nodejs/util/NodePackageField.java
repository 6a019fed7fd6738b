// Stand-in for the Node.js plugin's settings field that picks a package of the interpreter it follows.
package com.intellij.javascript.nodejs.util;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField;
import org.jetbrains.annotations.Nullable;

public class NodePackageField {
  private final NodeJsInterpreterField myInterpreterField;
  private final NodePackageDescriptor myDescriptor;
  private final @Nullable Object myBrowseAction;
  private final Object myResolver;

  public NodePackageField(NodeJsInterpreterField interpreterField, NodePackageDescriptor descriptor, @Nullable Object browseAction,
                          Object resolver) {
    myInterpreterField = interpreterField;
    myDescriptor = descriptor;
    myBrowseAction = browseAction;
    myResolver = resolver;
  }

  public NodePackageDescriptor getDescriptor() {
    return myDescriptor;
  }
}
