// Stand-in for the host platform's access to the progress indicator of the running task (none runs here).
package com.intellij.openapi.progress;

import org.jetbrains.annotations.Nullable;

public final class ProgressIndicatorProvider {
  private ProgressIndicatorProvider() {}

  /**
   * Always null in this stub, even inside ProgressManager.runProcess, unlike the platform's, which
   * gives the current thread's indicator.
   */
  public static @Nullable ProgressIndicator getGlobalProgressIndicator() {
    return null;
  }
}
