// Stand-in for the JavaScript plugin's application settings: whether completion adds imports, in TypeScript and JavaScript
// (it does in both).
package com.intellij.lang.javascript.settings;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class JSApplicationSettings {
  private static final JSApplicationSettings ourInstance = new JSApplicationSettings();

  public static @NotNull JSApplicationSettings getInstance() {
    return ourInstance;
  }

  /**
   * Ignores the project and the user's settings, unlike the plugin.
   */
  public boolean hasTSImportCompletionEffective(@NotNull Project project) {
    return true;
  }

  public boolean hasJSImportCompletionEffective(@NotNull Project project) {
    return true;
  }
}
