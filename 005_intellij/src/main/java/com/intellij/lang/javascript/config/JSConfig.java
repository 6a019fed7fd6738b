package com.intellij.lang.javascript.config;

import com.intellij.lang.javascript.frameworks.modules.JSModulePathMappings;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.lang.javascript.frameworks.modules.resolver.JSFileImportsResolver;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A configuration of JavaScript files (such as a tsconfig.json): the files it takes in, and how their imports resolve. */
public interface JSConfig {
  /**
   * Which files the import graph starts from.
   */
  @NotNull JSFileInclude getInclude();

  /**
   * The resolve context and the resolver are what JSFileImportsBase is built from; its equality
   * uses only the context.
   */
  @NotNull JSImportResolveContext getResolveContext();

  @NotNull JSFileImportsResolver getImportResolver();

  /** The path mappings ("paths"): module name patterns and the paths they stand for. */
  @NotNull JSModulePathMappings<JSModulePathSubstitution> getPathMappings();

  /** The folder the targets of the path mappings are relative to ("baseUrl"); null if there is none. */
  @Nullable VirtualFile getMappingRoot();
}
