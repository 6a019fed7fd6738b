// Stand-in for the JavaScript plugin's description of a name an import brings in: the name exported, the local name, how.
package com.intellij.lang.javascript.modules.imports;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSImportedElementDescriptor {
  @Nullable String getExportedName();

  @Nullable String getImportedName();

  @NotNull JSImportExportType getImportType();

  @NotNull ES6ImportExportDeclaration.ImportExportPrefixKind getImportExportPrefixKind();
}
