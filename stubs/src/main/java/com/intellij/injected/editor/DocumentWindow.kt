// Stand-in for the host platform's document of a fragment injected into a host document.
package com.intellij.injected.editor

import com.intellij.openapi.editor.Document

interface DocumentWindow : Document {
  /** The offset in the host document of an offset in this fragment. */
  fun injectedToHost(injectedOffset: Int): Int

  /** The host document. */
  fun getDelegate(): Document
}
