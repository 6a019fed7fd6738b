// Stand-in for the host platform's settings page of a named object: a name, the object, and its options panel made once.
package com.intellij.openapi.ui;

import com.intellij.openapi.options.Configurable;
import javax.swing.Icon;
import javax.swing.JComponent;

public abstract class NamedConfigurable<T> implements Configurable {
  private JComponent myOptionsComponent;

  public abstract void setDisplayName(String name);

  public abstract T getEditableObject();

  public abstract String getBannerSlogan();

  public abstract JComponent createOptionsPanel();

  public Icon getIcon(boolean expanded) {
    return null;
  }

  /**
   * No name field here; the platform puts one above the options.
   */
  @Override
  public JComponent createComponent() {
    if (myOptionsComponent == null) myOptionsComponent = createOptionsPanel();
    return myOptionsComponent;
  }

  @Override
  public void disposeUIResources() {
    myOptionsComponent = null;
  }
}
