// Stand-in for the Node.js plugin's interpreter: a Node.js executable the IDE runs scripts with.
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.openapi.project.Project;
import com.intellij.util.text.SemVer;
import org.jetbrains.annotations.Nullable;

public abstract class NodeJsInterpreter {
  public abstract String getPresentableName();

  /** Null when the interpreter can run; else what is wrong with it. */
  public abstract @Nullable String validate(@Nullable Project project);

  public abstract @Nullable SemVer getCachedVersion();
}
