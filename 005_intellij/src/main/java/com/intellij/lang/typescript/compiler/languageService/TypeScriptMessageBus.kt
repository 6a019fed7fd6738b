package com.intellij.lang.typescript.compiler.languageService

import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

/** Tells a project's listeners that a TypeScript service changed its state (started, learned its version, stopped). */
class TypeScriptMessageBus private constructor(private val project: Project) {
  fun interface Listener {
    fun changed()
  }

  companion object {
    @JvmField
    val TOPIC: Topic<Listener> = Topic("TypeScript service changes", Listener::class.java)

    @JvmStatic
    fun get(project: Project): TypeScriptMessageBus = TypeScriptMessageBus(project)
  }

  fun changed() {
    // Skipped for a disposed project. Otherwise every subscriber is called synchronously on the
    // calling thread.
    if (!project.isDisposed) project.messageBus.syncPublisher(TOPIC).changed()
  }
}
