// Stand-in for the host platform's condition a read action waits for, such as the documents of a project being committed.
package com.intellij.openapi.application

import com.intellij.openapi.project.Project

fun interface ReadConstraint {
  /** Makes the condition hold. */
  fun ensure()

  companion object {
    /** This stand-in's PSI is read from the documents as they are: it holds at once. */
    @JvmStatic fun withDocumentsCommitted(project: Project): ReadConstraint = ReadConstraint {}
  }
}

/** Runs [action] as a read action once each of [constraints] holds. */
suspend fun <T> constrainedReadAction(vararg constraints: ReadConstraint, action: () -> T): T {
  constraints.forEach { it.ensure() }
  return readAction(action)
}
