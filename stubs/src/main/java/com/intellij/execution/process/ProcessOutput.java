// Stand-in for the host platform's captured output of a finished process: stdout, stderr, exit code, timeout or cancel.
package com.intellij.execution.process;

public class ProcessOutput {
  private final StringBuilder myStdout = new StringBuilder();
  private final StringBuilder myStderr = new StringBuilder();
  private int myExitCode = -1;
  private boolean myTimeout;
  private boolean myCancelled;

  public void appendStdout(String text) {
    myStdout.append(text);
  }

  public void appendStderr(String text) {
    myStderr.append(text);
  }

  public String getStdout() {
    return myStdout.toString();
  }

  public String getStderr() {
    return myStderr.toString();
  }

  public int getExitCode() {
    return myExitCode;
  }

  public void setExitCode(int exitCode) {
    myExitCode = exitCode;
  }

  public boolean isTimeout() {
    return myTimeout;
  }

  public void setTimeout() {
    myTimeout = true;
  }

  public boolean isCancelled() {
    return myCancelled;
  }

  public void setCancelled() {
    myCancelled = true;
  }

  @Override
  public String toString() {
    return "exit code " + myExitCode + (myTimeout ? ", timed out" : "") + (myCancelled ? ", cancelled" : "") + ", stderr: " + myStderr;
  }
}
