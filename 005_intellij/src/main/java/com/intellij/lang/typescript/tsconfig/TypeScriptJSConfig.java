/*
 * Adapts a parsed tsconfig to the JavaScript config interface used to resolve imports. File
 * inclusion, the resolve context and the import resolver all come from one simple include rooted
 * at the config file's folder, made once in the constructor. Path mappings are rebuilt on each
 * call from the raw compilerOptions "paths", and they resolve from the baseUrl or, without one,
 * from the config folder.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.config.JSConfig;
import com.intellij.lang.javascript.config.JSFileInclude;
import com.intellij.lang.javascript.config.JSImportResolveContext;
import com.intellij.lang.javascript.config.JSSimpleFileInclude;
import com.intellij.lang.javascript.frameworks.modules.JSModuleMapping;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathMappings;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitutionImpl;
import com.intellij.lang.javascript.frameworks.modules.resolver.JSFileImportsResolver;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A tsconfig.json as a config of JavaScript files: the files of its folder, and its path mappings ("paths", from "baseUrl"). */
public final class TypeScriptJSConfig implements JSConfig {
  private final TypeScriptConfig myConfig;
  private final JSSimpleFileInclude myInclude;

  public TypeScriptJSConfig(@NotNull Project project, @NotNull TypeScriptConfig config) {
    myConfig = config;
    myInclude = new JSSimpleFileInclude(project, config.getConfigFile().getParent());
  }

  @Override public @NotNull JSFileInclude getInclude() { return myInclude; }
  @Override public @NotNull JSImportResolveContext getResolveContext() { return myInclude.getResolveContext(); }
  @Override public @NotNull JSFileImportsResolver getImportResolver() { return myInclude.getImportResolver(); }

  @Override
  public @NotNull JSModulePathMappings<JSModulePathSubstitution> getPathMappings() {
    List<JSModulePathSubstitution> substitutions = new ArrayList<>();
    if (myConfig.getRawCompilerOptions().get("paths") instanceof Map<?, ?> paths) {
      paths.forEach((pattern, targets) -> {
        List<JSModuleMapping> mappings = new ArrayList<>();
        if (targets instanceof List<?> list) list.forEach(target -> mappings.add(new JSModuleMapping(String.valueOf(target))));
        substitutions.add(new JSModulePathSubstitutionImpl(String.valueOf(pattern), mappings));
      });
    }
    return JSModulePathMappings.build(substitutions);
  }

  @Override
  public @Nullable VirtualFile getMappingRoot() {
    VirtualFile baseUrl = myConfig.getBaseUrl();
    // Without a baseUrl, mappings resolve from the folder that holds tsconfig.json.
    return baseUrl != null ? baseUrl : myConfig.getConfigFile().getParent();
  }
}
