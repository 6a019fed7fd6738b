package com.intellij.ssh.ui.unified;

/**
 * Where an SSH configuration is visible: only in its project, or in every project of the application.
 */
public enum SshConfigVisibility {
  /**
   * Project keeps a configuration to one project; Application shares it with all of them.
   */
  Project, Application
}
