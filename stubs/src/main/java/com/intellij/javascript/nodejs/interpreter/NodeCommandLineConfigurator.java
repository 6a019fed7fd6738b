// Stand-in for the Node.js plugin's configurator of Node command lines: its options (none are kept here).
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.openapi.project.Project;

public final class NodeCommandLineConfigurator {
  private NodeCommandLineConfigurator() {}

  public static Options emptyOptions(Project project) {
    return new Options();
  }

  public static class Options {
  }
}
