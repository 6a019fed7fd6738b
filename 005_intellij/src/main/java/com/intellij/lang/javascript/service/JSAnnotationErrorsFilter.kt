package com.intellij.lang.javascript.service

import com.intellij.lang.javascript.integration.JSAnnotationError

/** Turns the errors a service found in the file at a path into the ones shown: filtered and post-processed. */
fun interface JSAnnotationErrorsFilter {
  /**
   * May drop, keep or rework errors; an empty list shows none.
   */
  fun filter(path: String, errors: List<JSAnnotationError>): List<JSAnnotationError>
}
