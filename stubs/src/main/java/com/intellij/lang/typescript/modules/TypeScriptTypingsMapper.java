// Stand-in for the TypeScript plugin's choice of a package's typings by TypeScript version ("typesVersions" of package.json).
package com.intellij.lang.typescript.modules;

import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.text.SemVer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypingsMapper {
  private TypeScriptTypingsMapper() {
  }

  /** The version of the typescript package installed in node_modules at [directory] or above it; null if none is. */
  public static @Nullable SemVer detectTypeScriptVersion(@NotNull VirtualFile directory, boolean searchUp) {
    for (VirtualFile dir = directory; dir != null; dir = searchUp ? dir.getParent() : null) {
      VirtualFile packageJson = dir.findFileByRelativePath("node_modules/typescript/package.json");
      if (packageJson != null) return new NodePackage(packageJson.getParent().getPath()).getVersion();
    }
    return null;
  }

  /** A range of versions as "typesVersions" writes them: "*", or a comparison and a version, ">=4.1". */
  public static final class TypeScriptRange {
    private final String myRange;

    public TypeScriptRange(@NotNull String range) {
      myRange = range.trim();
    }

    public boolean isMatched(@NotNull SemVer version) {
      if (myRange.equals("*")) return true;
      String operator = myRange.replaceAll("[0-9.\\s*].*$", "");
      String[] parts = myRange.substring(operator.length()).trim().split("\\.");
      SemVer bound = new SemVer(myRange, number(parts, 0), number(parts, 1), number(parts, 2));
      int compared = version.compareTo(bound);
      return switch (operator) {
        case ">=" -> compared >= 0;
        case ">" -> compared > 0;
        case "<=" -> compared <= 0;
        case "<" -> compared < 0;
        default -> compared == 0;
      };
    }

    private static int number(String[] parts, int index) {
      return index < parts.length && parts[index].matches("\\d+") ? Integer.parseInt(parts[index]) : 0;
    }
  }
}
