// Stand-in for the host platform's web resource roots of a project: the folders the user marked, held per project.
package com.intellij.webcore.resourceRoots;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.LinkedHashSet;

@Service(Service.Level.PROJECT)
public final class WebResourcesPathsConfiguration {
  private final Collection<VirtualFile> myResourceDirectories = new LinkedHashSet<>();

  public static @Nullable WebResourcesPathsConfiguration getInstance(@NotNull Project project) {
    return project.getService(WebResourcesPathsConfiguration.class);
  }

  public @NotNull Collection<VirtualFile> getResourceDirectories() {
    return myResourceDirectories;
  }
}
