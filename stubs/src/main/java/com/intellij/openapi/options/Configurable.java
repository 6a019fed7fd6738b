// Stand-in for the host platform's settings page: its component, and the sync of its edits with the settings.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface Configurable {
  String getDisplayName();

  default String getHelpTopic() {
    return null;
  }

  JComponent createComponent();

  boolean isModified();

  void apply();

  void reset();

  void disposeUIResources();
}
