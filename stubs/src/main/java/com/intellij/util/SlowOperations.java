// Stand-in for the host platform's guard against slow operations on the UI thread.
package com.intellij.util;

import com.intellij.openapi.application.AccessToken;

public final class SlowOperations {
  private SlowOperations() {
  }

  /** Opens a section where a slow operation is known and allowed; there is no UI thread to guard here. */
  public static AccessToken knownIssue(String issueId) {
    return new AccessToken() {
      @Override
      public void close() {
      }
    };
  }
}
