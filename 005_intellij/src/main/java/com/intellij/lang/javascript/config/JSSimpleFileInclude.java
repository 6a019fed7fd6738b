/*
 * Builds, from one folder, a resolve context and a JSFileImportsResolverImpl with
 * SCRIPT_EXTENSIONS built on that context. It defines the root scope as the files strictly under
 * that folder, with no additional roots. The context has to be made first because the resolver
 * needs it. The scope reads the folder back from the same context, so the scope and the resolver
 * always agree on the folder.
 */
package com.intellij.lang.javascript.config;

import com.intellij.lang.javascript.frameworks.modules.resolver.JSFileImportsResolver;
import com.intellij.lang.javascript.frameworks.modules.resolver.JSFileImportsResolverImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

/** The files under one folder, their imports resolved from it with the usual script extensions. */
public final class JSSimpleFileInclude implements JSFileInclude {
  private final @NotNull JSImportResolveContext myResolveContext;
  private final @NotNull JSFileImportsResolver myImportResolver;

  public JSSimpleFileInclude(@NotNull Project project, @NotNull VirtualFile rootDirectory) {
    myResolveContext = new JSImportSimpleResolveContextImpl(rootDirectory);
    myImportResolver = new JSFileImportsResolverImpl(project, myResolveContext, JSFileImportsResolverImpl.SCRIPT_EXTENSIONS);
  }

  public @NotNull JSImportResolveContext getResolveContext() {
    return myResolveContext;
  }

  public @NotNull JSFileImportsResolver getImportResolver() {
    return myImportResolver;
  }

  @Override
  public @NotNull GlobalSearchScope getRootScope(@NotNull Project project) {
    return new GlobalSearchScope() {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        // The check is strict, so the folder itself is not in scope. For example, with root /p,
        // the file /p/a/b.ts is in scope but /p and /q/c.ts are not.
        return VfsUtilCore.isAncestor(myResolveContext.getRootDirectory(), file, true);
      }
    };
  }

  @Override
  public @NotNull Set<@NotNull VirtualFile> getAdditionalRootFiles(@NotNull Project project) {
    // Roots come from the scope alone.
    return Set.of();
  }
}
