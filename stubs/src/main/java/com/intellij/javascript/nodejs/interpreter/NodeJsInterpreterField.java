// Stand-in for the Node.js plugin's settings field that picks an interpreter.
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

public class NodeJsInterpreterField extends javax.swing.JTextField {
  private final Project myProject;
  private @Nullable NodeJsInterpreter myInterpreter;

  public NodeJsInterpreterField(Project project) {
    myProject = project;
  }

  private NodeJsInterpreterRef myInterpreterRef = NodeJsInterpreterRef.createProjectRef();

  public static String getLabelTextForComponent() {
    return "Node interpreter:";
  }

  /** The interpreter picked, by reference (its name shown in the field). */
  public NodeJsInterpreterRef getInterpreterRef() {
    return myInterpreterRef;
  }

  public void setInterpreterRef(NodeJsInterpreterRef interpreterRef) {
    myInterpreterRef = interpreterRef;
    setText(interpreterRef.isProjectRef() ? "Project" : interpreterRef.getReferenceName());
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
