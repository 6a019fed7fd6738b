// Stand-in for the host platform's undo manager: the undoable actions recorded per document.
package com.intellij.openapi.command.impl

import com.intellij.openapi.command.undo.DocumentReference
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.components.Service

@Service(Service.Level.PROJECT)
class UndoManagerImpl : UndoManager() {
  private val actions = HashMap<DocumentReference, MutableList<Runnable>>()

  /** Records [undo] as the way to take back the last change of [document]. */
  fun recordAction(document: DocumentReference, undo: Runnable) = synchronized(actions) { actions.getOrPut(document) { ArrayList() }.add(undo) }

  /** Forgets the undoable actions of [document]. */
  fun invalidateActionsFor(document: DocumentReference) = synchronized(actions) { actions.remove(document) }
}
