// Stand-in for the host platform's action presentation: the text and state an action shows.
package com.intellij.openapi.actionSystem

class Presentation @JvmOverloads constructor(var text: String? = null) {
  var description: String? = null
  var isEnabled: Boolean = true
  var isVisible: Boolean = true
  var isEnabledAndVisible: Boolean
    get() = isEnabled && isVisible
    set(value) { isEnabled = value; isVisible = value }

  fun clone(): Presentation = Presentation(text).also { it.description = description; it.isEnabled = isEnabled; it.isVisible = isVisible }
}
