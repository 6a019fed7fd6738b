// Stand-in for the JavaScript plugin's application settings: whether completion adds imports, in TypeScript and JavaScript.
package com.intellij.lang.javascript.settings;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class JSApplicationSettings {
  private static final JSApplicationSettings ourInstance = new JSApplicationSettings();
  public boolean TS_IMPORT_COMPLETION = true;
  public boolean JS_IMPORT_COMPLETION = true;

  public static @NotNull JSApplicationSettings getInstance() {
    return ourInstance;
  }

  public boolean hasTSImportCompletionEffective(@NotNull Project project) {
    return TS_IMPORT_COMPLETION;
  }

  public boolean hasJSImportCompletionEffective(@NotNull Project project) {
    return JS_IMPORT_COMPLETION;
  }
}
