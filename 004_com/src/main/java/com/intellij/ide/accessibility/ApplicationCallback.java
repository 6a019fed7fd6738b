package com.intellij.ide.accessibility;

import com.intellij.openapi.application.Application;

/** Work to do with the application once it is there. */
@FunctionalInterface
public interface ApplicationCallback {
  /**
   * Called with the application once it exists.
   */
  void run(Application application);
}
