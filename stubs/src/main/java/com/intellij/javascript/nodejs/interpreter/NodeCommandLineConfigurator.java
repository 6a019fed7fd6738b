// Stand-in for the Node.js plugin's configurator of Node command lines: its options (none are kept here).
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.openapi.project.Project;

public final class NodeCommandLineConfigurator {
  private NodeCommandLineConfigurator() {}

  /** The configurator of a local interpreter: the command line runs the interpreter's node first. */
  public static NodeCommandLineConfigurator find(NodeJsInterpreter interpreter) {
    return new NodeCommandLineConfigurator(interpreter);
  }

  private NodeJsInterpreter myInterpreter;

  private NodeCommandLineConfigurator(NodeJsInterpreter interpreter) {
    myInterpreter = interpreter;
  }

  public void configure(com.intellij.execution.configurations.GeneralCommandLine commandLine) {
    java.util.List<String> parameters = new java.util.ArrayList<>(commandLine.getParametersList());
    parameters.add(0, ((com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter)myInterpreter).getInterpreterSystemDependentPath());
    commandLine.getParametersList().clear();
    commandLine.addParameters(parameters);
  }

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
