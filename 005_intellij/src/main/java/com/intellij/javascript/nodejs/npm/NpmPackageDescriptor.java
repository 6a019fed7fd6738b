package com.intellij.javascript.nodejs.npm;

import com.intellij.javascript.nodejs.util.NodePackageDescriptor;
import com.intellij.javascript.nodejs.util.NodePackageRef;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A package manager package; in a project field the reference may be "Project", the project's own package manager.
 */
final class NpmPackageDescriptor extends NodePackageDescriptor {
  private final boolean myProjectField;

  NpmPackageDescriptor(boolean projectField) {
    super(NpmUtil.NPM_PACKAGE_NAME);
    myProjectField = projectField;
  }

  @Override
  public @NotNull NodePackageRef dereferenceIfProjectRef(@Nullable Project project, @NotNull NodePackageRef ref) {
    // The project's package manager replaces the ref only with a project and a project ref.
    // Otherwise the ref comes back unchanged.
    return project != null && NpmUtil.isProjectPackageManagerPackageRef(ref) ? NpmManager.getInstance(project).getPackageRef() : ref;
  }
}
