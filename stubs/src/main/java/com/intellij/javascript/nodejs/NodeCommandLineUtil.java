// Stand-in for the Node.js plugin's helpers that prepare a command line for Node tools.
package com.intellij.javascript.nodejs;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;

import java.io.File;

public final class NodeCommandLineUtil {
  private NodeCommandLineUtil() {}

  /** The console of a Node run. */
  public static com.intellij.execution.ui.ConsoleView createConsole(com.intellij.execution.process.ProcessHandler processHandler,
                                                                    com.intellij.openapi.project.Project project, boolean preview) {
    return new com.intellij.execution.impl.ConsoleViewImpl(null);
  }

  /** Plain, uncoloured output that tools don't take for a terminal. */
  public static void configureUsefulEnvironment(GeneralCommandLine commandLine) {
    commandLine.getEnvironment().put("FORCE_COLOR", "0");
    commandLine.getEnvironment().put("NO_UPDATE_NOTIFIER", "true");
  }

  /** Puts the interpreter's folder first on the PATH, so that scripts a tool starts find the same node. */
  public static void prependNodeDirToPATH(GeneralCommandLine commandLine, NodeJsInterpreter interpreter) {
    if (interpreter instanceof NodeJsLocalInterpreter local) {
      String dir = new File(local.getInterpreterSystemDependentPath()).getParent();
      if (dir != null) commandLine.getEnvironment().put("PATH", dir + File.pathSeparator + System.getenv().getOrDefault("PATH", ""));
    }
  }
}
