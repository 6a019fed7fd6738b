package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.config.JSConfig;
import com.intellij.lang.javascript.config.JSFileExportsImpl;
import com.intellij.lang.javascript.config.JSFileImports;
import com.intellij.lang.javascript.config.JSSimpleFileInclude;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Makes the import graphs of files. */
public final class JSFileImportsFactory {
  private JSFileImportsFactory() {
  }

  /** The files [file] imports, and those they import, resolved by [config] (without one, from the file's folder). */
  public static @NotNull JSFileImports createFileExports(@NotNull Project project, @Nullable JSConfig config, @NotNull VirtualFile file) {
    // Without a config, a plain include rooted at the file's folder resolves the imports.
    return config != null ? new JSFileExportsImpl(project, config, file)
                          : new JSFileExportsImpl(project, new JSSimpleFileInclude(project, file.getParent()), file);
  }
}
