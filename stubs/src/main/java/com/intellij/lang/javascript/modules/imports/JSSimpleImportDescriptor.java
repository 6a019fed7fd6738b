// Stand-in for the JavaScript plugin's plain import description: a module and the name imported from it.
package com.intellij.lang.javascript.modules.imports;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.javascript.modules.JSModuleNameInfo;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/**
 * Pairs a module descriptor with an imported-element descriptor and passes each name and kind
 * query on to the element; two imports are equal when the module name, the exported and imported
 * names and the import type all match.
 */
public class JSSimpleImportDescriptor implements JSImportDescriptor {
  private final JSModuleDescriptor myModuleDescriptor;
  private final JSImportedElementDescriptor myElement;

  public JSSimpleImportDescriptor(@NotNull JSModuleDescriptor moduleDescriptor, @NotNull JSImportedElementDescriptor element) {
    myModuleDescriptor = moduleDescriptor;
    myElement = element;
  }

  /** The module [module] named [moduleName] as written. */
  public JSSimpleImportDescriptor(@Nullable VirtualFile module, @NotNull String moduleName, @NotNull JSImportedElementDescriptor element) {
    this(new JSModuleNameInfo(moduleName, module, module), element);
  }

  @Override public @NotNull JSModuleDescriptor getModuleDescriptor() { return myModuleDescriptor; }
  @Override public @Nullable String getExportedName() { return myElement.getExportedName(); }
  @Override public @Nullable String getImportedName() { return myElement.getImportedName(); }
  @Override public @NotNull JSImportExportType getImportType() { return myElement.getImportType(); }
  @Override public @NotNull ES6ImportExportDeclaration.ImportExportPrefixKind getImportExportPrefixKind() { return myElement.getImportExportPrefixKind(); }

  @Override
  public boolean equals(Object o) {
    return o instanceof JSImportDescriptor other && getModuleName().equals(other.getModuleName()) &&
           Objects.equals(getExportedName(), other.getExportedName()) && Objects.equals(getImportedName(), other.getImportedName()) &&
           getImportType() == other.getImportType();
  }

  @Override
  public int hashCode() {
    return Objects.hash(getModuleName(), getExportedName(), getImportedName());
  }

  @Override
  public String toString() {
    return getImportType() + " " + getExportedName() + " from '" + getModuleName() + "'";
  }
}
