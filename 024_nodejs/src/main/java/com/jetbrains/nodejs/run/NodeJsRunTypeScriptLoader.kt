package com.jetbrains.nodejs.run

import com.jetbrains.nodejs.NodeJSBundle
import org.jetbrains.annotations.PropertyKey

/** How a Node.js run loads a TypeScript main script: through the bundled tsx loader, or not at all. */
enum class NodeJsRunTypeScriptLoader(@PropertyKey(resourceBundle = "messages.NodeJSBundle") private val labelId: String) {
  DEFAULT("rc.nodejs.typescript.loader.default"),
  NONE("rc.nodejs.typescript.loader.none");

  /**
   * toString is the localized label for display, not the entry name.
   */
  override fun toString(): String = NodeJSBundle.message(labelId)
}
