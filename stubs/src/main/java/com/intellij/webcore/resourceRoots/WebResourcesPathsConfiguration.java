// Stand-in for the host platform's web resource roots of a project: the folders the user marked, held per project.
package com.intellij.webcore.resourceRoots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.WeakHashMap;

public final class WebResourcesPathsConfiguration {
  private static final Map<Project, WebResourcesPathsConfiguration> ourInstances = new WeakHashMap<>();
  private final Collection<VirtualFile> myResourceDirectories = new LinkedHashSet<>();

  public static synchronized @Nullable WebResourcesPathsConfiguration getInstance(@NotNull Project project) {
    return ourInstances.computeIfAbsent(project, p -> new WebResourcesPathsConfiguration());
  }

  public @NotNull Collection<VirtualFile> getResourceDirectories() {
    return myResourceDirectories;
  }
}
