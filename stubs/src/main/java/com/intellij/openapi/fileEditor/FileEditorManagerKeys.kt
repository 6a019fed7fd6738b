// Stand-in for the host platform's keys of a file editor's user data.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.util.Key

object FileEditorManagerKeys {
  /** Whether the editor works while indexes are being built. */
  @JvmField val DUMB_AWARE: Key<Boolean> = Key.create("DUMB_AWARE")
}
