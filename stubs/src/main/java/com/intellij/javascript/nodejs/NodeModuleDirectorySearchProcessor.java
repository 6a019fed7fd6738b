// Stand-in for the Node.js plugin's search of a package folder's entry file: package.json's "main" or "module", else index.
package com.intellij.javascript.nodejs;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeModuleDirectorySearchProcessor {
  private final String[] myExtensions;

  public NodeModuleDirectorySearchProcessor(String @NotNull [] extensions) {
    myExtensions = extensions;
  }

  /** The package.json fields that name the entry file, in the order they are tried. */
  protected String @NotNull [] getEntryFields() {
    return new String[]{"main", "module"};
  }

  /** The entry file of [directory]: the one its package.json names (with or without an extension), else its index file. */
  public @Nullable VirtualFile findEntryFile(@NotNull VirtualFile directory) {
    VirtualFile packageJson = directory.findChild("package.json");
    if (packageJson != null) {
      PackageJsonData data = PackageJsonData.getOrCreate(packageJson);
      for (String field : getEntryFields()) {
        String value = data.getStringField(field);
        VirtualFile entry = value != null ? findWithExtension(directory, value) : null;
        if (entry != null) return entry;
      }
    }
    return findWithExtension(directory, "index");
  }

  private @Nullable VirtualFile findWithExtension(@NotNull VirtualFile directory, @NotNull String path) {
    String relative = path.startsWith("./") ? path.substring(2) : path;
    VirtualFile file = directory.findFileByRelativePath(relative);
    if (file != null && !file.isDirectory()) return file;
    if (file != null) return findWithExtension(file, "index");
    for (String extension : myExtensions) {
      VirtualFile candidate = directory.findFileByRelativePath(relative + extension);
      if (candidate != null && !candidate.isDirectory()) return candidate;
    }
    return null;
  }
}
