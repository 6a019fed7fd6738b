// Stand-in for the Node.js plugin's started process with the command line that started it.
package com.intellij.javascript.nodejs.execution;

import com.intellij.execution.process.ProcessHandler;

public interface ProcessWithCmdLine {
  ProcessHandler getProcessHandler();

  String getCommandLinePresentation();
}
