// Stand-in for the host platform's start-up stages; the application is ready once it has been created.
package com.intellij.diagnostic

import com.intellij.openapi.application.ApplicationManager

enum class LoadingState {
  APP_READY;

  fun isOccurred(): Boolean = ApplicationManager.isCreated()
}
