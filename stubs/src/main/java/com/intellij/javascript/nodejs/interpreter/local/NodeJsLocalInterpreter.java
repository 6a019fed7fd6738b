// Stand-in for the Node.js plugin's interpreter on this machine: an executable file, its version asked once.
package com.intellij.javascript.nodejs.interpreter.local;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.openapi.project.Project;
import com.intellij.util.text.SemVer;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class NodeJsLocalInterpreter extends NodeJsInterpreter {
  private final String myPath;
  private volatile SemVer myVersion;

  public NodeJsLocalInterpreter(String path) {
    myPath = path;
  }

  public String getInterpreterSystemDependentPath() {
    return myPath;
  }

  @Override
  public String getPresentableName() {
    return myPath;
  }

  @Override
  public @Nullable String validate(@Nullable Project project) {
    return new File(myPath).canExecute() ? null : "Node.js interpreter not found: " + myPath;
  }

  @Override
  public @Nullable SemVer getCachedVersion() {
    if (myVersion == null && validate(null) == null) {
      try {
        Process process = new ProcessBuilder(myPath, "--version").start();
        myVersion = SemVer.parseFromText(new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
      }
      catch (Exception ignored) {
      }
    }
    return myVersion;
  }
}
