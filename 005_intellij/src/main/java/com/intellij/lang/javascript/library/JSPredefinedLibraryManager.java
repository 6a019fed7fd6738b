/*
 * Project-level service that lazily builds a snapshot of predefined JavaScript library data and
 * answers every query from it. The snapshot is kept in an atomic reference and is dropped whenever
 * the library provider extension point changes. It is also dropped when a resolve query finds
 * invalid files; the next query rebuilds it.
 */
package com.intellij.lang.javascript.library;

import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.webcore.libraries.ScriptingLibraryModel;

import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.PROJECT)
public final class JSPredefinedLibraryManager implements Disposable {

  private final Project myProject;
  private final AtomicReference<JSPredefinedLibrariesData> myCachedDataRef = new AtomicReference<>();

  public static @NotNull JSPredefinedLibraryManager getPredefinedLibraryManager(@NotNull Project project) {
    return project.getService(JSPredefinedLibraryManager.class);
  }

  public JSPredefinedLibraryManager(@NotNull Project project) {
    myProject = project;
    // The project is passed as the parent disposable, so the listener is removed when the project
    // is disposed.
    JSPredefinedLibraryProvider.EP_NAME.addChangeListener(
      (Runnable)() -> invalidatePredefinedLibrariesCache(), project);
  }

  /**
   * Two threads that both see null each build data; the later set replaces the earlier, and each
   * caller returns the instance it built.
   */
  private @NotNull JSPredefinedLibrariesData getData() {
    JSPredefinedLibrariesData data = myCachedDataRef.get();
    if (data == null) {
      data = JSPredefinedLibrariesData.create(myProject);
      myCachedDataRef.set(data);
    }

    return data;
  }

  @Override
  public void dispose() {}

  public void invalidatePredefinedLibrariesCache() {
    myCachedDataRef.set(null);
  }

  public @NotNull Set<VirtualFile> getLibraryFiles() {
    return getData().getLibraryFiles();
  }

  public boolean isPredefinedFile(@Nullable VirtualFile file) {
    if (file == null) return false;
    return getData().isPredefinedFile(file);
  }

  public @NotNull Set<VirtualFile> getRequiredLibraryFilesForResolve(@NotNull JSLanguageLevel level) {
    JSPredefinedLibrariesData data = getData();
    // ES6-compatible levels get the full required set; all other levels get the ES5 set.
    return level.isES6Compatible() ? data.getRequiredLibraryFilesForResolve(): data.getRequiredLibraryFilesForResolveES5();
  }

  public @NotNull Set<ScriptingLibraryModel> getLibraryModels() {
    return getData().getLibraryModels();
  }

  public @NotNull Set<VirtualFile> getLibraryFilesForResolve() {
    return getData().getLibraryFilesForResolve();
  }

  public @Nullable VirtualFile findPredefinedFileByName(String name) {
    return getData().findPredefinedFileByName(name);
  }

  /**
   * When any cached file is no longer valid, the cache is rebuilt once and the fresh set is
   * returned without checking it again.
   */
  public @NotNull Set<VirtualFile> getPredefinedLibraryFilesForResolve() {
    Set<VirtualFile> files = getLibraryFilesForResolve();
    if (VfsUtilCore.hasInvalidFiles(files)) {
      invalidatePredefinedLibrariesCache();
      files = getLibraryFilesForResolve();
    }
    return files;
  }
}
