package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.config.JSConfig;
import com.intellij.lang.javascript.modules.JSModuleNameInfo;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptJSConfig;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What an import path is built for: the element to import, the place that imports it, the local name, and how paths are written. */
public class JSImportPathConfiguration {
  private final PsiElement myPlace;
  private final PsiElement myElementToImport;
  private final String myImportedName;
  private final JSConfig myConfig;

  /** [config] null: the tsconfig.json of the place's file, if it has one. */
  public JSImportPathConfiguration(@NotNull PsiElement place, @NotNull PsiElement elementToImport, @Nullable String importedName,
                                   @Nullable JSConfig config) {
    myPlace = place;
    myElementToImport = elementToImport;
    myImportedName = importedName;
    // The tsconfig.json is looked up only when no config is given. getOriginalFile leads from a
    // copy of the file, such as completion makes, to the file itself.
    TypeScriptConfig tsConfig = config != null ? null : TypeScriptConfigUtil.getConfigForPsiFile(place.getContainingFile().getOriginalFile());
    // A given config is kept as it is. With none given and no tsconfig.json found, there is no
    // config at all.
    myConfig = tsConfig != null ? new TypeScriptJSConfig(place.getProject(), tsConfig) : config;
  }

  public @NotNull Project getProject() { return myPlace.getProject(); }
  public @NotNull PsiElement getPlace() { return myPlace; }
  public @NotNull PsiElement getElementToImport() { return myElementToImport; }
  public @Nullable String getImportedName() { return myImportedName; }

  /** The config whose path mappings ("paths") name modules; null for none. */
  public @Nullable JSConfig getConfig() { return myConfig; }

  /** The file (or folder) to import: the element's own, or the element itself where it is one. */
  public @NotNull VirtualFile getFileToImport() {
    // A file or folder element is imported as itself; any other element is imported by the file
    // that holds it.
    return myElementToImport instanceof PsiFileSystemItem item ? item.getVirtualFile() : myElementToImport.getContainingFile().getVirtualFile();
  }

  /** The extensions a module name leaves out. */
  public String @NotNull [] extensions() {
    return JSFileReferencesUtil.IMPLICIT_EXTENSIONS;
  }

  public @NotNull JSModuleNameInfo.ExtensionSettings getPathSettings() {
    // Goes with extensions(): the module name leaves the extension implicit.
    return JSModuleNameInfo.ExtensionSettings.IMPLICIT;
  }

  /** The package (folder with a package.json) the importing file lies in. */
  public @Nullable VirtualFile getPlaceRoot() {
    // Uses the original file for the same reason as the constructor, so a copied file still finds
    // its package.
    return NodeModuleUtil.findMainModuleRoot(getProject(), myPlace.getContainingFile().getOriginalFile().getVirtualFile());
  }

  /** The package the imported file lies in. */
  public @Nullable VirtualFile getImportedFileRoot() {
    return NodeModuleUtil.findMainModuleRoot(getProject(), getFileToImport());
  }

  /** Whether paths from the source roots ("util/b") are offered too; relative paths only. */
  public boolean isProcessRootPaths() { return false; }

  /**
   * This is a default that a subclass may turn off. Here the path mappings of getConfig() are
   * offered.
   */
  public boolean usePathMappings() { return true; }

  /**
   * This is a default that a subclass may turn off.
   */
  public boolean useExistingImports() { return true; }

  /** A file under a mapping's own folder imports its neighbours by relative path, not by the mapping. */
  public boolean relativeForSamePathMappings() { return true; }
}
