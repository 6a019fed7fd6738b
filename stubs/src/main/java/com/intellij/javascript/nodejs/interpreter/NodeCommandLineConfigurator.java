// Stand-in for the Node.js plugin's configurator of Node command lines: its options (none are kept here).
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.openapi.project.Project;

public final class NodeCommandLineConfigurator {
  private NodeCommandLineConfigurator() {}

  public static Options emptyOptions(Project project) {
    return new Options();
  }

  public static Options defaultOptions(Project project) {
    return new Options();
  }

  /** What a Node run must have: the packages it requires (a Yarn PnP package among them). */
  public static class Options {
    private final java.util.List<Object> myRequiredPackages = new java.util.ArrayList<>();

    public Options withRequiredNodePackage(Object nodePackage) {
      myRequiredPackages.add(nodePackage);
      return this;
    }

    public java.util.List<Object> getRequiredPackages() {
      return myRequiredPackages;
    }
  }
}
