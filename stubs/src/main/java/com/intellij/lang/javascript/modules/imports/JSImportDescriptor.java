// Stand-in for the JavaScript plugin's description of an import to add: the module and the name it brings in.
package com.intellij.lang.javascript.modules.imports;

import org.jetbrains.annotations.NotNull;

public interface JSImportDescriptor extends JSImportedElementDescriptor {
  @NotNull JSModuleDescriptor getModuleDescriptor();

  default @NotNull String getModuleName() {
    return getModuleDescriptor().getModuleName();
  }

  /** The higher, the more the import is preferred. */
  default int getPriority() {
    return 1;
  }
}
