package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.ecmascript6.psi.impl.JSImportPathConfiguration;
import com.intellij.lang.javascript.modules.imports.JSImportDescriptor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/** A framework's module names (extension point JavaScript.moduleReferenceContributor): more ways to name a module an import path names. */
public interface JSModuleReferenceContributor {
  ExtensionPointName<JSModuleReferenceContributor> EP_NAME = new ExtensionPointName<>("JavaScript.moduleReferenceContributor");

  /**
   * Whether this contributor's module names apply where host stands.
   */
  boolean isApplicable(@NotNull PsiElement host);

  /** Other module names for the module of [descriptor], best first. */
  @NotNull List<JSImportDescriptor> getAdditionalDescriptors(@NotNull JSImportPathConfiguration configuration, @NotNull JSImportDescriptor descriptor);

  /**
   * The extensions in the order the extension point lists them; nothing is sorted here.
   */
  static @NotNull List<JSModuleReferenceContributor> getSortedExtensions() {
    return EP_NAME.getExtensionList();
  }
}
