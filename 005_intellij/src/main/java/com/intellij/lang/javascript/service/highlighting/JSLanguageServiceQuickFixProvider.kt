package com.intellij.lang.javascript.service.highlighting

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.lang.javascript.integration.JSAnnotationError

/** The IDE's side of a service's errors: the quick fixes for each. */
object JSLanguageServiceQuickFixProvider {
  /** The fixes the service offers for [error]. */
  class JSLanguageServiceQuickFix(val error: JSAnnotationError, val fixes: Collection<IntentionAction>)
}
