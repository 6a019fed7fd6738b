package com.intellij.javascript.debugger.console.legacy

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.javascript.debugger.console.ConsoleMessageBuilder
import org.jetbrains.debugger.Vm

/** The console of a VM: each message on its own line; a repeated message shows its count ("message (x3)"). */
class WebConsole : ConsoleViewImpl(null) {
  private val messages = mutableListOf<String>()
  private var lastRepeatCount = 1

  /** The lines shown, repeats counted. */
  val lines: List<String>
    get() = synchronized(messages) { messages.mapIndexed { i, m -> if (i == messages.lastIndex && lastRepeatCount > 1) "$m (x$lastRepeatCount)" else m } }

  fun increaseLastMessageRepeatCount() {
    synchronized(messages) { if (messages.isNotEmpty()) lastRepeatCount++ }
  }

  override fun clear() {
    super.clear()
    synchronized(messages) {
      messages.clear()
      lastRepeatCount = 1
    }
  }

  fun getMessageBuilder(vm: Vm): ConsoleMessageBuilder = object : ConsoleMessageBuilder {
    private val text = StringBuilder()

    override fun append(text: String) {
      this.text.append(text)
    }

    /** An empty builder (a repeat only counted) adds no line. */
    override fun flush() {
      if (text.isEmpty()) return
      synchronized(messages) {
        messages.add(text.toString())
        lastRepeatCount = 1
      }
      print(text.toString() + "\n")
    }
  }
}
