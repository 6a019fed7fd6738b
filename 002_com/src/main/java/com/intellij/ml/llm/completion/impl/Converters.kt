package com.intellij.ml.llm.completion.impl

import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag

import com.intellij.fullLine.api.PStringEx
import com.intellij.fullLine.api.TaskIdEx
import com.intellij.ml.llm.privacy.PSString
import com.intellij.ml.llm.privacy.trustedStringBuilders.getPrivacyConst

/**
 * Rewraps the plain string of a PStringEx as a privacy constant PSString.
 */
fun PStringEx.to(): PSString {
  return getPrivacyConst(this.string)
}

/**
 * Builds a TaskID from the name and tag strings, keeping their order.
 */
fun TaskIdEx.to(): TaskID {
  return TaskID(TaskName(this.name), TaskTag(this.tag))
}
