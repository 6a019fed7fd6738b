// Stand-in for the host platform's document: holds the text.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document

class DocumentImpl(text: CharSequence) : Document {
  @Volatile override var text: String = text.toString()
    private set

  override fun setText(text: CharSequence) {
    this.text = text.toString()
  }
}
