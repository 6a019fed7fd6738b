package com.intellij.lang.javascript.service

import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.openapi.vfs.VirtualFile

/** Reports what a language service does: its start errors, the command it runs, the errors it found in a file. */
interface JSLanguageServiceInfoReporter : JSLanguageServiceQueue.ServiceInfoReporter {
  fun logCurrentErrors(file: VirtualFile, errors: List<JSAnnotationError>)
}
