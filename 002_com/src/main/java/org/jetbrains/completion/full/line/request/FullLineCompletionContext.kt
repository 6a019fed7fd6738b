package org.jetbrains.completion.full.line.request

import com.intellij.ml.inline.completion.execution.MLCompletionContext

/** The model's input for one request, with what the client read of the request. */
class FullLineCompletionContext(val input: FullLineCompletionInput, override val requestSnapshot: FullLineRequest.Snapshot) : MLCompletionContext

/** The tokens the model reads: the file up to the caret, the file's meta information, and the optional extra contexts. */
class FullLineCompletionInput(
  val fileContext: IntArray,
  val metaInfo: IntArray,
  val fimContext: IntArray? = null,
  val ragContext: IntArray? = null,
  val recentContext: IntArray? = null,
) {
  companion object {
    /**
     * One shared instance with no tokens and no extra contexts. Its arrays are shared, so nothing
     * may write into them.
     */
    val empty: FullLineCompletionInput = FullLineCompletionInput(IntArray(0), IntArray(0))
  }
}
