// Stand-in for the Node.js plugin's interpreter setting of a project: the path in the system property
// "nodejs.interpreter", else the first `node` on the PATH.
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

import java.io.File;

public final class NodeJsInterpreterManager {
  private NodeJsInterpreterManager() {}

  /**
   * This stub makes a new, stateless manager on each call; the plugin keeps one per project and
   * reads the interpreter from the project's settings.
   */
  public static NodeJsInterpreterManager getInstance(Project project) {
    return new NodeJsInterpreterManager();
  }

  public NodeJsInterpreterRef getInterpreterRef() {
    return NodeJsInterpreterRef.create("project");
  }

  public NodeJsInterpreter getInterpreterOrThrow() throws com.intellij.execution.ExecutionException {
    NodeJsInterpreter interpreter = getInterpreter();
    if (interpreter == null) throw new com.intellij.execution.ExecutionException("Node.js interpreter is not configured");
    return interpreter;
  }

  public boolean isInterpreterAvailable() {
    return getInterpreter() != null;
  }

  public @Nullable NodeJsInterpreter getInterpreter() {
    String path = System.getProperty("nodejs.interpreter");
    if (path == null) {
      for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
        File node = new File(dir, "node");
        if (node.canExecute()) {
          path = node.getPath();
          break;
        }
      }
    }
    return path == null || path.isEmpty() ? null : new NodeJsLocalInterpreter(path);
  }
}
