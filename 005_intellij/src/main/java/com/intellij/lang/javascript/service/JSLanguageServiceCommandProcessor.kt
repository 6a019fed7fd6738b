package com.intellij.lang.javascript.service

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject

/** Turns the answer to a sent object into the caller's result; null means no result. */
fun interface JSLanguageServiceCommandProcessor<T> {
  /**
   * A null return means the answer gives the caller nothing.
   */
  fun process(serviceObject: JSLanguageServiceObject, answer: JSLanguageServiceAnswer): T?
}
