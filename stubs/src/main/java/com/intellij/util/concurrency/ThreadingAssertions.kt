// Stand-in for the host platform's threading assertions.
package com.intellij.util.concurrency

import com.intellij.openapi.application.ApplicationManager

object ThreadingAssertions {
  @JvmStatic
  fun assertReadAccess() = ApplicationManager.getApplication().assertReadAccessAllowed()
}
