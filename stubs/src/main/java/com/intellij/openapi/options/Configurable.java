// Stand-in for the host platform's settings page, and the traits a page may have.
package com.intellij.openapi.options;

import java.awt.Component;
import javax.swing.JComponent;

public interface Configurable {
  String getDisplayName();

  default String getHelpTopic() {
    return null;
  }

  JComponent createComponent();

  default boolean isModified() {
    return false;
  }

  default void apply() {}

  default void reset() {}

  default void disposeUIResources() {}

  interface NoScroll {}

  interface NoMargin {}

  interface VariableProjectAppLevel {
    boolean isProjectLevel();
  }

  /** The settings dialog's controls above a page. */
  interface TopComponentController {
    void setLeftComponent(Component component);

    void showProgress(boolean start);

    void showProject(boolean hasProject);
  }

  interface TopComponentProvider {
    default boolean isAvailable() {
      return true;
    }

    Component getCenterComponent(TopComponentController controller);
  }
}
