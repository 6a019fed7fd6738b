// Stand-in for the Node.js plugin's run of Node on a target: here always this machine, started over ProcessBuilder.
package com.intellij.javascript.nodejs.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.target.TargetedCommandLineBuilder;
import com.intellij.execution.target.value.TargetValue;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NodeTargetRun {
  private final NodeJsInterpreter myInterpreter;
  private final Project myProject;
  private final NodeTargetRunOptions myOptions;
  private final TargetedCommandLineBuilder myBuilder = new TargetedCommandLineBuilder();

  public NodeTargetRun(NodeJsInterpreter interpreter, Project project, @Nullable Object consoleView, NodeTargetRunOptions options) {
    myInterpreter = interpreter;
    myProject = project;
    myOptions = options;
    myBuilder.setExePath(((NodeJsLocalInterpreter)interpreter).getInterpreterSystemDependentPath());
  }

  public NodeJsInterpreter getInterpreter() {
    return myInterpreter;
  }

  public Project getProject() {
    return myProject;
  }

  public TargetedCommandLineBuilder getCommandLineBuilder() {
    return myBuilder;
  }

  /** A local path as the target sees it: the same path here. */
  public TargetValue<String> path(String localPath) {
    return TargetValue.fixed(localPath);
  }

  public String convertLocalPathToTargetPath(String localPath) {
    return localPath;
  }

  public String convertTargetPathToLocalPath(String targetPath) {
    return targetPath;
  }

  public Promise<String> convertLocalPathToTarget(String localPath) {
    return Promises.resolvedPromise(localPath);
  }

  public Promise<String> convertTargetPathToLocal(String targetPath) {
    return Promises.resolvedPromise(targetPath);
  }

  public StartedProcess startProcessEx() throws ExecutionException {
    List<String> command = new ArrayList<>();
    command.add(myBuilder.getExePath());
    command.addAll(myBuilder.getParameters());
    ProcessBuilder builder = new ProcessBuilder(command);
    if (myBuilder.getWorkingDirectory() != null) builder.directory(new File(myBuilder.getWorkingDirectory()));
    builder.environment().putAll(myBuilder.getEnvironment());
    String presentation = String.join(" ", command);
    try {
      return new StartedProcess(new OSProcessHandler(builder.start(), presentation), presentation);
    }
    catch (IOException e) {
      throw new ExecutionException(e);
    }
  }

  public record StartedProcess(ProcessHandler processHandler, String commandLinePresentation) {
    public ProcessHandler getProcessHandler() {
      return processHandler;
    }

    public String getCommandLinePresentation() {
      return commandLinePresentation;
    }
  }
}
