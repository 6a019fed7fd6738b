package com.intellij.javascript.nodejs.npm;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.util.text.SemVer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.function.Consumer;

/**
 * The version of a package manager as it runs in a folder (Yarn picks its version per project): `<cli> --version` there.
 */
@Service(Service.Level.PROJECT)
public final class WorkingDirectoryDependentNpmPackageVersionManager {
  public static @NotNull WorkingDirectoryDependentNpmPackageVersionManager getInstance(@NotNull Project project) {
    return project.getService(WorkingDirectoryDependentNpmPackageVersionManager.class);
  }

  /** Tells [onCached] nothing (no cache here) and [onFetched] the version found, null when it can't be run. */
  public void fetchVersion(@NotNull NodeJsInterpreter interpreter, @NotNull NodePackage pkg, @NotNull Path workingDir,
                           @NotNull Consumer<@Nullable SemVer> onCached, @NotNull Consumer<@Nullable SemVer> onFetched) {
    // Stays null when any step throws, so onFetched is always called once.
    SemVer version = null;
    try {
      String cli = NpmUtil.getValidNpmCliJsFilePath(pkg, interpreter);
      // Only a local interpreter can be run here; another kind fails the cast, which is caught and
      // gives null.
      Process process = new ProcessBuilder(((NodeJsLocalInterpreter)interpreter).getInterpreterSystemDependentPath(), cli, "--version")
        .directory(workingDir.toFile()).start();
      // The output is read to its end before parsing; trim drops the trailing newline, so
      // "1.22.19\n" parses as 1.22.19.
      version = SemVer.parseFromText(new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
    }
    catch (Exception ignored) {
    }
    onFetched.accept(version);
  }
}
