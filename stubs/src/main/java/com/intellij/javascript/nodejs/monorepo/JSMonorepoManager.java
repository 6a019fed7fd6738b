// Stand-in for the Node.js plugin's monorepo detection: the project's package.json lists "workspaces".
package com.intellij.javascript.nodejs.monorepo;

import com.google.gson.JsonParser;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.nio.charset.StandardCharsets;

public final class JSMonorepoManager {
  private final Project myProject;

  private JSMonorepoManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull JSMonorepoManager getInstance(@NotNull Project project) {
    return new JSMonorepoManager(project);
  }

  public boolean isWorkspaceMonorepo() {
    VirtualFile dir = ProjectUtil.guessProjectDir(myProject);
    VirtualFile packageJson = dir == null ? null : dir.findChild("package.json");
    if (packageJson == null) return false;
    try {
      return JsonParser.parseString(new String(packageJson.contentsToByteArray(), StandardCharsets.UTF_8)).getAsJsonObject().has("workspaces");
    }
    catch (Exception e) {
      return false;
    }
  }
}
