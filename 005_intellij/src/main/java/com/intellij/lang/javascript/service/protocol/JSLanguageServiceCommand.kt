package com.intellij.lang.javascript.service.protocol

import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.openapi.project.Project

/** A command for the language service: its name, whether an answer comes back, and how long to wait for it. */
interface JSLanguageServiceCommand {
  val command: String
  val isResponseExpected: Boolean get() = true
  val isCancellable: Boolean get() = true
  /**
   * A getter, so the shared timeout is read at each use rather than fixed when the command is
   * made.
   */
  val timeout: Long get() = JSLanguageServiceUtil.getTimeout()

  /** The text shown while the command runs; null shows nothing. */
  fun getPresentableText(project: Project): String? = null
}
