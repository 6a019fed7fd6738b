/*
 * Supplies the directories in which file references from Sass and SCSS files are resolved. isMine
 * claims a file only when isMyFile accepts it and the file's module has at least one
 * SassExtension. getContexts then collects every extension's stylesheet roots plus the file's own
 * parent directory and turns them into PSI items. Both paths look up the file's module first, and
 * a file outside any module gets no contexts and no extensions.
 */
package org.jetbrains.plugins.sass.extensions;

import com.intellij.lang.Language;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.SASSLanguage;
import org.jetbrains.plugins.scss.SCSSLanguage;

public class SassExtensionFileReferenceHelper extends FileReferenceHelper {
  @NotNull
  @Override
  public Collection<PsiFileSystemItem> getContexts(@NotNull Project project, @NotNull VirtualFile file) {
    Module module = ModuleUtilCore.findModuleForFile(file, project);
    if (module == null) return Collections.emptyList();
    // Extension roots are added first and the parent directory last, and the LinkedList keeps that
    // order in the result.
    Collection<VirtualFile> childrenUrls = new LinkedList<>();
    Collection<SassExtension> allExtensions = getAppropriateSassExtensions(project, file);
    for (SassExtension extension : allExtensions) {
      Collection<VirtualFile> roots = extension.getStylesheetsRoots(module);
      childrenUrls.addAll(roots);
    }

    final VirtualFile parent = file.getParent();
    if (parent != null) {
      childrenUrls.add(parent);
    }

    // Directories without a PSI item map to null and are dropped, so three roots plus a parent
    // with one unresolvable root yield three contexts.
    return ContainerUtil.skipNulls(ContainerUtil.map(childrenUrls, vFile -> getPsiFileSystemItem(project, vFile)));
  }

  @Override
  public boolean isMine(@NotNull Project project, @NotNull VirtualFile file) {
    if (!isMyFile(project, file)) return false;
    Collection<SassExtension> allExtensions = getAppropriateSassExtensions(project, file);
    return !allExtensions.isEmpty();
  }

  @NotNull
  private static Collection<SassExtension> getAppropriateSassExtensions(@NotNull Project project, @NotNull VirtualFile file) {
    Module module = ModuleUtilCore.findModuleForFile(file, project);
    if (module == null) return Collections.emptyList();

    return SassExtension.getAllExtensions(module);
  }

  @Override
  protected boolean isMyFile(@NotNull Project project, @NotNull VirtualFile file) {
    // The extension may be null. Calling equalsIgnoreCase on the literal then gives false, and
    // "SCSS" in upper case still matches.
    final String extension = file.getExtension();
    if ("sass".equalsIgnoreCase(extension) ||
        "scss".equalsIgnoreCase(extension)) return true;

    // other extensions count only when the file's view provider has a Sass or SCSS language
    final PsiFileSystemItem psiFile = getPsiFileSystemItem(project, file);
    if (psiFile instanceof PsiFile) {
      final Set<Language> languages = ((PsiFile)psiFile).getViewProvider().getLanguages();
      return languages.contains(SASSLanguage.INSTANCE) || languages.contains(SCSSLanguage.INSTANCE);
    }

    // Reached when the PSI item is not a PsiFile, such as a directory or a file with no PSI, and
    // such items are accepted.
    return true;
  }
}
