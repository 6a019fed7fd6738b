/*
 * Sends a service's reports to the queue's shared logger, each prefixed with the service's name:
 * start errors as warnings, progress text and error counts only at debug level.
 */
package com.intellij.lang.javascript.service

import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.openapi.vfs.VirtualFile

/** Reports to the log: a service without a tool window. */
open class JSLanguageServiceDefaultReporter(override val presentableServiceName: String) : JSLanguageServiceInfoReporter {
  override fun startingError(errorText: String) {
    JSLanguageServiceQueue.Holder.LOGGER.warn("$presentableServiceName: $errorText")
  }

  override fun setProcess(text: String?) {
    // A null process text logs nothing.
    if (text != null) JSLanguageServiceQueue.Holder.LOGGER.debug("$presentableServiceName: $text")
  }

  override fun logCurrentErrors(file: VirtualFile, errors: List<JSAnnotationError>) {
    JSLanguageServiceQueue.Holder.LOGGER.debug("$presentableServiceName: ${errors.size} errors in ${file.path}")
  }
}
