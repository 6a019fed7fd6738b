/*
 * Adds a package manager's CLI script, checked against the run's interpreter, as the next
 * parameter of a Node target run's command line.
 */
package com.intellij.javascript.nodejs.npm;

import com.intellij.execution.ExecutionException;
import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import com.intellij.javascript.nodejs.util.NodePackage;
import org.jetbrains.annotations.NotNull;

/**
 * Puts a package manager's CLI script on a Node target run.
 */
final class NpmNodePackage {
  private NpmNodePackage() {}

  static void configureNpmPackage(@NotNull NodeTargetRun targetRun, @NotNull NodePackage npmPackage) throws ExecutionException {
    String cliJsFilePath = NpmUtil.getValidNpmCliJsFilePath(npmPackage, targetRun.getInterpreter());
    // The path is mapped through the target run, so the command line gets it as the target sees
    // it; arguments added later follow the script.
    targetRun.getCommandLineBuilder().addParameter(targetRun.path(cliJsFilePath));
  }
}
