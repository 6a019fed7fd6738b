// Stand-in for the host platform's listener of document changes.
package com.intellij.openapi.editor.event

interface DocumentListener {
  fun documentChanged(event: DocumentEvent) {}
}
