// Stand-in for the TypeScript plugin's search of a package folder's entry file: the typings package.json names come first.
package com.intellij.lang.typescript.modules;

import com.intellij.javascript.nodejs.NodeModuleDirectorySearchProcessor;
import org.jetbrains.annotations.NotNull;

public class TypeScriptNodeSearchProcessor extends NodeModuleDirectorySearchProcessor {
  public TypeScriptNodeSearchProcessor(String @NotNull [] extensions) {
    super(extensions);
  }

  @Override
  protected String @NotNull [] getEntryFields() {
    return new String[]{"types", "typings", "main", "module"};
  }
}
