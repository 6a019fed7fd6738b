// Stand-in for the host platform's threading assertions.
package com.intellij.util.concurrency

import com.intellij.openapi.application.ApplicationManager

object ThreadingAssertions {
  @JvmStatic
  fun assertReadAccess() = ApplicationManager.getApplication().assertReadAccessAllowed()

  /** Fails unless called inside a write action. */
  @JvmStatic
  fun assertWriteAccess() = check(ApplicationManager.getApplication().isWriteAccessAllowed) { "Write access is allowed inside write actions only" }

  /**
   * The platform only logs here, unlike this stub.
   */
  @JvmStatic
  fun softAssertReadAccess() = assertReadAccess()

  /** Fails unless called on the event dispatch thread. */
  @JvmStatic
  fun assertEventDispatchThread() = check(javax.swing.SwingUtilities.isEventDispatchThread()) { "Access is allowed from the event dispatch thread only" }
}
