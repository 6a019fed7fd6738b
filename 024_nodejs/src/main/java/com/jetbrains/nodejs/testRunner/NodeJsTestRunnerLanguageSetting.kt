package com.jetbrains.nodejs.testRunner

import com.jetbrains.nodejs.NodeJSBundle
import org.jetbrains.annotations.PropertyKey

/** The language of the tests the Node.js test runner runs. */
internal enum class NodeJsTestRunnerLanguageSetting(@PropertyKey(resourceBundle = "messages.NodeJSBundle") private val labelId: String) {
  JAVASCRIPT("rc.nodejs.test.runner.language.javascript"),
  TYPESCRIPT("rc.nodejs.test.runner.language.typescript");

  /**
   * toString is the localized label for display, not the entry name.
   */
  override fun toString(): String = NodeJSBundle.message(labelId)

  companion object {
    val DEFAULT = JAVASCRIPT

    /** Any name that is not an entry gives [DEFAULT]. */
    fun valueOfOrDefault(name: String): NodeJsTestRunnerLanguageSetting = entries.firstOrNull { it.name == name } ?: DEFAULT
  }
}
