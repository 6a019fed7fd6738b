// Stand-in for the host platform's command processor: the command (undoable user action) under way and the files it
// touches.
package com.intellij.openapi.command

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class CommandProcessor private constructor() {
  private class Command(val name: String, val project: Project?, val affectedFiles: MutableSet<VirtualFile> = LinkedHashSet())

  private val current = ThreadLocal<Command?>()
  private val undoTransparent = ThreadLocal.withInitial { false }

  /** Runs [command] as the command [name]; the files it touches are noted on it. */
  fun executeCommand(project: Project?, command: Runnable, name: String?, groupId: Any?) {
    // groupId is ignored here; the platform merges commands of one group into a single undo step.
    val previous = current.get()
    current.set(Command(name ?: "", project))
    try { command.run() } finally { current.set(previous) }
  }

  fun getCurrentCommand(): Any? = current.get()

  /** Runs [action] as a change that undo passes over. */
  fun runUndoTransparentAction(action: Runnable) {
    undoTransparent.set(true)
    try { action.run() } finally { undoTransparent.set(false) }
  }

  fun isUndoTransparentActionInProgress(): Boolean = undoTransparent.get()

  fun addAffectedFiles(project: Project?, vararg files: VirtualFile) {
    current.get()?.affectedFiles?.addAll(files)
  }

  companion object {
    private val instance = CommandProcessor()
    @JvmStatic fun getInstance(): CommandProcessor = instance
  }
}
