// Stand-in for the host platform's handler of an OS process: once started, tells its listeners each whole line the
// process prints on stdout and stderr, then its exit.
package com.intellij.execution.process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public class OSProcessHandler extends ProcessHandler {
  private final Process myProcess;
  private final String myCommandLine;

  public OSProcessHandler(Process process, String commandLine) {
    myProcess = process;
    myCommandLine = commandLine;
  }

  public Process getProcess() {
    return myProcess;
  }

  @Override
  public OutputStream getProcessInput() {
    return myProcess.getOutputStream();
  }

  @Override
  public boolean isProcessTerminated() {
    return !myProcess.isAlive() && super.isProcessTerminated();
  }

  @Override
  public void startNotify() {
    super.startNotify();
    Thread out = read(myProcess.getInputStream(), ProcessOutputTypes.STDOUT);
    Thread err = read(myProcess.getErrorStream(), ProcessOutputTypes.STDERR);
    Thread waiter = new Thread(() -> {
      try {
        int code = myProcess.waitFor();
        out.join();
        err.join();
        notifyProcessTerminated(code);
      }
      catch (InterruptedException ignored) {
      }
    }, "Waiting for " + myCommandLine);
    waiter.setDaemon(true);
    waiter.start();
  }

  private Thread read(InputStream stream, com.intellij.openapi.util.Key<?> type) {
    Thread thread = new Thread(() -> {
      // Whole lines ending in \n, read as UTF-8; the platform reads chunks in the command's
      // charset.
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
        String line;
        while ((line = reader.readLine()) != null) notifyTextAvailable(line + "\n", type);
      }
      catch (IOException ignored) {
      }
    }, "Reading " + type + " of " + myCommandLine);
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  @Override
  public void destroyProcess() {
    myProcess.destroy();
    try {
      if (!myProcess.waitFor(5, TimeUnit.SECONDS)) myProcess.destroyForcibly();
    }
    catch (InterruptedException ignored) {
    }
  }

  @Override
  public String toString() {
    return myCommandLine;
  }
}
