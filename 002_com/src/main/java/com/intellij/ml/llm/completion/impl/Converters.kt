/*
 * Extension functions convert the completion API's wrapper types to and from the model library's
 * types for privacy strings, profile ids and task ids, building each result from the source's
 * fields.
 */
package com.intellij.ml.llm.completion.impl

import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag

import com.intellij.fullLine.api.LlmIdEx
import com.intellij.fullLine.api.PStringEx
import com.intellij.fullLine.api.TaskIdEx
import com.intellij.ml.llm.privacy.PSString
import com.intellij.ml.llm.privacy.trustedStringBuilders.getPrivacyConst

fun PStringEx.to(): PSString {
  return getPrivacyConst(this.string)
}

fun LlmIdEx.to(): LLMProfileID = LLMProfileID(id)

fun LLMProfileID.to(): LlmIdEx {
  val profile = this
  // The id getter reads the wrapped profile on every access.
  return object : LlmIdEx {
    override val id: String get() = profile.id
  }
}

fun TaskIdEx.to(): TaskID {
  return TaskID(TaskName(this.name), TaskTag(this.tag))
}
