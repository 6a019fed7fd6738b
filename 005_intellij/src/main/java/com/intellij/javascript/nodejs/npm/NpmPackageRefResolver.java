/*
 * Resolves a package-manager reference to a package folder, trying in order a constant package, a
 * path-like name, folders beside a local interpreter, then the PATH entries.
 */
package com.intellij.javascript.nodejs.npm;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageDescriptor;
import com.intellij.javascript.nodejs.util.NodePackageRef;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

/**
 * Finds the package a package-manager reference names: a package itself, a folder, or a name ("npm", "yarn", "pnpm")
 * installed beside the interpreter or found on the PATH.
 */
final class NpmPackageRefResolver {
  private final @Nullable Project myProject;
  private final NodePackageDescriptor myDescriptor;
  private final @Nullable Supplier<NodeJsInterpreter> myInterpreter;

  NpmPackageRefResolver(@Nullable Project project, @NotNull NodePackageDescriptor descriptor, @Nullable Supplier<NodeJsInterpreter> interpreter) {
    myProject = project;
    myDescriptor = descriptor;
    myInterpreter = interpreter;
  }

  @Nullable NodePackage resolve(@NotNull NodePackageRef ref, @Nullable NodeJsInterpreter interpreter) {
    // A reference that names a package outright is returned as is.
    if (ref.getConstantPackage() != null) return ref.getConstantPackage();
    String name = ref.getReferenceName();
    if (name == null || name.isBlank()) return null;
    // A name with a path separator is taken as the package folder itself, without checking that it
    // exists.
    if (name.contains("/") || name.contains(File.separator)) return new NodePackage(name);
    // The supplier is asked only when the caller passed no interpreter.
    if (interpreter == null && myInterpreter != null) interpreter = myInterpreter.get();
    if (interpreter instanceof NodeJsLocalInterpreter local) {
      Path nodeDir = Path.of(local.getInterpreterSystemDependentPath()).toAbsolutePath().getParent();
      // For node at /opt/node/bin/node and the name yarn, these are
      // /opt/node/bin/node_modules/yarn and /opt/node/lib/node_modules/yarn; the first with a
      // package.json wins.
      for (Path dir : new Path[]{nodeDir.resolve("node_modules").resolve(name), nodeDir.resolveSibling("lib").resolve("node_modules").resolve(name)}) {
        if (Files.isRegularFile(dir.resolve("package.json"))) return new NodePackage(dir.toString());
      }
    }
    for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
      Path executable = Path.of(dir, name);
      if (!Files.isExecutable(executable)) continue;
      // A link that can't be resolved skips this entry, and the search goes on with the next PATH
      // entry.
      try {
        // The executable's real path is walked upward to a folder named like the reference that
        // holds a package.json; for instance /usr/bin/npm linking to
        // /usr/lib/node_modules/npm/bin/npm-cli.js gives /usr/lib/node_modules/npm.
        for (Path p = executable.toRealPath().getParent(); p != null; p = p.getParent()) {
          if (Files.isRegularFile(p.resolve("package.json")) && p.getFileName().toString().equals(name)) return new NodePackage(p.toString());
        }
      }
      catch (java.io.IOException ignored) {
      }
    }
    // Null when no candidate has a package.json.
    return null;
  }
}
