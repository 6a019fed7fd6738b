// Stand-in for the JavaScript plugin's source of import candidates (extension point JavaScript.importCandidatesProvider,
// of factories that make one for an import place): the names it knows, and the candidates of a name.
package com.intellij.lang.javascript.modules.imports.providers;

import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.function.Consumer;

public interface JSImportCandidatesProvider {
  ExtensionPointName<CandidatesFactory> EP_NAME = new ExtensionPointName<>("JavaScript.importCandidatesProvider");

  void collectNames(@NotNull Consumer<String> consumer);

  void processCandidates(@NotNull String name, @NotNull JSCandidatesProcessor processor);

  interface CandidatesFactory {
    @NotNull JSImportCandidatesProvider createProvider(@NotNull JSImportPlaceInfo info);
  }

  static @NotNull List<JSImportCandidatesProvider> getProviders(@NotNull JSImportPlaceInfo info) {
    return ContainerUtil.map(EP_NAME.getExtensionList(), factory -> factory.createProvider(info));
  }
}
