package com.intellij.lang.javascript.linter

import org.jetbrains.annotations.Nls

/** A client of an outside service: whether its process was created, and the error it failed to start with. */
interface LinterLanguageServiceClient {
  fun isServiceCreated(): Boolean

  fun getServiceCreationError(): @Nls String?
}
