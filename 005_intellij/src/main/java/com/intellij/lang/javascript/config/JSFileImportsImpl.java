/*
 * Enumerates a JS import graph: getRootFiles gathers every file in the include's root scope via
 * the inherited resolver, plus the include's additional roots. getOutFiles reports the files a
 * given file references, taking paths from the file's PSI when processReferencedFilesUsingPsi
 * returns true and from FileIncludeIndex entries otherwise. Either way each path is resolved
 * relative to the referencing file, and unresolved paths are dropped. getOutFiles expects read
 * access and checks for cancellation on each call. Equality extends the base class's equality with
 * the include scope.
 */
package com.intellij.lang.javascript.config;

import com.intellij.lang.ecmascript6.index.ES6FileIncludeProvider;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.typescript.library.TypeScriptLibraryProvider;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWithId;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.include.FileIncludeIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.CommonProcessors;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.concurrency.annotations.RequiresReadLock;

import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class JSFileImportsImpl extends JSFileImportsBase {

  @NotNull
  private final JSFileInclude myIncludeScope;

  public JSFileImportsImpl(@NotNull Project project, @NotNull JSConfig config) {
    super(project, config);
    // With a JSConfig, the include scope comes from the config's include.
    myIncludeScope = config.getInclude();
  }

  public JSFileImportsImpl(@NotNull Project project, @NotNull JSSimpleFileInclude simpleFileInclude) {
    super(project, simpleFileInclude.getResolveContext(), simpleFileInclude.getImportResolver());
    myIncludeScope = simpleFileInclude;
  }

  @RequiresReadLock
  @Override
  public void getOutFiles(@NotNull VirtualFile file, @NotNull Consumer<@NotNull VirtualFile> consumer) {
    ThreadingAssertions.softAssertReadAccess();
    // Throws ProcessCanceledException if the surrounding operation was canceled, so long graph
    // walks stop promptly.
    ProgressManager.checkCanceled();
    if (processReferencedFilesUsingPsi(file)) {
      final PsiFile psiFile = PsiManager.getInstance(myProject).findFile(file);
      if (psiFile instanceof JSFile) {
        Set<String> paths = ((JSFile)psiFile).getReferencedPaths();
        for (String path : paths) {
          // PSI paths get the ES6 path preprocessing here, while index paths are resolved as
          // stored.
          final VirtualFile resolved = resolveFile(ES6FileIncludeProvider.preProcessPath(path), file);
          if (resolved != null) {
            consumer.accept(resolved);
          }
        }
      }
      // Returning here keeps the index from also being consulted for the same file.
      return;
    }

    FileIncludeIndex.getIncludes(file, myProject).forEach(el -> {
      final VirtualFile resolved = resolveFile(el.path, file);
      if (resolved != null) {
        consumer.accept(resolved);
      }
    });
  }

  // Files without an id (not indexed) and library files are read through PSI instead of the include index
  public boolean processReferencedFilesUsingPsi(@NotNull VirtualFile file) {
    // Files without an id have no index entries to read, so PSI is the only source.
    if (!(file instanceof VirtualFileWithId)) {
      return true;
    }
    if (TypeScriptLibraryProvider.checkLibraryFile(myProject, file)) {
      return true;
    }
    return false;
  }

  @Override
  public @NotNull Set<@NotNull VirtualFile> getRootFiles() {
    final GlobalSearchScope scope = myIncludeScope.getRootScope(myProject);
    final CommonProcessors.CollectProcessor<VirtualFile> processor = new CommonProcessors.CollectProcessor<>();
    myResolver.processAllFilesInScope(scope, processor);
    Set<@NotNull VirtualFile> additionalFiles = myIncludeScope.getAdditionalRootFiles(myProject);
    additionalFiles.forEach(processor::process);
    // Set.copyOf collapses duplicates, so a root that is both in scope and an additional root
    // appears once, and the result is unmodifiable.
    return Set.copyOf(processor.getResults());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // Base-class fields must match before the include scope is compared; hashCode mirrors this by
    // hashing both.
    if (!super.equals(o)) return false;
    JSFileImportsImpl imports = (JSFileImportsImpl)o;
    return myIncludeScope.equals(imports.myIncludeScope);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), myIncludeScope);
  }
}
