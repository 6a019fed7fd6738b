// Stand-in for the host platform's helpers for script processes.
package com.intellij.execution.process;

public final class ScriptRunnerUtil {
  private ScriptRunnerUtil() {}

  /** Ends the process, waiting up to [millis] for it to exit. */
  public static void terminateProcessHandler(ProcessHandler handler, long millis, String commandLine) {
    if (handler.isProcessTerminated()) return;
    handler.destroyProcess();
    // Never kills forcibly, unlike the platform, which kills a process left running.
    handler.waitFor(millis);
  }
}
