// Stand-in for the Node.js plugin's settings field that picks a package of the interpreter it follows.
package com.intellij.javascript.nodejs.util;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField;
import org.jetbrains.annotations.Nullable;

public class NodePackageField extends javax.swing.JTextField {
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

  private @Nullable NodePackage mySelected;
  private final java.util.List<Runnable> mySelectionListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

  public NodePackageDescriptor getDescriptor() {
    return myDescriptor;
  }

  /** The package picked (its folder shown in the field); before one is picked, the package of the field's text. */
  public NodePackage getSelected() {
    return mySelected != null ? mySelected : new NodePackage(getText());
  }

  public void setSelected(@Nullable NodePackage selected) {
    mySelected = selected;
    setText(selected == null ? "" : selected.getSystemDependentPath());
    mySelectionListeners.forEach(Runnable::run);
  }

  public void addSelectionListener(Runnable listener) {
    mySelectionListeners.add(listener);
  }
}
