/*
 * Reads the projectName string from an event's body. The extension form only delegates, and both
 * give null when the body or a string name is absent.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer

/** The TypeScript project an event (projectLoadingStart, projectLoadingFinish) is about. */
fun getProjectName(answer: JSLanguageServiceAnswer): String? =
  answer.element.getAsJsonObject("body")?.get("projectName")?.takeIf { it.isJsonPrimitive }?.asString

/**
 * Renamed on the JVM so that its static signature does not clash with the top-level function
 * taking the same answer type.
 */
@JvmName("projectNameOf")
fun JSLanguageServiceAnswer.getProjectName(): String? = getProjectName(this)
