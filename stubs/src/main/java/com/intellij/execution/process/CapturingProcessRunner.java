// Stand-in for the host platform's runner that starts a process handler and collects its output until the end.
package com.intellij.execution.process;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.Key;

public class CapturingProcessRunner {
  private final ProcessHandler myHandler;
  private final ProcessOutput myOutput = new ProcessOutput();

  public CapturingProcessRunner(ProcessHandler handler) {
    myHandler = handler;
    handler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key<?> outputType) {
        synchronized (myOutput) {
          if (outputType == ProcessOutputTypes.STDERR) myOutput.appendStderr(event.getText());
          else if (outputType == ProcessOutputTypes.STDOUT) myOutput.appendStdout(event.getText());
        }
      }

      @Override
      public void processTerminated(ProcessEvent event) {
        myOutput.setExitCode(event.getExitCode());
      }
    });
  }

  public ProcessOutput runProcess(ProgressIndicator indicator, int timeoutInMilliseconds) {
    myHandler.startNotify();
    long end = System.currentTimeMillis() + timeoutInMilliseconds;
    while (!myHandler.waitFor(50)) {
      if (indicator.isCanceled()) {
        myHandler.destroyProcess();
        myOutput.setCancelled();
        return myOutput;
      }
      if (System.currentTimeMillis() > end) {
        myHandler.destroyProcess();
        myOutput.setTimeout();
        return myOutput;
      }
    }
    return myOutput;
  }
}
