// Stand-in for the Node.js plugin's monorepo detection: the project's package.json lists "workspaces".
package com.intellij.javascript.nodejs.monorepo;

import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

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
    return packageJson != null && PackageJsonData.getOrCreate(packageJson).hasField("workspaces");
  }
}
