/*
 * Gives import graphs a shared base: subclasses supply the roots and each file's imports. Module
 * names resolve through the resolver, which is taken from a JSConfig or given directly. Equality
 * and hash code rest on the class, project and resolve context only. Two graphs of one class with
 * the same project and context are therefore equal even when their resolvers differ.
 */
package com.intellij.lang.javascript.config;

import com.intellij.lang.javascript.frameworks.modules.resolver.JSFileImportsResolver;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/** An import graph whose module names resolve through a resolver from a context. */
public abstract class JSFileImportsBase implements JSFileImports {
  protected final @NotNull Project myProject;
  protected final @NotNull JSImportResolveContext myResolveContext;
  protected final @NotNull JSFileImportsResolver myResolver;

  /**
   * Takes both the resolve context and the resolver from the config.
   */
  protected JSFileImportsBase(@NotNull Project project, @NotNull JSConfig config) {
    this(project, config.getResolveContext(), config.getImportResolver());
  }

  protected JSFileImportsBase(@NotNull Project project, @NotNull JSImportResolveContext resolveContext, @NotNull JSFileImportsResolver resolver) {
    myProject = project;
    myResolveContext = resolveContext;
    myResolver = resolver;
  }

  @Override
  public @Nullable VirtualFile resolveFile(@NotNull String moduleName, @NotNull VirtualFile containingFile) {
    // Returns the resolver's answer as it is. For example, JSFileImportsResolverImpl gives null
    // for a name that doesn't start with ./ or ../.
    return myResolver.resolveFileModule(moduleName, containingFile);
  }

  @Override
  public boolean equals(Object o) {
    // Comparing getClass() instead of using instanceof keeps a subclass from equalling its parent,
    // so equals stays symmetric.
    return o != null && getClass() == o.getClass() && myProject.equals(((JSFileImportsBase)o).myProject) &&
           myResolveContext.equals(((JSFileImportsBase)o).myResolveContext);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal graphs hash alike.
    return Objects.hash(myProject, myResolveContext);
  }
}
