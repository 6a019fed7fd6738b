// Stand-in for the host platform's multicaster of editor events: the listeners of all documents' changes.
package com.intellij.openapi.editor.event

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

class EditorEventMulticaster {
  private val documentListeners = CopyOnWriteArrayList<DocumentListener>()

  /** Tells [listener] of each document change until [parentDisposable] is disposed. */
  fun addDocumentListener(listener: DocumentListener, parentDisposable: Disposable) {
    documentListeners.add(listener)
    Disposer.register(parentDisposable) { documentListeners.remove(listener) }
  }

  fun documentChanged(event: DocumentEvent) = documentListeners.forEach { it.documentChanged(event) }
}
