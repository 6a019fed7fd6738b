package com.intellij.javascript.debugger.console.legacy

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.javascript.debugger.console.ConsoleMessageBuilder
import org.jetbrains.debugger.Vm

/** The console of a VM: each message on its own line; a repeated message shows its count ("message (x3)"). */
class WebConsole : ConsoleViewImpl(null) {
  /** Each message shown and how many times in a row it came. */
  private val messages = mutableListOf<Pair<String, Int>>()

  /** The lines shown, repeats counted. */
  val lines: List<String>
    get() = synchronized(messages) { messages.map { (m, count) -> if (count > 1) "$m (x$count)" else m } }

  /** Counts one more repeat of the last message and shows the lines again with it. */
  fun increaseLastMessageRepeatCount() {
    val shown = synchronized(messages) {
      // With no message there is nothing to count. The return leaves both the lock and the method.
      if (messages.isEmpty()) return
      // For example, ("a", 2) becomes ("a", 3), which shows as "a (x3)".
      messages[messages.lastIndex] = messages.last().let { (m, count) -> m to count + 1 }
      // The lines are taken under the same lock, so the new count and the redrawn text agree.
      lines
    }
    // The count sits at the end of a line already printed, so the whole console is redrawn.
    // Printing "a" and then a repeat gives "a (x2)\n".
    super.clear()
    print(shown.joinToString("") { it + "\n" })
  }

  override fun clear() {
    super.clear()
    // The counts go with the text, so a later equal message starts a new line.
    synchronized(messages) { messages.clear() }
  }

  fun getMessageBuilder(vm: Vm): ConsoleMessageBuilder = object : ConsoleMessageBuilder {
    private val text = StringBuilder()
    private var appended = false

    override fun append(text: String) {
      this.text.append(text)
      appended = true
    }

    /** A builder nothing was appended to (a repeat only counted) adds no line; an empty message is a line. */
    override fun flush() {
      if (!appended) return
      // Stored with a count of 1; later repeats raise it through [increaseLastMessageRepeatCount].
      synchronized(messages) { messages.add(text.toString() to 1) }
      print(text.toString() + "\n")
    }
  }
}
