/*
 * Spends a mutable token budget on the parts of a cloud completion context and then assembles the
 * result. Each with* call and addContextItem cuts its text to whole lines that fit the remaining
 * `available` count and subtracts the tokenizer's count, so the order of calls decides which part
 * is served first. Prefix and file path keep their last lines, while the suffix and item content
 * keep their first lines. build() then packs whatever was kept together with the request
 * parameters.
 */
package com.intellij.ml.llm.completion.cloud.context.mainEditor

import com.intellij.fullLine.api.PStringEx
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.privacy.PString
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.flow.transformWhile

/** Caution: stateful and mutable counter */
internal class TokenCounter(
  var available: Int,
  val contextItemsLimit: Int,
  val tokenizer: CloudCompletionTokenizer,
  val parameters: CloudCompletionRequest.Snapshot,
) {
  /**
   * Holds only the most recent charge, so a rollback undoes one step, not a sequence of them.
   */
  private var lastChange = 0 /* rollback state */

  /** remembers the change to be able to roll it back */
  private fun decreaseAllowance(change: Int) {
    available -= change
    lastChange = change
  }

  /** restores previous state */
  private fun rollbackLastAllowanceChange() {
    available += lastChange
  }

  /**
   * Takes whole lines of `data` (from the start if `trimFromStart`, otherwise from the end)
   * while they fit into the remaining budget and returns the part that fits.
   * Returns null if not even one line fits.
   *
   * **Note: side effect**: the budget is decreased by the amount of taken tokens.
   */
  private fun decreaseAllowanceOrNullIfExceeded(data: String, trimFromStart: Boolean = false): String? {
    if (available == 0) return null
    var add = 0
    // Each taken line moves the offset by its length plus one for its newline; for example, taking
    // "cd" from the end of "ab\ncd" moves it from 5 to 2.
    var offsetToReturn = if (trimFromStart) 0 else data.length
    val originalLines = if (trimFromStart) {
      data.lineSequence()
    } else {
      data.lines().asReversed().asSequence()
    }
    for (toCheck in originalLines) {
      val count = tokenizer.count(toCheck)
      // Stops at the first line that doesn't fit, so the result is an unbroken run of lines from
      // the chosen end.
      if (add + count > available) break
      offsetToReturn = if (trimFromStart) offsetToReturn + toCheck.length + 1 else offsetToReturn - toCheck.length - 1
      add += count
    }
    return if (add != 0) {
      decreaseAllowance(add)
      if (trimFromStart) {
        // The offset counts the newline next to the last taken line, so it stays in the result:
        // taking "ab" from "ab\ncd" gives "ab\n". The coercion covers the final line, which has no
        // newline.
        data.substring(0, offsetToReturn.coerceAtMost(data.length))
      } else {
        data.substring(offsetToReturn.coerceAtLeast(0), data.length)
      }
    }
    else null /* allowance already exceeded */
  }

  private fun decreaseAllowanceOrNullIfExceeded(data: PStringEx, trimFromStart: Boolean = false): PStringEx? {
    if (available == 0) return null
    var add = 0
    var offsetToReturn = if (trimFromStart) 0 else data.string.length
    val originalLines = if (trimFromStart) {
      data.string.lineSequence()
    } else {
      data.string.lines().asReversed().asSequence()
    }.map { PString(it) }
    for (maybeLine in originalLines) {
      val toCheck = maybeLine.value
      val count = tokenizer.count(toCheck)
      if (add + count > available) break
      offsetToReturn = if (trimFromStart) offsetToReturn + toCheck.length + 1 else offsetToReturn - toCheck.length - 1
      add += count
    }
    return if (add != 0) {
      decreaseAllowance(add)
      PString(if (trimFromStart) {
        // Unlike the String overload, the one-step shift drops the separating newline: taking only
        // "ab" from "ab\ncd" gives offset 3 and the result "ab", and taking both lines gives 6 and
        // the whole string.
        data.string.substring(0, (offsetToReturn - 1).coerceAtMost(data.string.length))
      } else {
        // For "cd" taken from the end of "ab\ncd" the offset is 2, so the text starts at 3; if all
        // lines fit, -1 becomes 0.
        data.string.substring((offsetToReturn + 1).coerceAtLeast(0), data.string.length)
      })
    }
    else null /* allowance already exceeded */
  }

  fun withFilePath(filePath: () -> PStringEx) = apply {
    this.filePath = decreaseAllowanceOrNullIfExceeded(filePath()) ?: PString.EMPTY
  }

  fun withPrefix(prefix: () -> PStringEx) = apply {
    this.prefix = decreaseAllowanceOrNullIfExceeded(prefix()) ?: PString.EMPTY
  }

  fun withSuffix(suffix: () -> PStringEx) = apply {
    this.suffix = decreaseAllowanceOrNullIfExceeded(suffix(), true) ?: PString.EMPTY
  }

  private var filePath: PStringEx = PString.EMPTY

  private var prefix: PStringEx = PString.EMPTY

  private var suffix: PStringEx = PString.EMPTY

  private var items: List<ContextItem> = emptyList()

  suspend fun withFileContext(fileContext: suspend () -> FileCollector.FileContext) = apply {
    val context = fileContext()
    // Prefix is charged before suffix, so it gets the budget first.
    withPrefix { context.prefix }
    withSuffix { context.suffix }
  }

  internal fun addContextItem(item: ContextItem): ContextItem? {
    // The path is charged before the content, so if the content doesn't fit, the rollback returns
    // the path's tokens. lastChange still holds that charge because a failed call records none.
    val filePath = decreaseAllowanceOrNullIfExceeded(item.filepath) ?: return null
    val content = decreaseAllowanceOrNullIfExceeded(item.content, trimFromStart = true)
    return if (content != null) {
      item.copy(filepath = filePath, content = content)
    } else {
      rollbackLastAllowanceChange()
      null
    }
  }

  suspend fun withContextItems(items: suspend () -> Flow<ContextItem>) = apply {
    // transformWhile ends the flow at the first item that doesn't fit, even if later ones would,
    // and take caps the kept items at contextItemsLimit.
    this.items = items()
      .transformWhile { item ->
        val updatedItem = addContextItem(item) ?: return@transformWhile false
        emit(updatedItem)
        true
      }
      .take(contextItemsLimit)
      .toList()
  }

  /**
   * Parts that were never set or didn't fit stay PString.EMPTY.
   */
  fun build() = CloudCompletionContext(
    prefix,
    suffix,
    filePath,
    items,
    parameters
  )
}
