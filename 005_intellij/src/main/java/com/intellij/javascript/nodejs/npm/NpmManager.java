/*
 * Project service that holds which package-manager reference the project uses and resolves it to a
 * package for an interpreter. The reference starts as the npm package name and can be replaced at
 * any time; resolution is done by NpmUtil on each call with this project, so it follows the latest
 * reference. InvalidNpmPackageException carries a message and an optional callback to run again
 * once a reference is chosen.
 */
package com.intellij.javascript.nodejs.npm;

import com.intellij.execution.ExecutionException;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageRef;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The package manager (npm, Yarn, pnpm) a project uses: "npm" unless set otherwise.
 */
@Service(Service.Level.PROJECT)
public final class NpmManager {
  private final Project myProject;
  /**
   * Volatile, so a reference set on one thread is seen by resolutions on any other.
   */
  private volatile NodePackageRef myPackageRef = NodePackageRef.create(NpmUtil.NPM_PACKAGE_NAME);

  public NpmManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull NpmManager getInstance(@NotNull Project project) {
    return project.getService(NpmManager.class);
  }

  public @NotNull NodePackageRef getPackageRef() {
    return myPackageRef;
  }

  public void setPackageRef(@NotNull NodePackageRef packageRef) {
    myPackageRef = packageRef;
  }

  public @NotNull NodePackage getPackageOrThrow(@NotNull NodeJsInterpreter interpreter) throws ExecutionException {
    // Reads the field once, so a concurrent setPackageRef affects only later calls.
    return getPackageOrThrow(myPackageRef, interpreter);
  }

  public @NotNull NodePackage getPackageOrThrow(@NotNull NodePackageRef packageRef, @Nullable NodeJsInterpreter interpreter)
    throws ExecutionException {
    // Throws ExecutionException when the reference can't be resolved.
    return NpmUtil.resolvePackageRefOrThrow(packageRef, myProject, interpreter);
  }

  /** The package manager can't be resolved; the message asks to choose one, then [onPackageRefResolved] may run again. */
  public static class InvalidNpmPackageException extends ExecutionException {
    private final Project myProject;
    private final @Nullable Runnable myOnPackageRefResolved;

    public InvalidNpmPackageException(@NotNull Project project, @NotNull String htmlMessage, @Nullable Runnable onPackageRefResolved) {
      super(htmlMessage);
      myProject = project;
      myOnPackageRefResolved = onPackageRefResolved;
    }
  }
}
