// Stand-in for the Node.js plugin's settings field that picks an interpreter.
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

public class NodeJsInterpreterField {
  private final Project myProject;
  private @Nullable NodeJsInterpreter myInterpreter;

  public NodeJsInterpreterField(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }

  public @Nullable NodeJsInterpreter getInterpreter() {
    return myInterpreter;
  }

  public void setInterpreter(@Nullable NodeJsInterpreter interpreter) {
    myInterpreter = interpreter;
  }
}
