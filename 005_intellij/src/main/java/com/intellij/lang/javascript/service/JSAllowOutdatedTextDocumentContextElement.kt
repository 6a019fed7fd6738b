package com.intellij.lang.javascript.service

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine context marker indicating that an outdated text document state is acceptable.
 */
object JSAllowOutdatedTextDocumentContextElement : AbstractCoroutineContextElement(
  Key) {
  /**
   * Single key instance, so lookups in any coroutine context find this one marker.
   */
  object Key : CoroutineContext.Key<JSAllowOutdatedTextDocumentContextElement>
}
