package com.intellij.ml.inline.completion.impl

/** How a completion plugin names itself to the user, and whether its completion is on. */
interface MLCompletionPluginDescription {
  val name: String
  val secondName: String
  /**
   * Whether this plugin's completion is on; name and secondName are how it presents itself.
   */
  val isCompletionEnabled: Boolean
}
