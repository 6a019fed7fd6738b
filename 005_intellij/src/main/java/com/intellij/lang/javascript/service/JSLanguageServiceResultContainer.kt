package com.intellij.lang.javascript.service

import com.intellij.lang.javascript.integration.JSAnnotationError

/** What a compile gave: its errors, the files it processed and the files it wrote. */
class JSLanguageServiceResultContainer(
  val errors: List<JSAnnotationError>,
  val processedFiles: List<String>,
  val emittedFiles: List<String>,
) {
  companion object {
    @JvmField
    val empty = JSLanguageServiceResultContainer(emptyList(), emptyList(), emptyList())

    @JvmStatic
    fun compose(results: List<JSLanguageServiceResultContainer>) =
      JSLanguageServiceResultContainer(results.flatMap { it.errors }, results.flatMap { it.processedFiles }, results.flatMap { it.emittedFiles })
  }
}
