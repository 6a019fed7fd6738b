package com.intellij.lang.javascript.config;

import com.intellij.lang.javascript.frameworks.modules.resolver.JSFileImportsResolver;
import org.jetbrains.annotations.NotNull;

/** A configuration of JavaScript files (such as a tsconfig.json): the files it takes in, and how their imports resolve. */
public interface JSConfig {
  @NotNull JSFileInclude getInclude();

  @NotNull JSImportResolveContext getResolveContext();

  @NotNull JSFileImportsResolver getImportResolver();
}
