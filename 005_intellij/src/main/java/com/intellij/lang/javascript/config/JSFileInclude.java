package com.intellij.lang.javascript.config;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

/** The files an import graph starts from: those of a scope, and some more. */
public interface JSFileInclude {
  @NotNull GlobalSearchScope getRootScope(@NotNull Project project);

  /**
   * Files taken in besides those of the scope; may be empty, as JSSimpleFileInclude's is.
   */
  @NotNull Set<@NotNull VirtualFile> getAdditionalRootFiles(@NotNull Project project);
}
